/*
 * Checks the helper rules behind the rate screens: Utilits' rounding, ruble and kopeck texts with
 * Russian plural forms, currency lookups by code, rate differences and the basket value, day
 * stepping and date padding, and file names taken from addresses. It also checks
 * ZoomOutTransformation's page scaling and fading and RxGetData's two parses. Before each test the
 * network is switched off, so each parse reads a file that write() has just put in the app's
 * private storage. The XML is built with valute() and the HTML with row(). codes() and quotes()
 * flatten the parsed rows into strings so one assertEquals compares a whole result.
 */
package ru.melmenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.Cyvovia.ZoomOutTransformation;

/** The rules the rate jobs rest on: number and date texts, the page transition, the two parses. */
@RunWith(RobolectricTestRunner.class)
public class RateRulesTest {
	/**
	 * Robolectric's application, shared by the system service lookups, getString calls and
	 * openFileOutput in this class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** GetDifference and GetBivalute format in the default locale. */
	private final char point = DecimalFormatSymbols.getInstance().getDecimalSeparator();

	/** Offline, the two parses read the app's saved copies of the servers' answers. */
	@Before
	public void offline() {
		// With a null active network the shadowed ConnectivityManager reports no connection, which
		// sends RxGetData down its offline branch.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void roundKeepsAsManyDigitsAsTheRadixHasZeros() {
		// The radix sets the digit count: 100 gives two decimals (3.14159 to "3.14") and 1000
		// gives three, keeping trailing zeros (2 to "2.000"), always written with a point.
		assertEquals("3.14", Utilits.Round(3.14159f, 100));
		assertEquals("2.000", Utilits.Round(2f, 1000));
	}

	@Test
	public void rublesAndKopecksDropTheSignAndTakeRussianPlurals() {
		// The sign is dropped (-12.34 gives "12 руб. 34 коп."). With no rubles, only kopecks are
		// written, with the full word in its plural form: 21 takes "копейку", 3 takes "копейки"
		// and 12 takes "копеек".
		assertEquals("12 руб. 34 коп.", Utilits.RubKop(-12.34f));
		assertEquals("21 копейку.", Utilits.RubKop(0.21f));
		assertEquals("3 копейки.", Utilits.RubKop(-0.03f));
		assertEquals("12 копеек.", Utilits.RubKop(0.12f));

		// The notification text uses the nominative "копейка" for 21, keeps the rubles when they
		// are not zero, and reads 0.5 as 50 kopecks.
		assertEquals("1 руб. 21 копейка.", Utilits.RubKopNotification(-1.21f));
		assertEquals("3 копейки.", Utilits.RubKopNotification(0.03f));
		assertEquals("50 копеек.", Utilits.RubKopNotification(0.5f));
	}

	@Test
	public void belarusianRoubleIsNamedAndNotifiedApartUnderTheBanksCode() {
		// The notification text joins the kurs string, the name and the kurs_up string (chosen by
		// the true flag) with spaces and ends with a trailing space.
		assertEquals(app.getString(R.string.belarus), Utilits.GetNameValuta(app, "R01090B"));
		assertEquals(app.getString(R.string.kurs) + " " + app.getString(R.string.belarus) + " " + app.getString(R.string.kurs_up) + " ",
				Utilits.GeneratedNotificationString(app, "R01090B", true));
		assertEquals(7, Utilits.GetNumberValuta("R01090B"));
	}

	@Test
	public void differenceAndBasketDivideByNominalAndReadDecimalComma() {
		// Each value is divided by its nominal before subtracting: 75.5/1 - 7525/100 = 75.5 -
		// 75.25 gives "+0.25" with an explicit plus. 75 - 75.5 gives "-0.5". Equal rates give a
		// bare "0". The comma is accepted as the input's decimal mark.
		assertEquals("+0" + point + "25", Utilits.GetDifference("75,5", "1", "7525", "100"));
		assertEquals("-0" + point + "5", Utilits.GetDifference("75", "1", "75,5", "1"));
		assertEquals("0", Utilits.GetDifference("75,5", "1", "75,5", "1"));
		// The per-unit rates here are 70 and 8000/100 = 80, and the expected basket value 74.5
		// lies between them.
		assertEquals("74" + point + "5", Utilits.GetBivalute("70,0000", "1", "8000", "100"));
	}

	@Test
	public void daysStepAcrossMonthAndYearEndsAndDatesArePadded() {
		// Input dates use '=' and output dates use '/'. Stepping back from 1 January crosses the
		// year, and from 1 March in 2020 lands on the 29th because that year is leap. Stepping
		// forward from 28 February 2021 reaches 1 March because 2021 is not.
		assertEquals("31/12/2019", Utilits.GetPreviousDay("01=01=2020"));
		assertEquals("29/02/2020", Utilits.GetPreviousDay("01=03=2020"));
		assertEquals("01/01/2020", Utilits.GetNextDay("31=12=2019"));
		assertEquals("01/03/2021", Utilits.GetNextDay("28=02=2021"));
		assertEquals("05/03/2021", Utilits.GetDateFormat("5=3=2021"));
		assertEquals("09", Utilits.GetDayOrMonthFormat(9));
		assertEquals("10", Utilits.GetDayOrMonthFormat(10));
	}

	@Test
	public void fileNameIsWhatFollowsTheLastSlash() {
		// The part after the last slash is returned; an address with no slash yields "temp.html".
		assertEquals("2002.html", Utilits.GetFileNameFormAddress("https://yandex.ru/news/quotes/2002.html"));
		assertEquals("temp.html", Utilits.GetFileNameFormAddress("2002.html"));
	}

