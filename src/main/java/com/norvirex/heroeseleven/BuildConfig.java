package com.norvirex.heroeseleven;

/**
 * The build's settings, written by hand as the Maven build has no generator for them.
 * SERVER_URL is the one setting for the app's backend; it points at this machine.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.norvirex.heroeseleven";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String SERVER_URL = "http://127.0.0.1:8089/";
    /** The live-score broker (MQTT), on the same machine as the server. */
    public static final String MQTT_URL = "tcp://127.0.0.1:1883";
}
