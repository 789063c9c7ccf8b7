// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics): events are kept in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records each logged event (name and a copy of its parameters) in EVENTS, in order; nothing is sent anywhere. */
public class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }
}
