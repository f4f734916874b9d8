// Stand-in for Google Mobile Ads' AdListener: callback base class; the stand-in ads never call it.
package com.google.android.gms.ads;

/**
 * Receives ad lifecycle events. Since no stand-in ad ever loads, onAdLoaded is never called.
 */
public abstract class AdListener {

    /** Called when an ad has loaded. Does nothing by default. */
    public void onAdLoaded() {
    }
}
