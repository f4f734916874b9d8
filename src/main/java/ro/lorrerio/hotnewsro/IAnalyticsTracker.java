/*
 * Declares one accessor through which an implementer supplies an analytics Tracker.
 */
package ro.lorrerio.hotnewsro;

import com.google.android.gms.analytics.Tracker;

public interface IAnalyticsTracker {
    public Tracker getTracker();
}
