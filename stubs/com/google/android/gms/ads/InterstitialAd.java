// Stand-in for Google Mobile Ads' InterstitialAd: records that an ad was asked for; no network,
// nothing ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad. The stand-in never loads, so the listener's onAdLoaded is never called and
 * {@link #show()} does nothing. Every {@link #loadAd} call is counted in a static counter, since
 * the app keeps its instance in a private field.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private static int sLoadAdCount;

    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Records the request; no ad is fetched. */
    public void loadAd(AdRequest request) {
        synchronized (InterstitialAd.class) {
            sLoadAdCount++;
        }
        Log.d(TAG, "loadAd (stand-in, nothing loaded) unit=" + mAdUnitId);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {
        Log.d(TAG, "show ignored: no ad loaded");
    }

    /** Total {@link #loadAd} calls on all instances since the last reset. */
    public static synchronized int getLoadAdCount() {
        return sLoadAdCount;
    }

    /** Sets the {@link #getLoadAdCount()} counter back to zero (between tests). */
    public static synchronized void resetLoadAdCount() {
        sLoadAdCount = 0;
    }
}
