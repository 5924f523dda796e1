/*
 * Robolectric tests of the main screen's exchange page, fragment index 1. The oil, dollar and euro
 * quotes come from StandInServer pages "1006", "2002" and "2000", and are compared with the shown
 * value, change, arrow and colour. Refreshes are driven by calling the fragment directly and then
 * draining the held IO scheduler. The last test runs with no network, from a saved "2002.html".
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.melmenia.Shown.number;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jjoe64.graphview.GraphView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Page 1 of the main screen: oil, dollar and euro quotes with their changes, and their graph. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTabTest {

	private final LocalDate today = LocalDate.now();
	private KursyValut activity;

	@After
	public void tearDown() {
		RxJavaPlugins.reset();
	}

	@Test
	public void quotesShowTheirChangesAndAGraphIsAdded() {
		StandInServer.start();
		TestScheduler io = SavedRates.holdIo();
		activity = Shown.launch().get();
		SavedRates.settle(io);

		// The oil label carries today's date as dd.MM.yy.
		assertTrue(shown(R.id.text_neft_name).contains(DateTimeFormatter.ofPattern("dd.MM.yy").format(today)));
		assertEquals(quote("1006"), number(shown(R.id.text_neft_count)), 1e-9);
		// Oil's change comes in percent and is shown in money; it fell: negative, red, arrow down.
		assertEquals(change("1006"), number(shown(R.id.text_neft_diff)), 0.02);
		assertEquals(R.drawable.reddownarrow, Shown.drawable(activity.findViewById(R.id.image_neft_arrows)));
		assertEquals(activity.getColor(R.color.reddivider), colour(R.id.text_neft_diff));

		assertEquals(quote("2002"), number(shown(R.id.text_dollar_count)), 1e-9);
		// A rise is shown with an explicit plus sign.
		assertTrue(shown(R.id.text_dollar_diff).startsWith("+"));
		assertEquals(change("2002"), number(shown(R.id.text_dollar_diff)), 1e-6);
		assertEquals(R.drawable.reduparrow, Shown.drawable(activity.findViewById(R.id.image_dollar_arrows)));

		assertEquals(quote("2000"), number(shown(R.id.text_euro_count)), 1e-9);
		assertEquals(change("2000"), number(shown(R.id.text_euro_diff)), 1e-6);
		// The euro fell, and it gets a green down arrow and dark green text, while oil, which also
		// fell, gets a red down arrow.
		assertEquals(R.drawable.greendownarrow, Shown.drawable(activity.findViewById(R.id.image_euro_arrows)));
		assertEquals(activity.getColor(R.color.dark_green), colour(R.id.text_euro_diff));

		LinearLayout oil = activity.findViewById(R.id.linear_neft);
		// The graph is the third child of the oil block and carries three series.
		assertEquals(3, ((GraphView) oil.getChildAt(2)).getSeries().size());
		MMVBFragment page = (MMVBFragment) activity.getSupportFragmentManager().getFragments().get(1);
		page.onRefresh();
		SavedRates.settle(io);
		// A second successful refresh leaves the block at three children, so no second graph is
		// appended.
		assertEquals(3, oil.getChildCount());

		StandInServer.stop();
		page.onRefresh();
		SavedRates.settle(io);
		// With the server stopped, a refresh puts an error title on page 1 and keeps the graph
		// already drawn.
		assertEquals("Ошибка загрузки данных...", Shown.pageTitle(activity, 1));
		assertEquals(3, oil.getChildCount());
	}

	@Test
	public void aRefreshIsNotEndedByTheAnswersOfAnEarlierOne() {
		StandInServer.start();
		TestScheduler io = SavedRates.holdIo();
		activity = Shown.launch().get();
		SavedRates.settle(io);
		MMVBFragment page = (MMVBFragment) activity.getSupportFragmentManager().getFragments().get(1);

		StandInServer.stop();
		page.onRefresh();
		// The failing refresh's due actions run without being settled. A new updateData then
		// starts with the server back, and its answers must stop the refresh indicator and restore
		// the normal title.
		io.triggerActions();
		StandInServer.start();
		page.updateData();
		SavedRates.settle(io);
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.activity_MMVB_swipe_refresh_layout)).isRefreshing());
		assertEquals(activity.getString(R.string.app_birga), Shown.pageTitle(activity, 1));
	}

	@Test
	public void aSavedPageRowWithoutAChangeIsSkipped() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the dollar quote must come from the saved 2002.html.
		shadowOf(network).setActiveNetworkInfo(null);
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("2002.html", Context.MODE_PRIVATE)) {
			// Rows hold date, rate and change. The middle row has no change and must be skipped,
			// while the newest row, 80,10, is shown as written.
			out.write(("<div class=\"news-stock-table__content\"><div>Дата Курс</div><div>17.12.26 80,10 0,20</div>"
					+ "<div>16.12.26 79,90</div><div>15.12.26 79,70 0,10</div></div>").getBytes(StandardCharsets.UTF_8));
		}
		TestScheduler io = SavedRates.holdIo();
		activity = Shown.launch().get();
		SavedRates.settle(io);
		assertEquals("80,10", shown(R.id.text_dollar_count));
	}

	private String shown(int view) {
		return Shown.text(activity.getWindow().getDecorView(), view);
	}

	private int colour(int view) {
		return ((TextView) activity.findViewById(view)).getCurrentTextColor();
	}

	private double quote(String page) {
		return StandInServer.quote(page, today);
	}

	private double change(String page) {
		// The expected change is today's quote minus the day before's, so 80.10 and 79.90 give
		// 0.20.
		return quote(page) - StandInServer.quote(page, today.minusDays(1));
	}
}
