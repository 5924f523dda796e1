/*
 * Places one banner ad into a given layout slot and passes the host's visibility and lifecycle
 * calls on to it. The constructor initialises the ads library, then builds and loads the banner.
 * It also sets the reload timestamp back by one timeout, so the first show(true) can reload almost
 * at once. After that, reloads happen at most once per window.
 */
package ru.melmenia;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdMobController implements AdsControllerBase {

    private AdView adView;
    private final Context context;
    private static final int REQUEST_TIMEOUT = 30000; //ms - between reload
    private long    last;
    private static final String PubID = "ca-app-pub-0000000000000000/0000000000";

    public AdMobController(Context context, LinearLayout layout, int position) {
        this.context = context;
        MobileAds.initialize(this.context, PubID);
        createView(layout, position);
        last = System.currentTimeMillis()-REQUEST_TIMEOUT;
    }

    @Override
    public void createView(LinearLayout layout, int position) {
        adView = new AdView(context);
        adView.setAdUnitId(PubID);
        adView.setAdSize(AdSize.SMART_BANNER);
        layout.addView(adView, position);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void show(boolean bShow) {
        if (adView == null)
            return;

        adView.setVisibility(bShow?View.VISIBLE:View.GONE);
        // Example: with last at t=0, show(true) at t=31000 gives 31000 > 30000, so a new request
        // is sent and last becomes 31000. A later show(true) at t=40000 only makes the view
        // visible.
        if( bShow && (System.currentTimeMillis() - last) > REQUEST_TIMEOUT) { //re-load by timeout
            last = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
    }

}
