/*
 * Turns a response envelope parsed by Gson into one object. fromJson reads each optional top-level
 * field with a default of null or 0, keeps "data" as the raw JSON element, and parses "page"
 * through Page. Which constructor it calls depends on "info": with it, message and total count are
 * not kept; without it, info stays null. getJsonObject and getJsonArray later convert data to
 * org.json types by casting it and reparsing its text, and toString prints the object through a
 * snake-case Gson.
 */
package com.norvirex.heroeseleven.api.response;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

    /**
     * Holds the "data" element as given: a JSON object, array, primitive or JsonNull, or Java null
     * when the key is absent.
     */
    private Object data;
    private Page page = null;
    private String accessToken = null;
    private JsonObject info = null;
    private int isUserIsTournamentScorer = 0;
    private int isChatEnable = 0;
    private String helpLink;
    private int totalCount = 0;
    private String message;
    /**
     * Gson skips static fields, so toString prints only the instance fields, named in snake case:
     * isChatEnable appears as is_chat_enable.
     */
    private static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
    //Generate JSONObject instances to access the returned JSON easily
    private JSONObject jsonObject;
    /**
     * This field and jsonObject only keep the result of the latest getJsonArray or getJsonObject
     * call; each call replaces it.
     */
    private JSONArray jsonArray;

    /**
     * Used when "info" is present; message stays null and totalCount stays 0.
     */
    public BaseResponse(Object data, Page page, String accessToken, JsonObject info, int isUserIsTournamentScorer, int isChatEnable, String helpLink) {
        this.data = data;
        this.page = page;
        this.accessToken = accessToken;
        this.info = info;
        this.isUserIsTournamentScorer = isUserIsTournamentScorer;
        this.isChatEnable = isChatEnable;
        this.helpLink = helpLink;
    }

    /**
     * Used when "info" is absent; info stays null.
     */
    public BaseResponse(Object data, Page page, String accessToken, int isUserIsTournamentScorer, int isChatEnable, String helpLink, String message, int totalCount) {
        this.data = data;
        this.page = page;
        this.accessToken = accessToken;
        this.isUserIsTournamentScorer = isUserIsTournamentScorer;
        this.isChatEnable = isChatEnable;
        this.helpLink = helpLink;
        this.message = message;
        this.totalCount = totalCount;
    }

    public static BaseResponse fromJson(JsonObject json) {

        JsonElement dataElement = json.get("data");
        String accessToken = null;
        // The hyphenated key is checked first, so it wins if both spellings are present.
        if (json.has("access-token")) {
            accessToken = json.get("access-token").getAsString();
        } else if (json.has("access_token")) {
            accessToken = json.get("access_token").getAsString();
        }
        Page page = null;
        if (json.has("page")) {
            // Page.fromJson returns null when the block has no next, previous or server time, so a
            // present but empty "page" still leaves hasPage() false.
            page = Page.fromJson(json.getAsJsonObject("page"));
        }
        int isUserIsTournamentScorer = 0;
        if (json.has("is_user_is_tournament_scorer")) {
            isUserIsTournamentScorer = json.get("is_user_is_tournament_scorer").getAsInt();
        }
        int isChatEnable = 0;
        if (json.has("is_match_chat_enable")) {
            isChatEnable = json.get("is_match_chat_enable").getAsInt();
        }
        String helpLink = null;
        if (json.has("help_link")) {
            helpLink = json.get("help_link").getAsString();
        }

        String message = null;
        if (json.has("message")) {
            message = json.get("message").getAsString();
        }

        int totalCount = 0;
        if (json.has("total_count")) {
            totalCount = json.get("total_count").getAsInt();
        }

        if (json.has("info")) {
            JsonObject infoJson = json.get("info").getAsJsonObject();

            return new BaseResponse(dataElement, page, accessToken, infoJson, isUserIsTournamentScorer, isChatEnable, helpLink);
        } else {
            return new BaseResponse(dataElement, page, accessToken, isUserIsTournamentScorer, isChatEnable, helpLink, message, totalCount);
        }

    }

    public JsonObject getInfo() {
        return info;
    }

    public void setInfo(JsonObject info) {
        this.info = info;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public boolean hasPage() {
        return page != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getIsUserIsTournamentScorer() {
        return isUserIsTournamentScorer;
    }

    public void setIsUserIsTournamentScorer(int isUserIsTournamentScorer) {
        this.isUserIsTournamentScorer = isUserIsTournamentScorer;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    //Obviously you should do more testing for checking is the response is a jsonObject
    //For example, make sure the data element is not empty
    public JSONObject getJsonObject() throws JSONException {
        // Data must be a JSON object: an array or JsonNull makes this cast throw
        // ClassCastException, and a missing data makes the toString call below throw
        // NullPointerException.
        JsonObject jsonObj = (JsonObject) getData();
        // Gson's toString gives the JSON text, which org.json parses again into its own type.
        jsonObject = new JSONObject(jsonObj.toString());

        return jsonObject;
    }

    //Again, you should do more testing for checking is the response is a jsonArray
    //For example, make sure the data element is not empty
    public JSONArray getJsonArray() throws JSONException {
        // Same conversion for arrays; data must be a JsonArray.
        JsonArray dataArray = (JsonArray) getData();
        jsonArray = new JSONArray(dataArray.toString());

        return jsonArray;
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }


}
