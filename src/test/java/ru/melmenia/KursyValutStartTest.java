/*
 * Launches the main screen from a launcher intent and checks that its toolbar title is the app
 * name, its pager has two pages and its drawer has nine entries.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KursyValutStartTest {

	@Test
	public void launcherStartShowsToolbarPagesAndDrawer() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup drives the activity through create, start and resume before the views are read.
		KursyValut activity = Robolectric.buildActivity(KursyValut.class, launch).setup().get();

		Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
		assertEquals(activity.getString(R.string.app_name), String.valueOf(toolbar.getTitle()));
		ViewPager pager = activity.findViewById(R.id.pager_main);
		assertEquals(2, pager.getAdapter().getCount());
		ListView drawer = activity.findViewById(R.id.lv_navigation_drawer_main);
		assertEquals(9, drawer.getAdapter().getCount());
	}
}
