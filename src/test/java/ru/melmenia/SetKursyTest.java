/*
 * Checks SetKursy, the currency choice screen. It is opened from drawer item 4 of the main screen
 * while the server is stopped, so every list comes from rate files written with SavedRates.save.
 * The tests cover the saved currency selection, the arrow choice, the result returned on back, and
 * the title shown when nothing is saved. The io scheduler is held from construction and released
 * after each test.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SetKursyTest {
	/**
	 * As a field initializer this runs before any activity is built, so every io task the app
	 * starts is held.
	 */
	private final TestScheduler io = SavedRates.holdIo();
	private KursyValut main;
	private ShadowActivity.IntentForResult request;

	@Before
	public void serverDown() {
		// With the server stopped, loads can only use the saved files.
		StandInServer.stop();
	}

	@After
	public void releaseIo() {
		RxJavaPlugins.reset();
	}

	private SetKursy open() {
		main = Robolectric.buildActivity(KursyValut.class).setup().get();
		SavedRates.settle(io);
		ListView drawer = main.findViewById(R.id.lv_navigation_drawer_main);
		drawer.performItemClick(null, 4, 4);
		// The request is kept so goingBackReloadsBothPagesOfTheMainScreen can hand SetKursy's
		// result back to the main screen.
		request = shadowOf(main).getNextStartedActivityForResult();
		SetKursy screen = Robolectric.buildActivity(SetKursy.class, request.intent).setup().get();
		SavedRates.settle(io);
		return screen;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void saveRates(String file, String date) throws Exception {
		SavedRates.save(file, date, "R01235 USD 1 91,30 Доллар США", "R01820 JPY 100 61,50 Японских иен",
				"R01035 GBP 1 116,20 Фунт стерлингов");
	}

	@Test
	public void listsTheSavedCurrenciesAndSavesTheChoice() throws Exception {
		saveRates("melmenia.xml", "15.03.2024");
		// The chosen char codes are kept space-separated in "valuta"; here JPY, the second saved
		// row, should come up checked.
		prefs("pref").edit().putString("valuta", " 111 JPY").commit();
		ListView list = open().findViewById(R.id.list_kursi);

		assertEquals(3, list.getCount());
		assertEquals("Фунт стерлингов", list.getItemAtPosition(2));
		assertFalse(list.isItemChecked(0) || list.isItemChecked(2));
		assertTrue(list.isItemChecked(1));

		list.performItemClick(null, 2, 2);
		// Checking GBP appends " GBP" to the stored string.
		assertEquals(" 111 JPY GBP", prefs("pref").getString("valuta", ""));
	}

	@Test
	public void savesTheArrowChoice() throws Exception {
		saveRates("melmenia.xml", "15.03.2024");
		Spinner arrows = open().findViewById(R.id.spinner_arrows);
		// Position 1 is expected to be saved as the text "зеленая вверх".
		arrows.setSelection(1);
		SavedRates.settle(io);
		assertEquals("зеленая вверх", prefs("arrows_pref_").getString("arrows_config_", ""));
	}

	@Test
	public void goingBackReloadsBothPagesOfTheMainScreen() throws Exception {
		saveRates("melmenia.xml", "15.03.2024");
		saveRates("melmenia_before.xml", "14.03.2024");
		SetKursy screen = open();
		ViewPager pager = main.findViewById(R.id.pager_main);
		assertEquals("Курсы Валют на 15.03.2024", pager.getAdapter().getPageTitle(0));
		((ListView) screen.findViewById(R.id.list_kursi)).performItemClick(null, 0, 0);
		screen.onBackPressed();
		Intent result = shadowOf(screen).getResultIntent();
		assertTrue(result.getBooleanExtra("ru.melmenia.settings_update", false));

		// Overwriting the main file with a new date makes the reload show as a title change.
		saveRates("melmenia.xml", "16.03.2024");
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		SwipeRefreshLayout cbr = main.findViewById(R.id.activity_TsBRF_swipe_refresh_layout);
		SwipeRefreshLayout exchange = main.findViewById(R.id.activity_MMVB_swipe_refresh_layout);
		// Delivering the result starts both pages refreshing; the loads stay held until the settle
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cbr.isRefreshing() && exchange.isRefreshing());
		SavedRates.settle(io);
		assertFalse(cbr.isRefreshing() || exchange.isRefreshing());
		assertEquals("Курсы Валют на 16.03.2024", pager.getAdapter().getPageTitle(0));
	}

	@Test
	public void withoutSavedRatesTheTitleAsksForAnUpdate() {
		// With no saved file, the toolbar title is the data_empty string.
		Toolbar toolbar = open().findViewById(R.id.toolbar_config_kursi);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_empty), String.valueOf(toolbar.getTitle()));
	}
}
