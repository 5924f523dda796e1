/*
 * Stand-in for the DateSlider library's DateSlider dialog (ru.DateSlider), which can't be had
 * from a registry. Written from the callers only: a plain dialog with the framework DatePicker
 * limited to min..max and OK / Отмена buttons.
 */
package ru.DateSlider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog where the user picks a date between min and max, starting at the initial one. On OK the
 * listener gets the picked date; Отмена closes the dialog without calling it.
 */
public class DateSlider extends AlertDialog {

    /** Receives the date confirmed by the user. */
    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private static final String STATE_YEAR = "date_slider_year";
    private static final String STATE_MONTH = "date_slider_month";
    private static final String STATE_DAY = "date_slider_day";

    private final OnDateSetListener mListener;
    private final DatePicker mPicker;
    /** Copy of the initial date; the result keeps its time of day. */
    private final Calendar mInitial;

    protected DateSlider(Context context, OnDateSetListener listener,
                         Calendar initial, Calendar min, Calendar max) {
        super(context);
        mListener = listener;
        // Copies, so the callers' Calendars (one may be passed twice) are never changed.
        mInitial = (Calendar) initial.clone();
        Calendar from = (Calendar) min.clone();
        Calendar to = (Calendar) max.clone();
        if (from.after(to)) {
            Calendar swap = from;
            from = to;
            to = swap;
        }
        // The start date is moved into the range if it lies outside.
        Calendar start = (Calendar) mInitial.clone();
        if (start.before(from)) start.setTimeInMillis(from.getTimeInMillis());
        if (start.after(to)) start.setTimeInMillis(to.getTimeInMillis());

        mPicker = new DatePicker(context);
        mPicker.setMinDate(from.getTimeInMillis());
        mPicker.setMaxDate(to.getTimeInMillis());
        mPicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), null);

        setTitle("Выберите дату");
        setView(mPicker);
        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) mListener.onDateSet(DateSlider.this, getDate());
            }
        });
        setButton(BUTTON_NEGATIVE, "Отмена", (OnClickListener) null);
    }

    /** The date now shown by the picker. */
    private Calendar getDate() {
        Calendar date = (Calendar) mInitial.clone();
        date.set(mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
        return date;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(STATE_YEAR, mPicker.getYear());
        state.putInt(STATE_MONTH, mPicker.getMonth());
        state.putInt(STATE_DAY, mPicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(STATE_YEAR)) {
            mPicker.updateDate(savedInstanceState.getInt(STATE_YEAR),
                    savedInstanceState.getInt(STATE_MONTH),
                    savedInstanceState.getInt(STATE_DAY));
        }
    }
}
