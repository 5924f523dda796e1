package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** When the bank can't be read, the rate list shows the copy saved by the last load. */
@RunWith(RobolectricTestRunner.class)
public class SavedCopyTest {

	private final LocalDate day = LocalDate.now().minusDays(3);
	private TestScheduler io;
	private List<String> lastLoad;

	/**
	 * With the server up, the list is last loaded for a past date (so it can't pass for a fresh
	 * load of tomorrow's), then the app is closed.
	 */
	@Before
	public void loadOnceAndClose() {
		StandInServer.start();
		io = SavedRates.holdIo();
		ActivityController<KursyValut> app = Shown.launch();
		SavedRates.settle(io);
		Shown.tapMenu(app.get().findViewById(R.id.lv_navigation_drawer_main), 2);
		Shown.pickDate(day);
		SavedRates.settle(io);
		lastLoad = shown(app.get());
		assertEquals("Курсы Валют на " + Shown.DATE.format(day), lastLoad.get(0));
		assertEquals(Shown.bank(StandInServer.rate("USD", day)), Shown.row(Shown.rows(app.get()), "Доллар США").value());
		app.pause().stop().destroy();
	}

	@After
	public void tearDown() {
		StandInServer.setFailing(false);
		StandInServer.start();
		RxJavaPlugins.reset();
	}

	@Test
	public void serverDown() {
		StandInServer.stop();
		assertEquals(lastLoad, reopen());
	}

	@Test
	public void serverAnsweringAnError() {
		StandInServer.setFailing(true);
		assertEquals(lastLoad, reopen());
	}

	@Test
	public void deviceOffline() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals(lastLoad, reopen());
	}

	private List<String> reopen() {
		KursyValut activity = Shown.launch().get();
		SavedRates.settle(io);
		return shown(activity);
	}

	/** The page title, then each row as "name value change". */
	private static List<String> shown(KursyValut activity) {
		List<String> lines = new ArrayList<>(List.of(Shown.pageTitle(activity, 0)));
		for (Shown.Row row : Shown.rows(activity)) lines.add(row.name() + " " + row.value() + " " + row.change());
		return lines;
	}
}
