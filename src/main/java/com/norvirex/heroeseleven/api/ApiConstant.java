/*
 * Gathers the string keys used to read and write the server's JSON, with one nested class per
 * entity. Where a class has a NAME field, it is the key of that entity's list, and the other
 * fields are keys inside each item. Keys are snake_case, the same convention as the underscore
 * naming policy of the Gson instance in CallbackAdapter. The top-level fields hold header values,
 * the device type and the JSON media type.
 */
package com.norvirex.heroeseleven.api;

public class ApiConstant {
    /****HEADER*****/
    public static final String HEADER_DEVICE_TYPE = "android";
    public static String CONTENT_TYPE = "application/json";

    /**
     * Sign-in keys have no NAME list key, so they sit directly on the object they are read from.
     */
    public static class Signin {
        public static final String
                IS_PIN = "is_pin",
                IS_CAMPAIGN_START = "is_campaign_start",
                IS_NEW = "is_new",
                MESSAGE = "message";
    }

    /****commons****/

    public static class Countries {
        public static String NAME = "countries";
        /**
         * country_id is the same key string used in States and Cities, which lets a state or a
         * city refer to its country.
         */
        public static String COUNTRY_ID = "country_id";
        public static String COUNTRY_NAME = "country_name";
        public static String COUNTRY_CODE = "country_code";
        public static String MOBILE_MAX_LENGTH = "mobile_max_length";
        public static String MOBILE_MIN_LENGTH = "mobile_min_length";
        public static String IS_ACTIVE = "is_active";
    }

    public static class States {
        public static String NAME = "states";
        /**
         * state_id appears again in Cities, linking a city to its state.
         */
        public static String STATE_ID = "state_id";
        public static String COUNTRY_ID = "country_id";
        public static String STATE_NAME = "state_name";
        public static String IS_ACTIVE = "is_active";
    }

    public static class Cities {
        public static String NAME = "cities";
        public static String CITY_ID = "city_id";
        public static String COUNTRY_ID = "country_id";
        public static String STATE_ID = "state_id";
        public static String CITY_NAME = "city_name";
        /**
         * The Java name and the JSON key differ here: ACTIVE_USER reads the total_users key.
         */
        public static String ACTIVE_USER = "total_users";
        public static String IS_ACTIVE = "is_active";
    }

    public static class Grounds {
        public static String NAME = "grounds";
        public static String GROUND_NAME = "ground_name";
        public static String GROUND_ID = "ground_id";
        /**
         * Links a ground to a city with the same key string as Cities.CITY_ID.
         */
        public static String CITY_ID = "city_id";
        public static String IS_ACTIVE = "is_active";
        public static String LATITUDE = "latitude";
        public static String LONGITUDE = "longitude";
    }

    public static class Skills {
        public static String NAME = "skills";
        /**
         * Each skill entry is a pair under these two generic keys rather than under named fields.
         */
        public static String KEY = "key";
        public static String VALUE = "value";
    }

    public static class BowlingTypes {
        public static String NAME = "bowling_types";
        public static String BOWLING_TYPE_ID = "bowling_type_id";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String IS_ACTIVE = "is_active";
    }

    public static class PlayingRoles {
        public static String NAME = "playing_roles";
        public static String PLAYING_ROLE_ID = "playing_role_id";
        public static String ROLE = "role";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * DismissTypes, MatchNoteTypes and ExtraTypes share the type, type_code and is_active keys;
     * only the first two also carry display_template.
     */
    public static class DismissTypes {
        public static String NAME = "dismiss_types";
        public static String DISMISS_TYPE_ID = "dismiss_type_id";
        public static String DISPLAY_TEMPLATE = "display_template";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String IS_ACTIVE = "is_active";
    }

    public static class MatchNoteTypes {
        public static String NAME = "match_note_types";
        public static String MATCH_NOTE_TYPE_ID = "match_note_type_id";
        public static String DISPLAY_TEMPLATE = "display_template";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * Match keys have no NAME list key; the team fields come in parallel A and B sets with
     * matching suffixes, e.g. team_a_runs and team_b_runs.
     */
    public static class Matches {
        public static String MATCH_ID = "match_id";
        public static String TEAM_A_ID = "team_a_id";
        public static String TEAM_A = "team_a";
        public static String TEAM_A_RUNS = "team_a_runs";
        public static String TEAM_A_WICKET = "team_a_wicket";
        public static String TEAM_A_OVERS_PLAYED = "team_a_overs_played";

        public static String TEAM_B_ID = "team_b_id";
        public static String TEAM_B = "team_b";
        public static String TEAM_B_RUNS = "team_b_runs";
        public static String TEAM_B_WICKET = "team_b_wicket";
        public static String TEAM_B_OVERS_PLAYED = "team_b_overs_played";



        public static String OVERS = "overs";
        public static String WINNING_TEAM = "winning_team";
        public static String STATUS = "status";
        public static String TYPE = "type";
        public static String WINBY = "winby";
        public static String MATCH_RESULT = "match_result";

        /**
         * Venue keys reuse the strings from Grounds and Cities, so the same names appear inside a
         * match object.
         */
        public static String GROUND_ID = "ground_id";
        public static String GROUND_NAME = "ground_name";
        public static String CITY_ID = "city_id";
        public static String CITY_NAME = "city_name";
        public static String MATCH_START_TIME = "match_start_time";

    }

    public static class ExtraTypes {
        public static String NAME = "extra_types";
        public static String EXTRA_TYPE_ID = "extra_type_id";
        public static String TYPE = "type";
        public static String TYPE_CODE = "type_code";
        public static String IS_ACTIVE = "is_active";
    }

    /**
     * Keys for the profile update; DOB is sent under birth_date, and CITY_ID repeats the city_id
     * string used by Cities.
     */
    public static class UpdateUserProfile {
        public static final String
                USER_ID = "user_id",
                BATTING_HAND = "batting_hand";

        public static final String
                NAME = "name",
                FIRST_NAME = "first_name",
                LAST_NAME = "last_name",
                PLAYER_SKILL = "player_skill",
                MOBILE = "mobile",
                COUNTRY_CODE = "country_code",
                EMAIL = "email",
                DOB = "birth_date",
                PROFILE_PHOTO = "profile_photo";

        public static String CITY_ID = "city_id";
    }
}
