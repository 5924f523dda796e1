/*
 * Stand-in for the DateSlider library's DateSlider dialog (ru.DateSlider), which can't be had
 * from a registry. Written from the callers only: a plain dialog with the framework DatePicker
 * limited to min..max and OK / Отмена buttons.
 */
package ru.DateSlider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
        // The start date is moved into the range if it lies outside.
        Calendar start = (Calendar) mInitial.clone();
        if (start.before(min)) start.setTimeInMillis(min.getTimeInMillis());
        if (start.after(max)) start.setTimeInMillis(max.getTimeInMillis());

        mPicker = new DatePicker(context);
        mPicker.setMinDate(min.getTimeInMillis());
        mPicker.setMaxDate(max.getTimeInMillis());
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
}
