// Stand-in for Google Mobile Ads' AdRequest: a plain value holding the targeting hints, no network.
package com.google.android.gms.ads;

import android.location.Location;

/**
 * The targeting hints an ad load was asked with. Built through {@link Builder}.
 */
public final class AdRequest {

    private final Location mLocation;
    private final String mContentUrl;

    private AdRequest(Builder builder) {
        mLocation = builder.mLocation;
        mContentUrl = builder.mContentUrl;
    }

    /**
     * Collects the hints for an {@link AdRequest}.
     */
    public static final class Builder {

        private Location mLocation;
        private String mContentUrl;

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
