/*
 * Carries a mobile number, country code and numeric country id as a request body; toString prints
 * all three fields.
 */
package com.norvirex.heroeseleven.api.request;

public class SigninRequest {
    private String mobile;
    private String countryCode;
    /**
     * The constructor always overwrites this 0 initializer.
     */
    private int countryId=0;

    public SigninRequest(String mobile, String countryCode, int countryId) {
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.countryId = countryId;

    }
    @Override
    public String toString() {
        return "SigninRequest{" +
                "mobile='" + mobile + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryId=" + countryId +
                '}';
    }
}
