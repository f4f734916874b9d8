// Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers and keeps every sent hit in
// memory; nothing goes over the network.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Process-wide entry point. All trackers it creates record their hits here, so tests can read
 * them with {@link #getSentHits()}.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final List<Map<String, String>> mSentHits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics() {
    }

    /** The shared instance. The context is not kept. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** A new tracker for the given tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** A copy of every hit sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (mSentHits) {
            return new ArrayList<Map<String, String>>(mSentHits);
        }
    }

    /** Forgets the hits sent so far (between tests). */
    public void clearSentHits() {
        mSentHits.clear();
    }

    void recordHit(Map<String, String> hit) {
        mSentHits.add(hit);
    }
}
