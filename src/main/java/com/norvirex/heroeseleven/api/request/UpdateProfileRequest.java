/*
 * Carries profile fields as a request body; the constructor fills only userId, name, cityId and
 * pin, and the other seven fields stay null.
 */
package com.norvirex.heroeseleven.api.request;

public class UpdateProfileRequest {

    private int userId;
    private String name;
    private String email;
    private String playerSkill;
    private String battingHand;
    private String playingRoleId;
    private String bowlingTypeId;
    private String cityId;
    private String dob;
    private String pin;
    private String promoCode;

    public UpdateProfileRequest(int userId, String name, String cityId, String pin) {
        this.userId = userId;
        this.name = name;
        this.cityId = cityId;
        this.pin = pin;
    }
}
