/*
 * Downloads currency rate data over HTTP and turns it into lists of rate objects, each load
 * wrapped in an RxJava Observable or Single whose work runs inside the create or fromCallable
 * lambda when it is subscribed. Each public loader first asks isNetworkAvailable, then requests
 * its URL and accepts only status 200. Responses for the daily rates and the HTML table are
 * written to files in app-private storage and then parsed back from those files. Without network,
 * or on any other status code, the same files are parsed as a cache, and an error entry is emitted
 * when that also fails. Two parsers share the name rxLoadInputStream: an XML one that builds
 * KursTSBRFData lists, and a Jsoup one that builds KursyMMVBData rows from an HTML table.
 */
package ru.melmenia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class RxGetData {

	/**
	 * KEY_DATE and KEY_ID are read with getAttribute, while the other keys are element tag names
	 * passed to getElementsByTagName.
	 */
	private static final String KEY_DATE = "Date";

	private static final String KEY_RECORD = "Record";

	private static final String KEY_VALUE = "Value";

	private static final String KEY_NOMINAL = "Nominal";

	private static final String KEY_VALUTE = "Valute";

	private static final String KEY_ID = "ID";

	private static final String KEY_CHAR_CODE = "CharCode";

	private static final String KEY_NAME = "Name";

	/**
	 * Builds one entry per Record element, filled from that record's Value and Nominal child text
	 * and its Date attribute. It writes no cache file and reads none, so a missing network or a
	 * status other than 200 yields a single placeholder entry holding a message instead of data.
	 */
	static Observable<ArrayList<KursTSBRFData>> loadTSBRFDataForOneValute(final Context context, final String urlString) {
		return Observable.create(emitter -> {
			ArrayList<KursTSBRFData> kursarray = new ArrayList<>();
			if (isNetworkAvailable(context)) {
				try {
					URL url = new URL(urlString);
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					// Any other status, including redirects and 304, is treated as no data.
					if (httpURLConnection.getResponseCode() == 200) {
						InputStream inputStream = httpURLConnection.getInputStream();
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(inputStream);

						Element element = doc.getDocumentElement();
						NodeList nodeList = element.getElementsByTagName(KEY_RECORD);
						int count = nodeList.getLength();
						if (count > 0) {
							for (int ii = 0; ii < count; ii++) {
								Element item = (Element) nodeList.item(ii);
								NodeList nodeListItem = item.getElementsByTagName(KEY_VALUE);
								Element elementValue = (Element) nodeListItem.item(0);
								// getFirstChild() is null for an empty Value or Nominal element,
								// so such a record throws, and the whole load goes to the catch
								// below instead of skipping that record.
								String valuteValue = elementValue.getFirstChild().getNodeValue();
								nodeListItem = item.getElementsByTagName(KEY_NOMINAL);
								elementValue = (Element) nodeListItem.item(0);
								String valuteNominal = elementValue.getFirstChild().getNodeValue();
								String textDate = item.getAttribute(KEY_DATE);
								kursarray.add(new KursTSBRFData("Valuta", "Valuta",valuteValue,valuteNominal,textDate));
							}
						}
						inputStream.close();
					} else kursarray.add(new KursTSBRFData("Valuta","Connect","Отсутствует доступ к данным!","1","Error"));
					httpURLConnection.disconnect();
					emitter.onNext(kursarray);
					emitter.onComplete();
				} catch (Exception e) {
					emitter.onError(e);
				}
				emitter.onNext(kursarray);
				emitter.onComplete();
			} else {
				kursarray.add(new KursTSBRFData("Valuta","Connect","Отсутствует доступ к сети!","1","Connect"));
				emitter.onNext(kursarray);
				emitter.onComplete();
			}
		});
	}

	/**
	 * urlForNow is appended to the rates_url_date string resource to form the request URL. On 200
	 * the body is saved to melmenia.xml and parsed from there, and a second request for the
	 * previous day is then saved to melmenia_before.xml. Each fallback path parses the last saved
	 * melmenia.xml.
	 */
	static Observable<ArrayList<KursTSBRFData>> loadTSBFRDataForNowAndBefore(final Context context,
																		   String urlForNow) {
		return Observable.create(emitter -> {
			ArrayList<KursTSBRFData> kursarray = new ArrayList<>();
			if (isNetworkAvailable(context)) {
				try {
					URL url = new URL(context.getString(R.string.rates_url_date) + urlForNow);
					Log.d("DEBUG_TAG_","Дата ="+urlForNow);
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					if (httpURLConnection.getResponseCode() == 200) {
						InputStream inputStream = httpURLConnection.getInputStream();
						try {
							// The response is written to a fixed file and then parsed from that
							// file, so fresh data and cached data are read the same way.
							FileOutputStream fos = context.openFileOutput("melmenia.xml", Context.MODE_PRIVATE);
							// Read and write errors are only printed inside
							// writeFromInputToOutput, so the file keeps whatever bytes arrived
							// before a failure and is parsed as it stands.
							writeFromInputToOutput(inputStream, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							emitter.onError(e);
						}
						Log.d("DEBUG_TAG",inputStream.toString());
						inputStream.close();
					} else {
						httpURLConnection.disconnect();
						try {
							InputStream inputStream = context.openFileInput("melmenia.xml");
							Log.d("DEBUG_TAG","Проход - 2");
							// blockingGet runs the parser on this thread; a parse error is
							// rethrown here and caught below, which turns it into the error entry.
							kursarray = rxLoadInputStream(inputStream).blockingGet();
							inputStream.close();
						} catch (Exception e) {
							Log.d("DEBUG_TAG","Проход - 3");
							kursarray.add(new KursTSBRFData("Error","Connect","Ошибка в данных...","123","wer"));
						}
						emitter.onNext(kursarray);
						emitter.onComplete();
						// Returning here keeps the status-200 path below, which reopens the newly
						// written file, from running on the cached data.
						return;
					}

					httpURLConnection.disconnect();
					Log.d("DEBUG_TAG","Проход - открытие файла");
					// Each status-200 response overwrites melmenia.xml, so this reads the data
					// that was just downloaded.
					InputStream inputStream = context.openFileInput("melmenia.xml");
					kursarray = rxLoadInputStream(inputStream).blockingGet();
					inputStream.close();
					Log.d("DEBUG_TAG","Проход - получение предыдущих курсов");
					// The previous-day response is only written to melmenia_before.xml; nothing
					// from it is added to the list emitted here.
					if (!kursarray.isEmpty()) {
						KursTSBRFData first = kursarray.get(0);
						try {
							// Both "/" and "." become "=" before the value reaches
							// Utilits.GetPreviousDay, so a code such as a.b/c is passed on as
							// a=b=c.
							String dateQuery=first.getCode().replace("/","=");
							URL urlBefore = new URL(context.getString(R.string.rates_url_date) +
									Utilits.GetPreviousDay(dateQuery.replace(".","=")));
							Log.d("DEBUG_TAG","Предыдущий день от "+first.getCode()+"  ="+
									Utilits.GetPreviousDay(dateQuery.replace(".","=")));
							HttpURLConnection httpURLConnectionBefore = (HttpURLConnection) urlBefore.openConnection();
							// Only a status of 200 overwrites melmenia_before.xml; any other code
							// leaves the file from an earlier run in place.
							if (httpURLConnectionBefore.getResponseCode() == 200) {
								InputStream inputStreamBefore = httpURLConnectionBefore.getInputStream();
								try {
									FileOutputStream fos = context.openFileOutput("melmenia_before.xml", Context.MODE_PRIVATE);
									writeFromInputToOutput(inputStreamBefore, fos);
									fos.flush();
									fos.close();
								} catch (Exception e) {
									emitter.onError(e);
								}
								inputStreamBefore.close();
								httpURLConnectionBefore.disconnect();
							}
						} catch (Exception e) {
							// Without the previous day the current list still goes out, as on a code
							// other than 200.
							Log.d("DEBUG_TAG","Предыдущие курсы не получены - "+e.getMessage());
						}
					}
					emitter.onNext(kursarray);
					emitter.onComplete();
				} catch (Exception e) {
					emitter.onError(e);
				}
				emitter.onNext(kursarray);
				emitter.onComplete();
			} else {
				// openFileInput throws FileNotFoundException when nothing has been saved yet,
				// which lands in the catch and yields the error entry.
				try {
					InputStream inputStream = context.openFileInput("melmenia.xml");
					Log.d("DEBUG_TAG","Проход - 4");
					kursarray = rxLoadInputStream(inputStream).blockingGet();
					inputStream.close();
				} catch (Exception e) {
					Log.d("DEBUG_TAG","Проход - 5");
					kursarray.add(new KursTSBRFData("Error","Connect","Отсутствует доступ к сети!","1","w"));
				}
				emitter.onNext(kursarray);
				emitter.onComplete();
			}
		});
	}

	/**
	 * Parses a daily-rates XML document and emits one entry per Valute element, built from its ID
	 * attribute and its CharCode, Value, Nominal and Name children, in document order. The stream
	 * is left open, and callers close it after blockingGet.
	 */
	private static Single<ArrayList<KursTSBRFData>> rxLoadInputStream(final InputStream inputStream) {
		return Single.create(emitter -> {
			ArrayList<KursTSBRFData> kursarray = new ArrayList<>();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(inputStream);

				Element element = doc.getDocumentElement();
				String textDate = element.getAttribute(KEY_DATE);
				// Index 0 is always a header entry whose every field holds the document's Date
				// attribute; loadTSBFRDataForNowAndBefore reads the date back from its code, so the
				// real currency rows start at index 1.
				kursarray.add(new KursTSBRFData(textDate, "111", textDate, textDate, textDate));
				// Holds the entry with the first ID literal. It must come before the Valute with
				// the second literal in document order, or no basket row is added.
				KursTSBRFData KursTSBRFDataBaseUSD = null;
				NodeList nodeList = element.getElementsByTagName(KEY_VALUTE);

				int count = nodeList.getLength();
				if (count > 0) {
					for (int ii = 0; ii < count; ii++) {
						Element item = (Element) nodeList.item(ii);
						String valuteNumber = item.getAttribute(KEY_ID);

						NodeList nodeListItem = item.getElementsByTagName(KEY_CHAR_CODE);
						Element elementVal = (Element) nodeListItem.item(0);
						String valuteCharCode = elementVal.getFirstChild().getNodeValue();

						nodeListItem = item.getElementsByTagName(KEY_VALUE);
						elementVal = (Element) nodeListItem.item(0);
						String valuteValue = elementVal.getFirstChild().getNodeValue();

						nodeListItem = item.getElementsByTagName(KEY_NOMINAL);
						elementVal = (Element) nodeListItem.item(0);
						String valuteNominal = elementVal.getFirstChild().getNodeValue();

						nodeListItem = item.getElementsByTagName(KEY_NAME);
						elementVal = (Element) nodeListItem.item(0);
						String valuteName = elementVal.getFirstChild().getNodeValue();

						if (valuteNumber.compareTo("R01235") == 0) // это доллар
							KursTSBRFDataBaseUSD = new KursTSBRFData(valuteNumber, valuteCharCode, valuteValue, valuteNominal, valuteName);
						kursarray.add(new KursTSBRFData(valuteNumber, valuteCharCode, valuteValue, valuteNominal, valuteName));
						// The extra row is inserted directly after the matching entry. Its value
						// comes from Utilits.GetBivalute using both value and nominal pairs, and
						// its nominal is fixed at "1".
						if (valuteNumber.compareTo("R01239") == 0 && KursTSBRFDataBaseUSD != null) { // это евро
							String bivaluteValue = Utilits.GetBivalute(KursTSBRFDataBaseUSD.getValue(), KursTSBRFDataBaseUSD.getNominal(),
									valuteValue, valuteNominal);
							kursarray.add(new KursTSBRFData("R05391", "BIV", bivaluteValue, "1", "Бивалютная корзина"));
						}
					}
				}
			} catch (Exception e) {
				emitter.onError(e);
			}
			emitter.onSuccess(kursarray);
		});
	}

	/**
	 * Uses the same fetch-save-parse scheme as the daily rates, but the cache file name comes from
	 * the URL, so each address keeps its own file. The saved body is parsed as HTML rather than
	 * XML.
	 */
	static Single<ArrayList<KursyMMVBData>> rxLoadMMVBData(final Context context,
														   final String urlString) {

		return Single.create(emitter -> {
			ArrayList<KursyMMVBData> kursarray = new ArrayList<>();
			// Computed before the network check because the online, status-fallback and offline
			// paths all open this same file.
			String fileName = Utilits.GetFileNameFormAddress(urlString);
			if (isNetworkAvailable(context)) {
				try {
					URL url = new URL(urlString);
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					if (httpURLConnection.getResponseCode() == 200) {
						InputStream inputStream = httpURLConnection.getInputStream();
						try {
							FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
							writeFromInputToOutput(inputStream, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							emitter.onError(e);
						}
						inputStream.close();
						httpURLConnection.disconnect();
					} else {
						httpURLConnection.disconnect();
						try {
							InputStream inputStream = context.openFileInput(fileName);
							// A Jsoup parse error, including the "No data." and "Wrong data."
							// errors, is rethrown by blockingGet and becomes the error row below.
							kursarray = rxLoadInputStream(inputStream, urlString).blockingGet();
							inputStream.close();
						} catch (Exception e) {
							Log.d("DEBUG_TAG_Yandex","Проход - 3");
							kursarray.add(new KursyMMVBData("Connect","Error", "E", "123"));
						}
						emitter.onSuccess(kursarray);
						return;
					}
					InputStream inputStream = context.openFileInput(fileName);
					kursarray = rxLoadInputStream(inputStream, urlString).blockingGet();
					inputStream.close();
				} catch (Exception e) {
					emitter.onError(e);
				}
				emitter.onSuccess(kursarray);
			} else {
				try {
					InputStream inputStream = context.openFileInput(fileName);
					Log.d("DEBUG_TAG_Yandex","Проход - 4");
					kursarray = rxLoadInputStream(inputStream, urlString).blockingGet();
					inputStream.close();
				} catch (Exception e) {
					Log.d("DEBUG_TAG_Yandex","Проход - 5");
					kursarray.add(new KursyMMVBData("Connect", "Error","Отсутствует доступ к сети!","1"));
				}
				emitter.onSuccess(kursarray);
			}
		});
	}

	/**
	 * Takes the first div with class news-stock-table__content, skips its first child, and turns
	 * each later child whose text splits into at least three space-separated parts into one row.
	 * The first accepted row gets today's date in place of its own first part, and every row gets
	 * the current time.
	 */
	private static Single<ArrayList<KursyMMVBData>> rxLoadInputStream(final InputStream inputStream, String urlString) {

		return Single.create(emitter -> {

			ArrayList<KursyMMVBData> kursyMMVBList = new ArrayList<>();
			try {
				org.jsoup.nodes.Document doc = Jsoup.parse(inputStream, "UTF-8", urlString);
				Elements elements = doc.select("div.news-stock-table__content");

				if (elements.size()>0) {
					elements = elements.get(0).children();
					// More than two children means the skipped header plus at least two rows.
					if (elements.size() > 2) {
						Iterator<org.jsoup.nodes.Element> iterator = elements.iterator();
						Calendar calendar = Calendar.getInstance();
						String today_data;
						boolean firstEdited=false;
						iterator.next(); // пропускаем первый заголовок
						// Calendar.MONTH is zero-based, hence the +1, and substring(2) keeps the
						// last two digits of a four-digit year.
						today_data = Utilits.GetDayOrMonthFormat(calendar.get(Calendar.DAY_OF_MONTH)) + "." +
								Utilits.GetDayOrMonthFormat(calendar.get(Calendar.MONTH) + 1) + "." +
								String.valueOf(calendar.get(Calendar.YEAR)).substring(2); // формат даты - 01.02.02
						String today_time = Utilits.GetDayOrMonthFormat(calendar.get(Calendar.HOUR_OF_DAY))+":"+
								Utilits.GetDayOrMonthFormat(calendar.get(Calendar.MINUTE)); // формат времени - 01:02
						org.jsoup.nodes.Element element;
						String attributes, rowText;
						while (iterator.hasNext()) {
							element = iterator.next();
							// All of the element's attributes are rendered as one string, so
							// "negative" matches anywhere in it, for example inside a class value.
							attributes = element.attributes().toString();
							rowText = element.text();
							if (rowText.contains(" ")) {
								// Splitting on single spaces means a double space yields an empty
								// part, which shifts the later fields along.
								String[] parts = rowText.split(" ");
								if (parts.length >= 3) {
									String date = parts[0];
									if (!firstEdited)
									{
										date=today_data;
										firstEdited=true;
									}
									String value = parts[1];
									String change = parts[2];
									if (attributes.contains("negative")) change = "-" + change;
									// With a fourth part containing "%", the third part is read as
									// a percentage of the value. For the text x 80,00 1,5 % this
									// gives 80.0 * 1.5 / 100 = 1.2, which Utilits.Round formats
									// with 10000.0f before the dot is turned back into a comma. A
									// negative row gives -1.2.
									if (parts.length == 4 && parts[3].contains("%")) {
										// A value that is not a number makes parseFloat throw
										// NumberFormatException, which this IOException catch does
										// not handle. It escapes the lambda, and Single.create
										// delivers it as onError.
										float daily = Float.parseFloat(value.replace(",", "."));
										float percent = Float.parseFloat(change.replace(",", "."));
										float count = (daily * percent) / 100.0f;
										change = Utilits.Round(count, 10000.0f).replace(".",",");
									}
									kursyMMVBList.add(new KursyMMVBData(date, today_time, value, change));
								}
							}
						}
					} else {
						emitter.onError(new IllegalArgumentException("Wrong data."));
					}
				} else {
					emitter.onError(new IllegalArgumentException("No data."));
				}
			} catch (IOException e) {
				emitter.onError(e);
			}
			emitter.onSuccess(kursyMMVBList);
		});
	}

	/**
	 * Does nothing until it is subscribed. A missing file or a parse error in the named file then
	 * reaches the subscriber as onError, because fromCallable routes exceptions from the callable
	 * there.
	 */
	static Single<ArrayList<KursTSBRFData>> getRxDataFromFile(final Activity activity, final String fileName) {
		return Single.fromCallable(() -> {
			InputStream inputStreamF = activity.openFileInput(fileName);
			ArrayList<KursTSBRFData> arrayList = rxLoadInputStream(inputStreamF).blockingGet();
			inputStreamF.close();
			return arrayList;
		});
	}

	/**
	 * Проверка связи с интернетом
	 *
	 * @return - есть или нет
	 */
	private static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		// Any exception from the system service leaves the result false, so the callers take their
		// offline path.
		try {
			ConnectivityManager connectivityManager =
					(ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				// Below API 23 only the connected flag of the active network counts. From API 23
				// the active network must have Wi-Fi or cellular transport, so a network with
				// neither, such as Ethernet alone, reports false.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					result = connectivityManager.getActiveNetworkInfo() != null && connectivityManager
							.getActiveNetworkInfo().isConnected();
				} else {
					NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
					if (networkCapabilities != null) {
						if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
								networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
							result = true;
						}
					} else {
						result = false;
					}
				}
			}
		} catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * Copies in 2048-byte chunks until read returns -1 and returns the number of bytes copied. An
	 * error stops the copy and returns the count so far, and neither stream is closed here, since
	 * the callers close them.
	 */
	private static int writeFromInputToOutput(InputStream fis, OutputStream fos) {
		byte[] buffer = new byte[2048];
		int count;
		int total = 0;
		try {
			while ((count = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				total += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

}
