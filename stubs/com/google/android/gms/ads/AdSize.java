// Stand-in for Google Mobile Ads' AdSize: only the SMART_BANNER constant the app uses.
package com.google.android.gms.ads;

/**
 * A banner size; the stand-in never lays out a real ad, so it carries no dimensions.
 */
public final class AdSize {

    /** Banner that fills the screen width. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
