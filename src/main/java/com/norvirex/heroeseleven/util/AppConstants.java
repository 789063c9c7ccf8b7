/*
 * Holds the app's shared constants: preference file names and keys, Intent and Bundle extra keys,
 * broadcast action names, status and role codes, storage folders and upload prefixes. Nearly every
 * field is a static final String or primitive set from a literal, so Java copies its value into
 * each class that reads it, and changing one means rebuilding those readers. The fields left
 * non-final, and the two paths computed from external storage, are the exceptions. Every member is
 * static, so no instance is ever needed.
 */
package com.norvirex.heroeseleven.util;

import android.os.Environment;

/**
 * This class is used to store all the constants used in the application
 * wherever required
 */
public class AppConstants {

    /**********************INTENT FILTERS****************************/

    public static final String INTENT_BROADCAST_NOTIFICATION = "intent_notification_broadcast";
    /**
     * Broadcast action strings: a receiver filtering on one value gets only broadcasts sent with
     * exactly that string, so senders and receivers should both use these constants rather than
     * copies of the literal.
     */
    public static final String INTENT_BROADCAST_MQTT_DATA = "intent_filter_mqtt_data";
    public static final String INTENT_BROADCAST_MQTT_PUBLISH_NOTIFY = "intent_filter_mqtt_publish_notify";


    /*************************BROADCAST ACTIONS**********************/
    public static final String ACTION_VIEW = "VIEW";
    public static final String ACTION_SHARE = "SHARE";
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String ACTION_ONE = "ACTION_ONE";
    public static final String ACTION_TWO = "ACTION_TWO";

    /**
     * App Preferences
     */
    public static String CAMERA_PREF = "camera_pref";
    /**
     * APP_PREF, CAMERA_PREF above it, and the KEY_IS_APP_FIRST, KEY_INTRO_DONE,
     * KEY_PROFILE_IMAGE_PATH and KEY_RATING_ENABLE keys below are not final, so they are not
     * copied into readers but read at run time, and an assignment anywhere changes the name every
     * later reader sees.
     */
    public static String APP_PREF = "norvirex_pref";

    /**
     * Preference keys must stay unique within one preferences file; renaming a value leaves data
     * already stored under the old key unreachable.
     */
    public static final String PREF_UPDATE_APP_NOT_NOW = "update_app_not_now";
    public static final String PREF_NEW_APP_VERSION = "pref_new_app_version";
    public static final String PREF_APP_CONFIG = "app_config";
    public static final String PREF_NEWS_FEED_DATA = "pref_news_feed_data";
    public static final String PREF_TRUE_PROFILE = "true_profile";
    public static final String PREF_PROFILE_FLOW_STARTED = "profile_flow_started";
    public static final String PREF_SYNC_DATE_TIME = "sync_date_time";

    public static final String PREF_CURRENT_USER = "current_user";

    public static String KEY_IS_APP_FIRST = "key_is_app_first";

    public static String KEY_INTRO_DONE = "intro_first";

    public static String KEY_PROFILE_IMAGE_PATH = "kay_profile_image_path";

    public static String KEY_RATING_ENABLE = "rate_app_enable";

    public static final String KEY_APP_LANGUAGE = "pref_key_app_guide_language";
    public static final String KEY_PUBLIC_CONTEST_HELP = "pref_key_public_contest_help";
    public static final String KEY_PRIVATE_CONTEST_HELP = "pref_key_private_contest_help";
    public static final String KEY_ADD_TEAMS_HELP = "keyAddTeamsHelp";
    public static final String KEY_APP_LAUNCH = "key_app_launch";
    public static final String KEY_APP_VERSION = "key_app_version";
    /**
     * PREF_IS_SET_PIN and EXTRA_IS_PIN hold different strings, so a preference and an extra are
     * never read under the same key.
     */
    public static final String PREF_IS_SET_PIN = "pref_is_set_pin";
    public static final String PREF_IS_CAMPAIGN_START = "pref_is_campaign_start";
    public static final String KEY_PLAYER_STATS_HELP = "pref_key_player_stats_help";

    /**
     * Built by concatenation when the class is first initialized, so external storage is queried
     * once per process; reading APP_DIR or APP_IMAGE, which are not literal constants, is what
     * triggers that initialization.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/NorviRex";
    /**
     * Nested under APP_DIR, so it resolves to the external storage root followed by
     * "/NorviRex/image".
     */
    public static final String APP_IMAGE = APP_DIR + "/image";

    /**
     * Each link prefix ends with "/", so an identifier can be appended directly.
     */
    public static final String APP_LINK_INVITE_JOIN_CONTEST = "https://fantasy.sportsapp.example/invite-contest/";
    public static final String APP_LINK_SCORECARD_S = "https://sportsapp.example/scorecard/";
    public static final String APP_LINK_UPCOMING_MATCH = "https://fantasy.sportsapp.example/upcoming-match/";
    public static final int LOCATION_TIME_OUT = 5000;

