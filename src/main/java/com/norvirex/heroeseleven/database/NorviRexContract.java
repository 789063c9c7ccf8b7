/*
 * Names the tables and columns of the app's local SQLite schema as static strings, one nested
 * class per table, each of which also inherits the _ID and _COUNT names from BaseColumns. The
 * master tables link through their fk columns: state points at country, city at country and state,
 * ground at city, and user at country, city and several other ids. The database helper uses these
 * names to write preference rows. It also matches the preference table's name against drop queries
 * to decide which tables survive an upgrade.
 */
package com.norvirex.heroeseleven.database;

import android.provider.BaseColumns;

public class NorviRexContract {

    public NorviRexContract() {

    }

    /**
     * Key and value pairs. The helper writes a numeric value under the key sync_date_time here and
     * keeps this table when it upgrades.
     */
    public static class AppPreference implements BaseColumns {
        /**
         * onUpgrade skips any drop query whose text contains this string. Renaming it, or giving
         * another table a name containing it, changes which tables are kept.
         */
        public static String TABLE = "tbl_AppPreference";
        public static String C_PK_PREF_ID = "pk_prefID";
        public static String C_KEY = "key";
        public static String C_VALUE = "value";

    }

    /**
     * Besides code and name, each country row stores the shortest and longest allowed mobile
     * number length.
     */
    public static class CountryMaster implements BaseColumns {
        public static String TABLE = "tbl_CountryMaster";

        public static String C_PK_COUNTRYID = "pk_countryID";
        public static String C_COUNTRYCODE = "countryCode";
        public static String C_COUNTRYNAME = "countryName";
        public static String C_MOBILEMINLENGTH = "mobileMinLength";
        public static String C_MOBILEMAXLENGTH = "mobileMaxLength";
        public static String C_ISACTIVE = "isActive";
        public static String C_CREATEDDATE = "createdDate";
        public static String C_MODIFIEDDATE = "modifiedDate";
    }

    /**
     * Each state belongs to one country through C_FK_COUNTRYID.
     */
    public static class StateMaster implements BaseColumns {
        public static String TABLE = "tbl_StateMaster";

        public static String C_PK_STATEID = "pk_stateID";
        public static String C_STATENAME = "stateName";
        public static String C_FK_COUNTRYID = "fk_countryID";
        public static String C_ISACTIVE = "isActive";
        public static String C_CREATEDDATE = "createdDate";
        public static String C_MODIFIEDDATE = "modifiedDate";
    }

    /**
     * A city row carries both its country and its state id, so both must be set to place it.
     */
    public static class CityMaster implements BaseColumns {
        public static String TABLE = "tbl_CityMaster";

        public static String C_PK_CITYID = "pk_cityID";
        public static String C_FK_COUNTRYID = "fk_countryID";
        public static String C_FK_STATEID = "fk_stateID";
        public static String C_CITYNAME = "cityName";
        public static String C_ISACTIVE = "isActive";
        public static String C_CREATEDDATE = "createdDate";
        public static String C_MODIFIEDDATE = "modifiedDate";
    }

    /**
     * A ground is tied to a city and stores its position as latitude and longitude columns.
     */
    public static class GroundMaster implements BaseColumns {
        public static String TABLE = "tbl_GroundMaster";

        public static String C_PK_GROUNDID = "pk_groundID";
        public static String C_FK_CITYID = "fk_cityID";
        public static String C_GROUNDNAME = "groundName";
        public static String C_LATITUDE = "latitude";
        public static String C_LONGITUDE = "longitude";
        public static String C_ISACTIVE = "isActive";
        public static String C_CREATEDDATE = "createdDate";
        public static String C_MODIFIEDDATE = "modifiedDate";
    }

    /**
     * User row with login ids, profile, contact and playing details, plus links to country, city
     * and other id tables.
     */
    public static class UserMaster implements BaseColumns {
        public static String TABLE = "tbl_UserMaster";

        public static String C_PK_USERID = "pk_userID";
        public static String C_FK_COUNTRYID = "fk_countryID";
        public static String C_FK_CITYID = "fk_cityID";
        public static String C_FK_PLAYINGROLEID = "fk_playingRoleID";
        public static String C_FK_USERTYPEID = "fk_userTypeID";
        public static String C_FK_PATHID = "fk_pathID";
        public static String C_FK_BOWLINGTYPEID = "fk_bowlingTypeID";
        public static String C_FACEBOOKID = "facebookID";
        public static String C_GOOGLEID = "googleID";
        public static String C_FIRST_NAME = "firstName";
        public static String C_LAST_NAME = "lastName";
        public static String C_NAME = "name";
        public static String C_EMAIL = "email";
        public static String C_COUNTRYCODE = "countryCode";
        public static String C_MOBILE = "mobile";
        public static String C_PASSWORD = "password";
        /**
         * The column name is upper case, unlike the camel-case names around it.
         */
        public static String C_DOB = "DOB";
        public static String C_PHOTOTYPE = "photoType";
        public static String C_PHOTO = "photo";
        public static String C_GENDER = "gender";
        public static String C_BATTINGHAND = "battingHand";
        public static String C_PLAYERSKILL = "playerSkill";
        public static String C_IS_VALID_DEVICE = "isValidDevice";
        public static String C_IS_PRO = "isPro";
        public static String C_SELLER_ID = "sellerID";
        public static String C_ISACTIVE = "isActive";
        public static String C_ISVERIFIED = "isVerified";
        public static String C_CREATEDDATE = "createdDate";
        public static String C_MODIFIEDDATE = "modifiedDate";
    }
}
