// Stand-in for the analytics service (not available here): logs each event with android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    /** Returns the one shared instance; the context is not kept. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Writes the event name and its parameters (may be null) to the log. */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent: " + name + (params == null ? "" : " " + params));
    }
}
