/*
 * Wraps FirebaseAnalytics in one lazily created instance per process and logs events whose
 * parameters are built into a Bundle. A key or value that is null is left out of the Bundle rather
 * than stored, so the event is still logged, possibly with no parameters at all.
 */
package com.norvirex.heroeseleven;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs analytics events with one or two string parameters.
 */
public class FirebaseHelper {

    private static FirebaseHelper instance;

    private final FirebaseAnalytics analytics;

    private FirebaseHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized so two first callers cannot both create an instance; once it exists, later
     * calls ignore the context they pass.
     */
    public static synchronized FirebaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseHelper(context);
        }
        return instance;
    }

    public void logEvent(String event, String key, String value) {
        Bundle params = new Bundle();
        put(params, key, value);
        analytics.logEvent(event, params);
    }

    public void logEvent(String event, String key1, String value1, String key2, String value2) {
        Bundle params = new Bundle();
        put(params, key1, value1);
        put(params, key2, value2);
        analytics.logEvent(event, params);
    }

    private static void put(Bundle params, String key, String value) {
        if (key != null && value != null) {
            params.putString(key, value);
        }
    }
}
