/*
 * Shrinks and fades each ViewPager page as it slides away from the centre, and hides pages more
 * than one page width away.
 */
package ru.Cyvovia;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutTransformation implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.65f;
	private static final float MIN_ALPHA = 0.3f;

	@Override
	public void transformPage(View view, float position) {

		if (position < -1) { 
			view.setAlpha(0);

		} else if (position <= 1) {
			// At position 0.5, 1 - 0.5 = 0.5 is below the 0.65 floor, so the scale is 0.65 and the
			// alpha is 0.5.
			view.setScaleX(Math.max(MIN_SCALE, 1 - Math.abs(position)));
			view.setScaleY(Math.max(MIN_SCALE, 1 - Math.abs(position)));
			view.setAlpha(Math.max(MIN_ALPHA, 1 - Math.abs(position)));

		} else { 
			view.setAlpha(0);
		}
	}
}
