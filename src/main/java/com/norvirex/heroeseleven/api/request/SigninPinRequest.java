/*
 * Carries a mobile number, country code and pin as a request body, all set once in the constructor
 * and with no accessors.
 */
package com.norvirex.heroeseleven.api.request;

public class SigninPinRequest {

    private String mobile;
    private String countryCode;
    private String pin;

    public SigninPinRequest(String mobile, String countryCode, String pin) {
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.pin = pin;
    }
}
