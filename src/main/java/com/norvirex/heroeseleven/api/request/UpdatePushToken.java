/*
 * Carries a single push token as a request body.
 */
package com.norvirex.heroeseleven.api.request;

public class UpdatePushToken {

    private String pushToken;

    public UpdatePushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
