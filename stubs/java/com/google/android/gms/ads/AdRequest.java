/*
 * Stand-in for the Google Mobile Ads AdRequest (com.google.android.gms.ads), an ad service that
 * can't be had here. Written from the callers only: a request carries nothing.
 */
package com.google.android.gms.ads;

/**
 * Request for one banner ad.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
