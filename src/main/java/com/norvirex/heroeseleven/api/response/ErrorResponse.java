/*
 * Holds one failure as a code and a message. fromJson builds it from the envelope's error object,
 * and unknownError builds the generic error. The chat flag and help link are set only through
 * their setters, so otherwise they stay 0 and null.
 */
package com.norvirex.heroeseleven.api.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An API failure as shown to the user: the server's "error" object ({code, message}), an HTTP
 * failure, or the generic error.
 */
public class ErrorResponse {

    private static final String UNKNOWN_MESSAGE = "Something went wrong\n Please try again.";

    private int code;
    private String message;
    private int isChatEnable;
    private String helpLink;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Reads the "error" object of the envelope; missing keys give -1 and the generic message.
     */
    public static ErrorResponse fromJson(JsonObject errorObj) {
        // A null object, or one without a code, keeps -1, the same code that unknownError uses.
        int code = -1;
        String message = UNKNOWN_MESSAGE;
        if (errorObj != null) {
            JsonElement codeElement = errorObj.get("code");
            if (codeElement != null && !codeElement.isJsonNull()) {
                // Gson's getAsInt accepts a number or a numeric string; any other value throws
                // here.
                code = codeElement.getAsInt();
            }
            JsonElement messageElement = errorObj.get("message");
            if (messageElement != null && !messageElement.isJsonNull()) {
                message = messageElement.getAsString();
            }
        }
        return new ErrorResponse(code, message);
    }

    public static ErrorResponse unknownError() {
        return new ErrorResponse(-1, UNKNOWN_MESSAGE);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getIsChatEnable() {
        return isChatEnable;
    }

    public void setIsChatEnable(int isChatEnable) {
        this.isChatEnable = isChatEnable;
    }

    public String getHelpLink() {
        return helpLink;
    }

    public void setHelpLink(String helpLink) {
        this.helpLink = helpLink;
    }

    @Override
    public String toString() {
        // Logger.d formats this object through %s, so the log shows only the code and the message.
        return "ErrorResponse{code=" + code + ", message='" + message + "'}";
    }
}
