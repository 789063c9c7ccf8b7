/*
 * Converts the server's user object to fields and back. fromJson lets Gson fill the fields by
 * snake_case key and keeps a private copy of the whole object. toJson starts from that copy and
 * writes the modelled fields over it. The setters change only the fields, so a later toJson
 * carries the edits while keys the class does not model pass through unchanged. getContentValue
 * puts the identity and profile fields into one database row.
 */
package com.norvirex.heroeseleven.model;

import android.content.ContentValues;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.database.NorviRexContract;

import java.util.Map;

/**
 * The signed-in user, read from the server's user JSON (snake_case keys such as user_id,
 * first_name, country_code, birth_date, access_token). Keys this class does not model are kept
 * and written back by toJson.
 */
public class User {

    /**
     * The naming policy maps each camelCase field to its key, e.g. userId to user_id and
     * accessToken to access_token. serializeSpecialFloatingPointValues lets a NaN or infinite
     * balance be written instead of making toJsonTree throw.
     */
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeSpecialFloatingPointValues()
            .create();

    private int userId;
    private int countryId;
    private int cityId;
    private String firstName;
    private String lastName;
    private String name;
    private String email;
    private String countryCode;
    private String mobile;
    private String photo;
    private String birthDate;
    private String teamName;
    private double balance;
    private String accessToken;

    /** The JSON this user was read from. */
    private transient JsonObject source;

    /**
     * The source field is transient, so Gson neither fills it nor writes it; it is set here after
     * parsing.
     */
    public static User fromJson(JsonObject json) {
        User user = gson.fromJson(json, User.class);
        // A deep copy, so later changes the caller makes to its own JsonObject do not reach the
        // kept source.
        user.source = json.deepCopy();
        return user;
    }

    /**
     * A user built without fromJson has no source, so the result holds only the modelled fields.
     */
    public JsonObject toJson() {
        JsonObject json = source != null ? source.deepCopy() : new JsonObject();
        // Gson leaves null fields out of the tree by default, so a field that is null keeps
        // whatever value the source had under that key. Non-null fields replace the source's
        // value, e.g. a new balance overwrites the old one.
        for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(this).getAsJsonObject().entrySet()) {
            json.add(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /**
     * One row of the user table.
     */
    public ContentValues getContentValue() {
        // teamName, balance and accessToken are not put into the row.
        ContentValues values = new ContentValues();
        values.put(NorviRexContract.UserMaster.C_PK_USERID, userId);
        values.put(NorviRexContract.UserMaster.C_FK_COUNTRYID, countryId);
        values.put(NorviRexContract.UserMaster.C_FK_CITYID, cityId);
        values.put(NorviRexContract.UserMaster.C_FIRST_NAME, firstName);
        values.put(NorviRexContract.UserMaster.C_LAST_NAME, lastName);
        values.put(NorviRexContract.UserMaster.C_NAME, name);
        values.put(NorviRexContract.UserMaster.C_EMAIL, email);
        values.put(NorviRexContract.UserMaster.C_COUNTRYCODE, countryCode);
        values.put(NorviRexContract.UserMaster.C_MOBILE, mobile);
        values.put(NorviRexContract.UserMaster.C_DOB, birthDate);
        values.put(NorviRexContract.UserMaster.C_PHOTO, photo);
        return values;
    }

    public int getUserId() {
        return userId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getTeamName() {
        return teamName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
