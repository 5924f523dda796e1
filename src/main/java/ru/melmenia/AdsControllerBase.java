/*
 * Contract for a layout-placed ad banner with visibility and lifecycle callbacks.
 */
package ru.melmenia;

import android.widget.LinearLayout;

interface AdsControllerBase {
    void createView(LinearLayout layout, int position);
    void show(boolean bShow);
    void onPause();
    void onResume();
    void onDestroy();
}
