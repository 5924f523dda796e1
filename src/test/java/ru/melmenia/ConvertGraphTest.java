/*
 * Drives the converter opened by tapping the dollar row on a main screen fed by StandInServer,
 * then reads the drawn graph's series back. Dates are picked through the converter's drawer and a
 * date dialog. Each pick is followed by draining the held IO scheduler, so loads finish before the
 * asserts run. RxJavaPlugins is reset after each test so the scheduler taken by holdIo does not
 * carry into the next one.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The converter opened from the dollar's row: the graph of the dollar over the range picked. */
@RunWith(RobolectricTestRunner.class)
public class ConvertGraphTest {

	private final LocalDate today = LocalDate.now();
	private TestScheduler io;
	private Convert convert;

	@Before
	public void openConverterForDollar() {
		StandInServer.start();
		// The IO scheduler is held before launching, so loads wait until settle drains it. The
		// main screen is settled once before the tap, and the converter once after it starts.
		io = SavedRates.holdIo();
		KursyValut main = Shown.launch().get();
		SavedRates.settle(io);
		Shown.row(Shown.rows(main), "Доллар США").view().performClick();
		convert = Robolectric.buildActivity(Convert.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
		SavedRates.settle(io);
	}

	@After
	public void tearDown() {
		RxJavaPlugins.reset();
	}

	@Test
	public void graphOfThePickedRangeIsTitledWithItsChangeInPercent() {
		List<Double> opened = points();
		// Before any date is picked, the newest point is the dollar's rate for tomorrow.
		assertEquals(StandInServer.rate("USD", today.plusDays(1)), opened.get(opened.size() - 1), 1e-9);

		LocalDate begin = today.minusDays(20), end = today.minusDays(6);
		pick(0, begin);
		pick(1, end);

		List<Double> points = points();
		// From 20 to 6 days ago inclusive is 15 days, one point per day, so the first point is at
		// begin and index 14 is at end.
		assertEquals(15, points.size());
		double first = StandInServer.rate("USD", begin), last = StandInServer.rate("USD", end);
		assertEquals(first, points.get(0), 1e-9);
		assertEquals(last, points.get(14), 1e-9);
		String title = graph().getTitle();
		// The title is the graph_kursy string, a space, then the range's change as an unsigned
		// percent. Rates of 80 and 84 give |84/80 - 1| * 100 = 5, and the 0.006 tolerance allows
		// for a two-decimal display.
		assertEquals(convert.getString(R.string.graph_kursy), title.substring(0, title.lastIndexOf(' ')));
		double percent = Shown.number(title.substring(title.lastIndexOf(' ') + 1).replace("%", ""));
		assertEquals(Math.abs(last / first - 1) * 100, percent, 0.006);
	}

	@Test
	public void beginAfterEndIsRefusedButNotAcrossAMonthEnd() {
		pick(0, today.minusDays(6));
		// An end 20 days ago with a begin 6 days ago must be refused with the wrong_date_size
		// title.
		pick(1, today.minusDays(20));

		Toolbar toolbar = convert.findViewById(R.id.toolbar);
		assertEquals(convert.getString(R.string.wrong_date_size), String.valueOf(toolbar.getTitle()));

		// 31 January then 1 February of last year: the end's day of month is smaller than the
		// begin's, yet the pair must be accepted.
		LocalDate monthEnd = LocalDate.of(today.getYear() - 1, 1, 31);
		pick(0, monthEnd);
		pick(1, monthEnd.plusDays(1));
		assertNotEquals(convert.getString(R.string.wrong_date_size), String.valueOf(toolbar.getTitle()));
	}

	@Test
	public void anEndDateAloneIsAskedForFromTwoMonthsBeforeIt() {
		List<String> asked = new ArrayList<>();
		ProxySelector standIn = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URL the app opens passes through this selector, so its query strings are
				// recorded. The previous selector is restored in finally even if the pick throws.
				asked.add(uri.getQuery());
				return standIn.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		LocalDate end = today.minusDays(100);
		try {
			pick(1, end);
		} finally {
			ProxySelector.setDefault(standIn);
		}
		DateTimeFormatter bank = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		// With only an end date 100 days back picked, the last request spans from two months
		// before that date up to it, in dd/MM/yyyy, for code R01235.
		assertEquals("date_req1=" + bank.format(end.minusMonths(2)) + "&date_req2=" + bank.format(end) + "&VAL_NM_RQ=R01235", asked.get(asked.size() - 1));
	}

	/** Picks a date through the converter's drawer: item 0 is the begin date, item 1 the end date. */
	private void pick(int item, LocalDate day) {
		Shown.tapMenu(convert.findViewById(R.id.lv_navigation_drawer), item);
		Shown.pickDate(day);
		SavedRates.settle(io);
	}

	private GraphView graph() {
		LinearLayout area = convert.findViewById(R.id.Linear_Graph);
		return (GraphView) area.getChildAt(area.getChildCount() - 1);
	}

	/** The rates drawn, oldest first. */
	private List<Double> points() {
		List<Double> values = new ArrayList<>();
		// Infinite bounds return every point of the first series.
		Iterator<?> points = graph().getSeries().get(0).getValues(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		while (points.hasNext()) values.add(((DataPointInterface) points.next()).getY());
		return values;
	}
}
