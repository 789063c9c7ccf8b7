// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics): an analytics service, not rebuilt.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** Takes the app's events and sends them nowhere. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
