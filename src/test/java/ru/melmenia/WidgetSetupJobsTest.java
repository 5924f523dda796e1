/*
 * Opens both settings screens the way the widget host does, with only an app-widget id extra. It
 * then checks what OK, Cancel and a widget deletion leave behind: per-widget keys in
 * "widget_pref_", id lists and periods in the two count stores, periodic work tagged by widget id,
 * the service start, and the refresh broadcast. The helpers read preferences by name, press a
 * screen's OK in one step, and send the host's deleted broadcast. assertStored and assertGone
 * check keys by their widget-id suffix. SyncWork.install lets SyncWork.enqueuedMinutes see
 * enqueued and cancelled work immediately.
 */
package ru.melmenia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** The two settings screens as the widget host opens them, and the host deleting a widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSetupJobsTest {
	/** The settings keys the widgets read, each followed by the widget's id. */
	private static final String[] SETTINGS = {"widget_bg_", "widget_bg_alpha_", "widget_text_", "widget_ud_text_",
			"widget_size_text_", "widget_text_color_kursi_", "widget_text_color_kursi_up_",
			"widget_text_color_kursi_down_", "widget_text_color_data_", "widget_strelka_choose_up_",
			"widget_kurs_up_", "widget_accuracy_"};
	/**
	 * RATES holds the rate widgets' id list and periods; EXCHANGE holds the same for the exchange
	 * widgets.
	 */
	private static final String RATES = "Widget_Count_Preferences_", EXCHANGE = "Widget_MMVB_Count_Preferences_";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		SyncWork.install(app);
	}

	@Test
	public void rateSettingsOkStoresEverySettingRecordsTheWidgetAndEnqueuesItsWorker() throws Exception {
		Activity screen = Robolectric.buildActivity(ConfigActivity.class, forWidget(11)).setup().get();
		((Spinner) screen.findViewById(R.id.spinner_data)).setSelection(8);
		((Spinner) screen.findViewById(R.id.spinner_choose_kurs_up)).setSelection(7);
		// Idling runs anything the selections posted before OK reads the spinners.
		shadowOf(getMainLooper()).idle();
		screen.findViewById(R.id.config_ok).performClick();

		assertAnswered(screen, Activity.RESULT_OK, 11);
		// The rate screen stores one key more than the exchange screen: widget_kurs_down_.
		assertStored(11, "widget_kurs_down_");
		// The asserts expect these two spinner choices to give this stored code and a 1440-minute
		// period.
		assertEquals("R01090B", prefs("widget_pref_").getString("widget_kurs_up_11", null));
		assertEquals("=11", prefs(RATES).getString("Widget_IDS_", null));
		assertEquals(1440, prefs(RATES).getInt("Widget_TIME_Update_11", 0));
		// One periodic job, tagged "Widget_TSBRF_ID-" plus the id, at the stored 1440 minutes.
		assertEquals(Collections.singletonList(1440L), SyncWork.enqueuedMinutes(app, "Widget_TSBRF_ID-11"));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ServiceUpdateWidgets.class.getName(), service.getComponent().getClassName());
		// The widget_set_delete_ flag is true with widget_id_ 11, the form that tells the service
		// to record the id, as WidgetSignalJobsTest shows.
		assertTrue(service.getBooleanExtra("widget_set_delete_", false));
		assertEquals(11, service.getIntExtra("widget_id_", 0));
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("ru.melmenia.UpdateWidgetAction", update.getAction());
		assertEquals(11, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The refresh goes out with IS_UPDATE_CLICK_ as the byte 2; the tap test in
		// WidgetSignalJobsTest draws with 0.
		assertEquals(2, update.getByteExtra("IS_UPDATE_CLICK_", (byte) 0));
	}

	@Test
	public void exchangeSettingsOkStoresEverySettingRecordsTheWidgetAndEnqueuesItsWorker() throws Exception {
		Activity screen = Robolectric.buildActivity(ConfigMMVBActivity.class, forWidget(12)).setup().get();
		((Spinner) screen.findViewById(R.id.spinner_mmvb_data)).setSelection(4);
		((Spinner) screen.findViewById(R.id.spinner_mmvb_choose_kurs_up)).setSelection(1);
		shadowOf(getMainLooper()).idle();
		screen.findViewById(R.id.config_mmvb_ok).performClick();

		assertAnswered(screen, Activity.RESULT_OK, 12);
		assertStored(12);
		// For the exchange screen, choices 4 and 1 give "Евро" and a 120-minute period.
		assertEquals("Евро", prefs("widget_pref_").getString("widget_kurs_up_12", null));
		assertEquals("=12", prefs(EXCHANGE).getString("Widget_MMVB_IDS_", null));
		assertEquals(120, prefs(EXCHANGE).getInt("Widget_MMVB_TIME_Update_12", 0));
		assertEquals(Collections.singletonList(120L), SyncWork.enqueuedMinutes(app, "Widget_MMVB_ID-12"));
	}

	@Test
	public void cancelOnEitherScreenAnswersCanceledAndStoresNothing() throws Exception {
		Activity rate = Robolectric.buildActivity(ConfigActivity.class, forWidget(13)).setup().get();
		rate.findViewById(R.id.config_cancel).performClick();
		Activity exchange = Robolectric.buildActivity(ConfigMMVBActivity.class, forWidget(14)).setup().get();
		exchange.findViewById(R.id.config_mmvb_cancel).performClick();

		assertAnswered(rate, Activity.RESULT_CANCELED, 13);
		assertAnswered(exchange, Activity.RESULT_CANCELED, 14);
		// Cancel must leave all three stores empty: no settings, no id lists and no periods.
		for (String name : new String[]{"widget_pref_", RATES, EXCHANGE}) {
			assertTrue(name, prefs(name).getAll().isEmpty());
		}
		assertTrue(SyncWork.enqueuedMinutes(app, "Widget_TSBRF_ID-13").isEmpty());
		assertTrue(SyncWork.enqueuedMinutes(app, "Widget_MMVB_ID-14").isEmpty());
	}

	@Test
	public void settingsScreenWithoutWidgetIdFinishes() {
		// Without EXTRA_APPWIDGET_ID the screen is already finishing after create, so the full
		// setup is not needed.
		assertTrue(Robolectric.buildActivity(ConfigActivity.class, new Intent()).create().get().isFinishing());
	}

	@Test
	public void deletingRateWidgetRemovesItsSettingsRatesIdAndWorker() throws Exception {
		// Two widgets are configured, so deleting one can be checked to leave the other intact.
		configure(ConfigActivity.class, 21, R.id.config_ok);
		configure(ConfigActivity.class, 22, R.id.config_ok);
		// Seeds the values a rate worker keeps for widget 21, so their removal from
		// "Settings_Kursi_" can be checked.
		prefs("Settings_Kursi_").edit().putString("USD_21", "70.00").putFloat("USD_DIN_21", 1f)
				.putString("EURO_21", "80.00").putFloat("EURO_DIN_21", -1f).putString("TIME_21", "01.03.24").commit();

		delete(KursyWidgetProvider.class, 21);

		// No key ending in "_21" may remain in the three stores. A key such as "USD_121" would not
		// match, because it ends in "121".
		assertGone(21, "widget_pref_", "Settings_Kursi_", RATES);
		assertStored(22, "widget_kurs_down_");
		assertEquals("=22", prefs(RATES).getString("Widget_IDS_", null));
		assertTrue(SyncWork.enqueuedMinutes(app, "Widget_TSBRF_ID-21").isEmpty());
		// Widget 22 keeps its single job at 60 minutes, the period an OK without changed spinners
		// gives.
		assertEquals(Collections.singletonList(60L), SyncWork.enqueuedMinutes(app, "Widget_TSBRF_ID-22"));
	}

	@Test
	public void deletingExchangeWidgetRemovesItsSettingsRatesIdAndWorker() throws Exception {
		configure(ConfigMMVBActivity.class, 31, R.id.config_mmvb_ok);
		configure(ConfigMMVBActivity.class, 32, R.id.config_mmvb_ok);
		// Seeds the quote, change and time label an exchange worker keeps, in the shapes the load
		// test shows.
		prefs("Settings_Kursi_").edit().putString("USD_31", "92,10").putFloat("USD_DIN_31", 0.5f)
				.putString("TIME_31", "01.03\\12:00").commit();

		delete(KursyWidgetMMVBProvider.class, 31);

		assertGone(31, "widget_pref_", "Settings_Kursi_", EXCHANGE);
		assertStored(32);
		assertEquals("=32", prefs(EXCHANGE).getString("Widget_MMVB_IDS_", null));
		assertTrue(SyncWork.enqueuedMinutes(app, "Widget_MMVB_ID-31").isEmpty());
		assertEquals(Collections.singletonList(60L), SyncWork.enqueuedMinutes(app, "Widget_MMVB_ID-32"));
	}

	private static Intent forWidget(int id) {
		return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void configure(Class<? extends Activity> screen, int id, int ok) {
		Robolectric.buildActivity(screen, forWidget(id)).setup().get().findViewById(ok).performClick();
	}

	/** The host tells a provider that one of its widgets was removed from the home screen. */
	private void delete(Class<?> provider, int id) {
		// setClass delivers the deletion straight to the given provider, with the id the host
		// would pass.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// Idling lets the provider handle the broadcast before the asserts read the stores and the
		// work.
		shadowOf(getMainLooper()).idle();
	}

	private static void assertAnswered(Activity screen, int result, int id) {
		ShadowActivity shadow = shadowOf(screen);
		assertEquals(result, shadow.getResultCode());
		// The result intent must carry the same widget id back to the host.
		assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(screen.isFinishing());
	}

	private void assertStored(int id, String... more) {
		// Every shared key must exist for the id, followed by any keys specific to the screen.
		for (String key : SETTINGS) assertTrue(key + id, prefs("widget_pref_").contains(key + id));
		for (String key : more) assertTrue(key + id, prefs("widget_pref_").contains(key + id));
	}

	private void assertGone(int id, String... names) {
		for (String name : names) {
			// The check is by suffix, so any key of any name ending in "_" plus the id fails the
			// test.
			for (String key : prefs(name).getAll().keySet()) assertFalse(name + ": " + key, key.endsWith("_" + id));
		}
	}
}
