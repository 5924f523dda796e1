/*
 * Shows two exchange rates per home-screen widget, each with its change since the previous record
 * and the date of the rate. A redraw starts in onReceive for the custom update action and goes to
 * updateWidget. updateWidget paints the cached values through SetWidget and may start two RxJava
 * downloads; each result is parsed in updateUpKurs or updateDownKurs, saved to the
 * "Settings_Kursi_" preferences, and repainted through SetWidget. Styling and currency choice live
 * in "widget_pref_" keys suffixed with the widget id, while the worker value and the id list live
 * in SERVICE_PREFERENCES. SetWidget rewrites the instance fields for colors, arrows, codes and
 * ACCURACY for whichever widget it painted last, so each download relies on SetWidget having run
 * first for the same id.
 */
package ru.melmenia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class KursyWidgetProvider extends AppWidgetProvider {
    /**
     * Preferences file read by onUpdate and DeleteWidget. WIDGET_IDS holds the id list, with "="
     * before each id. WIDGET_TIME_UPDATE plus an id holds the value handed to
     * UpdateWorkWidgetTSBRF.runWorker.
     */
    public static final String SERVICE_PREFERENCES = "Widget_Count_Preferences_";
    public static final String WIDGET_IDS = "Widget_IDS_";
    public static final String WIDGET_TIME_UPDATE = "Widget_TIME_Update_";
    /**
     * Extra carrying a byte click code. onReceive redraws only for codes 0 to 6, and codes 2 and 3
     * force a download.
     */
    public static final String AP_IS_UPDATE_CLICK = "IS_UPDATE_CLICK_";
    /**
     * Keys in this file get the widget id appended. The USD_ and EURO_ entries hold the rounded
     * rate strings of the upper and lower slots, the _DIN_ entries hold their float changes, and
     * TIME_ holds the rate date string.
     */
    private static final String AP_PREFERENCES = "Settings_Kursi_";
    private static final String AP_PREFERENCES_EURO = "EURO_";
    private static final String AP_PREFERENCES_TIME = "TIME_";
    private static final String AP_PREFERENCES_USD = "USD_";
    private static final String AP_PREFERENCES_USD_DINAMIKA = "USD_DIN_";
    private static final String AP_PREFERENCES_EURO_DINAMIKA = "EURO_DIN_";
    public static final String ACTION_WIDGET_UPDATE_DATE = "ru.melmenia.UpdateWidgetAction";
    /**
     * Rounding argument for Utilits.Round, loaded per widget in SetWidget with a default of 100.
     * It stays 0 until SetWidget first runs on this instance.
     */
    private float ACCURACY;
    private final String LOG_TAG = "DEBUG_TAG_Widget";
    private int Color_Up = Color.GREEN;
    private int Color_Down = Color.parseColor("#e84f12");
    /**
     * Arrow choice label and the two drawable ids that setStrelkiUpDown maps it to. SetWidget and
     * the update callbacks reread the label for the widget they handle.
     */
    private String Strelka = "красная вверх";
    private int Strelka_Down;
    private int Strelka_Up;
    /**
     * Currency codes of the upper and lower slots. SetWidget replaces them from widget_kurs_up_
     * and widget_kurs_down_, and the downloads build their URLs from them.
     */
    private String Kurs_Up = "R01235";
    private String Kurs_Down = "R01239";

    /**
     * Only the latest subscription of each slot is held, because each new download replaces the
     * reference. onDeleted disposes whatever is held at that moment.
     */
    private Disposable disposableUp; // Переменная для хранения подписки
    private Disposable disposableDown; // Переменная для хранения подписки

    /**
     * Only schedules work and redraws nothing here. For each id with a stored WIDGET_TIME_UPDATE
     * value, that value goes to runWorker. Ids with no entry read as -1 and get nothing scheduled.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d("DEBUG_TAG", "Update");
        Integer Time_Update;
        SharedPreferences sPref = context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE);

        for (int appWidgetId : appWidgetIds) {

            Time_Update = sPref.getInt(WIDGET_TIME_UPDATE + appWidgetId, -1);
            if (Time_Update != -1) {
                UpdateWorkWidgetTSBRF.runWorker(context, appWidgetId, Time_Update);
                Log.d("DEBUG_TAG", "Update FIRST!=" + Time_Update + " id_wid =" + appWidgetId);
            }

        }


        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Paints the cached values at once and then decides whether fresh rates are needed. The
     * downloads finish later on the main thread and push their own RemoteViews, so the
     * updateAppWidget call at the end shows cached data only.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int widgetID, byte click) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        SharedPreferences sPref = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE);
        // The label shows the stored date as it is, or empty when none is stored. The parse below
        // uses a fallback instead, so substring gets a dd.mm string to work on.
        widgetView.setTextViewText(R.id.data, "На " + sPref.getString(AP_PREFERENCES_TIME + widgetID, ""));
        String DataKurs = sPref.getString(AP_PREFERENCES_TIME + widgetID, "01.01.2016");
        //Форматирование для дат
        SetWidget(context, widgetID, widgetView);
        // calendar holds tomorrow in device time. DDW and MMW are characters 0-1 and 3-4 of the
        // stored date, so a stored "dd.mm.yyyy" yields day dd and month mm.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        int DDW = Integer.parseInt(DataKurs.substring(0, 2));
        int MMW = Integer.parseInt(DataKurs.substring(3, 5));


        // Code 3 comes from the tap on the date label set up in SetWidget. Codes 2 and 3 always
        // download, whatever date is stored.
        if (click == 2 || click == 3) {
            downloadRxUpKurs(context, widgetID);
            downloadRxDownKurs(context, widgetID);
            Log.d("DEBUG_TAG_Click", "Download виджета по клику №-" + widgetID);
        } else if (DDW == calendar.get(Calendar.DATE) && MMW == (calendar.get(Calendar.MONTH) + 1)) {
            // курс на завтра уже загружен
        } else {
            // Downloads are skipped only when the stored date is today and the hour in GMT+3 is
            // before 11. Example: today's date stored and 10:xx in GMT+3 gives no fetch, while
            // 11:00 or later, or any older stored date, fetches both rates. The day is compared in
            // the device zone; the hour uses GMT+3.
            Calendar todayCalendar = Calendar.getInstance();
            Calendar moscowCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3:00"));
            if (!((DDW == todayCalendar.get(Calendar.DATE) && (MMW == (todayCalendar.get(Calendar.MONTH) + 1)) && moscowCalendar.get(Calendar.HOUR_OF_DAY) < 11))) {
                downloadRxUpKurs(context, widgetID);
                downloadRxDownKurs(context, widgetID);
                Log.d("DEBUG_TAG_Update", "Now time hh =" + moscowCalendar.get(Calendar.HOUR_OF_DAY) + " date = dd-mm " + DDW + "-" + todayCalendar.get(Calendar.MONTH));
            }

            Log.d("DEBUG_TAG", "Now = " + calendar.get(Calendar.DATE) + "." + (calendar.get(Calendar.MONTH) + 1) +
                    " Now time hh:mm =" + moscowCalendar.get(Calendar.HOUR_OF_DAY) + ":" + moscowCalendar.get(Calendar.MINUTE));
            Log.d("DEBUG_TAG", "Before = " + DDW + "." + MMW);
        }

        // Exceptions from the widget host are logged and swallowed, so the broadcast handling
        // continues.
        try {
            appWidgetManager.updateAppWidget(widgetID, widgetView);
        } catch (Exception e) {
            Log.d("DEBUG_TAG", "Failed to update widget", e);
        }
    }

    /**
     * Builds the whole look of one widget into widgetView from two preference files. Styling and
     * currency choice come from "widget_pref_", and cached rates, changes and date come from
     * AP_PREFERENCES. It then attaches click actions to seven views. It also overwrites the shared
     * fields Color_Up, Color_Down, Strelka, the arrow drawables, Kurs_Up, Kurs_Down and ACCURACY,
     * which later callbacks read.
     */
    private void SetWidget(Context context, int widgetID, RemoteViews widgetView) {
        // Two launch intents for Convert, one per slot. Their Kurs, Name and Code extras are
        // replaced further down with the slot's stored rate and currency.
        Intent intent = new Intent();
        intent.putExtra("Kurs", "1");
        intent.putExtra("Count", "1");
        intent.putExtra("Name", context.getString(R.string.valuta));
        intent.setClass(context, Convert.class);

        Intent Downintent = new Intent();
        Downintent.putExtra("Kurs", "1");
        Downintent.putExtra("Count", "1");
        Downintent.putExtra("Name", context.getString(R.string.valuta));
        Downintent.setClass(context, Convert.class);

        SharedPreferences sp = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);
        Log.d("DEBUG_TAG", "Виджет №" + widgetID);
        /*
        0 - прозрачный фон
        1 - белый фон
        2 - черный фон
        3 - желтый фон
         */
        int bgc = sp.getInt("widget_bg_" + widgetID, 0);
        //alpha
        float alpha = sp.getFloat("widget_bg_alpha_" + widgetID, 0.6f);
        // A background code outside 0 to 3 matches no case, so the layout's own background stays
        // and the alpha step is skipped. The alpha default of 0.6 becomes 153 out of 255 in
        // SetTransparency.
        switch (bgc) {
            case 0:
                // прозрачный фон, прозрачность настраивать не нужно

                widgetView.setInt(R.id.widget_view, "setBackgroundResource", 0);
                break;
            case 1:
                // белый фон
                widgetView.setInt(R.id.widget_view, "setBackgroundResource",
                        R.drawable.bg_white);
                SetTransparency(widgetView, alpha, Color.WHITE);

                break;
            case 2:
                widgetView.setInt(R.id.widget_view, "setBackgroundResource",
                        R.drawable.bg_black);
                SetTransparency(widgetView, alpha, Color.BLACK);

                break;
            case 3:
                widgetView.setInt(R.id.widget_view, "setBackgroundResource",
                        R.drawable.bg_yellow);
                SetTransparency(widgetView, alpha, Color.YELLOW);

                break;
        }


// размер шрифта курсов

        widgetView.setFloat(R.id.kurs_up, "setTextSize", sp.getInt("widget_text_" + widgetID, 13));
        widgetView.setFloat(R.id.kurs_down, "setTextSize", sp.getInt("widget_text_" + widgetID, 13));

        widgetView.setFloat(R.id.dinamika_up, "setTextSize", sp.getInt("widget_ud_text_" + widgetID, 10));
        widgetView.setFloat(R.id.dinamika_down, "setTextSize", sp.getInt("widget_ud_text_" + widgetID, 10));
// размер шрифта даты
        widgetView.setFloat(R.id.data, "setTextSize", sp.getInt("widget_size_text_" + widgetID, 10));
//Цвет текста

        widgetView.setInt(R.id.kurs_up, "setTextColor", sp.getInt("widget_text_color_kursi_" + widgetID, Color.WHITE));
        widgetView.setInt(R.id.kurs_down, "setTextColor", sp.getInt("widget_text_color_kursi_" + widgetID, Color.WHITE));

        widgetView.setInt(R.id.data, "setTextColor", sp.getInt("widget_text_color_data_" + widgetID, Color.WHITE));
        //Установим кастомные цвета и значение стрелочки
        Color_Up = sp.getInt("widget_text_color_kursi_up_" + widgetID, Color.GREEN);
        // When no down color is stored, it falls back to the app's red_ubivanie color resource,
        // resolved through ContextCompat.
        int c = ContextCompat.getColor(context, R.color.red_ubivanie);
        Color_Down = sp.getInt("widget_text_color_kursi_down_" + widgetID, c);
        Strelka = sp.getString("widget_strelka_choose_up_" + widgetID, Strelka);
        // Must follow the Strelka read, so that Strelka_Up and Strelka_Down match this widget's
        // choice.
        setStrelkiUpDown();
        Kurs_Up = sp.getString("widget_kurs_up_" + widgetID, "R01235");
        intent.putExtra("Code", Kurs_Up);
        intent.putExtra("Name", Utilits.GetNameValuta(context, Kurs_Up));
        Kurs_Down = sp.getString("widget_kurs_down_" + widgetID, "R01239");
        Downintent.putExtra("Code", Kurs_Down);
        Downintent.putExtra("Name", Utilits.GetNameValuta(context, Kurs_Down));
        // Loaded here, ACCURACY is then reused by updateUpKurs and updateDownKurs when they round
        // new rates.
        ACCURACY = sp.getFloat("widget_accuracy_" + widgetID, 100f);

        Utilits.SetIcon(widgetView, Kurs_Up, true);
        Utilits.SetIcon(widgetView, Kurs_Down, false);

        SharedPreferences sharedPref = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE);

        // Before any download, the cached rate defaults to "1.0" and the change to 0.1, so a new
        // widget shows a positive change.
        widgetView.setTextViewText(R.id.kurs_up, sharedPref.getString(AP_PREFERENCES_USD + widgetID, "1.0"));
        intent.putExtra("Kurs", sharedPref.getString(AP_PREFERENCES_USD + widgetID, "1.0"));
        float dinamikaUp = sharedPref.getFloat(AP_PREFERENCES_USD_DINAMIKA + widgetID, 0.1f);
        // The sign picks the arrow and color. A negative change uses Strelka_Down and Color_Down.
        // A positive one uses Strelka_Up, Color_Up and a leading "+". Exactly 0 shows the neutral
        // up_down drawable in white. Example: 0.455 is shown in Color_Up as "+" followed by
        // Utilits.Round(0.455, ACCURACY).
        if (dinamikaUp < 0) {
            widgetView.setImageViewResource(R.id.image_dinamika_up, Strelka_Down);
            widgetView.setTextColor(R.id.dinamika_up, Color_Down);
            widgetView.setTextViewText(R.id.dinamika_up, Utilits.Round(dinamikaUp, ACCURACY));
        } else if (dinamikaUp > 0) {
            widgetView.setImageViewResource(R.id.image_dinamika_up, Strelka_Up);
            widgetView.setTextColor(R.id.dinamika_up, Color_Up);
            widgetView.setTextViewText(R.id.dinamika_up, "+" + Utilits.Round(dinamikaUp, ACCURACY));
        } else {
            widgetView.setImageViewResource(R.id.image_dinamika_up, R.drawable.up_down);
            widgetView.setTextColor(R.id.dinamika_up, Color.WHITE);
            widgetView.setTextViewText(R.id.dinamika_up, Utilits.Round(dinamikaUp, ACCURACY));
        }

        widgetView.setTextViewText(R.id.kurs_down, sharedPref.getString(AP_PREFERENCES_EURO + widgetID, "1.0"));
        Downintent.putExtra("Kurs", sharedPref.getString(AP_PREFERENCES_EURO + widgetID, "1.0"));
        float dinamikaDown = sharedPref.getFloat(AP_PREFERENCES_EURO_DINAMIKA + widgetID, 0.1f);

        // Same sign rules as the upper slot, applied to the lower slot's change.
        if (dinamikaDown < 0) {
            widgetView.setImageViewResource(R.id.image_dinamika_down, Strelka_Down);
            widgetView.setTextColor(R.id.dinamika_down, Color_Down);
            widgetView.setTextViewText(R.id.dinamika_down, Utilits.Round(dinamikaDown, ACCURACY));

        } else if (dinamikaDown > 0) {
            widgetView.setImageViewResource(R.id.image_dinamika_down, Strelka_Up);
            widgetView.setTextColor(R.id.dinamika_down, Color_Up);
            widgetView.setTextViewText(R.id.dinamika_down, "+" + Utilits.Round(dinamikaDown, ACCURACY));
        } else {
            widgetView.setImageViewResource(R.id.image_dinamika_down, R.drawable.up_down);
            widgetView.setTextColor(R.id.dinamika_down, Color.WHITE);
            widgetView.setTextViewText(R.id.dinamika_down, Utilits.Round(dinamikaDown, ACCURACY));
        }


        intent.putExtra("Code", Kurs_Up);
        Downintent.putExtra("Code", Kurs_Down);


        // создаем уникальные Intent для кнопки, иначе они
        // сольются в один и кнопка заработает только для
        // одного виджета
        intent.setAction("Intent_UP_" + System.currentTimeMillis());
        Downintent.setAction("Intent_DOWN_" + System.currentTimeMillis());
        widgetView.setOnClickPendingIntent(R.id.image_kurs_up,
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        widgetView.setOnClickPendingIntent(R.id.image_kurs_down,
                PendingIntent.getActivity(context, 0, Downintent,
                        PendingIntent.FLAG_UPDATE_CURRENT));


        // при клике на надпись "данные на" обновляем виджет
        Intent ObnovaClick = new Intent(context.getApplicationContext(), KursyWidgetProvider.class);
        ObnovaClick.setAction(ACTION_WIDGET_UPDATE_DATE);
        ObnovaClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        ObnovaClick.putExtra(AP_IS_UPDATE_CLICK, (byte) 3);

        PendingIntent pendingIntentObnova = PendingIntent.getBroadcast(context, widgetID, ObnovaClick, PendingIntent.FLAG_ONE_SHOT);

        widgetView.setOnClickPendingIntent(R.id.data, pendingIntentObnova);


//При клике на линеарку надо открыть приложение
        Intent OpenApp = new Intent(context, KursyValut.class);
        PendingIntent pendingIntentApp = PendingIntent.getActivity(context, 0, OpenApp,
                PendingIntent.FLAG_UPDATE_CURRENT);

        widgetView.setOnClickPendingIntent(R.id.LinearUP_in, pendingIntentApp);
        widgetView.setOnClickPendingIntent(R.id.LinearDOWN_in, pendingIntentApp);
        //при клике на стрелку попасть в настройки

        Intent configIntent = new Intent(context, ConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

        configIntent.setAction("Intent_Config_" + System.currentTimeMillis());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.image_dinamika_up, pIntent);
        widgetView.setOnClickPendingIntent(R.id.image_dinamika_down, pIntent);


    }

    /**
     * Maps the stored arrow label to the pair of drawables used for a rise and a fall. Each label
     * names the drawable shown for a rise, and the fall drawable is its opposite in both color and
     * direction. Any unrecognised label gets the same pair as "зеленая вверх".
     */
    private void setStrelkiUpDown() {
        switch (Strelka) {
            case "красная вверх":
                Strelka_Up = R.drawable.upred;
                Strelka_Down = R.drawable.downgreen;
                break;
            case "зеленая вниз":
                Strelka_Up = R.drawable.downgreen;
                Strelka_Down = R.drawable.upred;
                break;
            case "зеленая вверх":
                Strelka_Up = R.drawable.upgreen;
                Strelka_Down = R.drawable.downred;
                break;
            case "красная вниз":
                Strelka_Up = R.drawable.downred;
                Strelka_Down = R.drawable.upgreen;
                break;
            default:
                Strelka_Up = R.drawable.upgreen;
                Strelka_Down = R.drawable.downred;
                break;
        }
    }


    // alpha - прозрачность, color - цвет фона
    private void SetTransparency(RemoteViews widgetView, float alpha, Integer color) {
        // On API 26 and above, the color gets the given alpha and is set as the background color
        // of widget_view. Example: alpha 0.6 gives (int)(255 * 0.6) = 153, so white becomes
        // ARGB(153, 255, 255, 255).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Api 26
            widgetView.setInt(R.id.widget_view, "setBackgroundColor", Color.argb
                    ((int) (255 * alpha), Color.red(color),
                            Color.green(color), Color.blue(color)));

        } else {
            int pixelAlpha = Color.argb((int) (255 * alpha), 0, 0, 0);
            try {
                // Below API 26, reflection looks up RemoteViews' declared methods by name, invokes
                // the first one named setDrawableParameters on widgetView, then stops. If no
                // method has that name nothing happens, and the listed reflection exceptions are
                // only printed.
                Class dynamicClass = Class.forName("android.widget.RemoteViews");
                final Method[] methods = dynamicClass.getDeclaredMethods();
                if (methods.length > 0) {
                    for (Method method : methods) {
                        if (method.getName().compareTo("setDrawableParameters") == 0) {
                            method.setAccessible(true);
                            method.invoke(widgetView, R.id.widget_view, true, -1, pixelAlpha,
                                    PorterDuff.Mode.DST_OUT, 1);
                            break;
                        }
                    }
                }
            } catch (ClassNotFoundException | InvocationTargetException |
                    IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * For each deleted id, removes every per-widget key from both preference files, then calls
     * DeleteWidget to drop the id from the service list and stop its worker. The two editors are
     * applied once after the loop. Any held download subscriptions are then disposed, so their
     * callbacks no longer run.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        SharedPreferences sharedPref = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // удаляем Preferences
        for (int widgetID : appWidgetIds) {
            Log.d("DEBUG_TAG", "onDeleted id -" + widgetID);

            edit.remove("widget_bg_" + widgetID);
            edit.remove("widget_bg_alpha_" + widgetID);
            edit.remove("widget_text_" + widgetID);
            edit.remove("widget_ud_text_" + widgetID);
            edit.remove("widget_size_text_" + widgetID);
            edit.remove("widget_text_color_kursi_" + widgetID);
            edit.remove("widget_text_color_kursi_up_" + widgetID);
            edit.remove("widget_text_color_kursi_down_" + widgetID);
            edit.remove("widget_text_color_data_" + widgetID);
            edit.remove("widget_strelka_choose_up_" + widgetID);
            edit.remove("widget_kurs_down_" + widgetID);
            edit.remove("widget_kurs_up_" + widgetID);
            edit.remove("widget_accuracy_" + widgetID);
            editor.remove(AP_PREFERENCES_EURO + widgetID);
            editor.remove(AP_PREFERENCES_EURO_DINAMIKA + widgetID);
            editor.remove(AP_PREFERENCES_TIME + widgetID);
            editor.remove(AP_PREFERENCES_USD + widgetID);
            editor.remove(AP_PREFERENCES_USD_DINAMIKA + widgetID);

            DeleteWidget(context, widgetID);
        }

        editor.apply();
        edit.apply();
        if(disposableDown != null && !disposableDown.isDisposed()) disposableDown.dispose();
        if(disposableUp != null && !disposableUp.isDisposed()) disposableUp.dispose();

    }

    /**
     * WIDGET_IDS holds "=" before each id, e.g. "=5=12=7", which splits into "", "5", "12" and
     * "7". Deleting 12 skips the match and the empty piece, leaving "=5=7". The comparison is on
     * whole strings, so deleting 12 leaves 120 in place. The id's worker value is then removed and
     * stopWorker cancels its scheduled work.
     */
    private void DeleteWidget(Context context, int widgetID) {
//Удаляем данные о виджета из сервиса
        SharedPreferences sPref = context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE);
        String Widgets_ID = sPref.getString(WIDGET_IDS, "");
        String[] separated = Widgets_ID.split("=");

        StringBuilder builder = new StringBuilder(150);
        for (String aSeparated : separated) {
            if (aSeparated.compareTo(String.valueOf(widgetID)) == 0 || aSeparated.compareTo("") == 0) {

            } else {
                builder.append("=").append(aSeparated);
            }
        }

        SharedPreferences.Editor edit = context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE).edit();
        edit.putString(WIDGET_IDS, builder.toString());
        edit.remove(WIDGET_TIME_UPDATE + widgetID);
        edit.apply();
        UpdateWorkWidgetTSBRF.stopWorker(context, widgetID);
        Log.d("DEBUG_TAG_Widget", "Удаление виджета в Сервисе! =" + widgetID + " Сохранены виджеты-" + builder.toString());

    }

    /**
     * Acts only on the custom update action. Every intent, that one included, still goes to
     * super.onReceive, so the standard onUpdate and onDeleted dispatch keeps working.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().compareTo("ru.melmenia.UpdateWidgetAction") == 0) {
            // Получаем ID виджета
            int mAppWidgetId = 0;
            byte mIS_UPDATE_CLICK = 101;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                mIS_UPDATE_CLICK = extras.getByte(AP_IS_UPDATE_CLICK, (byte) 101);
            }
            if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                Log.d("DEBUG_TAG_BROADCAST", "Update widget (broadcast) =" + mAppWidgetId);
                Log.d("DEBUG_TAG_Click", "Click =" + mIS_UPDATE_CLICK);
                // Codes 0 to 6 redraw through updateWidget. Only 2 and 3 force a download there,
                // and only they show the short toast below.
                if (mIS_UPDATE_CLICK == 0 || mIS_UPDATE_CLICK == 1 || mIS_UPDATE_CLICK == 2
                        || mIS_UPDATE_CLICK == 3 || mIS_UPDATE_CLICK == 4 || mIS_UPDATE_CLICK == 5 || mIS_UPDATE_CLICK == 6) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    updateWidget(context, widgetManager, mAppWidgetId, mIS_UPDATE_CLICK);
                }
                if (mIS_UPDATE_CLICK == 2 || mIS_UPDATE_CLICK == 3) { // быстрое обновление, короткое сообщение
                    Toast.makeText(context, context.getString(R.string.update_single), Toast.LENGTH_SHORT).show();
                }
            }

        }
        super.onReceive(context, intent);
    }

    /**
     * Builds the request URL for one currency code, covering a window that ends tomorrow. The
     * start is normally 12 days before tomorrow. When tomorrow falls on the 2nd to 19th of
     * January, the start moves back one month instead. Example: tomorrow as day 15 of a month
     * gives day 3 of that month; tomorrow as January day 5 gives December day 5 of the prior year.
     */
    private String getConnectionKursString(String valuteCode) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        Integer day2 = c.get(Calendar.DATE);
        Integer month2 = c.get(Calendar.MONTH) + 1;
        Integer year2 = c.get(Calendar.YEAR);
        String d2 = Utilits.GetDayOrMonthFormat(day2);
        String m2 = Utilits.GetDayOrMonthFormat(month2);
        Log.d("DEBUG_TAG", day2 + "_" + month2 + "_" + year2);
        if (day2 > 1 && day2 < 20 && month2 == 1) {
            c.add(Calendar.MONTH, -1);
        } else {
            c.add(Calendar.DATE, -12);
        }

        // The start fields are read after the shift because c was moved in place, so Calendar has
        // already rolled the month and year over. The end parts were captured before the shift.
        Integer day1 = c.get(Calendar.DATE);
        Integer month1 = c.get(Calendar.MONTH) + 1;
        Integer year1 = c.get(Calendar.YEAR);
        Log.d("DEBUG_TAG", day1 + "_" + month1 + "_" + year1);
        String d1 = Utilits.GetDayOrMonthFormat(day1);
        String m1 = Utilits.GetDayOrMonthFormat(month1);
        return "http://www.cbr.ru/scripts/XML_dynamic.asp?date_req1=" +
                d1 + "/" + m1 + "/" + year1.toString() + "&date_req2=" + d2 + "/" + m2 + "/" +
                year2.toString() + "&VAL_NM_RQ=" + valuteCode;
    }

    /**
     * Fetches on an IO thread and handles the list on the main thread. An error is passed on as
     * null, so updateDownKurs only logs it. The URL uses the Kurs_Down that is set at call time.
     */
    private void downloadRxDownKurs(Context context, Integer appWidgetId) {
        disposableDown = RxGetData.loadTSBRFDataForOneValute(context, getConnectionKursString(Kurs_Down))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> updateDownKurs(result, context, appWidgetId),
                        throwable -> updateDownKurs(null, context, appWidgetId));
    }

    /**
     * Same pipeline for the upper slot. Its disposable replaces any earlier one held in
     * disposableUp.
     */
    private void downloadRxUpKurs(Context context, Integer appWidgetId) {
        disposableUp = RxGetData.loadTSBRFDataForOneValute(context, getConnectionKursString(Kurs_Up))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> updateUpKurs(result, context, appWidgetId),
                        throwable -> updateUpKurs(null, context, appWidgetId));
    }

    /**
     * Takes the last element of the list as the new rate and the one before it as the previous
     * rate. A first record whose char code is "Connect" or "Error" marks a failed load and leaves
     * storage and view unchanged.
     */
    private void updateUpKurs(ArrayList<KursTSBRFData> mKursData, Context context, Integer appWidgetId) {
        if (mKursData != null && !mKursData.isEmpty()) {
            String dataKurs;
            float mDinamika, kurs;
            KursTSBRFData mKursTSBRF = mKursData.get(0);
            if (!mKursTSBRF.getCharCode().equals("Connect") && !mKursTSBRF.getCharCode().equals("Error")) {

                RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                        R.layout.widget);
                SharedPreferences sharedPref = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SharedPreferences prefs = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);
                Strelka = prefs.getString("widget_strelka_choose_up_" + appWidgetId, Strelka);
                setStrelkiUpDown();

                // The per-unit rate is value / nominal, after a decimal comma is turned into a
                // point. Example: value "7345,50" with nominal "100" gives 73.455. A zero nominal
                // or a zero result falls back to the stored rate, or to 0.01 if none is stored.
                mKursTSBRF = mKursData.get(mKursData.size() - 1);
                float nominal = Float.parseFloat(mKursTSBRF.getNominal());

                if (nominal != 0) {
                    kurs = Float.parseFloat(mKursTSBRF.getValue().replace(",", ".")) / nominal;
                    if (kurs == 0) {
                        kurs = Float.parseFloat(sharedPref.getString(AP_PREFERENCES_USD + appWidgetId, "0.01").replace(",", "."));
                    }
                } else {
                    kurs = Float.parseFloat(sharedPref.getString(AP_PREFERENCES_USD + appWidgetId, "0.01").replace(",", "."));
                }
                // ACCURACY is whatever SetWidget loaded last; for a download started by
                // updateWidget, that is this widget's setting. The stored string is rounded the
                // same way as the display.
                widgetView.setTextViewText(R.id.kurs_up, Utilits.Round(kurs, ACCURACY));
                editor.putString(AP_PREFERENCES_USD + appWidgetId, Utilits.Round(kurs, ACCURACY));
                dataKurs = mKursTSBRF.getName();
                widgetView.setTextViewText(R.id.data, context.getString(R.string.by) + " " + dataKurs);
                // Both slots write the same date key, so the date shown afterwards comes from
                // whichever download finished last.
                editor.putString(AP_PREFERENCES_TIME + appWidgetId, dataKurs);
                Log.d("DEBUG_TAG_Update_Widget", "UP id-" + appWidgetId + "- value-" + Utilits.Round(kurs, ACCURACY));
                mKursTSBRF = mKursData.get(mKursData.size() - 2);
                nominal = Float.parseFloat(mKursTSBRF.getNominal());
                // The change is the newest per-unit rate minus the previous record's per-unit
                // rate. When the previous nominal is 0, the stored change is reused.
                if (nominal == 0) {
                    mDinamika = sharedPref.getFloat(AP_PREFERENCES_USD_DINAMIKA + appWidgetId, 0.01f);
                } else {
                    mDinamika = kurs - ((Float.parseFloat(mKursTSBRF.getValue().replace(",", "."))) / nominal);
                }
                // Example: a new rate of 73.455 against a previous "7300,00" over nominal 100
                // (73.0) stores a change of 0.455. The change is stored unrounded; rounding
                // happens only for display.
                editor.putFloat(AP_PREFERENCES_USD_DINAMIKA + appWidgetId, mDinamika);
                // apply updates the in-memory preferences at once. SetWidget, which repaints both
                // slots from storage, therefore already sees the new rate, date and change.
                editor.apply();
                SetWidget(context, appWidgetId, widgetView);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1);

                // The new record's name is used as the date string, with the day at characters 0-1
                // and the month at 3-4.
                int DD = Integer.parseInt(dataKurs.substring(0, 2));
                int MM = Integer.parseInt(dataKurs.substring(3, 5));
                // Если данные актуальные "+1", то выводим уведы
                if (DD == calendar.get(Calendar.DATE) && MM == (calendar.get(Calendar.MONTH) + 1)) {
                    boolean enabled = false;
                    float porog = 100.0f;
                    if ((prefs.contains("Enabled") && prefs.getInt("Enabled", 0) > 0)) {
                        if (prefs.contains("Porog")) {
                            porog = prefs.getFloat("Porog", 100.0f);
                        }
                        enabled = true;
                    }
                    // Если включены уведы и есть хотя бы нижняя граница дельты
                    if (enabled && porog <= Math.abs(mDinamika)) {
                        // A change of exactly 0 gets here only when Porog is 0 or less, and then
                        // it takes the falling branch.
                        if (mDinamika > 0) {
                            String temp = Utilits.GeneratedNotificationString(context, Kurs_Up, true);
                            Utilits.createInfoNotification(context, Kurs_Up, temp + Utilits.RubKop(
                                    mDinamika));
                        } else {
                            String temp = Utilits.GeneratedNotificationString(context, Kurs_Up, false);
                            Utilits.createInfoNotification(context, Kurs_Up, temp + Utilits.RubKop(
                                    mDinamika));
                        }
                    }
                }

                // Pushes the fully painted view, replacing what updateWidget showed from cache.
                try {
                    AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, widgetView);
                } catch (Exception e) {
                    Log.d("DEBUG_TAG", "Failed to update UP widget", e);
                }
            }

        } else {
            // Reached for null from the error path of downloadRxUpKurs or for an empty list;
            // nothing is written.
            Log.d("DEBUG_TAG_Update_Widget_UP", "Result = null,id-" + appWidgetId);

        }
    }

    /**
     * Mirrors updateUpKurs for the lower slot. It reads and writes the EURO_ keys and the
     * kurs_down view, with the same sentinel check, fallbacks, change calculation and notification
     * rule.
     */
    private void updateDownKurs(ArrayList<KursTSBRFData> mKursData, Context context, Integer appWidgetId) {
        float mDinamika, kurs;
        if (mKursData != null && !mKursData.isEmpty()) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                    R.layout.widget);
            String dataKurs;
            KursTSBRFData mKursTSBRF = mKursData.get(0);
            // A first record with char code "Connect" or "Error" ends the call with no writes and
            // no widget update.
            if (mKursTSBRF.getCharCode().equals("Connect") || mKursTSBRF.getCharCode().equals("Error")) {} else {
                SharedPreferences sharedPref = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SharedPreferences prefs = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);
                Strelka = prefs.getString("widget_strelka_choose_up_" + appWidgetId, Strelka);
                setStrelkiUpDown();
                mKursTSBRF = mKursData.get(mKursData.size() - 1);
                float nominal = Float.parseFloat(mKursTSBRF.getNominal());
                if (nominal != 0) {
                    kurs = Float.parseFloat(mKursTSBRF.getValue().replace(",", ".")) / nominal;
                    if (kurs == 0) {
                        kurs = Float.parseFloat(sharedPref.getString(AP_PREFERENCES_EURO + appWidgetId, "0.01").replace(",", "."));
                    }
                } else {
                    kurs = Float.parseFloat(sharedPref.getString(AP_PREFERENCES_EURO + appWidgetId, "0.01").replace(",", "."));
                }
                // Rounded with the ACCURACY from the last SetWidget run, both for the view and for
                // the stored string.
                widgetView.setTextViewText(R.id.kurs_down, Utilits.Round(kurs, ACCURACY));
                editor.putString(AP_PREFERENCES_EURO + appWidgetId, Utilits.Round(kurs, ACCURACY));
                dataKurs = mKursTSBRF.getName();
                widgetView.setTextViewText(R.id.data, context.getString(R.string.by) + " " + dataKurs);
                editor.putString(AP_PREFERENCES_TIME + appWidgetId, dataKurs);
                Log.d("DEBUG_TAG_Update_Widget", "Down id-" + appWidgetId + "- value-" + Utilits.Round(kurs, ACCURACY));
                mKursTSBRF = mKursData.get(mKursData.size() - 2);
                nominal = Float.parseFloat(mKursTSBRF.getNominal());
                if (nominal == 0) {
                    mDinamika = sharedPref.getFloat(AP_PREFERENCES_EURO_DINAMIKA + appWidgetId, 0.01f);
                } else {
                    mDinamika = kurs - ((Float.parseFloat(mKursTSBRF.getValue().replace(",", "."))) / nominal);
                }
                editor.putFloat(AP_PREFERENCES_EURO_DINAMIKA + appWidgetId, mDinamika);
                editor.apply();
                // Runs after apply for the same reason as in updateUpKurs: both slots are
                // repainted from storage.
                SetWidget(context, appWidgetId, widgetView);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1);

                int DD = Integer.parseInt(dataKurs.substring(0, 2));
                int MM = Integer.parseInt(dataKurs.substring(3, 5));
                // Если данные актуальные, то выводим уведы
                if (DD == calendar.get(Calendar.DATE) && MM == (calendar.get(Calendar.MONTH) + 1)) {
                    boolean enabled = false;
                    float porog = 100.0f;
                    if ((prefs.contains("Enabled") && prefs.getInt("Enabled", 0) > 0)) {
                        if (prefs.contains("Porog")) {
                            porog = prefs.getFloat("Porog", 100.0f);
                        }
                        enabled = true;
                    }
                    // Если включены уведы и есть хотя бы нижняя граница дельты
                    if (enabled && porog <= Math.abs(mDinamika)) {
                        if (mDinamika > 0) {
                            String temp = Utilits.GeneratedNotificationString(context, Kurs_Down, true);
                            Utilits.createInfoNotification(context, Kurs_Down, temp + Utilits.RubKop(
                                    mDinamika));
                        } else {
                            String temp = Utilits.GeneratedNotificationString(context, Kurs_Down, false);
                            Utilits.createInfoNotification(context, Kurs_Down, temp + Utilits.RubKop(
                                    mDinamika));
                        }
                    }
                }


                try {
                    // Pushes the repainted view. Host exceptions are logged and swallowed.
                    AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, widgetView);
                } catch (Exception e) {
                    Log.d("DEBUG_TAG", "Failed to update DOWN widget", e);
                }
            }
        } else {
            // Reached for null from the error path of downloadRxDownKurs or for an empty list;
            // only a log line is written.
            Log.d("DEBUG_TAG_Update_Widget_DOWN", "Result = null, id-" + appWidgetId);

        }
    }

}
