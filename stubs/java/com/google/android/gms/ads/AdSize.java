/*
 * Stand-in for the Google Mobile Ads AdSize (com.google.android.gms.ads), an ad service that
 * can't be had here. Written from the callers only.
 */
package com.google.android.gms.ads;

/**
 * Banner size. The smart banner fills the width and is 50 dp high.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int mHeightDp;

    private AdSize(int heightDp) {
        mHeightDp = heightDp;
    }

    int getHeightDp() {
        return mHeightDp;
    }
}
