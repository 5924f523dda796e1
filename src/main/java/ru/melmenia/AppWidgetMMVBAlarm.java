/*
 * Schedules and cancels a repeating wake-up broadcast to KursyWidgetMMVBProvider for one widget
 * id. It works like AppWidgetAlarm but uses a different action and a wall-clock trigger one minute
 * ahead. Cancelling works only because stopAlarm rebuilds an intent matching the one startAlarm
 * registered, with the same request code.
 */
package ru.melmenia;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

class AppWidgetMMVBAlarm
{
    private final Context mContext;
    private final int id;
    private final int minutes;
    private static final byte UPDATE_CLICK_FALSE = 0x00;
    /**
     * Serves both as the delay before the first fire and as the per-minute unit of the repeat
     * interval.
     */
    private final int INTERVAL_MILLIS = 60000; // 1 min


    AppWidgetMMVBAlarm(Context context, int id, int minutes)
    {
        this.mContext = context;
        this.id = id;
        this.minutes = minutes;
    }

    void startAlarm()
    {
        // The first trigger is one minute from now in wall-clock time, since RTC_WAKEUP expects
        // epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);

        Intent alarmIntent = new Intent(mContext.getApplicationContext(), KursyWidgetMMVBProvider.class);
        alarmIntent.setAction("ru.melmenia.UpdateWidgetMMVBAction");
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        alarmIntent.putExtra("IS_UPDATE_CLICK_", UPDATE_CLICK_FALSE);
        Log.d("DEBUG_TAG_Alarm", "Start Alarm widget id - " + id + " minutes=" + minutes);
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pi = PendingIntent.getBroadcast(mContext, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The alarm repeats every minutes*60000 ms, so 5 minutes gives 300000 ms.
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        //noinspection ConstantConditions
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                (minutes * INTERVAL_MILLIS), pi);
    }

    void stopAlarm()
    {
        Intent alarmIntent = new Intent(mContext.getApplicationContext(), KursyWidgetMMVBProvider.class);
        alarmIntent.setAction("ru.melmenia.UpdateWidgetMMVBAction");
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        alarmIntent.putExtra("IS_UPDATE_CLICK_", UPDATE_CLICK_FALSE);

        Log.d("DEBUG_TAG_Alarm", "Disable Alarm widget id - " + id);
        @SuppressLint("UnspecifiedImmutableFlag")
        PendingIntent pi = PendingIntent.getBroadcast(mContext, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Unlike AppWidgetAlarm, only the alarm is cancelled here; the PendingIntent itself stays
        // registered.
        am.cancel(pi);
    }
}
