/*
 * Carries one country's id, name, dialling code, active flag and mobile-number length limits
 * between three forms: a JSON object from the API, a database row read through a Cursor, and the
 * ContentValues written back to that table. getContentValue writes the same six columns the Cursor
 * constructor reads, so a row inserted from it reads back with the same field values.
 */
package com.norvirex.heroeseleven.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvirex.heroeseleven.api.ApiConstant;
import com.norvirex.heroeseleven.database.NorviRexContract;

import org.json.JSONObject;

/**
 * A row of the country master: dialling code and the allowed mobile number lengths.
 */
public class Country {

    private int pkCountryId;
    private String countryName;
    private String countryCode;
    private int mobileMaxLength;
    private int mobileMinLength;
    private int isActive;

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string.
     */
    public Country(JSONObject jsonObject) {
        // org.json's optInt also turns a numeric string such as "10" into 10; a non-numeric value
        // gives 0.
        pkCountryId = jsonObject.optInt(ApiConstant.Countries.COUNTRY_ID);
        countryName = jsonObject.optString(ApiConstant.Countries.COUNTRY_NAME);
        countryCode = jsonObject.optString(ApiConstant.Countries.COUNTRY_CODE);
        mobileMaxLength = jsonObject.optInt(ApiConstant.Countries.MOBILE_MAX_LENGTH);
        mobileMinLength = jsonObject.optInt(ApiConstant.Countries.MOBILE_MIN_LENGTH);
        isActive = jsonObject.optInt(ApiConstant.Countries.IS_ACTIVE);
    }

    /**
     * The cursor must already be positioned on a row and must include all six columns.
     * getColumnIndex returns -1 for a column the query did not select, and reading index -1 fails.
     */
    public Country(Cursor cursor) {
        pkCountryId = cursor.getInt(cursor.getColumnIndex(NorviRexContract.CountryMaster.C_PK_COUNTRYID));
        countryName = cursor.getString(cursor.getColumnIndex(NorviRexContract.CountryMaster.C_COUNTRYNAME));
        countryCode = cursor.getString(cursor.getColumnIndex(NorviRexContract.CountryMaster.C_COUNTRYCODE));
        mobileMaxLength = cursor.getInt(cursor.getColumnIndex(NorviRexContract.CountryMaster.C_MOBILEMAXLENGTH));
        mobileMinLength = cursor.getInt(cursor.getColumnIndex(NorviRexContract.CountryMaster.C_MOBILEMINLENGTH));
        isActive = cursor.getInt(cursor.getColumnIndex(NorviRexContract.CountryMaster.C_ISACTIVE));
    }

    /**
     * Writes the columns the Cursor constructor reads.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(NorviRexContract.CountryMaster.C_PK_COUNTRYID, pkCountryId);
        values.put(NorviRexContract.CountryMaster.C_COUNTRYNAME, countryName);
        values.put(NorviRexContract.CountryMaster.C_COUNTRYCODE, countryCode);
        values.put(NorviRexContract.CountryMaster.C_MOBILEMAXLENGTH, mobileMaxLength);
        values.put(NorviRexContract.CountryMaster.C_MOBILEMINLENGTH, mobileMinLength);
        values.put(NorviRexContract.CountryMaster.C_ISACTIVE, isActive);
        return values;
    }

    /**
     * The getter name is used as it stands; isActive has no getter and is written out only through
     * getContentValue.
     */
    public int getPk_CountryId() {
        return pkCountryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getMobileMaxLength() {
        return mobileMaxLength;
    }

    public int getMobileMinLength() {
        return mobileMinLength;
    }
}
