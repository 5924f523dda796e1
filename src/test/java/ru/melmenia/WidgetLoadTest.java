/*
 * Runs each widget's refresh worker against StandInServer and checks the widget's text, the copy
 * kept in "Settings_Kursi_", and, for the rate widget, the notification it posts. setUp starts the
 * server and makes WorkManager run on the calling thread. It also reports a validated cellular
 * network so that work needing a network can start. SavedRates.holdIo returns a TestScheduler that
 * SavedRates.settle later drains, and tearDown resets RxJavaPlugins so no hook carries into the
 * next test. Expected values come from the server's own rates and quotes for the dates involved,
 * not from fixed numbers.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.melmenia.Shown.number;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.StandInServer;

/** The two home-screen widgets refreshed by their workers, as WorkManager runs them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLoadTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
	private final SharedPreferences stored = app.getSharedPreferences("Settings_Kursi_", Context.MODE_PRIVATE);
	/**
	 * The rate widget shows and stores tomorrow's rate, and its change is tomorrow's rate minus
	 * today's.
	 */
	private final LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
	/**
	 * Held Rx io scheduler; nothing queued on it runs until SavedRates.settle is given it.
	 */
	private TestScheduler io;

	@Before
	public void setUp() {
		StandInServer.start();
		SyncWork.install(app);
		// The workers need a network, and WorkManager counts only a validated one.
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		// Attaches the validated capabilities to the network the manager currently reports as
		// active.
		shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
		io = SavedRates.holdIo();
	}

	@After
	public void tearDown() {
		RxJavaPlugins.reset();
	}

	@Test
	public void rateWidgetShowsAndStoresBothRatesAndAlertsOnAChangeOverTheThreshold() {
		int id = host.createWidget(KursyWidgetProvider.class, R.layout.widget);
		// Alerts on from 45 kopecks, as SetNotification stores them.
		app.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE).edit().putInt("Enabled", 1).putFloat("Porog", 0.45f).commit();

		// SavedRates.settle then drains the held io work, so the fetched rates reach the widget
		// and the preferences before anything is asserted.
		UpdateWorkWidgetTSBRF.runWorker(app, id, 15);
		SavedRates.settle(io);

		View widget = host.getViewFor(id);
		double usd = rate("USD", tomorrow), eur = rate("EUR", tomorrow);
		assertEquals(twoPlaces(usd), Shown.text(widget, R.id.kurs_up));
		// The shown change is parsed back into a number. A tolerance of 0.006 leaves room for a
		// value shown to two places, whose rounding error is at most 0.005.
		assertEquals(usd - rate("USD", today), number(Shown.text(widget, R.id.dinamika_up)), 0.006);
		assertEquals(twoPlaces(eur), Shown.text(widget, R.id.kurs_down));
		assertEquals(eur - rate("EUR", today), number(Shown.text(widget, R.id.dinamika_down)), 0.006);
		assertEquals("Данные на " + Shown.DATE.format(tomorrow), Shown.text(widget, R.id.data));
		assertEquals(twoPlaces(usd), stored.getString("USD_" + id, null));
		// The change is stored as a float, so 1e-4 covers float precision on a difference of two
		// rates.
		assertEquals(usd - rate("USD", today), stored.getFloat("USD_DIN_" + id, 0), 1e-4);
		assertEquals(Shown.DATE.format(tomorrow), stored.getString("TIME_" + id, null));

		// The dollar moved more than 45 kopecks, the euro less.
		List<Notification> alerts = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification must be posted, and its text must begin with the dollar
		// wording, so an extra euro alert fails the test.
		assertEquals(1, alerts.size());
		assertTrue(String.valueOf(alerts.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Курс доллара США вырос на"));
	}

	@Test
	public void exchangeWidgetShowsAndStoresTodaysOilQuote() {
		int id = host.createWidget(KursyWidgetMMVBProvider.class, R.layout.widget_mmvb);
		// The widget tracks "Нефть", and the expected values below come from the server's "1006"
		// quote for today and yesterday.
		app.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE).edit().putString("widget_kurs_up_" + id, "Нефть").commit();

		UpdateWorkWidgetMMVB.runWorker(app, id, 15);
		SavedRates.settle(io);

		View widget = host.getViewFor(id);
		double oil = StandInServer.quote("1006", today), change = oil - StandInServer.quote("1006", today.minusDays(1));
		assertEquals(twoPlaces(oil), Shown.text(widget, R.id.kurs_mmvb));
		// A looser 0.02 tolerance, kept the same for the stored float below.
		assertEquals(change, number(Shown.text(widget, R.id.dinamika_mmvb)), 0.02);
		// With the server's quotes, the arrow image must be R.drawable.downgreen.
		assertEquals(R.drawable.downgreen, Shown.drawable((ImageView) widget.findViewById(R.id.image_mmvb_dinamika)));
		// The time label starts with the day and month, written dd.MM, followed by a backslash,
		// the same form the test seeds as TIME_ in the exchange deletion test.
		assertTrue(Shown.text(widget, R.id.data_mmvb_time).startsWith(DateTimeFormatter.ofPattern("dd.MM").format(today) + "\\"));
		assertEquals(twoPlaces(oil), stored.getString("USD_" + id, null));
		assertEquals(change, stored.getFloat("USD_DIN_" + id, 0), 0.02);
		// TIME_ holds the label text exactly as shown.
		assertEquals(Shown.text(widget, R.id.data_mmvb_time), stored.getString("TIME_" + id, null));
	}

	private static double rate(String code, LocalDate day) {
		return StandInServer.rate(code, day);
	}

	private static String twoPlaces(double value) {
		// Locale.ROOT keeps a dot as the decimal separator whatever the default locale is; for
		// example, 92.456 becomes "92.46".
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
