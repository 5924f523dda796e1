/*
 * Stand-in for the Google Mobile Ads (AdMob) banner AdView (com.google.android.gms.ads), an ad
 * service that can't be had here. Written from the callers only: no network, loadAd shows a plain
 * "Реклама" label in a banner-sized strip.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Banner view. Blank until {@link #loadAd(AdRequest)}; after {@link #destroy()} it stays blank.
 */
public class AdView extends TextView {

    private static final String LABEL = "Реклама";

    private String mAdUnitId;
    private AdSize mAdSize = AdSize.SMART_BANNER;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        setTextColor(Color.rgb(0x42, 0x42, 0x42));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        applySize();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        applySize();
    }

    /** "Loads" an ad: the banner shows the plain label. Nothing goes over the network. */
    public void loadAd(AdRequest request) {
        if (mDestroyed || mAdUnitId == null) return;
        setText(LABEL);
    }

    /** Nothing is refreshed in the background, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    /** The banner is released: it goes blank and loads nothing more. */
    public void destroy() {
        mDestroyed = true;
        setText("");
    }

    private void applySize() {
        float density = getResources().getDisplayMetrics().density;
        setHeight(Math.round(mAdSize.getHeightDp() * density));
    }
}
