/*
 * Stand-in for the Google Mobile Ads MobileAds entry point (com.google.android.gms.ads), an ad
 * service that can't be had here. Written from the callers only: no network, nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ad service set-up.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /** The stand-in has no service to reach, so initialising does nothing. */
    public static void initialize(Context context, String applicationCode) {
    }
}
