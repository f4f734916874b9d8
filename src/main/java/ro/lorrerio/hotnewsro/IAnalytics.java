package ro.lorrerio.hotnewsro;

/**
 * Implemented by the application class to supply the analytics tracking code.
 */
public interface IAnalytics {
    public String getAnalyticsCode();
}