	@Test
	public void zoomOutShrinksAndFadesPagesDownToItsFloorsAndHidesFarPages() {
		ZoomOutTransformation transformation = new ZoomOutTransformation();
		View page = new View(app);
		// At position 0.2 both scale and alpha are 0.8. At -0.9 the test expects 0.65 and 0.3, the
		// floors named in the test. Beyond ±1 the page is faded out.
		transformation.transformPage(page, 0.2f);
		assertPage(page, 0.8f, 0.8f);
		transformation.transformPage(page, -0.9f);
		assertPage(page, 0.65f, 0.3f);
		transformation.transformPage(page, 1.5f);
		assertEquals(0f, page.getAlpha(), 1e-6f);
		// Alpha is reset so the -1.5 check proves that call zeroes it, not the value left by the
		// 1.5 call.
		page.setAlpha(1f);
		transformation.transformPage(page, -1.5f);
		assertEquals(0f, page.getAlpha(), 1e-6f);
	}

	@Test
	public void dailyParseAddsBasketRowOnlyWhenDollarPrecedesEuro() throws Exception {
		String usd = valute("R01235", "USD", "Доллар США", "70,0000");
		String eur = valute("R01239", "EUR", "Евро", "80,0000");

		// The first row carries the document's Date as its code. With USD before EUR, a fourth row
		// R05391 (char code BIV, nominal 1) is added, valued 74.5 from the rates 70 and 80.
		List<KursTSBRFData> rows = daily(usd + eur);
		assertEquals(Arrays.asList("02.03.2024", "R01235", "R01239", "R05391"), codes(rows));
		KursTSBRFData basket = rows.get(3);
		assertEquals(Arrays.asList("BIV", "74" + point + "5", "1"),
				Arrays.asList(basket.getCharCode(), basket.getValue(), basket.getNominal()));

		// With EUR first, no basket row is produced.
		assertEquals(Arrays.asList("02.03.2024", "R01239", "R01235"), codes(daily(eur + usd)));
	}

	@Test
	public void quotesParseTurnsPercentIntoChangeAndMarksFallingRowsNegative() throws Exception {
		String page = "<html><body><div class=\"news-stock-table__content\">"
				+ row("", "Дата Курс Изменение")
				+ row(" news-stock-table__row_negative", "29.02 75,50 2 %")
				+ row("", "28.02 77,04 0,35")
				+ row(" news-stock-table__row_negative", "27.02 76,69 0,20")
				+ "</div></body></html>";
		// The name matches what GetFileNameFormAddress gives for the address below, so the offline
		// parse finds this file.
		write("2002.html", page, "UTF-8");

		// blockingGet waits for the single emission, so no scheduler setup is needed.
		List<KursyMMVBData> rows = RxGetData.rxLoadMMVBData(app, "https://yandex.ru/news/quotes/2002.html").blockingGet();

		String today = new SimpleDateFormat("dd.MM.yy").format(new Date());
		// The header row is dropped. The first data row gets today's date in dd.MM.yy, and its "2
		// %" becomes 2% of 75,50 = 1,51, negated by the negative class and printed as -1,5100. The
		// later rows keep their change and are negated only when their row is marked negative.
		assertEquals(Arrays.asList(today + " 75,50 -1,5100", "28.02 77,04 0,35", "27.02 76,69 -0,20"), quotes(rows));
	}

	private static void assertPage(View page, float scale, float alpha) {
		assertEquals(scale, page.getScaleX(), 1e-6f);
		assertEquals(scale, page.getScaleY(), 1e-6f);
		assertEquals(alpha, page.getAlpha(), 1e-6f);
	}

	private static String valute(String id, String charCode, String name, String value) {
		return "<Valute ID=\"" + id + "\"><NumCode>000</NumCode><CharCode>" + charCode + "</CharCode>"
				+ "<Nominal>1</Nominal><Name>" + name + "</Name><Value>" + value + "</Value></Valute>";
	}

	/** The bank's daily answer, as the app reads it back from its saved copy when offline. */
	private List<KursTSBRFData> daily(String valutes) throws Exception {
		// The bytes are encoded in windows-1251, matching the declared encoding, so the Cyrillic
		// names decode correctly.
		write("melmenia.xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>"
				+ "<ValCurs Date=\"02.03.2024\" name=\"Foreign Currency Market\">" + valutes + "</ValCurs>", "windows-1251");
		// The date is passed with slashes while the file's Date attribute uses dots; blockingFirst
		// takes only the first list emitted.
		return RxGetData.loadTSBFRDataForNowAndBefore(app, "02/03/2024").blockingFirst();
	}

	private static String row(String extraClass, String text) {
		StringBuilder cells = new StringBuilder();
		// Splitting on single spaces makes "2 %" two cells, "2" and "%".
		for (String cell : text.split(" ")) cells.append("<div class=\"news-stock-table__cell\">").append(cell).append("</div> ");
		return "<div class=\"news-stock-table__row" + extraClass + "\">" + cells + "</div>";
	}

	private void write(String file, String text, String charset) throws Exception {
		try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(text.getBytes(Charset.forName(charset)));
		}
	}

	private static List<String> codes(List<KursTSBRFData> rows) {
		List<String> codes = new ArrayList<>();
		for (KursTSBRFData row : rows) codes.add(row.getCode());
		return codes;
	}

	private static List<String> quotes(List<KursyMMVBData> rows) {
		List<String> quotes = new ArrayList<>();
		for (KursyMMVBData row : rows) quotes.add(row.getDate() + " " + row.getValue() + " " + row.getChange());
		return quotes;
	}
}
