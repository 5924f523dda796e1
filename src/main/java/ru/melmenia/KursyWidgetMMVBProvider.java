/*
 * Runs a home-screen widget that shows one quoted value, its change and the quote time, storing
 * per-widget settings and last-known values in shared preferences under keys that end in the
 * widget id. onUpdate hands periodic refresh to UpdateWorkWidgetMMVB. A broadcast with
 * ACTION_WIDGET_UPDATE_DATE and a click code reaches onReceive, which builds the views from saved
 * settings and cached values, starts an asynchronous download and pushes the views at once. When
 * data arrive, updateWidgetMMVB caches the new value, change and time, reapplies settings and
 * pushes the same views again. onDeleted removes every per-widget key and stops that widget's
 * worker.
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

/**
 * Implementation of App Widget functionality.
 */
public class KursyWidgetMMVBProvider extends AppWidgetProvider {
    /**
     * Preference file for cached values; each of the three prefixes below is joined with the
     * widget id to form a key, so widget 17 keeps its value under "USD_17".
     */
    private static final String AP_PREFERENCES = "Settings_Kursi_";
    private static final String AP_PREFERENCES_USD = "USD_";
    private static final String AP_PREFERENCES_USD_DINAMIKA = "USD_DIN_";
    private static final String AP_PREFERENCES_TIME = "TIME_";


    /**
     * Action that onReceive handles; the update-on-tap intent built in SetWidget also carries it.
     */
    public static final String ACTION_WIDGET_UPDATE_DATE = "ru.melmenia.UpdateWidgetMMVBAction";
    /**
     * Extra key for a byte click code: onReceive redraws only for codes 0 to 6 and also shows a
     * toast for 2 and 3; the widget's own tap sends 3.
     */
    public static final String AP_IS_UPDATE_CLICK="IS_UPDATE_CLICK_";

    /**
     * Colors for a positive and a negative change; SetWidget overwrites both from the widget's
     * settings each time it runs.
     */
    private int Color_Up = Color.GREEN;
    private int Color_Down = Color.parseColor("#e84f12");

    /**
     * Arrow-style choice; it is the fallback when no choice is saved, so within one instance the
     * last choice read carries over.
     */
    private String Strelka = "красная вверх";
    /**
     * Resource ids for the rising and falling arrow images; SetWidget replaces these initial
     * values with drawable ids before any of them is shown.
     */
    private int Strelka_Up = R.string.arrow_up;
    private int Strelka_Down = R.string.arrow_down;

    private String Kurs_Up="R01235";

    /**
     * Rounding setting passed to Utilits.Round; it holds 0 until SetWidget reads it with a default
     * of 100.
     */
    private float ACCURACY;

    /**
     * Preference file shared with worker scheduling: WIDGET_TIME_UPDATE plus an id holds that
     * widget's update interval, and WIDGET_IDS holds the ids joined by "=".
     */
    public static final String SERVICE_PREFERENCES = "Widget_MMVB_Count_Preferences_";
    public static final String WIDGET_TIME_UPDATE = "Widget_MMVB_TIME_Update_";
    public static final String WIDGET_IDS = "Widget_MMVB_IDS_";

    private final String LOG_TAG = "DEBUG_TAG_MMVB_Widget";


    /**
     * Views created in updateWidget and filled again by the download callback in updateWidgetMMVB,
     * so both steps act on this one object.
     */
    private RemoteViews remoteView;

    /**
     * Subscription for the most recent download started by this instance; onDeleted disposes it.
     */
    private Disposable disposable;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.d(LOG_TAG, "Update");

        SharedPreferences preferences = context.getSharedPreferences(SERVICE_PREFERENCES,
                Context.MODE_PRIVATE);

        for (int id_wid : appWidgetIds) {

            // -1 means no interval is saved for this id, and no worker is started for such a
            // widget here.
            int timeUpdate = preferences.getInt(WIDGET_TIME_UPDATE + id_wid, -1);
            if (timeUpdate != -1) {

                UpdateWorkWidgetMMVB.runWorker(context, id_wid, timeUpdate);
                Log.d(LOG_TAG, "Update MMVB FIRST!=" + timeUpdate + " id_wid =" + id_wid);

            }

        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Creates fresh views, fills them from settings and cached values, starts the download, then
     * pushes the views right away so cached data show while loading; new data arrive later through
     * updateWidgetMMVB.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_mmvb);//создаём виджет из макета

