/*
 * Records a screen view in Firebase Analytics: it sets the current screen for the activity, then
 * logs a select-content event whose item name is the screen name.
 */
package vn.privaza.lichviet.core;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    public static void logScreenView(Activity activity, String screenName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Collection is switched on again on every call, so it is on for this event even if other
        // code turned it off earlier.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
    }
}
