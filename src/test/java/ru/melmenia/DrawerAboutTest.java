/*
 * Taps drawer item 6 on the main screen and checks that it starts About. It then builds About from
 * that intent and expects the version name in its text.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerAboutTest {

	@Test
	public void drawerItemSixOpensAboutWithVersion() {
		KursyValut main = Robolectric.buildActivity(KursyValut.class).setup().get();
		ListView drawer = main.findViewById(R.id.lv_navigation_drawer_main);
		drawer.performItemClick(null, 6, 6);

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, started).setup().get();
		String text = ((TextView) about.findViewById(R.id.text_about)).getText().toString();
		// The shown text is passed as the assertion message, so a failure reports what was
		// displayed.
		assertTrue(text, text.contains(BuildConfig.VERSION_NAME));
	}
}
