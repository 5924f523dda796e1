/*
 * Stand-in for the DateSlider library's DefaultDateSlider (ru.DateSlider), which can't be had
 * from a registry. Written from the callers only.
 */
package ru.DateSlider;

import android.content.Context;

import java.util.Calendar;

/**
 * The day / month / year date dialog: picks a date between min and max, starting at initial.
 */
public class DefaultDateSlider extends DateSlider {

    public DefaultDateSlider(Context context, OnDateSetListener listener,
                             Calendar initial, Calendar min, Calendar max) {
        super(context, listener, initial, min, max);
    }
}
