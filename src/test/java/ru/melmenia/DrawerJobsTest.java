/*
 * Robolectric tests of three drawer items on the main screen: 0 refreshes the saved widgets, 5
 * shares a link, and 7 closes the screen. tap builds a fresh main screen for each test. The IO
 * scheduler is held from construction, and both it and StandInServer are released after each test.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
	private final TestScheduler io = SavedRates.holdIo();

	private static KursyValut tap(int position) {
		KursyValut activity = Robolectric.buildActivity(KursyValut.class).setup().get();
		ListView drawer = activity.findViewById(R.id.lv_navigation_drawer_main);
		drawer.performItemClick(null, position, position);
		return activity;
	}

	@After
	public void release() {
		StandInServer.stop();
		RxJavaPlugins.reset();
	}

	@Test
	public void updateRedrawsEverySavedRateWidgetWithFreshRatesAndSaysSo() {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int first = widgets.createWidget(KursyWidgetProvider.class, R.layout.widget);
		int second = widgets.createWidget(KursyWidgetProvider.class, R.layout.widget);
		// Widget ids are saved as one string with each id preceded by '=', so ids 1 and 2 read
		// "=1=2".
		app.getSharedPreferences("Widget_Count_Preferences_", Context.MODE_PRIVATE).edit()
				.putString("Widget_IDS_", "=" + first + "=" + second).commit();

		tap(0);
		List<Integer> sent = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("ru.melmenia.UpdateWidgetAction".equals(intent.getAction()))
				sent.add(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		}
		// Item 0 sends one update broadcast per saved id, in saved order, before the IO scheduler
		// is drained.
		assertEquals(List.of(first, second), sent);

		SavedRates.settle(io);
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// The expected text is formatted with Locale.ROOT and two decimals, so 91.304 becomes
		// "91.30"; kurs_up must hold tomorrow's dollar and kurs_down tomorrow's euro on both
		// widgets.
		String usd = String.format(Locale.ROOT, "%.2f", StandInServer.rate("USD", tomorrow));
		String eur = String.format(Locale.ROOT, "%.2f", StandInServer.rate("EUR", tomorrow));
		for (int id : new int[]{first, second}) {
			assertEquals(usd, text(widgets, id, R.id.kurs_up));
			assertEquals(eur, text(widgets, id, R.id.kurs_down));
		}
		assertEquals(app.getString(R.string.update_single), ShadowToast.getTextOfLatestToast());
	}

	private static String text(ShadowAppWidgetManager widgets, int id, int view) {
		return String.valueOf(((TextView) widgets.getViewFor(id).findViewById(view)).getText());
	}

	@Test
	public void sendOffersTheStoreLinkInAChooser() {
		// Item 5 starts a chooser wrapping an ACTION_SEND intent whose text is the store link.
		Intent chooser = shadowOf(tap(5)).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=ru.melmenia",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitFinishesTheScreen() {
		// Item 7 must leave the main screen finishing.
		assertTrue(tap(7).isFinishing());
	}
}
