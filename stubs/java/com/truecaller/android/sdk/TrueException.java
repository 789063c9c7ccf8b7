// Stand-in for the Truecaller SDK's TrueException (com.truecaller.android.sdk).
package com.truecaller.android.sdk;

/** A failed verification request: a type code and a message. */
public class TrueException {
    private final int exceptionType;
    private final String exceptionMessage;

    public TrueException(int exceptionType, String exceptionMessage) {
        this.exceptionType = exceptionType;
        this.exceptionMessage = exceptionMessage;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }
}
