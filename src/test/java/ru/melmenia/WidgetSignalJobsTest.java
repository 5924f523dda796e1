/*
 * Sends the signals the widgets react to and checks what follows: a tap on a widget's date,
 * connectivity changes, boot, and service start commands. The results checked are refresh
 * broadcasts, the work enqueued per widget, and the ids the service keeps. The connectivity test
 * relies on TIME_CONNECTION_ in "Network_Preferences_": a quick reconnect sends nothing, while
 * setting that time 16 minutes back makes the next reconnect refresh every saved widget of both
 * kinds. The service tests drive one ServiceUpdateWidgets instance through a ServiceController,
 * building each command from an id and a record-or-remove flag.
 */
package ru.melmenia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Broadcasts and the service as the system and the widget host deliver them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSignalJobsTest {
	/**
	 * Refresh actions the rate and exchange widgets send and receive, matched by refreshes below.
	 */
	private static final String RATE_REFRESH = "ru.melmenia.UpdateWidgetAction";
	private static final String EXCHANGE_REFRESH = "ru.melmenia.UpdateWidgetMMVBAction";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		SyncWork.install(app);
	}

	@Test
	public void tapOnWidgetDateBroadcastsRefreshForThatWidget() {
		tapDate(KursyWidgetProvider.class, R.layout.widget, RATE_REFRESH, R.id.data);
		tapDate(KursyWidgetMMVBProvider.class, R.layout.widget_mmvb, EXCHANGE_REFRESH, R.id.data_mmvb_time);
	}

	@Test
	public void backOnlineAfterQuarterHourRefreshesEveryWidgetAndSoonerNone() {
		saveWidgets("=3=4", "=5");
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo online = manager.getActiveNetworkInfo();

		// Going offline and straight back online counts as a reconnect sooner than a quarter hour,
		// so no refresh is expected.
		network.setActiveNetworkInfo(null);
		connectivityChanged();
		network.setActiveNetworkInfo(online);
		connectivityChanged();
		assertEquals(Collections.emptyList(), refreshes());

		network.setActiveNetworkInfo(null);
		connectivityChanged();
		// Written after the offline broadcast, so the reconnect reads this value, 16 minutes back
		// and past the quarter hour.
		prefs("Network_Preferences_").edit()
				.putLong("TIME_CONNECTION_", System.currentTimeMillis() - 16 * 60_000L).commit();
		network.setActiveNetworkInfo(online);
		connectivityChanged();
		// Rate ids come first, in their saved order, then exchange ids, from the lists "=3=4" and
		// "=5".
		assertEquals(Arrays.asList(RATE_REFRESH + " 3", RATE_REFRESH + " 4", EXCHANGE_REFRESH + " 5"), refreshes());
	}

	@Test
	public void bootSchedulesWorkerForEverySavedWidgetOfBothKinds() throws Exception {
		saveWidgets("=3=4", "=5");
		// Only widget 3 gets a saved period. Widget 4 is expected to fall back to 30 minutes, and
		// widget 5 is only checked for having one job.
		prefs("Widget_Count_Preferences_").edit().putInt("Widget_TIME_Update_3", 120).commit();

		// A real broadcast, so every receiver for boot is reached, unlike the direct onReceive
		// call in WidgetMendsTest.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();

		assertEquals(Collections.singletonList(120L), SyncWork.enqueuedMinutes(app, "Widget_TSBRF_ID-3"));
		assertEquals(Collections.singletonList(30L), SyncWork.enqueuedMinutes(app, "Widget_TSBRF_ID-4"));
		assertEquals(1, SyncWork.enqueuedMinutes(app, "Widget_MMVB_ID-5").size());
	}

	@Test
	public void serviceRecordsDeletesAndRestoresIdsAndStopsWhenNoneLeft() {
		ServiceController<ServiceUpdateWidgets> first = start(7, true);
		assertEquals("=7", savedIds());
		assertFalse(shadowOf(first.get()).isStoppedBySelf());
		command(first, 7, false);
		// Removing the only id leaves an empty string, not null, and the service stops itself.
		assertEquals("", savedIds());
		assertTrue(shadowOf(first.get()).isStoppedBySelf());

		prefs("Settings_Service_").edit().putString("Service_Widget_ID_", "=4=9").commit();
		// Removing id 5, which is not listed, leaves the stored "=4=9" as it was and the service
		// running.
		ServiceController<ServiceUpdateWidgets> restarted = start(5, false);
		assertEquals("=4=9", savedIds());
		assertFalse(shadowOf(restarted.get()).isStoppedBySelf());
		command(restarted, 4, false);
		assertEquals("=9", savedIds());
		command(restarted, 9, false);
		// Once 9, the last id, is removed, the service stops itself again.
		assertTrue(shadowOf(restarted.get()).isStoppedBySelf());

		// Restarted by the system after its process was killed, it gets no intent and restores.
		prefs("Settings_Service_").edit().putString("Service_Widget_ID_", "=9").commit();
		ServiceUpdateWidgets sticky = Robolectric.buildService(ServiceUpdateWidgets.class).create().get();
		// A null intent stands for a system restart; with "=9" still saved, the service keeps
		// running.
		sticky.onStartCommand(null, 0, 1);
		assertFalse(shadowOf(sticky).isStoppedBySelf());
	}

	/** Draws the widget as its worker asks, then taps its date on the home screen. */
	private void tapDate(Class<? extends AppWidgetProvider> provider, int layout, String refresh, int date) {
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		int id = host.createWidget(provider, layout);
		// First draws the widget through its refresh action, so the date view exists to be tapped.
		app.sendBroadcast(new Intent(refresh).setClass(app, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("IS_UPDATE_CLICK_", (byte) 0));
		shadowOf(getMainLooper()).idle();
		// Clearing the broadcasts makes the one sent by the tap the only one counted.
		shadowOf(app).clearBroadcastIntents();

		host.getViewFor(id).findViewById(date).performClick();

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(refresh, sent.get(0).getAction());
		assertEquals(id, sent.get(0).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void saveWidgets(String rateIds, String exchangeIds) {
		prefs("Widget_Count_Preferences_").edit().putString("Widget_IDS_", rateIds).commit();
		prefs("Widget_MMVB_Count_Preferences_").edit().putString("Widget_MMVB_IDS_", exchangeIds).commit();
	}

	private void connectivityChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
	}

	/** Refresh broadcasts sent so far, as "action id". */
	private List<String> refreshes() {
		List<String> found = new ArrayList<>();
		// getBroadcastIntents also holds the test's own connectivity and boot broadcasts, so only
		// refresh actions are kept.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (RATE_REFRESH.equals(sent.getAction()) || EXCHANGE_REFRESH.equals(sent.getAction())) {
				found.add(sent.getAction() + " " + sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			}
		}
		return found;
	}

	private static ServiceController<ServiceUpdateWidgets> start(int id, boolean set) {
		ServiceController<ServiceUpdateWidgets> service =
				Robolectric.buildService(ServiceUpdateWidgets.class, request(id, set)).create();
		// Start id 1 for the first command; command uses 2 on the same instance, so the service's
		// state carries over.
		service.startCommand(0, 1);
		return service;
	}

	private static void command(ServiceController<ServiceUpdateWidgets> service, int id, boolean set) {
		// withIntent swaps the intent for the next command, without creating a new service.
		service.withIntent(request(id, set)).startCommand(0, 2);
	}

	private static Intent request(int id, boolean set) {
		return new Intent().putExtra("widget_set_delete_", set).putExtra("widget_id_", id);
	}

	private String savedIds() {
		// Null means the list was never written; "" means every id was removed.
		return prefs("Settings_Service_").getString("Service_Widget_ID_", null);
	}
}
