/*
 * Stand-in for the JazzyListView library's JazzyRecyclerViewScrollListener
 * (ru.Jazzylistview.recyclerview), which can't be had from a registry for androidx. Written from
 * the callers only: one plain entrance animation for rows that scroll into view.
 */
package ru.Jazzylistview.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that gives rows newly scrolled into view a short fade and scale-up. Rows shown
 * by a layout (first fill, data refresh) are not animated, only those brought in by scrolling.
 */
public class JazzyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /** Effect 0 turns the animation off; any other effect gives the same fade and scale. */
    public static final int NONE = 0;

    private static final long DURATION = 300; // ms
    private static final float START_SCALE = 0.85f;

    private int mEffect = NONE;
    /** Adapter positions seen on the previous callback; -1 before the first one. */
    private int mFirst = -1;
    private int mLast = -1;

    public void setTransitionEffect(int effect) {
        mEffect = effect;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView also reports (0, 0) after a layout: then the range is only noted.
        boolean scrolled = (dx != 0 || dy != 0) && mFirst >= 0;
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            if (scrolled && mEffect != NONE && (position < mFirst || position > mLast)) {
                animateIn(child);
            }
            first = Math.min(first, position);
            last = Math.max(last, position);
        }
        if (last < 0) {
            mFirst = -1;
            mLast = -1;
        } else {
            mFirst = first;
            mLast = last;
        }
    }

    private static void animateIn(View child) {
        child.animate().cancel();
        child.setAlpha(0f);
        child.setScaleX(START_SCALE);
        child.setScaleY(START_SCALE);
        child.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
