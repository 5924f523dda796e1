package ru.melmenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/** The bank's daily answer saved where the app keeps it, and the app's io work run on demand. */
final class SavedRates {
	/** Each row is "ID CharCode Nominal Value Name". */
	static void save(String file, String date, String... rows) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ValCurs Date=\"" + date + "\">");
		for (String row : rows) {
			String[] f = row.split(" ", 5);
			xml.append("<Valute ID=\"").append(f[0]).append("\"><CharCode>").append(f[1]).append("</CharCode><Nominal>")
					.append(f[2]).append("</Nominal><Name>").append(f[4]).append("</Name><Value>").append(f[3]).append("</Value></Valute>");
		}
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(xml.append("</ValCurs>").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Holds the app's io work until settle; RxJavaPlugins.reset() after the test lets it go. */
	static TestScheduler holdIo() {
		TestScheduler io = new TestScheduler();
		RxJavaPlugins.setIoSchedulerHandler(s -> io);
		return io;
	}

	/** Runs the held io work and what it hands to the main thread, until neither has more. */
	static void settle(TestScheduler io) {
		for (int i = 0; i < 5; i++) {
			io.triggerActions();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
