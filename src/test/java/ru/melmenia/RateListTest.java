/*
 * Robolectric tests of the main screen's rate list (page 0), fed by StandInServer or by saved rate
 * files. Each test holds the IO scheduler before launching and drains it with settle, and the
 * Shown helpers then read rows as name, value, nominal, change, arrow and colour. The last test
 * calls RxGetData directly, through a proxy selector that refuses only the day-before request.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.melmenia.Shown.number;

import android.content.Context;
import android.net.ConnectivityManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Page 0 of the main screen: the bank's rates for tomorrow, each against the day before. */
@RunWith(RobolectricTestRunner.class)
public class RateListTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final LocalDate tomorrow = LocalDate.now().plusDays(1), today = LocalDate.now();
	private TestScheduler io;

	@Before
	public void setUp() {
		StandInServer.start();
		io = SavedRates.holdIo();
	}

	@After
	public void tearDown() {
		RxJavaPlugins.reset();
	}

	@Test
	public void listShowsTomorrowsRatesWithChangesRedUpAndTheBasketAfterEuro() {
		KursyValut activity = Shown.launch().get();
		SavedRates.settle(io);

		assertEquals("Курсы Валют на " + Shown.DATE.format(tomorrow), Shown.pageTitle(activity, 0));
		List<Shown.Row> rows = Shown.rows(activity);
		Shown.Row usd = Shown.row(rows, "Доллар США"), eur = Shown.row(rows, "Евро");
		assertEquals(Shown.bank(rate("USD", tomorrow)), usd.value());
		assertEquals("за 1", usd.nominal());
		// The change is tomorrow's rate minus today's.
		assertEquals(rate("USD", tomorrow) - rate("USD", today), number(usd.change()), 1e-4);
		// The dollar rose: a red arrow up; the euro fell: a green arrow down.
		assertEquals(R.drawable.reduparrow, usd.arrow());
		assertEquals(app.getColor(R.color.reddivider), usd.changeColour());
		assertEquals(R.drawable.greendownarrow, eur.arrow());
		assertEquals(app.getColor(R.color.dark_green), eur.changeColour());

		Shown.Row yen = Shown.row(rows, "Японских иен");
		// The nominal is shown as "за N", and the yen is quoted per 100.
		assertEquals("за 100", yen.nominal());
		assertEquals(rate("JPY", tomorrow) - rate("JPY", today), number(yen.change()), 1e-5);

		// The basket row must come directly after the euro.
		Shown.Row basket = rows.get(rows.indexOf(eur) + 1);
		assertEquals("Бивалютная корзина", basket.name());
		assertEquals(basket(tomorrow), number(basket.value()), 1e-3);
		assertEquals(basket(tomorrow) - basket(today), number(basket.change()), 1e-3);
	}

	@Test
	public void greenUpSettingShowsARiseGreenAndAFallRed() {
		// The arrows setting is stored as the green_up string under arrows_config_. With it, a
		// rise shows green and up, and a fall red and down.
		app.getSharedPreferences("arrows_pref_", Context.MODE_PRIVATE).edit()
				.putString("arrows_config_", app.getString(R.string.green_up)).commit();
		KursyValut activity = Shown.launch().get();
		SavedRates.settle(io);

		List<Shown.Row> rows = Shown.rows(activity);
		assertEquals(R.drawable.greenuparrow, Shown.row(rows, "Доллар США").arrow());
		assertEquals(app.getColor(R.color.dark_green), Shown.row(rows, "Доллар США").changeColour());
		assertEquals(R.drawable.reddownarrow, Shown.row(rows, "Евро").arrow());
		assertEquals(app.getColor(R.color.reddivider), Shown.row(rows, "Евро").changeColour());
	}

	@Test
	public void savedListsOfOtherLengthsOrCodesPairOnlyMatchingCodes() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the list is built only from the two saved files written below.
		shadowOf(network).setActiveNetworkInfo(null);
		String gbp = "R01035 GBP 1 %s Фунт", chf = "R01775 CHF 1 %s Франк", czk = "R01760 CZK 10 %s Кроны";
		// A currency added after all the day before's, with and without the currency filter.
		SavedRates.save("melmenia.xml", "18.12.2026", String.format(gbp, "105,0000"), String.format(chf, "99,0000"), String.format(czk, "38,0000"));
		SavedRates.save("melmenia_before.xml", "17.12.2026", String.format(gbp, "104,0000"), String.format(chf, "100,0000"));
		// CZK has no entry the day before, so only GBP and CHF are listed: 105 - 104 = +1 and 99 -
		// 100 = -1.
		assertEquals(List.of("Фунт +1", "Франк -1"), shownRows());
		// A "valuta" filter naming all three codes does not bring the unpaired CZK back.
		app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("valuta", "GBP CHF CZK").commit();
		assertEquals(List.of("Фунт +1", "Франк -1"), shownRows());
		// Lists of one length, one code replaced by another.
		SavedRates.save("melmenia.xml", "18.12.2026", String.format(gbp, "105,0000"), String.format(czk, "38,0000"), String.format(chf, "99,0000"));
		SavedRates.save("melmenia_before.xml", "17.12.2026", String.format(gbp, "104,0000"), "R01090B BYN 1 27,0000 Рубль", String.format(chf, "100,0000"));
		// Both lists now have three rows, with BYN the day before where CZK is today, and only GBP
		// is expected, with or without the filter.
		assertEquals(List.of("Фунт +1"), shownRows());
		app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().remove("valuta").commit();
		assertEquals(List.of("Фунт +1"), shownRows());
	}

	@Test
	public void theDaysRatesComeEvenWhenTheDayBeforeCannotBeRead() {
		String yesterday = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(today.minusDays(1));
		ProxySelector standIn = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			// The query's value after its first '=' is compared with yesterday's date in
			// dd/MM/yyyy, and every other request goes to the previous selector.
			@Override
			public List<Proxy> select(URI uri) {
				// Nothing listens on port 1, so the request for the day before is refused.
				return yesterday.equals(uri.getQuery().substring(uri.getQuery().indexOf('=') + 1))
						? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : standIn.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// Loads today's rates and the day before's together. The first entry carries the date
			// in its code field, and today's rates must still arrive although the day-before
			// request is refused.
			List<KursTSBRFData> rates = RxGetData.loadTSBFRDataForNowAndBefore(app, DateTimeFormatter.ofPattern("dd/MM/yyyy").format(today)).blockingFirst();
			assertEquals(Shown.DATE.format(today), rates.get(0).getCode());
			assertEquals(Shown.bank(rate("USD", today)), rates.stream().filter(r -> r.getCharCode().equals("USD")).findFirst().get().getValue());
		} finally {
			ProxySelector.setDefault(standIn);
		}
	}

	/** Each row of the list of a new main screen, as "name change". */
	private List<String> shownRows() {
		KursyValut activity = Shown.launch().get();
		SavedRates.settle(io);
		// Each row becomes its name and change text joined by a space, such as "Фунт +1".
		return Shown.rows(activity).stream().map(row -> row.name() + " " + row.change()).toList();
	}

	private static double rate(String code, LocalDate day) {
		return StandInServer.rate(code, day);
	}

	private static double basket(LocalDate day) {
		// The basket is 0.55 of the dollar plus 0.45 of the euro, so 90 and 100 give 49.5 + 45 =
		// 94.5.
		return 0.55 * rate("USD", day) + 0.45 * rate("EUR", day);
	}
}
