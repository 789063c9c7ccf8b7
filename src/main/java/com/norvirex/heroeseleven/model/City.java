/*
 * Holds one city record and moves it between a JSON response, a database cursor, a Parcel and
 * database ContentValues. The JSON and cursor constructors each fill a different subset of fields
 * through the setters. getContentValue writes back the same five columns that the cursor
 * constructor reads. Writing to and reading from a Parcel covers all nine fields in one fixed
 * order, and both equals and compareTo rest on pkCityId alone.
 */
package com.norvirex.heroeseleven.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.heroeseleven.api.ApiConstant;
import com.norvirex.heroeseleven.database.NorviRexContract;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class City implements Parcelable, Comparable<City> {

    /**
     * Gson binds this field to the city_id key; only the three annotated fields carry such
     * bindings.
     */
    @SerializedName("city_id")
    @Expose
    int pkCityId;
    @SerializedName("city_mapping_id")
    @Expose
    int cityMappingId;
    private int fkCountryId;
    private int fkStateId;
    private int isActive;
    @SerializedName("city_name")
    @Expose
    String cityName;
    private String createdDate;
    private String modifiedDate;
    private int activeUsers;

    public City() {
    }

    /**
     * Reads keys from ApiConstant.Cities with the opt methods, so a missing key leaves a default
     * value instead of throwing; cityMappingId and both dates are not read here.
     */
    public City(JSONObject jsonObject) {
        setPkCityId(jsonObject.optInt(ApiConstant.Cities.CITY_ID));
        setFkStateId(jsonObject.optInt(ApiConstant.Cities.STATE_ID));
        setFkCountryId(jsonObject.optInt(ApiConstant.Cities.COUNTRY_ID));
        setIsActive(jsonObject.optInt(ApiConstant.Cities.IS_ACTIVE));
        setCityName(jsonObject.optString(ApiConstant.Cities.CITY_NAME));
        setActiveUsers(jsonObject.optInt(ApiConstant.Cities.ACTIVE_USER));
    }

    /**
     * The cursor must already sit on a row that holds every column named here; activeUsers,
     * cityMappingId and the dates stay at their defaults.
     */
    public City(Cursor cursor) {
        setPkCityId(cursor.getInt(cursor.getColumnIndex(NorviRexContract.CityMaster.C_PK_CITYID)));
        setFkStateId(cursor.getInt(cursor.getColumnIndex(NorviRexContract.CityMaster.C_FK_STATEID)));
        setFkCountryId(cursor.getInt(cursor.getColumnIndex(NorviRexContract.CityMaster.C_FK_COUNTRYID)));
        setCityName(cursor.getString(cursor.getColumnIndex(NorviRexContract.CityMaster.C_CITYNAME)));
        setIsActive(cursor.getInt(cursor.getColumnIndex(NorviRexContract.CityMaster.C_ISACTIVE)));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * place without the other shifts every later value.
     */
    protected City(Parcel in) {
        pkCityId = in.readInt();
        cityMappingId = in.readInt();
        fkCountryId = in.readInt();
        fkStateId = in.readInt();
        isActive = in.readInt();
        cityName = in.readString();
        createdDate = in.readString();
        modifiedDate = in.readString();
        activeUsers = in.readInt();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };


    public int getPkCityId() {
        return pkCityId;
    }

    public void setPkCityId(int pkCityId) {
        this.pkCityId = pkCityId;
    }

    public int getFkCountryId() {
        return fkCountryId;
    }

    public void setFkCountryId(int fkCountryId) {
        this.fkCountryId = fkCountryId;
    }

    public int getFkStateId() {
        return fkStateId;
    }

    public void setFkStateId(int fkStateId) {
        this.fkStateId = fkStateId;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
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

    public int getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(int activeUsers) {
        this.activeUsers = activeUsers;
    }

    public int getCityMappingId() {
        return cityMappingId;
    }

    public void setCityMappingId(int cityMappingId) {
        this.cityMappingId = cityMappingId;
    }

    /**
     * Orders ascending by pkCityId, widened to float before comparing; for ids 3 and 7 the result
     * is negative, so city 3 sorts first.
     */
    @Override
    public int compareTo(City o) {
        return Float.compare(this.pkCityId, o.pkCityId);
    }


    /**
     * Two cities are equal when their pkCityId values match, whatever their names or other fields
     * hold.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof City)) {
            return false;
        }

        City city = (City) o;
        return this.pkCityId == city.pkCityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkCityId);
        dest.writeInt(cityMappingId);
        dest.writeInt(fkCountryId);
        dest.writeInt(fkStateId);
        dest.writeInt(isActive);
        dest.writeString(cityName);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        dest.writeInt(activeUsers);
    }

    /**
     * Builds the row for the city table with the five columns the cursor constructor reads, so a
     * stored city reloads with the same values.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(NorviRexContract.CityMaster.C_PK_CITYID, getPkCityId());
        values.put(NorviRexContract.CityMaster.C_FK_STATEID, getFkStateId());
        values.put(NorviRexContract.CityMaster.C_FK_COUNTRYID, getFkCountryId());
        values.put(NorviRexContract.CityMaster.C_ISACTIVE, getIsActive());
        values.put(NorviRexContract.CityMaster.C_CITYNAME, getCityName());
        return values;
    }
}
