/*
 * Keeps a list of widget IDs in a service that is started rather than bound, and copies the list
 * into private preferences as one string with each ID prefixed by '=', such as "=5=7". Each start
 * command either adds the intent's widget ID, removes that ID if it is already tracked, or, when
 * neither applies and a saved string exists, reloads the saved IDs into memory. After that,
 * mainTask stops the service once no IDs remain. The list starts empty in onCreate, so only the
 * preferences string carries the IDs across a process restart.
 */
package ru.melmenia;

import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class ServiceUpdateWidgets extends Service {

    private AlarmManager alarmManager;
    private final String LOG_TAG = "DEBUG_TAG_SERVICE";
    private static final String WIDGET_IDS = "Service_Widget_ID_";
    private static final String SERVICE_PREFERENCES = "Settings_Service_";
    private static final int TIME_UPDATE = 30;
    /**
     * IDs currently tracked, in the order they were added; rebuilt from preferences after a
     * restart and emptied in onDestroy.
     */
    private ArrayList<Integer> arrayWidgetID;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreateService");
        arrayWidgetID = new ArrayList<>();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommandService");
        // A restart by the system after the process was killed brings no intent; it restores.
        boolean isSet_widget = intent != null && intent.getBooleanExtra("widget_set_delete_", false);
        int widgetID = intent != null ? intent.getIntExtra("widget_id_", AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
        SharedPreferences pref = getSharedPreferences(SERVICE_PREFERENCES, MODE_PRIVATE);
        // A start without the set flag, for an ID already tracked, is treated as a removal
        // request, so the same extra switches between add and delete.
        if (isSet_widget) {
            SetNewWidget(widgetID);
        } else if (arrayWidgetID.contains(widgetID))
                DeleteWidget(widgetID);
            else if (pref.contains(WIDGET_IDS)) {
                // restore the widgets saved in preferences
                String list = pref.getString(WIDGET_IDS, "");
                if (list.compareTo("") != 0) {
                    // "=5=7" splits into "", "5", "7", and the leading empty piece is skipped
                    // below. A piece that is not a number makes Integer.valueOf throw.
                    String[] widID = list.split("=");
                    for (String id : widID) {
                        if (id.compareTo("") != 0) {
                            Log.d(LOG_TAG, "Заново создание виджета № =" + id);
                            arrayWidgetID.add(Integer.valueOf(id));
                        }
                    }
                }
            }
        // Runs after every branch, so any start that leaves the list empty stops the service.
        mainTask();
        return super.onStartCommand(intent, flags, startId);
    }

    private void DeleteWidget(int widgetID) {
        int pos = arrayWidgetID.indexOf(widgetID);
        // Removing by the index from indexOf matters, because remove(widgetID) with an int would
        // be taken as an index. The caller checked contains, so pos is never -1 here.
        arrayWidgetID.remove(pos);
        SharedPreferences pref = getSharedPreferences(SERVICE_PREFERENCES, MODE_PRIVATE);
        StringBuilder value = new StringBuilder(pref.getString(WIDGET_IDS, ""));
        StringBuilder result = new StringBuilder();
        // Rebuilds the string without this ID: removing 5 from "=5=7" keeps only "7" and writes
        // "=7". Empty pieces are dropped, so an emptied list is stored as "".
        String[] data = value.toString().split("=");
        for (String s : data) {
            if ((s.compareTo(String.valueOf(widgetID)) != 0) && (s.compareTo("") != 0)) {
                result.append("=").append(s);
            }
        }
        SharedPreferences.Editor editor = getSharedPreferences(SERVICE_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(WIDGET_IDS, result.toString());
        editor.apply();
        Log.d(LOG_TAG, "Удаление виджета в Сервисе! =" + widgetID + " Сохранены виджеты-" + result);
    }

    private void SetNewWidget(int widgetID) {
        arrayWidgetID.add(widgetID);
        SharedPreferences pref = getSharedPreferences(SERVICE_PREFERENCES, MODE_PRIVATE);
        String save = pref.getString(WIDGET_IDS, "");
        assert save != null;
        // Appends without checking for duplicates: saving 7 over "=5" gives "=5=7", and the first
        // save over "" gives "=5".
        save = save + "=" + widgetID;
        SharedPreferences.Editor editor = getSharedPreferences(SERVICE_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(WIDGET_IDS, save);
        editor.apply();
        Log.d(LOG_TAG, "Add Alarm Manager widID-" + widgetID + " Сохранены виджеты-" + save);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!arrayWidgetID.isEmpty())
            for (int i : new ArrayList<>(arrayWidgetID)) {
                int pos = arrayWidgetID.indexOf(i);
                arrayWidgetID.remove(pos);
                Log.d(LOG_TAG, "Удаление из службы виджета №=" + i);
            }
        arrayWidgetID.clear();
        Log.d(LOG_TAG, "onDestroyService");
    }

    private void mainTask() {
        if (arrayWidgetID.isEmpty()) stopSelf();
        for (int i : arrayWidgetID) {
            Log.d(LOG_TAG, "Установлены виджеты №=" + i);

        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
