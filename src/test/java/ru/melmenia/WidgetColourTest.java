/*
 * Drives the rate widget's settings screen through its colour dialog and checks where the picked
 * colour lands. The test clicks the data-colour row, walks the dialog's view tree for its seek
 * bars, sets them to 200, 40 and 90, and confirms. It then checks that the swatch shows
 * Color.rgb(200, 40, 90), presses OK, and reads the colour back from the widget preferences under
 * id 7.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetColourTest {

	@Test
	public void pickedDataColourShowsOnSwatchAndIsSaved() {
		Context app = RuntimeEnvironment.getApplication();
		SyncWork.install(app);
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
				new Intent(app, ConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();

		config.findViewById(R.id.config_color_data).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), bars);
		// The bars come back in tree order, and the test takes that order to be red, green, blue;
		// picked below only matches in that order.
		bars.get(0).setProgress(200);
		bars.get(1).setProgress(40);
		bars.get(2).setProgress(90);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the positive click posted before the swatch is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		int picked = Color.rgb(200, 40, 90);
		assertEquals(picked, ((ColorDrawable) config.findViewById(R.id.color_data).getBackground()).getColor());
		config.findViewById(R.id.config_ok).performClick();
		// The key is WIDGET_TEXT_COLOR_DATA followed by the id 7. The default 0 cannot pass by
		// accident, since Color.rgb sets full alpha.
		assertEquals(picked, config.getSharedPreferences(ConfigActivity.WIDGET_PREF, Context.MODE_PRIVATE)
				.getInt(ConfigActivity.WIDGET_TEXT_COLOR_DATA + 7, 0));
	}

	/**
	 * Depth-first with each parent before its children, so seek bars are collected in layout
	 * order.
	 */
	private static void collect(View view, List<SeekBar> bars) {
		if (view instanceof SeekBar) bars.add((SeekBar) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), bars);
	}
}
