// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics, not served on
// Maven Central). Nothing leaves the device: each logged event (name and parameters) is kept in
// order, so a run or a test can show what the app reported (getLoggedEvents).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /** One per application: a new application (process start) gets a new instance. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
        events.add(new Pair<String, Bundle>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** The events logged so far, oldest first. */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<Pair<String, Bundle>>(events));
    }
}
