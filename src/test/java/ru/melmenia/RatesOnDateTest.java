/*
 * Checks the drawer's date item. After the first load settles, drawer item 2 opens the date
 * dialog, a day ten days back is picked, and the list reloads for it. The USD row must show
 * StandInServer's rate for that day, and its change must equal that rate minus the previous day's
 * rate. Recreating the activity must keep the picked date and leave the date item working. All io
 * work is held on a TestScheduler and run by SavedRates.settle.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static ru.melmenia.Shown.number;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** "Курсы на дату" in the drawer: the date picked in the dialog reloads the list for that date. */
@RunWith(RobolectricTestRunner.class)
public class RatesOnDateTest {

	@After
	public void tearDown() {
		// Removes the io scheduler handler installed by holdIo, so later tests are not left with a
		// held scheduler.
		RxJavaPlugins.reset();
	}

	@Test
	public void pickedDateReloadsTheListWithThatDaysRates() {
		StandInServer.start();
		TestScheduler io = SavedRates.holdIo();
		ActivityController<KursyValut> controller = Shown.launch();
		KursyValut activity = controller.get();
		// Settling here finishes the launch load before the picked date starts its own load.
		SavedRates.settle(io);

		LocalDate day = LocalDate.now().minusDays(10);
		Shown.tapMenu(activity.findViewById(R.id.lv_navigation_drawer_main), 2);
		Shown.pickDate(day);
		SavedRates.settle(io);

		assertEquals("Курсы Валют на " + Shown.DATE.format(day), Shown.pageTitle(activity, 0));
		Shown.Row usd = Shown.row(Shown.rows(activity), "Доллар США");
		assertEquals(Shown.bank(StandInServer.rate("USD", day)), usd.value());
		// The tolerance of 1e-4 matches the four decimals the bank's values carry.
		assertEquals(StandInServer.rate("USD", day) - StandInServer.rate("USD", day.minusDays(1)), number(usd.change()), 1e-4);

		// Turning the device keeps the picked date, and the drawer's date item still works.
		activity = controller.recreate().get();
		// The recreated activity starts new io work that stays held until it is settled.
		SavedRates.settle(io);
		assertEquals("Курсы Валют на " + Shown.DATE.format(day), Shown.pageTitle(activity, 0));
		LocalDate other = day.minusDays(1);
		Shown.tapMenu(activity.findViewById(R.id.lv_navigation_drawer_main), 2);
		Shown.pickDate(other);
		SavedRates.settle(io);
		assertEquals("Курсы Валют на " + Shown.DATE.format(other), Shown.pageTitle(activity, 0));
	}
}