    public static final String SMALL_IMAGE_SIZE = "s";
    public static final String MADIUM_IMAGE_SIZE = "m";
    public static final String LARGE_IMAGE_SIZE = "l";
    public static final String SQUARE_IMAGE_SIZE = "sq";
    /**
     * Starts with "?", so appending it to a URL with no query opens one; a URL that already
     * contains "?" would end up with two.
     */
    public static final String THUMB_IMAGE = "?thumb=true";

    /**
     * Distinct codes 1 to 3; none is 0, so an int left at its default value matches none of them.
     */
    public static final int TOAST_ERROR = 1;
    public static final int TOAST_SUCCESS = 2;
    public static final int TOAST_WARNING = 3;

    public static final String CREDIT = "CREDIT";
    public static final String DEBIT = "DEBIT";

    public static final String SHARE_TYPE_IMAGE = "image/*";
    public static final String SHARE_TYPE_TEXT = "text/plain";

    /**
     * Match states are digit strings, so compare them with equals against these constants: a
     * status read as "3" matches COMPLETED, while the int 3 matches nothing.
     */
    public static final String LIVE = "1";
    public static final String UPCOMING = "2";
    public static final String COMPLETED = "3";
    public static final String IN_REVIEW = "4";
    public static final String FILE_NAME = "share-media";

