// Stand-in for Google Analytics (com.google.android.gms.analytics): hands out trackers that
// keep their hits on this device only.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the Analytics stand-in. One instance per process; each tracker remembers the
 * configuration resource it was made from.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
