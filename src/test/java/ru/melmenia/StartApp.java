/*
 * Starts the app against StandInServer and loads the main screen on real io threads, since no
 * scheduler is held here. It then prints the toolbar title, both page titles, every rate row and
 * the three quote blocks. Finally it saves PNG screenshots of both pages, using native graphics
 * and a fixed 360x640dp screen.
 */
package ru.melmenia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app against the stand-in server, as the launcher does, and prints what the main
 * screen shows; screenshots of both pages go to target/. Run:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		KursyValut activity = Shown.launch().get();
		// Loading runs on real threads, so the test polls the main looper with short sleeps for up
		// to 30 seconds and goes on even if loading never finishes.
		long deadline = System.currentTimeMillis() + 30_000;
		while (!loaded(activity) && System.currentTimeMillis() < deadline) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the texts fade in

		System.out.println("Заголовок: " + ((Toolbar) activity.findViewById(R.id.toolbar_main)).getTitle());
		System.out.println("Страница 1: " + Shown.pageTitle(activity, 0));
		System.out.println("Страница 2: " + Shown.pageTitle(activity, 1));
		for (Shown.Row row : Shown.rows(activity)) {
			System.out.printf("  %-42s %10s %12s%n", row.name(), row.value(), row.change());
		}
		View screen = activity.getWindow().getDecorView();
		// Each triple holds the name, value and change views of one quote block on the second
		// page.
		int[][] quotes = {{R.id.text_neft_name, R.id.text_neft_count, R.id.text_neft_diff},
				{R.id.text_dollar_name, R.id.text_dollar_count, R.id.text_dollar_diff},
				{R.id.text_euro_name, R.id.text_euro_count, R.id.text_euro_diff}};
		for (int[] quote : quotes) {
			System.out.printf("  %-42s %10s %12s%n", Shown.text(screen, quote[0]), Shown.text(screen, quote[1]), Shown.text(screen, quote[2]));
		}

		screenshot(activity, "target/screen-rates.png");
		((ViewPager) activity.findViewById(R.id.pager_main)).setCurrentItem(1, false);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(activity, "target/screen-exchange.png");
	}

	/** Rates titled with their date (or the server error), quotes drawn in their graph (or an error). */
	private static boolean loaded(KursyValut activity) {
		String rates = Shown.pageTitle(activity, 0);
		LinearLayout oil = activity.findViewById(R.id.linear_neft);
		// The rates count as done when the first page title shows a date or the server error. The
		// quotes count as done when the oil layout has more than two children or the second page
		// title reports an error.
		return (rates.startsWith("Курсы Валют на") || rates.startsWith("Сервер"))
				&& (oil.getChildCount() > 2 || Shown.pageTitle(activity, 1).startsWith("Ошибка"));
	}

	private static void screenshot(KursyValut activity, String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Снимок: " + new File(path).getAbsolutePath());
	}
}
