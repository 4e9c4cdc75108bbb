// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads). There is no ad
// server here, so a request carries nothing.
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request: an empty value built with {@link Builder}.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty {@link AdRequest}. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
