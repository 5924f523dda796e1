/*
 * Shows a date slider for picking a start date and reports it to the host activity through
 * OnDataChangeListener with a true flag. The slider opens two months back, and its range runs from
 * two years ago up to now. onAttach binds the listener from the activity and onDetach clears it.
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

public class DateDialogBegin extends DialogFragment {

    private OnDataChangeListener mListener;
    private final DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

        @Override
        public void onDateSet(DateSlider view, Calendar calendar) {
            // The final true, against false in DateDialogEnd, lets one activity method tell the
            // two dialogs apart. The month is shifted from 0-based to 1-based.
            mListener.OnDataChange(
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR), true);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar maxDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        minDate.roll(Calendar.YEAR, -2);
        Calendar selectedDate = Calendar.getInstance();
        // add borrows across the year boundary, so in February the initial date lands in December
        // of the previous year.
        selectedDate.add(Calendar.MONTH, -2);

        return new DefaultDateSlider(this.getActivity(), mDateSetListener, selectedDate, minDate, maxDate);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener after detaching keeps the dialog from holding on to the old
        // activity.
        mListener = null;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        Activity a = null;
        if (c instanceof Activity)
            a = (Activity) c;
        try {
            mListener = (OnDataChangeListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement OnDataChangeListener");
        }

    }
}
