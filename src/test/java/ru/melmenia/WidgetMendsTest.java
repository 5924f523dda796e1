/*
 * Checks three behaviours around saved widgets. A boot signal re-enqueues the exchange widget's
 * work at its saved 180-minute period. Reopening the exchange settings on a widget saved with 1440
 * minutes keeps that value. Confirming the rate settings starts a service that lists the widget id
 * in "Settings_Service_". Each exchange test seeds "Widget_MMVB_Count_Preferences_" with an
 * "="-prefixed id list and a per-id period key.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WidgetMendsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SyncWork.install(app);
	}

	@Test
	public void bootReschedulesExchangeWidgetAtItsInterval() throws Exception {
		mmvbWidget(5, 180);
		// Calls onReceive directly rather than broadcasting, so only RestartBroadcastReceiver
		// reacts.
		new RestartBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A single 180 under the tag "Widget_MMVB_ID-5" means one job at the saved period, with no
		// duplicate.
		assertEquals(Collections.singletonList(180L), SyncWork.enqueuedMinutes(app, "Widget_MMVB_ID-5"));
	}

	@Test
	public void reopenedExchangeWidgetKeepsTwentyFourHours() {
		mmvbWidget(5, 1440);
		ConfigMMVBActivity config = Robolectric.buildActivity(ConfigMMVBActivity.class, widgetIntent(ConfigMMVBActivity.class, 5)).setup().get();
		// OK is pressed without touching any spinner, so the stored 1440 must survive the screen's
		// initial choices.
		config.findViewById(R.id.config_mmvb_ok).performClick();
		assertEquals(1440, mmvbPrefs().getInt("Widget_MMVB_TIME_Update_5", 0));
	}

	@Test
	public void confirmedRateWidgetIsListedByService() {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, widgetIntent(ConfigActivity.class, 7)).setup().get();
		config.findViewById(R.id.config_ok).performClick();

		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		// Flags 0 and start id 1, the service's first command.
		Robolectric.buildService(ServiceUpdateWidgets.class, service).create().startCommand(0, 1);
		String ids = app.getSharedPreferences("Settings_Service_", Context.MODE_PRIVATE).getString("Service_Widget_ID_", "");
		// Wrapping the list in "=" makes this a whole-id match: "=3=7" becomes "==3=7=", which
		// contains "=7=", while "=17" becomes "==17=", which does not.
		assertTrue(ids, ("=" + ids + "=").contains("=7="));
	}

	private void mmvbWidget(int id, int minutes) {
		// Writes the id list as "=" plus the id, and the period under Widget_MMVB_TIME_Update_
		// followed by the id.
		mmvbPrefs().edit().putString("Widget_MMVB_IDS_", "=" + id).putInt("Widget_MMVB_TIME_Update_" + id, minutes).commit();
	}

	private SharedPreferences mmvbPrefs() {
		return app.getSharedPreferences("Widget_MMVB_Count_Preferences_", Context.MODE_PRIVATE);
	}

	private Intent widgetIntent(Class<?> activity, int id) {
		return new Intent(app, activity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}
}
