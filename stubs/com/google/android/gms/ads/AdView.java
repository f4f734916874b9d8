// Stand-in for Google Mobile Ads' AdView: an empty View that records what it was asked to load;
// no network, no ads shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A banner slot. It can be added to a ViewGroup and shown or hidden like any View, but it draws
 * nothing. The size, unit id and last request are kept so tests can see what was asked for.
 */
public class AdView extends View {

    private static final String TAG = "AdView";

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdRequest mLastRequest;
    private int mLoadCount;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /** Records the request; no ad is fetched. */
    public void loadAd(AdRequest request) {
        mLastRequest = request;
        mLoadCount++;
        Log.d(TAG, "loadAd (stand-in, nothing loaded) unit=" + mAdUnitId);
    }

    /** The last request passed to {@link #loadAd}, or null if it was never called. */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }

    /** How many times {@link #loadAd} was called on this view. */
    public int getLoadCount() {
        return mLoadCount;
    }
}
