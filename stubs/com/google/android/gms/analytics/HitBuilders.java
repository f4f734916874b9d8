// Stand-in for Google Analytics' HitBuilders: builders that turn event, timing and screen view
// fields into a plain Map<String, String> hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the hits passed to {@link Tracker#send}. The map keys are the KEY_* constants.
 */
public class HitBuilders {

    public static final String KEY_HIT_TYPE = "hitType";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTION = "action";
    public static final String KEY_LABEL = "label";
    public static final String KEY_VARIABLE = "variable";
    public static final String KEY_VALUE = "value";
    public static final String KEY_SCREEN_NAME = "screenName";
    public static final String KEY_TRACKING_ID = "trackingId";

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_TIMING = "timing";
    public static final String TYPE_SCREEN_VIEW = "screenview";

    /** An event hit: category, action, label. */
    public static class EventBuilder {

        private final Map<String, String> mHit = newHit(TYPE_EVENT);

        public EventBuilder setCategory(String category) {
            mHit.put(KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put(KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put(KEY_LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    /** A timing hit: category, variable, label and a duration in milliseconds. */
    public static class TimingBuilder {

        private final Map<String, String> mHit = newHit(TYPE_TIMING);

        public TimingBuilder setCategory(String category) {
            mHit.put(KEY_CATEGORY, category);
            return this;
        }

        public TimingBuilder setValue(long millis) {
            mHit.put(KEY_VALUE, Long.toString(millis));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            mHit.put(KEY_VARIABLE, variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            mHit.put(KEY_LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    /** A screen view hit; the screen name comes from the tracker. */
    public static class AppViewBuilder {

        private final Map<String, String> mHit = newHit(TYPE_SCREEN_VIEW);

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    private static Map<String, String> newHit(String type) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put(KEY_HIT_TYPE, type);
        return hit;
    }
}
