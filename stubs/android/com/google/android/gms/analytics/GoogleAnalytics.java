// Stand-in for Google Analytics for Android (com.google.android.gms.analytics.GoogleAnalytics, not
// served on Maven Central). Nothing leaves the device: every hit the trackers send is kept in order
// in this instance, so a run or a test can show what the app reported (getSentHits).
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One per application: a new application (process start) gets a new instance. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance and its stored hits. The real
        // getInstance keeps one singleton per process.
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** A tracker configured by an XML resource holding ga_trackingId (and other string/bool items). */
    public Tracker newTracker(int configResId) {
        String trackingId = "";
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
                    // Only ga_trackingId is read. Items such as ga_sampleFrequency are ignored,
                    // unlike the real library.
                    trackingId = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reading the tracker configuration failed", e);
        } finally {
            parser.close();
        }
        return new Tracker(this, trackingId, clientId());
    }

    /** The client id is made once per installation and kept. */
    private String clientId() {
        SharedPreferences prefs = context.getSharedPreferences("ga_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString();
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    synchronized void record(Map<String, String> hit) {
        Log.i(TAG, "hit " + hit);
        sentHits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
    }
}
