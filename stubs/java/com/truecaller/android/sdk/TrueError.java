// Stand-in for the Truecaller SDK's TrueError (com.truecaller.android.sdk).
package com.truecaller.android.sdk;

/** Why a profile was not shared. */
public class TrueError {
    /** The stand-in's own code: Truecaller is not available in this build. */
    public static final int ERROR_TYPE_NOT_AVAILABLE = 0;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
