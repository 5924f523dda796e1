/*
 * Checks SetNotification, opened from drawer item 3 of the main screen. The alert is stored in
 * widget_pref_ as an Enabled flag and a Porog threshold in rubles. Ticking the box with both
 * fields filled saves the threshold. An empty field is refused and the user is asked for data.
 * Unticking, or editing a field, clears Enabled while the threshold stays stored. Each change is
 * reported in a snackbar.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetNotificationTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);
	}

	private static SetNotification open() {
		KursyValut main = Robolectric.buildActivity(KursyValut.class).setup().get();
		ListView drawer = main.findViewById(R.id.lv_navigation_drawer_main);
		// Drawer position 3 starts SetNotification, whose intent is then built into a real
		// activity.
		drawer.performItemClick(null, 3, 3);
		return Robolectric.buildActivity(SetNotification.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String snackbar(SetNotification screen) {
		// The snackbar is shown through the main looper, so it is idled before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) screen.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
	}

	private static void saveEnabled(float threshold) {
		prefs().edit().putInt("Enabled", 1).putFloat("Porog", threshold).commit();
	}

	@Test
	public void tickingWithRublesAndKopecksEnablesTheAlert() {
		SetNotification screen = open();
		((EditText) screen.findViewById(R.id.Rub)).setText("2");
		((EditText) screen.findViewById(R.id.Kop)).setText("35");
		CheckBox box = screen.findViewById(R.id.CheckBox);
		box.performClick();

		assertTrue(box.isChecked());
		assertEquals(1, prefs().getInt("Enabled", 0));
		// 2 rubles and 35 kopecks are stored as 2.35, and the snackbar appends the kopeck text
		// from the RubKop rule.
		assertEquals(2.35f, prefs().getFloat("Porog", 0), 0.0001f);
		assertEquals(screen.getString(R.string.notification_set) + " 2 руб. 35 копеек.", snackbar(screen));
	}

	@Test
	public void tickingWithAnEmptyFieldAsksForData() {
		SetNotification screen = open();
		((EditText) screen.findViewById(R.id.Kop)).setText("");
		CheckBox box = screen.findViewById(R.id.CheckBox);
		box.performClick();

		assertFalse(box.isChecked());
		// Enabled stays unset, so its default 0 fails the greater-than-zero check.
		assertFalse(prefs().getInt("Enabled", 0) > 0);
		assertEquals(screen.getString(R.string.wrong_data), snackbar(screen));
	}

	@Test
	public void untickingDisablesTheSavedAlert() {
		saveEnabled(3.5f);
		SetNotification screen = open();
		CheckBox box = screen.findViewById(R.id.CheckBox);
		assertTrue(box.isChecked());
		// A saved threshold of 3.5 fills the kopeck field with "50".
		assertEquals("50", ((EditText) screen.findViewById(R.id.Kop)).getText().toString());
		box.performClick();

		assertEquals(0, prefs().getInt("Enabled", 1));
		// Unticking only clears Enabled; the threshold keeps its value.
		assertEquals(3.5f, prefs().getFloat("Porog", 0), 0.0001f);
		assertEquals(screen.getString(R.string.notification_unset), snackbar(screen));
	}

	@Test
	public void editingAFieldUnticksTheBox() {
		saveEnabled(1.15f);
		SetNotification screen = open();
		assertEquals("15", ((EditText) screen.findViewById(R.id.Kop)).getText().toString());
		EditText rub = screen.findViewById(R.id.Rub);
		// Clearing a field unticks the box and stores Enabled 0.
		rub.setText("");

		assertFalse(((CheckBox) screen.findViewById(R.id.CheckBox)).isChecked());
		assertEquals(0, prefs().getInt("Enabled", 1));
		rub.setText("4");
		// Typing again still updates Porog while the alert stays off: 4 rubles with the kept 15
		// kopecks gives 4.15.
		assertEquals(4.15f, prefs().getFloat("Porog", 0), 0.0001f);
	}
}
