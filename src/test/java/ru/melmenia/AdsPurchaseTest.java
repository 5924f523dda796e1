/*
 * Robolectric tests of the ad banner against purchases placed in TestStore. Each test fills the
 * store, starts the main screen, and then checks both the banner's visibility and the DISABLE_ADS
 * flag saved under "ads_pref_". The store is emptied after every test, so one test's purchase
 * cannot hide the banner in the next.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.melmenia.BillingUtilits.TestStore;

@RunWith(RobolectricTestRunner.class)
public class AdsPurchaseTest {
	private static final String SKU = "ru.melmenia.ads.disable";
	private KursyValut activity;

	@After
	public void emptyStore() {
		TestStore.clear();
	}

	@Test
	public void unpaidStartShowsBannerAndBuyingLeavesAdsOn() {
		start();
		assertAds(true);
		ListView drawer = activity.findViewById(R.id.lv_navigation_drawer_main);
		assertEquals(9, drawer.getAdapter().getCount());
		// Starting with no purchase already writes the DISABLE_ADS key, so the stored flag is
		// false rather than absent.
		assertTrue(prefs().contains("DISABLE_ADS"));

		// Item 8 is the last of the nine drawer entries. Idling the main looper runs whatever the
		// click posted, and the banner must still show afterwards.
		drawer.performItemClick(null, 8, 8);
		shadowOf(Looper.getMainLooper()).idle();
		assertAds(true);
	}

	@Test
	public void ownedPurchaseWithKursyValutPayloadHidesBanner() throws Exception {
		TestStore.place(SKU, CompressorString.compressString("MelmeNia ads Free Code - " + Utilits.GetBASE64_PUBLIC_KEY(1)));
		start();
		assertAds(false);
	}

	@Test
	public void ownedPurchaseWithForeignPayloadLeavesAdsOn() throws Exception {
		// This is the same payload text as in the previous test, but built with
		// GetBASE64_PUBLIC_KEY(3) instead of (1), and it must not hide the banner.
		TestStore.place(SKU, CompressorString.compressString("MelmeNia ads Free Code - " + Utilits.GetBASE64_PUBLIC_KEY(3)));
		start();
		assertAds(true);
	}

	private void start() {
		activity = Robolectric.buildActivity(KursyValut.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("ads_pref_", Context.MODE_PRIVATE);
	}

	private void assertAds(boolean on) {
		// The banner is expected as the first child of the main container.
		View banner = ((ViewGroup) activity.findViewById(R.id.container_main)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(on ? View.VISIBLE : View.GONE, banner.getVisibility());
		assertEquals(!on, prefs().getBoolean("DISABLE_ADS", false));
	}
}
