// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves: a plain stand-in with only the members this app calls. It sends nothing anywhere; it only
// keeps the last screen and event in memory.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private String lastScreenName;
    private String lastEventName;
    private Bundle lastEventParams;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            lastScreenName = screenName;
        }
    }

    /**
     * Keeps only the last event in memory; the real SDK queues events for upload.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            lastEventName = name;
            lastEventParams = params == null ? null : new Bundle(params);
        }
    }

    /** Event parameter names. */
    public static final class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    /** Event names. */
    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }
}
