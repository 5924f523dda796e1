/*
 * Shows a date slider dialog and reports the picked date to the hosting activity through
 * IDateChoose. onAttach takes the activity as the listener, onCreateDialog builds a
 * DefaultDateSlider whose listener forwards the chosen day, month and year, and onDetach drops the
 * reference.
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

public class DateChoose extends DialogFragment {

    private IDateChoose mListener;
    private final DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

        @Override
        public void onDateSet(DateSlider view, Calendar calendar) {
            // Calendar.MONTH counts from 0, so adding 1 passes January as 1 and December as 12.
            mListener.OnDataChange(
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR));
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        // roll changes only the year field and keeps today's day and month, so the slider's lower
        // limit is this day ten years back.
        minDate.roll(Calendar.YEAR, -10);
        Calendar maxDate = Calendar.getInstance();
        // add carries into the next month or year, so the upper limit is always the day after
        // today.
        maxDate.add(Calendar.DATE, 1);

        return new DefaultDateSlider(this.getActivity(), mDateSetListener, selectedDate, minDate, maxDate);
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
            // A context that is not an Activity leaves a null, and casting null succeeds, so
            // mListener is then null. An Activity lacking IDateChoose is reported through the
            // rethrown exception with a clearer message.
            mListener = (IDateChoose) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement IDateChoose");
        }

    }
}
