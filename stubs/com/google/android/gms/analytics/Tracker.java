// Stand-in for Google Analytics' Tracker: logs each hit and stores it in GoogleAnalytics;
// nothing goes over the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits built by {@link HitBuilders}. A sent hit is copied, tagged with the tracking id and
 * the current screen name (when one was set), logged and kept in {@link GoogleAnalytics}.
 */
public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    /** Accepted and ignored. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Accepted and ignored. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    /** Accepted and ignored. */
    public void enableExceptionReporting(boolean enabled) {
    }

    /** Accepted and ignored (seconds). */
    public void setSessionTimeout(long seconds) {
    }

    /** Screen name added to the hits sent after this call. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Records and logs the hit. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (mTrackingId != null) {
            hit.put(HitBuilders.KEY_TRACKING_ID, mTrackingId);
        }
        if (mScreenName != null) {
            hit.put(HitBuilders.KEY_SCREEN_NAME, mScreenName);
        }
        hit = Collections.unmodifiableMap(hit);
        Log.d(TAG, "hit (not sent): " + hit);
        mAnalytics.recordHit(hit);
    }
}
