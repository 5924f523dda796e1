/*
 * Schedules and cancels a repeating wake-up broadcast to KursyWidgetProvider for one widget id.
 * Both methods build the same intent (action, widget id, click flag 0) with the same request code.
 * That way the PendingIntent built in stopAlarm matches the one startAlarm registered and cancels
 * it; changing one side alone would leave the alarm running.
 */
package ru.melmenia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

class AppWidgetAlarm
{
    private final Context mContext;
    private final int id;
    private final int minutes;
    private static final byte UPDATE_CLICK_FALSE = 0x00;

    AppWidgetAlarm(Context context, int id, int minutes) {
        mContext = context;
        this.id = id;
        this.minutes = minutes;
    }

    void startAlarm() {
        Intent alarmIntent = new Intent(mContext.getApplicationContext(), KursyWidgetProvider.class);
        alarmIntent.setAction("ru.melmenia.UpdateWidgetAction");
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        alarmIntent.putExtra("IS_UPDATE_CLICK_", UPDATE_CLICK_FALSE);
        Log.d("DEBUG_TAG_Alarm", "Start Alarm widget id - " + id + " minutes=" + minutes);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent for this
        // id instead of creating a second one.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first fire is immediate and repeats every minutes*60000 ms, so 15 minutes gives
        // 900000 ms. The elapsed-time clock ignores wall-clock changes, and the alarm wakes the
        // device.
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        //noinspection ConstantConditions
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                (minutes*60000), pi);
    }

    void stopAlarm() {
        Intent alarmIntent = new Intent(mContext.getApplicationContext(), KursyWidgetProvider.class);
        alarmIntent.setAction("ru.melmenia.UpdateWidgetAction");
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        alarmIntent.putExtra("IS_UPDATE_CLICK_", UPDATE_CLICK_FALSE);
        Log.d("DEBUG_TAG_Alarm", "Disable Alarm widget id - " + id);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }
}