    /**
     * Upload prefixes end with "/", so a file name is concatenated straight after, e.g.
     * BUCKET_USER + "a.png" gives "user/a.png"; BUCKET_GROUND and BUCKET_GROUND_APP hold the same
     * value and so address one prefix.
     */
    public static final String BUCKET_USER = "user/";
    public static final String BUCKET_TEAM = "fantasy_team_logo/";
    public static final String BUCKET_GROUND = "ground_media/";
    public static final String BUCKET_GROUND_APP = "ground_media/";
    public static final String BUCKET_USER_PROFILE = "fantasy_user_profile/";
    public static final String BUCKET_PLAYER = "fantasy_player_profile/";
    public static final String BUCKET_DEFAULT = "default/";
    /**
     * Extra keys share one namespace per Bundle: short values such as "id", "type" and "position"
     * collide with any other extra stored under the same string, and the later put replaces the
     * earlier.
     */
    public static final String EXTRA_EXTRA_TYPE = "extra_type";
    public static final String EXTRA_TEAMS = "teams";
    public static final String EXTRA_INNINGS = "extra_match_innings";
    public static final String EXTRA_OVERS = "overs";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_TOURNAMENTS = "tournaments";
    public static final String EXTRA_TOURNAMENT_ID = "tournament_id";
    public static final String EXTRA_NOTI_ID = "id";
    public static final String EXTRA_NOTI_TYPE = "type";
    public static final String EXTRA_FILTER_LIST = "filter_data";
    public static final String EXTRA_DATA_LIST = "filter_data_list";
    public static final String EXTRA_NEW_USER = "new_user";
    public static final String EXTRA_PHONE_NO = "phone_no";
    public static final String EXTRA_DEFAULT_TAB = "extraDefaultTab";
    public static final String EXTRA_CONTEST_CODE = "extraContestCode";
    public static final String EXTRA_SELECTED_FILTER = "selectedFilter";
    public static final String EXTRA_MATCH_ID = "match_id";
    /**
     * EXTRA_INIT_TIME, EXTRA_INIT_DATE, EXTRA_MAX_DATE and EXTRA_MIN_DATE are the Bundle keys
     * DateTimePicker uses to pass millisecond values to its dialog fragments.
     */
    public static final String EXTRA_INIT_TIME = "extra_init_time";
    public static final String EXTRA_INIT_DATE = "extra_init_date";
    public static final String EXTRA_MAX_DATE = "extra_max_date";
    public static final String EXTRA_MIN_DATE = "extra_min_date";
    public static final String EXTRA_COUNTRY_CODE = "country_code";
    public static final String EXTRA_MATCH_INFO = "extraMatchInfo";
    public static final String EXTRA_PAYMENT_DETAILS = "extra_payment_details";
    public static final String EXTRA_PLAYER_NAME = "extraPlayerName";
    public static final String FEED_INFO = "FEED_INFO";
    public static final String EXTRA_PLAYER_DATA = "extraPlayerData";
    public static final String EXTRA_PLAYER_ID = "extraPlayerId";
    public static final String EXTRA_TEAM_ID = "extraTeamId";
    public static final String EXTRA_PRIZE_BREAKUP = "extraPrizeBreakup";
    public static final String EXTRA_IS_CHANGE_BANK = "extraIsChangeBank";
    public static final String EXTRA_DEFAULT_AMOUNT = "defaultAmount";
    public static final String MY_WALLET = "MY_WALLET";
    public static final String BATCH = "BATCH";
    public static final String ATTENDANCE = "ATTENDANCE";
    public static final String ACADEMY_APP = "ACADEMY_APP";
    public static final String ACADEMY_APP_COVER = "ACADEMY_APP_COVER";
    public static final String MY_CONTEST = "my_contest";
    public static final String EXTRA_TOPIC = "extra_topic";
    public static final String EXTRA_MQTT_MSG = "extra_mqtt_msg";
    public static final String CONTEST = "contest";
    public static final String EXTRA_CONTEST_ID = "extraContestId";
    public static final String BUCKET_ACADEMY_COACH = "academy_coach/";
    public static final String BUCKET_ACADEMY_STUDENT = "academy_student/";
    public static final String EXTRA_CONTEST_INFO = "extraContestInfo";
    public static final String EXTRA_CAPTAIN_ID = "extra_captain_id";
    public static final String EXTRA_VISE_CAPTAIN_ID = "extra_vise_captain_id";
    public static final String TEAM_SELECTION = "teamSelection";
    /**
     * Role names are uppercase and compared case-sensitively, so "user" does not match USER.
     */
    public static final String USER = "USER";
    public static final String ADMIN = "ADMIN";
    public static final String COACH = "COACH";
    public static final String STUDENT = "STUDENT";
    public static final String EXTRA_DIALOG_TITLE = "dialog_title";
    public static final String EXTRA_SIGN_UP_BONUS_AMOUNT = "sign_up_bonus_amount";
    /**
     * A bare folder name with no separator, unlike the absolute APP_DIR path; join it with
     * File.separator when building a path.
     */
    public static final String STORAGE_FOLDER = "CricAcademy";
    public static final String EXTRA_IS_SIGN_UP_BONUS = "is_sign_up_bonus";
    public static final String IS_SCHEDULE = "isScheduleMatch";
    public static final String IS_DELETE = "isDelete";
    public static final String EXTRA_IS_RESET_FLOW = "extra_is_reset_flow";
    public static final String EXTRA_OTP_FROM_API_RESPONSE = "otp_from_api_response";
    public static final String OTP_MSG = "Your,NorviRex,OTP,is";
    public static final String EXTRA_URL = "extra_url";
    public static final String NOTIFICATION_TYPE_DEPOSIT_CASH = "DEPOSIT_CASH";
    public static final String NOTIFICATION_TYPE_LINEUP_OUT = "LINEUP_OUT";
    public static final String EXTRA_VIDEO_IDS = "extra_video_ids";
    public static final String ADD_CASH = "ADD_CASH";
    public static final String EXTRA_IS_LIVE = "extra_is_live";
    public static final String EXTRA_PLAYER_LIST = "extraPlayerList";
    public static final String EXTRA_WIN_TEAM_MATCHDETAIL_ID = "win_team_match_detail_id";
    public static final String EXTRA_FILTER_NOTE = "filterExtraNote";
    public static final String EXTRA_MATCH_INNING = "match_inning";
    public static final String EXTRA_FILTER_TYPE = "filterType";
    public static final String EXTRA_IS_PLAYER_PROFILE = "is_player_profile";
    public static final String EXTRA_IS_UPDATE_AVAILABLE = "is_app_update_available";
    public static final String S3_STREAMING_APK_URL = "https://resources.sportsapp.example/StreamingApp.apk";
    public static final String S3_STREAMING_VIDEO_APK_URL = "https://resources.sportsapp.example/StreamingApp11-beta.apk";
    /**
     * A compile-time boolean that is copied into each reader, so branches on it are fixed at build
     * time and flipping it needs a rebuild of every class that reads it.
     */
    public static final boolean READ_OTP_FROM_API_RESPONSE_IN_SIGNIN_ENABLED = true;
    public static final String EXTRA_TRUE_CALLER_DATA = "trueCallerData";
    public static final String EXTRA_POSITION_NAME = "positionName";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_IS_PIN = "is_set_pin";
    public static final String EXTRA_IS_DEADLINE_PASSED = "extra_is_deadline_passed";
    public static final String EXTRA_YEAR = "year";
    public static final String EXTRA_GROUP = "extraGroup";
    public static final String EXTRA_STATUS = "extra_status";

    /**
     * The two values differ, so code that switches on them can tell them apart.
     */
    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;

    /**
     * A static nested class that groups lowercase ball type strings, reached as
     * AppConstants.BALL_TYPE.RUN without any outer instance.
     */
    public static class BALL_TYPE {

        public static final String RUN = "run";
        public static final String EXTRA = "extra";
        public static final String FOUR = "four";
        public static final String SIX = "six";
        public static final String WICKET = "wicket";

    }

    /**
     * Declared after the nested class, but it is a member of AppConstants, not of BALL_TYPE.
     */
    public static final String EXTRA_BALLTYPE = "ball_type";

}
