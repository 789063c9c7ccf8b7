/*
 * Carries a mobile number and country code as a request body; the fields are set only in the
 * constructor.
 */
package com.norvirex.heroeseleven.api.request;

public class ResendOtpRequest {

    private String mobile;
    private String countryCode;

    public ResendOtpRequest(String mobile, String countryCode) {
        this.mobile = mobile;
        this.countryCode = countryCode;
    }
}
