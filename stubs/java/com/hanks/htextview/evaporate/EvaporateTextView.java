/*
 * Stand-in for the HTextView library's EvaporateTextView (com.hanks.htextview.evaporate), which
 * can't be had from a registry. Written from the callers only: a TextView whose new text fades in.
 */
package com.hanks.htextview.evaporate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows text set by {@link #animateText(CharSequence)} with a short fade-in.
 */
public class EvaporateTextView extends AppCompatTextView {

    private static final long DURATION = 400; // ms

    public EvaporateTextView(Context context) {
        super(context);
    }

    public EvaporateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaporateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the text and fades it in. */
    public void animateText(CharSequence text) {
        animate().cancel();
        setText(text);
        setAlpha(0f);
        animate().alpha(1f).setDuration(DURATION).start();
    }
}
