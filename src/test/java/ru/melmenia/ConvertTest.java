/*
 * Robolectric tests of the converter. One test opens it from the drawer with no currency and
 * converts both ways. The other stops StandInServer and builds the list from two saved rate files,
 * then opens the converter from a row.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
	private final TestScheduler io = SavedRates.holdIo();

	@After
	public void releaseIo() {
		RxJavaPlugins.reset();
	}

	@Test
	public void converterWithoutCurrencyConvertsBothWaysAndKeepsARate() {
		KursyValut main = Robolectric.buildActivity(KursyValut.class).setup().get();
		ListView drawer = main.findViewById(R.id.lv_navigation_drawer_main);
		// Drawer item 1 starts the converter without any currency extras.
		drawer.performItemClick(null, 1, 1);
		Convert convert = Robolectric.buildActivity(Convert.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditText rate = convert.findViewById(R.id.edit_kurs);
		EditText rub = convert.findViewById(R.id.EditText_rub);
		EditText val = convert.findViewById(R.id.editText_val);
		assertEquals("1.0", rate.getText().toString());

		rate.setText("80");
		rub.setText("100");
		// Roubles to currency divides by the rate: 100 / 80 = 1.25.
		assertEquals("1.25", val.getText().toString());

		val.setText("2");
		val.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Pressing Enter in the currency field converts back: 2 * 80 = 160.0.
		assertEquals("160.0", rub.getText().toString());

		// Clearing the rate puts 1 back instead of leaving it empty, and the currency field keeps
		// 160.0 rather than being recomputed.
		rate.setText("");
		assertEquals("1", rate.getText().toString());
		assertEquals("160.0", val.getText().toString());
		// Typing over the selection must give 4, which holds only if the restored 1 is selected.
		rate.getText().replace(rate.getSelectionStart(), rate.getSelectionEnd(), "4");
		assertEquals("4", rate.getText().toString());
	}

	@Test
	public void tappingARateRowOpensTheConverterForThatCurrency() throws Exception {
		StandInServer.stop();
		// Saved rows read as id, code, nominal, rate with a comma, and name. The second file holds
		// the day before.
		SavedRates.save("melmenia.xml", "15.03.2024", "R01820 JPY 100 61,50 Японских иен", "R01235 USD 1 91,30 Доллар США");
		SavedRates.save("melmenia_before.xml", "14.03.2024", "R01820 JPY 100 60,90 Японских иен", "R01235 USD 1 91,10 Доллар США");
		KursyValut main = Robolectric.buildActivity(KursyValut.class).setup().get();
		SavedRates.settle(io);

		RecyclerView rows = main.findViewById(R.id.kursi_recycler_view);
		rows.getChildAt(0).findViewById(R.id.linear_item).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Convert.class.getName(), open.getComponent().getClassName());
		assertEquals("R01820", open.getStringExtra("Code"));
		assertEquals("61,50", open.getStringExtra("Kurs"));
		assertEquals("100", open.getStringExtra("Count"));
		assertEquals("Японских иен", open.getStringExtra("Name"));
		EditText rate = Robolectric.buildActivity(Convert.class, open).setup().get().findViewById(R.id.edit_kurs);
		// The converter's rate is per unit: 61,50 for 100 yen gives 0.615.
		assertEquals("0.615", rate.getText().toString());
	}
}
