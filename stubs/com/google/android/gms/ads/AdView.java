// Stand-in for Google Mobile Ads' AdView: an empty banner slot that records what it was asked to
// load; no network, no ads shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A banner slot. It can be added to a ViewGroup and shown or hidden like any View; with no ad
 * loaded it takes no height. The last request is kept so tests can see what was asked for.
 */
public class AdView extends View {

    private static final String TAG = "AdView";

    private String mAdUnitId;
    private AdRequest mLastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Records the request; no ad is fetched. */
    public void loadAd(AdRequest request) {
        mLastRequest = request;
        Log.d(TAG, "loadAd (stand-in, nothing loaded) unit=" + mAdUnitId);
    }

    /** The last request passed to {@link #loadAd}, or null if it was never called. */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
