/*
 * Represents one state row, moving between API JSON, a local database table and Gson. It is
 * created either from a JSON object keyed by ApiConstant.States names or from a Cursor row keyed
 * by NorviRexContract.StateMaster columns. getContentValue writes the same four columns back, so a
 * State read from either source can be stored and later re-read through the Cursor constructor.
 * createdDate and modifiedDate are never filled by either constructor, and they are not stored.
 */
package com.norvirex.heroeseleven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvirex.heroeseleven.api.ApiConstant;
import com.norvirex.heroeseleven.database.NorviRexContract;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class State {
    @Expose
    @SerializedName("state_id")
    int pkStateId;

    private int fkCountryId;
    private int isActive;

    @Expose
    @SerializedName("state_name")
    String stateName;

    private String createdDate;
    private String modifiedDate;

    /**
     * Missing keys do not throw: ids and the active flag fall back to 0, and the name falls back
     * to "".
     */
    public State(JSONObject stateObject){
        pkStateId = stateObject.optInt(ApiConstant.States.STATE_ID);
        fkCountryId = stateObject.optInt(ApiConstant.States.COUNTRY_ID);
        isActive = stateObject.optInt(ApiConstant.States.IS_ACTIVE);
        stateName = stateObject.optString(ApiConstant.States.STATE_NAME);
    }

    public int getPkStateId() {
        return pkStateId;
    }

    public void setPkStateId(int pkStateId) {
        this.pkStateId = pkStateId;
    }

    public int getFkCountryId() {
        return fkCountryId;
    }

    public void setFkCountryId(int fkCountryId) {
        this.fkCountryId = fkCountryId;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     *
     * @param c cursor
     */
    public State(Cursor c) {
        // The cursor must already be positioned on a row that contains all four StateMaster
        // columns.
        setPkStateId(c.getInt(c.getColumnIndex(NorviRexContract.StateMaster.C_PK_STATEID)));
        setFkCountryId(c.getInt(c.getColumnIndex(NorviRexContract.StateMaster.C_FK_COUNTRYID)));
        setIsActive(c.getInt(c.getColumnIndex(NorviRexContract.StateMaster.C_ISACTIVE)));
        setStateName(c.getString(c.getColumnIndex(NorviRexContract.StateMaster.C_STATENAME)));
    }

    /**
     * Maps the four persisted fields to their column names for an insert or update.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(NorviRexContract.StateMaster.C_PK_STATEID, getPkStateId());
        values.put(NorviRexContract.StateMaster.C_FK_COUNTRYID, getFkCountryId());
        values.put(NorviRexContract.StateMaster.C_ISACTIVE, getIsActive());
        values.put(NorviRexContract.StateMaster.C_STATENAME, getStateName());
        return values;
    }
}
