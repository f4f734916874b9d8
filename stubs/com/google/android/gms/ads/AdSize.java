// Stand-in for Google Mobile Ads' AdSize: only the SMART_BANNER constant the app uses.
package com.google.android.gms.ads;

/**
 * A named banner size. Carries no dimensions; the stand-in never lays out a real ad.
 */
public final class AdSize {

    /** Banner that fills the screen width. */
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String mName;

    private AdSize(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
