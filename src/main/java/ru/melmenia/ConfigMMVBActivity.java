/*
 * Lets the user configure one home-screen widget instance, named by the app-widget ID in the
 * launching intent. It loads that widget's saved text colours, text sizes, background, opacity,
 * arrow label, tracked quote and refresh period, and shows them in spinners, a seek bar and colour
 * swatches. Every listener only changes instance fields. Nothing is stored until OK, which writes
 * the fields under ID-suffixed keys, registers the ID and its refresh period in a second
 * preferences file, starts the periodic worker and returns RESULT_OK. Leaving any other way keeps
 * the RESULT_CANCELED set at start-up, so the host drops the widget.
 */
package ru.melmenia;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Holds a working copy of the settings in instance fields; the anonymous listeners inside onCreate
 * write them, and only the OK handler persists them.
 */
public class ConfigMMVBActivity extends Activity
{

    /**
     * Stays invalid until replaced by the ID from the launching intent's extras; every preference
     * key below is suffixed with it.
     */
    private int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Reply intent carrying the widget ID back to the host; the same object is used for the cancel
     * result and the OK result.
     */
    private Intent resultValue;
    private static final String DEBUG_TAG = "DEBUG_TAG_CONFIG";
    /**
     * Arrow choice kept as its label text, one of the four strelka_arr entries, and stored as a
     * string.
     */
    private String strelka;
    /**
     * Colour ints as produced by ContextCompat.getColor, Color constants or the colour picker.
     */
    private int Color_Data;
    private int Color_Kurs;
    private int Color_Kurs_Up;
    private int Color_Kurs_Down;
    /**
     * Quote label, one of the three choose_kurs_up entries, stored as text.
     */
    private String Kurs_Up;
    /**
     * Background index into text_bg, 0 to 3, stored as an int.
     */
    private int BG;
    /**
     * Background opacity from seek bar progress divided by 100, kept between 0.01 and 1.0 by the
     * listener.
     */
    private float alpha;
    /**
     * Text sizes are held as spinner strings and parsed back to ints only when OK is pressed.
     */
    private String text_size_UD;
    private String text_size_data;
    private String text_size_kurs;
    /**
     * Refresh period in minutes, one of the nine values in the period spinner mapping.
     */
    private int timeUpdateWidget;

    /**
     * Name of the preferences file; the other constants are key prefixes joined with the widget
     * ID, e.g. WIDGET_BG for widget 17 gives "widget_bg_17".
     */
    public static final String WIDGET_PREF = "widget_pref_";

    public static final String WIDGET_TEXT_COLOR_DATA = "widget_text_color_data_";
    public static final String WIDGET_TEXT_COLOR_KURSI = "widget_text_color_kursi_";
    public static final String WIDGET_TEXT_COLOR_KURSI_UP = "widget_text_color_kursi_up_";
    public static final String WIDGET_TEXT_COLOR_KURSI_DOWN = "widget_text_color_kursi_down_";
    public static final String WIDGET_STRELKA_UP = "widget_strelka_choose_up_";
    public static final String WIDGET_KURS_UP = "widget_kurs_up_";

