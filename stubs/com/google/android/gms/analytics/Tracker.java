// Stand-in for Google Analytics (com.google.android.gms.analytics): a tracker that adds its
// screen name to each hit and writes the hit to the log instead of sending it anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the current screen name and logs every hit with it under the tag "GAv4".
 */
public class Tracker {

    private static final String TAG = "GAv4";

    private final int mConfigResId;
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        Log.d(TAG, "tracker " + mConfigResId + (mAdvertisingIdCollection ? " (adid)" : "") + " hit " + hit);
    }
}