        SetWidget(context, appWidgetId, remoteView);

        downloadRxData(context, appWidgetId);

        try {
            // A failure to push the views is logged and otherwise ignored.
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Failed to update widget", e);
        }

    }

    /**
     * Reads this widget's settings from the "widget_pref_" file and applies background, text
     * sizes, colors, arrow style and icon, then shows the cached value and change and wires three
     * tap targets. It also sets the shared arrow, color and ACCURACY fields that updateWidgetMMVB
     * relies on.
     */
    private void SetWidget(final Context context, final int appWidgetId, RemoteViews remoteView) {

        // Применяем сохранённые настройки
        SharedPreferences sp = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);
        Log.d(LOG_TAG, "Виджет №" + appWidgetId);
        int type_bg = sp.getInt("widget_bg_" + appWidgetId, 0);
        final float bg_alpha = sp.getFloat("widget_bg_alpha_" + appWidgetId, 0.6f);

        // 0 clears the background, 1 to 3 set a drawable and tint it with the saved alpha, and any
        // other value leaves the background as it is.
        switch (type_bg) {
            case 0:
                remoteView.setInt(R.id.widget_mmvb_view, "setBackgroundResource", 0);
                break;
            case 1:
                remoteView.setInt(R.id.widget_mmvb_view, "setBackgroundResource", R.drawable.bg_white);
                SetTransparency(remoteView, bg_alpha, Color.WHITE);
                break;
            case 2:
                remoteView.setInt(R.id.widget_mmvb_view, "setBackgroundResource", R.drawable.bg_black);
                SetTransparency(remoteView, bg_alpha, Color.BLACK);
                break;
            case 3:
                remoteView.setInt(R.id.widget_mmvb_view, "setBackgroundResource", R.drawable.bg_yellow);
                SetTransparency(remoteView, bg_alpha, Color.YELLOW);
                break;
        }

        // Defaults are 13 for the value and 10 for the change and the time; setTextSize with a
        // float takes the size in scaled pixels.
        final int textSize = sp.getInt("widget_text_" + appWidgetId, 13);
        remoteView.setFloat(R.id.kurs_mmvb, "setTextSize", textSize);
        final int textSizeUD = sp.getInt("widget_ud_text_" + appWidgetId, 10);
        remoteView.setFloat(R.id.dinamika_mmvb, "setTextSize", textSizeUD);
        final int dataTextSize = sp.getInt("widget_size_text_" + appWidgetId, 10);
        remoteView.setFloat(R.id.data_mmvb_time, "setTextSize", dataTextSize);

        int color_text_kursi = sp.getInt("widget_text_color_kursi_" + appWidgetId, Color.WHITE);

        remoteView.setInt(R.id.kurs_mmvb, "setTextColor", color_text_kursi);

        int color_text_data = sp.getInt("widget_text_color_data_" + appWidgetId, Color.WHITE);
        remoteView.setInt(R.id.data_mmvb_time, "setTextColor", color_text_data);

        Color_Up = sp.getInt("widget_text_color_kursi_up_" + appWidgetId, Color.GREEN);
        Color_Down = sp.getInt("widget_text_color_kursi_down_" + appWidgetId, ContextCompat.getColor(context,R.color.red_ubivanie));
        Strelka = sp.getString("widget_strelka_choose_up_" + appWidgetId, Strelka);
        // Maps the saved arrow choice to the two drawables; two choices deliberately swap the
        // images, and any unknown value falls back to a green up arrow and a red down arrow.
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

        // This same key selects the source page in downloadRxData; here it chooses the icon.
        Kurs_Up = sp.getString("widget_kurs_up_" + appWidgetId, "Доллар США");
        ACCURACY = sp.getFloat("widget_accuracy_" + appWidgetId, 100);

        Utilits.SetIcon(remoteView, Kurs_Up);

        final SharedPreferences sp_data = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE);

        // Shows the rounded value string cached by updateWidgetMMVB, or "1.0" before the first
        // successful download.
        remoteView.setTextViewText(R.id.kurs_mmvb, sp_data.getString(AP_PREFERENCES_USD + appWidgetId, "1.0"));

        // The default 0.1f is positive, so before the first download the widget shows the rising
        // arrow and a "+" prefix.
        float mdinamika = sp_data.getFloat(AP_PREFERENCES_USD_DINAMIKA + appWidgetId, 0.1f);

        // The sign of the change selects arrow, color and prefix: a negative number already
        // carries its minus sign, and zero gets the neutral icon in white.
        if (mdinamika < 0) {
            remoteView.setImageViewResource(R.id.image_mmvb_dinamika, Strelka_Down);
            remoteView.setTextColor(R.id.dinamika_mmvb, Color_Down);
            remoteView.setTextViewText(R.id.dinamika_mmvb, Utilits.Round(mdinamika, ACCURACY));

        } else if (mdinamika > 0) {
            remoteView.setImageViewResource(R.id.image_mmvb_dinamika, Strelka_Up);
            remoteView.setTextColor(R.id.dinamika_mmvb, Color_Up);
            remoteView.setTextViewText(R.id.dinamika_mmvb, "+" + Utilits.Round(mdinamika, ACCURACY));

        } else {
            remoteView.setImageViewResource(R.id.image_mmvb_dinamika, R.drawable.up_down);
            remoteView.setTextColor(R.id.dinamika_mmvb, Color.WHITE);
            remoteView.setTextViewText(R.id.dinamika_mmvb, Utilits.Round(mdinamika, ACCURACY));
        }


        //Обновление по нажатию
        Intent updateClick = new Intent(context.getApplicationContext(),
                KursyWidgetMMVBProvider.class);
        updateClick.setAction(ACTION_WIDGET_UPDATE_DATE);
        updateClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Code 3 makes onReceive redraw this widget and show the toast.
        updateClick.putExtra(AP_IS_UPDATE_CLICK, (byte) 3);

        // Using the widget id as request code keeps each widget's PendingIntent separate, because
        // extras alone do not tell PendingIntents apart; FLAG_ONE_SHOT lets it fire once, and
        // every redraw creates a new one.
        PendingIntent pUpdate = PendingIntent.getBroadcast(context, appWidgetId,
                updateClick, PendingIntent.FLAG_ONE_SHOT);
        remoteView.setOnClickPendingIntent(R.id.data_mmvb_time, pUpdate);

        //Переход в приложение
        Intent valintent = new Intent(context, KursyValut.class);
        // Tapping the value or the row opens KursyValut; all widgets share request code 0 because
        // this intent carries no widget data.
        PendingIntent valutPendingIntent = PendingIntent.getActivity(context, 0, valintent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.kurs_mmvb, valutPendingIntent);
        remoteView.setOnClickPendingIntent(R.id.Linear_in, valutPendingIntent);

        //ConfigActivity
        Intent configIntent = new Intent(context, ConfigMMVBActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A unique action makes each config intent a distinct PendingIntent, so with
        // FLAG_UPDATE_CURRENT one widget's id extra does not replace another's.
        configIntent.setAction("Intent_Config_" + System.currentTimeMillis());
        PendingIntent configPendingIntent =
                PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.image_mmvb_dinamika, configPendingIntent);




    }

    /**
     * Converts alpha from 0..1 to 0..255, so 0.6 gives 153. On Android 8 and later it sets a
     * background color of that alpha; on earlier versions it calls setDrawableParameters through
     * reflection to apply a DST_OUT filter whose color holds only that alpha, fading the
     * background drawable.
     */
    private void SetTransparency(RemoteViews remoteView, float bg_alpha, Integer color) {

        int alpha = (int) (255 * bg_alpha);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            remoteView.setInt(R.id.widget_mmvb_view, "setBackgroundColor",
                    Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            //Корректное затемнение, для версий Android ниже 8
            int Colordst_out = Color.argb(alpha, 0, 0, 0);
            // The first declared method named setDrawableParameters is invoked with the view id,
            // true to target the background, -1 to leave alpha unchanged, the filter color and
            // mode, and -1 to leave the level unchanged; if no such method exists nothing happens,
            // and exceptions are only printed.
            try {
                Class RemoteViewsClass = Class.forName("android.widget.RemoteViews");
                Method[] methods = RemoteViewsClass.getDeclaredMethods();
                if(methods.length>0){
                    for(Method method : methods){
                        if(method.getName().compareTo("setDrawableParameters")==0){
                            method.setAccessible(true);
                            method.invoke(remoteView,
                                    R.id.widget_mmvb_view,
                                    true,
                                    -1,
                                    Colordst_out,
                                    PorterDuff.Mode.DST_OUT,
                                    -1);
                            return;
                        }
                    }
                }

            } catch (ClassNotFoundException | InvocationTargetException | IllegalArgumentException | IllegalAccessException e) {

                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes every settings key and every cached-value key for each deleted id, then updates
        // the id list and stops its worker; both editors are applied once after the loop.
        super.onDeleted(context, appWidgetIds);

        //Удаляем Preferences
        SharedPreferences.Editor editor = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE).edit();
        final SharedPreferences.Editor editor_data = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE).edit();

        for (int widgetID : appWidgetIds) {
            Log.d(LOG_TAG, "onDeleted id -" + widgetID);
            editor.remove("widget_bg_" + widgetID);
            editor.remove("widget_bg_alpha_" + widgetID);
            editor.remove("widget_text_" + widgetID);
            editor.remove("widget_ud_text_" + widgetID);
            editor.remove("widget_size_text_" + widgetID);
            editor.remove("widget_text_color_kursi_" + widgetID);
            editor.remove("widget_text_color_kursi_up_" + widgetID);
            editor.remove("widget_text_color_kursi_down_" + widgetID);
            editor.remove("widget_text_color_data_" + widgetID);
            editor.remove("widget_strelka_choose_up_" + widgetID);
            editor.remove("widget_kurs_up_" + widgetID);
            editor.remove("widget_accuracy_" + widgetID);

            editor_data.remove(AP_PREFERENCES_USD + widgetID);
            editor_data.remove(AP_PREFERENCES_USD_DINAMIKA + widgetID);
            editor_data.remove(AP_PREFERENCES_TIME + widgetID);

            //Удаляем виджет из списка в SharedPreferences и останавливаем его Worker

            DeleteWidget(context, widgetID);

        }
        editor_data.apply();
        editor.apply();

        // Only the download held by this provider instance can be cancelled here.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }


    }

    /**
     * Rebuilds the "=" list without this id: deleting 12 from "=5=12=7" splits into "", "5", "12",
     * "7" and keeps "=5=7". Empty tokens are skipped so the leading separator does not produce
     * "==". It then removes the saved interval and stops the widget's worker.
     */
    private void DeleteWidget(Context context, int id_widget) {

        SharedPreferences preferences = context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE);

        StringBuilder strb = new StringBuilder(preferences.getString(WIDGET_IDS, ""));

        String masstr[] = strb.toString().split("=");

        StringBuilder strb2 = new StringBuilder();

        //Проходим массив строк
        for (String s : masstr) {

            if (s.compareTo(String.valueOf(id_widget)) != 0 && s.compareTo("") != 0) {
                strb2.append("=").append(s);
            }

        }

        SharedPreferences.Editor editor =
                context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE).edit();

        editor.putString(WIDGET_IDS, strb2.toString());

        editor.remove(WIDGET_TIME_UPDATE + id_widget);

        editor.apply();

        UpdateWorkWidgetMMVB.stopWorker(context, id_widget);

        Log.d(LOG_TAG, "Удаление виджета в Сервисе! =" + id_widget + " Сохранены виджеты-" + strb2);

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // проверяем прищедшее событие

        if (intent.getAction().compareTo(ACTION_WIDGET_UPDATE_DATE) == 0) {

            // Without extras the id stays 0 and the code stays 101, which is outside 0 to 6, so
            // nothing is redrawn.
            int appWidgetId = 0;
            byte click = 101;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                click = extras.getByte(AP_IS_UPDATE_CLICK, (byte) 101);

            }

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                Log.d(LOG_TAG, "Update widget (broadcast) =" + appWidgetId);
                Log.d(LOG_TAG, "Click =" + click);
                // Any code from 0 to 6 triggers a full redraw and a new download for this widget.
                if (click == 0 || click == 1 || click == 2 || click == 3 || click == 4 || click == 5 || click == 6) {
                    // получаем экземпляр AppWidgetManager
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    updateWidget(context, appWidgetManager, appWidgetId);
                }

                // The toast appears only for codes 2 and 3; the code 3 comes from tapping the time
                // field.
                if (click == 2 || click == 3) {
                    Toast.makeText(context, context.getString(R.string.update_single), Toast.LENGTH_SHORT).show();
                }

            }
        }


        super.onReceive(context, intent);

    }

    /**
     * Picks the source page from the instrument saved for this widget; the three recognised names
     * each set a page, and any other name keeps the default, which matches the second case. The
     * request runs on the io scheduler and the result arrives on the main thread; an error is
     * passed on as null, which updateWidgetMMVB treats as no data.
     */
    private void downloadRxData(Context context, Integer appWidgetId) {

        //Выбираем виджет
        final SharedPreferences sp_wid = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);

        String Kurs;
        try {
            Kurs = sp_wid.getString("widget_kurs_up_" + appWidgetId, "Доллар США");
        }catch (NullPointerException e){
            Kurs = "Доллар США";
        }

        String site ="https://yandex.ru/news/quotes/2002.html";


        assert Kurs != null;
        switch (Kurs) {
            case "Евро":
                site = "https://yandex.ru/news/quotes/2000.html";
                break;
            case "Доллар США":
                site = "https://yandex.ru/news/quotes/2002.html";
                break;
            case "Нефть":
                site = "https://yandex.ru/news/quotes/1006.html";
                break;
        }

        //выполняем запрос и загрузку данных
        disposable = RxGetData.rxLoadMMVBData(context, site)

                .subscribeOn(Schedulers.io()) //запрос выполняем в фоновом потоке

                .observeOn(AndroidSchedulers.mainThread()) // наблюдение выполняем в главном потоке

                .subscribe(parsedData -> updateWidgetMMVB(parsedData, context, appWidgetId),
                        error -> updateWidgetMMVB(null, context, appWidgetId));
    }

    /**
     * Uses only the first entry. Parses value and change after replacing a comma with a dot, so
     * "92,45" becomes 92.45, caches the rounded value, the time and the change, then SetWidget
     * reads them back to draw the arrow and the change before the views are pushed.
     */
    private void updateWidgetMMVB(ArrayList<KursyMMVBData> parsedData, Context context, Integer appWidgetId) {

        Log.d(LOG_TAG, "Загрузка завершена - разбор");

        if (parsedData != null && !parsedData.isEmpty()) {
            try {
                KursyMMVBData valMMVB = parsedData.get(0);

                Log.d(LOG_TAG, "UP" + " id-" + appWidgetId);
                SharedPreferences.Editor editor = context.getSharedPreferences(AP_PREFERENCES, Context.MODE_PRIVATE).edit();

                final SharedPreferences spwidget = context.getSharedPreferences("widget_pref_", Context.MODE_PRIVATE);


                // Same arrow mapping as in SetWidget, read from this widget's saved choice.
                Strelka = spwidget.getString("widget_strelka_choose_up_" + appWidgetId, Strelka);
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

                // A value that does not parse goes to the outer catch; the editor is then never
                // applied, so nothing from this download is cached or shown.
                float kurs = Float.parseFloat(valMMVB.getValue().replace(",", "."));

                remoteView.setTextViewText(R.id.kurs_mmvb, Utilits.Round(kurs, ACCURACY));

                editor.putString(AP_PREFERENCES_USD + appWidgetId, Utilits.Round(kurs, ACCURACY));

                // Joins the first five characters of the date, a backslash and the time; a date
                // shorter than five characters throws and is caught by the outer catch.
                final String time = valMMVB.getDate().substring(0, 5) + "\\" + valMMVB.getTime();

                remoteView.setTextViewText(R.id.data_mmvb_time, time);
                editor.putString(AP_PREFERENCES_TIME + appWidgetId, time);

                Log.d(LOG_TAG, "UP" + " id-" + appWidgetId + "- value-" + Utilits.Round(kurs, ACCURACY));

                float rdinamika = Float.parseFloat(valMMVB.getChange().replace(",", "."));
                editor.putFloat(AP_PREFERENCES_USD_DINAMIKA + appWidgetId, rdinamika);
                // Applied before SetWidget because SetWidget reads these keys back; apply updates
                // the in-memory preferences at once and writes to disk later.
                editor.apply();

                // SetWidget writes the same cached value string again and draws the arrow and
                // change from the newly stored number.
                SetWidget(context, appWidgetId, remoteView); //Применяем настройки

                try {
                    // получаем экземпляр AppWidgetManager
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteView);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "Failed to update UP widget", e);
                }

            } catch (Exception e) {
                //Обработка исключений
                Log.d(LOG_TAG, "Failed to update widget NFE - ", e);

            }


        } else {
            // With no data the widget keeps the cached values already drawn by updateWidget.
            Log.d(LOG_TAG, "Загрузка старых курсов, ЦБ не доступен 0");

        }

    }


}