    public static final String WIDGET_TEXT_DATA_SIZE = "widget_size_text_";
    public static final String WIDGET_TEXT_UD_SIZE = "widget_ud_text_";
    public static final String WIDGET_TEXT_SIZE = "widget_text_";
    /**
     * Only written in this class, always as 100f on OK.
     */
    public static final String WIDGET_ACCURACY = "widget_accuracy_";
    public static final String WIDGET_BG = "widget_bg_";
    public static final String WIDGET_BG_ALPHA = "widget_bg_alpha_";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without extras the ID stays INVALID_APPWIDGET_ID.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d(DEBUG_TAG, "onCreate config widget №" + widgetID);
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) finish();
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // Setting a cancelled result before any UI exists means back navigation or any early exit
        // reports failure to the host with the widget ID attached.
        setResult(RESULT_CANCELED, resultValue);
        setContentView(R.layout.config_mmvb_widget);

        // The same file is read here with per-key defaults and rewritten by the OK handler, so
        // first-time widgets show the defaults.
        final SharedPreferences config = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
        //Цвет даты обновления
        int defaultColordata = ContextCompat.getColor(this, R.color.widg_text_color);
        // The date and rate swatches are painted in the background spinner listener below, not at
        // this point; only the up and down swatches are painted straight after loading.
        Color_Data = config.getInt(WIDGET_TEXT_COLOR_DATA + widgetID, defaultColordata);
        //Цвет курсов обычный
        int defaultColorkurs = ContextCompat.getColor(this, R.color.widg_text_color);
        Color_Kurs = config.getInt(WIDGET_TEXT_COLOR_KURSI + widgetID, defaultColorkurs);
        //Цвет курсов в другую сторону
        int defaultColorkursdown = Color.GREEN;
        Color_Kurs_Down = config.getInt(WIDGET_TEXT_COLOR_KURSI_DOWN + widgetID, defaultColorkursdown);
        TextView view_color_kurs_down = findViewById(R.id.color_mmvb_down);
        view_color_kurs_down.setBackgroundColor(Color_Kurs_Down);
        //Цвет курсов вверх
        int defaultColorkursup = ContextCompat.getColor(this, R.color.red_ubivanie);
        Color_Kurs_Up = config.getInt(WIDGET_TEXT_COLOR_KURSI_UP + widgetID, defaultColorkursup);
        TextView view_color_kurs_up = findViewById(R.id.color_mmvb_up);
        view_color_kurs_up.setBackgroundColor(Color_Kurs_Up);


        //Доступные размеры текста
        final String[] text_size = {"6", "7", "8", "9", "10", "11", "12", "13",
                "14", "15", "16", "17", "18", "19", "20"
                , "21", "22", "23", "24", "25", "26", "27", "28", "29"
                , "30", "31", "32", "33", "34", "35", "36", "37", "38", "39"
                , "40", "41", "42", "43", "44", "45"};
        // Default opacity 0.6 when nothing is saved.
        alpha = config.getFloat(WIDGET_BG_ALPHA + widgetID, 0.6f);
        SeekBar seekBar = findViewById(R.id.config_mmvb_seekBar);
        // Opacity maps to progress by times 100 with truncation, e.g. 0.6 gives 60.
        seekBar.setProgress((int) (alpha * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 35 gives 0.35; progress 0 is raised to 0.01 on the next line.
                alpha = (float) progress / 100;
                if (alpha == 0f) alpha = 0.01f; //Нельзя делать прозрачным на 100%
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //Фон
        BG = config.getInt(WIDGET_BG + widgetID, 0);

        // Spinner positions match the stored BG values 0 to 3, so the label order must not change.
        final String[] text_bg = {"Без фона", "Светлый фон", "Темный фон", "Желтый фон"};
        ArrayAdapter<String> adapterbg = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, text_bg);
        adapterbg.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final Spinner spinnerbg = findViewById(R.id.spinner_mmvb_bg);
        spinnerbg.setAdapter(adapterbg);
        // Restores the saved background; the listener then chooses the colour defaults for that
        // background.
        spinnerbg.setSelection(BG);
        spinnerbg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                BG = selectedItemPosition;

                // For positions 1 and 3 (light and yellow) the unsaved default for date and rate
                // text is black; otherwise it is widg_text_color. Saved colours win either way,
                // and a colour picked but not yet saved is replaced by the stored one when the
                // background changes.
                if (selectedItemPosition == 1 | selectedItemPosition == 3) {
                    Color_Data = config.getInt(WIDGET_TEXT_COLOR_DATA + widgetID, Color.BLACK);
                    Color_Kurs = config.getInt(WIDGET_TEXT_COLOR_KURSI + widgetID, Color.BLACK);
                    TextView view_color_data = findViewById(R.id.color_mmvb_data);
                    view_color_data.setBackgroundColor(Color_Data);
                    TextView view_color_kurs = findViewById(R.id.color_mmvb_kursi);
                    view_color_kurs.setBackgroundColor(Color_Kurs);
                } else {
                    int defaultColordata = ContextCompat.getColor(ConfigMMVBActivity.this, R.color.widg_text_color);
                    Color_Data = config.getInt(WIDGET_TEXT_COLOR_DATA + widgetID, defaultColordata);
                    int defaultColorkurs = ContextCompat.getColor(ConfigMMVBActivity.this, R.color.widg_text_color);
                    Color_Kurs = config.getInt(WIDGET_TEXT_COLOR_KURSI + widgetID, defaultColorkurs);
                    TextView view_color_data = findViewById(R.id.color_mmvb_data);
                    view_color_data.setBackgroundColor(Color_Data);
                    TextView view_color_kurs = findViewById(R.id.color_mmvb_kursi);
                    view_color_kurs.setBackgroundColor(Color_Kurs);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //размер текста вверх/вниз
        int def_size_text_data = 10;
        // Starts from the stored value so OK can parse a size even if this spinner never reports a
        // selection.
        text_size_UD = String.valueOf(config.getInt(WIDGET_TEXT_UD_SIZE + widgetID, def_size_text_data));
        ArrayAdapter<String> adapterUDsize = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, text_size);
        adapterUDsize.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final Spinner spinnerUD = findViewById(R.id.spinner_mmvb_up_down_size);
        spinnerUD.setAdapter(adapterUDsize);
        // text_size starts at "6", so a size maps to position size − 6, e.g. default 10 gives
        // position 4 and 45 gives 39.
        int pos_size_ud = config.getInt(WIDGET_TEXT_UD_SIZE + widgetID, def_size_text_data) - 6;
        spinnerUD.setSelection(pos_size_ud);
        spinnerUD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                // Position back to label: position 4 gives "10".
                text_size_UD = text_size[selectedItemPosition];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //размер тектста курса
        int def_size_text = 18;
        // Rate text size defaults to 18, i.e. spinner position 12.
        text_size_kurs = String.valueOf(config.getInt(WIDGET_TEXT_SIZE + widgetID, def_size_text));
        ArrayAdapter<String> adapterkursisize = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, text_size);
        adapterkursisize.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final Spinner spinnerkursi = findViewById(R.id.spinner_mmvb_text_size);
        spinnerkursi.setAdapter(adapterkursisize);
        // Same size − 6 mapping as the up/down size spinner.
        int pos_size_kurs = config.getInt(WIDGET_TEXT_SIZE + widgetID, def_size_text) - 6;
        spinnerkursi.setSelection(pos_size_kurs);
        spinnerkursi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                // Stored label is parsed with Integer.parseInt on OK.
                text_size_kurs = text_size[selectedItemPosition];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //размер тектста даты
        int def_size_text_d = 10;
        // Date text size defaults to 10, position 4.
        text_size_data = String.valueOf(config.getInt(WIDGET_TEXT_DATA_SIZE + widgetID, def_size_text_d));
        ArrayAdapter<String> adapterdatasize = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, text_size);
        adapterdatasize.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final Spinner spinnerdata = findViewById(R.id.spinner_mmvb_data_size);
        spinnerdata.setAdapter(adapterdatasize);
        // Same size − 6 mapping.
        int pos_size_data = config.getInt(WIDGET_TEXT_DATA_SIZE + widgetID, def_size_text_d) - 6;
        spinnerdata.setSelection(pos_size_data);
        spinnerdata.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                // Position back to label, e.g. position 0 gives "6".
                text_size_data = text_size[selectedItemPosition];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Определяем период обновления виджета
        SharedPreferences sPref_time = getSharedPreferences("Widget_MMVB_Count_Preferences_", MODE_PRIVATE);
        // Period lives in a separate preferences file, the one SetNewWidget writes; 60 minutes
        // when none is saved.
        timeUpdateWidget = sPref_time.getInt("Widget_MMVB_TIME_Update_" + widgetID, 60);
        final String[] text_timeUpdate = {"30 минут", "45 минут", "1 час", "1,5 часа", "2 часа", "3 часа", "6 часов", "12 часов", "24 часа"};
        ArrayAdapter<String> adapterTimeUpdate = new ArrayAdapter<>(this, R.layout.spinner_item_selected, text_timeUpdate);
        adapterTimeUpdate.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner spinnerTimeUpdate = findViewById(R.id.spinner_mmvb_data);
        spinnerTimeUpdate.setAdapter(adapterTimeUpdate);
        int posTimeUpdate;
        // Minutes to spinner position, e.g. 90 gives 3 and 1440 gives 8; any other stored value
        // selects position 2, "1 час".
        switch (timeUpdateWidget) {
            case 30:
                posTimeUpdate = 0;
                break;
            case 45:
                posTimeUpdate = 1;
                break;
            case 60:
                posTimeUpdate = 2;
                break;
            case 90:
                posTimeUpdate = 3;
                break;
            case 120:
                posTimeUpdate = 4;
                break;
            case 180:
                posTimeUpdate = 5;
                break;
            case 360:
                posTimeUpdate = 6;
                break;
            case 720:
                posTimeUpdate = 7;
                break;
            case 1440:
                posTimeUpdate = 8;
                break;
            default:
                posTimeUpdate = 2;
        }
        spinnerTimeUpdate.setSelection(posTimeUpdate);
        spinnerTimeUpdate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                // Matches on the label text, so these case strings must equal the text_timeUpdate
                // entries exactly; position 3, "1,5 часа", gives 90 minutes.
                switch (text_timeUpdate[selectedItemPosition]) {
                    case "30 минут":
                        timeUpdateWidget = 30;
                        break;
                    case "45 минут":
                        timeUpdateWidget = 45;
                        break;
                    case "1 час":
                        timeUpdateWidget = 60;
                        break;
                    case "1,5 часа":
                        timeUpdateWidget = 90;
                        break;
                    case "2 часа":
                        timeUpdateWidget = 120;
                        break;
                    case "3 часа":
                        timeUpdateWidget = 180;
                        break;
                    case "6 часов":
                        timeUpdateWidget = 360;
                        break;
                    case "12 часов":
                        timeUpdateWidget = 720;
                        break;
                    case "24 часа":
                        timeUpdateWidget = 1440;
                        break;
                    default:
                        timeUpdateWidget = 90;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Выбор стрелки
        strelka = "красная вверх";
        // Positions 0 to 3 in the order matched by the switch below.
        final String[] strelka_arr = {"зеленая вверх", "зеленая вниз", "красная вверх", "красная вниз"};
        ArrayAdapter<String> adapterstrelka = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, strelka_arr);
        adapterstrelka.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final Spinner spinnerstrelka = findViewById(R.id.spinner_mmvb_strelka);
        spinnerstrelka.setAdapter(adapterstrelka);
        int posstrelka = 0;
        // With no saved value the default "красная вверх" is used, which selects position 2.
        strelka = config.getString(WIDGET_STRELKA_UP + widgetID, strelka);
        // A saved label matching none of the cases leaves position 0.
        switch (strelka) {
            case "зеленая вверх":
                posstrelka = 0;
                break;
            case "зеленая вниз":
                posstrelka = 1;
                break;
            case "красная вверх":
                posstrelka = 2;
                break;
            case "красная вниз":
                posstrelka = 3;
                break;
        }
        spinnerstrelka.setSelection(posstrelka);
        spinnerstrelka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                // Stores the label itself, not the position.
                strelka = strelka_arr[selectedItemPosition];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Кнопка ввода цвета даты
        Button config_color_data = findViewById(R.id.config_mmvb_color_data);
        // Each colour button opens a picker and only updates its swatch and field; storing waits
        // for OK.
        config_color_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker starts from the saved colour, white if none, not from an unsaved pick
                // made earlier.
                int base_color = config.getInt(WIDGET_TEXT_COLOR_DATA + widgetID, Color.WHITE);
                // The callback runs after the user confirms a colour and keeps swatch and field in
                // step.
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigMMVBActivity.this, base_color, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        TextView view_color_data = findViewById(R.id.color_mmvb_data);
                        view_color_data.setBackgroundColor(color);
                        Color_Data = color;
                    }
                });
                cpd.show();
            }
        });
        //Кнопка ввода цвета курса
        Button config_color_kurs = findViewById(R.id.config_mmvb_color_kurs);
        config_color_kurs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern for the rate colour, again starting from the stored value or white.
                int base_color = config.getInt(WIDGET_TEXT_COLOR_KURSI + widgetID, Color.WHITE);
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigMMVBActivity.this, base_color, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        TextView view_color_kurs = findViewById(R.id.color_mmvb_kursi);
                        view_color_kurs.setBackgroundColor(color);
                        Color_Kurs = color;
                    }
                });
                cpd.show();
            }
        });
        //Кнопка ввода цвета курса 2 вверх
        Button config_color_up = findViewById(R.id.config_mmvb_color_up);
        config_color_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fallback is red_ubivanie, the same default used when loading Color_Kurs_Up.
                int base_color = config.getInt(WIDGET_TEXT_COLOR_KURSI_UP + widgetID, ContextCompat.getColor(ConfigMMVBActivity.this, R.color.red_ubivanie));
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigMMVBActivity.this, base_color, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        TextView view_color_up = findViewById(R.id.color_mmvb_up);
                        view_color_up.setBackgroundColor(color);
                        Color_Kurs_Up = color;
                    }
                });
                cpd.show();

            }
        });
        //Кнопка ввода цвета курса 3 вниз
        Button config_color_down = findViewById(R.id.config_mmvb_color_down);
        config_color_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fallback is green, matching the load default for Color_Kurs_Down.
                int base_color = config.getInt(WIDGET_TEXT_COLOR_KURSI_DOWN + widgetID, Color.GREEN);
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigMMVBActivity.this, base_color, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        TextView view_color_down = findViewById(R.id.color_mmvb_down);
                        view_color_down.setBackgroundColor(color);
                        Color_Kurs_Down = color;
                    }
                });
                cpd.show();

            }
        });

        //Валюта вверх
        Kurs_Up = config.getString(WIDGET_KURS_UP + widgetID, "Нефть");
        // Order must match both the switch in the listener and the positions
        // Utilits.GetNumberValutaMMVB returns.
        final String[] choose_kurs_up = {"Доллар США", "Евро", "Нефть"};
        ArrayAdapter<String> adapterKursUp = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, choose_kurs_up);
        adapterKursUp.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final Spinner spinnerKursUp = findViewById(R.id.spinner_mmvb_choose_kurs_up);
        spinnerKursUp.setAdapter(adapterKursUp);
        // The saved label, "Нефть" by default, is turned into the spinner position by the helper.
        spinnerKursUp.setSelection(Utilits.GetNumberValutaMMVB(Kurs_Up));
        spinnerKursUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Position to label in choose_kurs_up order; any other position falls back to the
                // first label.
                switch (selectedItemPosition) {
                    case 0:
                        Kurs_Up = "Доллар США";
                        break;
                    case 1:
                        Kurs_Up = "Евро";
                        break;
                    case 2:
                        Kurs_Up = "Нефть";
                        break;
                    default:
                        Kurs_Up = "Доллар США";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        Button config_ok = findViewById(R.id.config_mmvb_ok);
        config_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is written, whether or not the user changed it, so the stored set
                // for this ID is complete after OK.
                SharedPreferences sPref = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                // These strings come from text_size or from String.valueOf of a stored int, so
                // they are always digits and parseInt succeeds.
                editor.putInt(WIDGET_TEXT_UD_SIZE + widgetID, Integer.parseInt(text_size_UD));
                editor.putInt(WIDGET_TEXT_DATA_SIZE + widgetID, Integer.parseInt(text_size_data));
                editor.putInt(WIDGET_TEXT_SIZE + widgetID, Integer.parseInt(text_size_kurs));
                editor.putInt(WIDGET_BG + widgetID, BG);
                editor.putFloat(WIDGET_BG_ALPHA + widgetID, alpha);
                editor.putInt(WIDGET_TEXT_COLOR_DATA + widgetID, Color_Data);
                editor.putInt(WIDGET_TEXT_COLOR_KURSI + widgetID, Color_Kurs);
                editor.putInt(WIDGET_TEXT_COLOR_KURSI_UP + widgetID, Color_Kurs_Up);
                editor.putInt(WIDGET_TEXT_COLOR_KURSI_DOWN + widgetID, Color_Kurs_Down);
                editor.putString(WIDGET_STRELKA_UP + widgetID, strelka);
                editor.putString(WIDGET_KURS_UP + widgetID, Kurs_Up);
                editor.putFloat(WIDGET_ACCURACY+widgetID, 100f);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
                // Registers the ID and starts the worker before reporting success, using the
                // application context rather than this activity.
                SetNewWidget(getApplicationContext(), widgetID, timeUpdateWidget);
                Log.d(DEBUG_TAG, "Config MMVB finish, send broadcast widget id - " + widgetID);
                // The host adds the widget only on RESULT_OK with the ID extra.
                setResult(RESULT_OK, resultValue);
                finish();

            }
        });
        // Cancel keeps the result set in onCreate and ends the activity.
        Button config_cancel = findViewById(R.id.config_mmvb_cancel);
        config_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, resultValue);
                finish(); // Код завершения это код при котором виджет не будет создаваться
            }
        });

    }

    /**
     * Keeps an "="-joined list of configured widget IDs plus a per-ID refresh period, then starts
     * that widget's periodic work.
     */
    private void SetNewWidget(Context context, int id, int timeUpdate) {
        final SharedPreferences sPref_mmvb = context.getSharedPreferences("Widget_MMVB_Count_Preferences_", Context.MODE_PRIVATE);
        // An empty list splits into one empty string, so the first ID is stored as "=17" and the
        // next makes "=17=23"; the leading empty element never matches an ID.
        String IDs = sPref_mmvb.getString("Widget_MMVB_IDS_", "");
        String[] asIds = IDs.split("=");

        boolean available = false;
        for (String asID : asIds) {
            // Whole-string comparison, so "7" does not match "17".
            if (asID.compareTo(String.valueOf(id)) == 0) {
                available = true;
            }
        }

        // Only a new ID is appended, keeping the list free of duplicates; both branches save the
        // period, so reconfiguring an existing widget changes only its interval.
        if (!available) {
            IDs = IDs + "=" + id;
            SharedPreferences.Editor e = sPref_mmvb.edit();
            e.putString("Widget_MMVB_IDS_", IDs);
            e.putInt("Widget_MMVB_TIME_Update_" + id, timeUpdate);
            e.apply();
        } else {
            SharedPreferences.Editor e = sPref_mmvb.edit();
            e.putInt("Widget_MMVB_TIME_Update_" + id, timeUpdate);
            e.apply();
        }

        // Passes the ID and period in minutes to UpdateWorkWidgetMMVB.runWorker after the
        // preferences edit is applied.
        UpdateWorkWidgetMMVB.runWorker(context, id, timeUpdate);
        Log.d(DEBUG_TAG, "Add MMVB WorkManager widID-" + id + " Сохранены виджеты-" + IDs);

    }


}
