/*
 * Shows a date slider for picking an end date and reports it through OnDataChangeListener with a
 * false flag. One Calendar, moved to tomorrow, serves as both the initial selection and the upper
 * bound, and the lower bound is two years back.
 */
package ru.melmenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import ru.DateSlider.DateSlider;
import ru.DateSlider.DefaultDateSlider;

public class DateDialogEnd extends DialogFragment {

    private OnDataChangeListener mListener;
    private final DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

        @Override
        public void onDateSet(DateSlider view, Calendar calendar) {
            // false marks this as the end-date pick. The month is passed 1-based.
            mListener.OnDataChange(
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR), false);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();

        // roll shifts only the year field, so minDate keeps today's day and month.
        minDate.roll(Calendar.YEAR, -2);
        // add carries into the next year, so on the last day of a year this is the first day of
        // the next one.
        selectedDate.add(Calendar.DAY_OF_YEAR, 1);

        // selectedDate is passed twice, as the start value and as the maximum, so the slider opens
        // on its latest allowed day.
        return new DefaultDateSlider(this.getActivity(), mDateSetListener, selectedDate, minDate, selectedDate);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        Activity a = null;
        if (c instanceof Activity)
            a = (Activity) c;
        try {
            // A context that is not an Activity leaves a null, and casting null succeeds, which
            // leaves mListener null.
            mListener = (OnDataChangeListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement OnDataChangeListener");
        }

    }
}
