/*
 * Checks SetChooseWidget. It seeds the saved widget IDs and opens the screen. The spinner should
 * then list one entry per ID, and the button should start ConfigActivity for the chosen one. With
 * no saved IDs, the spinner should show a single placeholder and the button should be disabled.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetChooseWidgetTest {

	private static SetChooseWidget open(String savedIds) {
		// commit writes synchronously, so the IDs are stored before the activity reads them during
		// setup; "=4=9" is expected to yield the entries "4" and "9".
		RuntimeEnvironment.getApplication().getSharedPreferences("Widget_Count_Preferences_", Context.MODE_PRIVATE)
				.edit().putString("Widget_IDS_", savedIds).commit();
		return Robolectric.buildActivity(SetChooseWidget.class).setup().get();
	}

	@Test
	public void opensTheSettingsOfTheChosenWidget() {
		SetChooseWidget screen = open("=4=9");
		Spinner ids = screen.findViewById(R.id.spinner_choose_config_widget);
		assertEquals(2, ids.getCount());
		assertEquals("4", ids.getItemAtPosition(0));
		ids.setSelection(1);
		// Running the main looper delivers the spinner's selection callback before the button is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.button_set_widget).performClick();

		Intent config = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
		// 9 comes from the second entry selected above; the default 0 would show the extra was
		// missing.
		assertEquals(9, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void withoutWidgetsSaysSoAndDisablesTheButton() {
		SetChooseWidget screen = open("");
		Spinner ids = screen.findViewById(R.id.spinner_choose_config_widget);
		assertEquals(1, ids.getCount());
		assertEquals(screen.getString(R.string.empty_widget), ids.getSelectedItem());
		assertFalse(((Button) screen.findViewById(R.id.button_set_widget)).isEnabled());
	}
}
