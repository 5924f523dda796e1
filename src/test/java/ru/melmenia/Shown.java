package ru.melmenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.DateSlider.DateSlider;

/** What the app shows, read the way the user sees it, for tests that load from the stand-in server. */
final class Shown {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	/** One row of the rate list as bound on screen. */
	record Row(String name, String value, String nominal, String change, int changeColour, int arrow, View view) {
	}

	/** Starts the main screen as the launcher does. */
	static ActivityController<KursyValut> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(KursyValut.class, launcher).setup().visible();
	}

	static String pageTitle(KursyValut activity, int page) {
		ViewPager pager = activity.findViewById(R.id.pager_main);
		return String.valueOf(pager.getAdapter().getPageTitle(page));
	}

	/** Every row of the rate list, each bound as it is when scrolled into view. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static List<Row> rows(KursyValut activity) {
		RecyclerView list = activity.findViewById(R.id.kursi_recycler_view);
		RecyclerView.Adapter adapter = list.getAdapter();
		List<Row> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			View v = holder.itemView;
			TextView change = v.findViewById(R.id.differenceView);
			rows.add(new Row(text(v, R.id.nameView), text(v, R.id.valueView), text(v, R.id.nominalView),
					change.getText().toString(), change.getCurrentTextColor(), drawable(v.findViewById(R.id.image_arrow)), v));
		}
		return rows;
	}

	static Row row(List<Row> rows, String name) {
		for (Row row : rows) if (row.name().equals(name)) return row;
		throw new AssertionError("No row " + name + " in " + rows.stream().map(Row::name).toList());
	}

	static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** The drawable resource an ImageView shows. */
	static int drawable(ImageView image) {
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** A number as the app prints it, with a decimal comma or point. */
	static double number(String text) {
		return Double.parseDouble(text.trim().replace(',', '.'));
	}

	/** Four decimals with a comma, as the bank writes a Value. */
	static String bank(double value) {
		return String.format(Locale.ROOT, "%.4f", value).replace('.', ',');
	}

	/** Taps an item of a drawer menu. */
	static void tapMenu(ListView menu, int position) {
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	/** In the date dialog just opened, sets the day and confirms with OK. */
	static void pickDate(LocalDate day) {
		shadowOf(Looper.getMainLooper()).idle();
		DateSlider dialog = (DateSlider) ShadowDialog.getLatestDialog();
		android.widget.DatePicker picker = find(dialog.getWindow().getDecorView(), android.widget.DatePicker.class);
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DateSlider.BUTTON_POSITIVE).performClick();
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
