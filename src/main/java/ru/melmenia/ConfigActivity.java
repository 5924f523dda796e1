/*
 * Runs the setup screen for one instance of a home-screen app widget, reading that instance's
 * stored look and currency choices into fields and showing them in spinners, a seek bar and color
 * swatches. Every listener only updates a field, so nothing is stored until OK is pressed. The OK
 * handler then writes all fields to preferences under keys suffixed with the widget ID. It then
 * calls SetNewWidget to record the ID and refresh interval, starts ServiceUpdateWidgets,
 * broadcasts an update action to KursyWidgetProvider and reports RESULT_OK. Cancel, or any other
 * exit, leaves the RESULT_CANCELED answer set at the start of onCreate.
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

import androidx.core.content.ContextCompat;

public class ConfigActivity extends Activity {

    /**
     * Used as the name of the preferences file; every other WIDGET_ key here is a prefix with the
     * widget ID appended directly, e.g. "widget_bg_" plus ID 5 gives "widget_bg_5", so each widget
     * instance has its own settings in this one file.
     */
    public static final String WIDGET_PREF = "widget_pref_";
    public static final String WIDGET_TEXT_COLOR_DATA = "widget_text_color_data_";
    public static final String WIDGET_TEXT_COLOR_KURSI = "widget_text_color_kursi_";
    public static final String WIDGET_TEXT_COLOR_KURSI_UP =  "widget_text_color_kursi_up_";
    public static final String WIDGET_TEXT_COLOR_KURSI_DOWN =  "widget_text_color_kursi_down_";
    public static final String WIDGET_BG_ALPHA = "widget_bg_alpha_";
    public static final String WIDGET_TEXT_SIZE = "widget_text_";
    public static final String WIDGET_BG = "widget_bg_";
    public static final String WIDGET_ID = "widget_id_";

    public static final String WIDGET_STRELKA_UP = "widget_strelka_choose_up_";
    public static final String WIDGET_KURS_UP = "widget_kurs_up_";
    public static final String WIDGET_KURS_DOWN = "widget_kurs_down_";

    public static final String WIDGET_TEXT_UD_SIZE = "widget_ud_text_";
    public static final String WIDGET_TEXT_DATA_SIZE = "widget_size_text_";

    public static final String WIDGET_ACCURACY = "widget_accuracy_";
    /**
     * This key and WIDGET_ID are used only as extra names on the Intent sent to
     * ServiceUpdateWidgets from the OK handler.
     */
    public static final String WIDGET_SET_DELETE = "widget_set_delete_";


    private static final String DEBUG_TAG = "DEBUG_TAG_CONFIG";
    /**
     * Stays INVALID_APPWIDGET_ID when the launching Intent carries no widget ID, which onCreate
     * treats as a reason to finish.
     */
    private int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The answer Intent returned through setResult; it must carry EXTRA_APPWIDGET_ID so the widget
     * host can tell which widget the result is for.
     */
    private Intent resultValue;
    /**
     * Working copies of the arrow choice and the two currency codes, changed by the spinners and
     * written to preferences only on OK.
     */
    private String strelka, Kurs_Up, Kurs_Down;
    /**
     * timeUpdateWidget holds minutes, matching the labels in text_timeUpdate (30 to 1440); BG is
     * the index into the background spinner items.
     */
    private int Color_Data, Color_Kurs, Color_Kurs_Up, Color_Kurs_Down, timeUpdateWidget, BG;
    /**
     * Background transparency in the range 0.01 to 1 as set by the seek bar listener; it is never
     * stored as exactly 0.
     */
    private float alpha;
    /**
     * Text sizes and the accuracy digit count are kept as strings because they come straight from
     * the spinner arrays; the OK handler parses them back to int.
     */
    private String text_size_UD, text_size_data, text_size_kurs, accuracy;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // извлекаем ID конфигурируемого виджета
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras returns null when the launching Intent has no extras, so the ID then stays
        // invalid.
        if (extras != null) {
            widgetID = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // и проверяем его корректность
        Log.d(DEBUG_TAG, "onCreate config widget №" + widgetID);
        // finish only schedules the activity to close, so the rest of onCreate still runs with the
        // invalid ID.
        if(widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // формируем intent ответа
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetID);
        // Set before any UI work so that back-press or any exit other than OK reports
        // cancellation, and the widget host then does not keep the new widget.
        setResult(RESULT_CANCELED, resultValue);

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.config_widget);

        // считываем установки виджета из настроек
        final SharedPreferences config = getSharedPreferences(WIDGET_PREF,MODE_PRIVATE);

        // Data and kurs colors default to white here; their swatches are painted later by the
        // background spinner listener, which reads these keys again with a default that depends on
        // the chosen background.
        Color_Data = config.getInt(WIDGET_TEXT_COLOR_DATA + widgetID,Color.WHITE);
        Color_Kurs = config.getInt(WIDGET_TEXT_COLOR_KURSI + widgetID,Color.WHITE);
        Color_Kurs_Down = config.getInt(WIDGET_TEXT_COLOR_KURSI_DOWN + widgetID,Color.GREEN);
        // The down and up swatches are painted right away because no other code repaints them
        // before the user picks a color.
        findViewById(R.id.color_down).setBackgroundColor(Color_Kurs_Down);
        // When no up color is stored, the default comes from a color resource, looked up through
        // ContextCompat so it works on every API level.
        Color_Kurs_Up = config.getInt(WIDGET_TEXT_COLOR_KURSI_UP + widgetID,ContextCompat.getColor(this, R.color.red_ubivanie));
        findViewById(R.id.color_up).setBackgroundColor(Color_Kurs_Up);

        // Index i holds size i + 6, so a stored size s is shown at index s - 6, e.g. 10 at index 4
        // and 13 at index 7; the list covers sizes 6 to 45.
        final String[] text_size = {"6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40","41","42","43","44","45"};
        // Digit counts 0 to 4; the index equals the number of digits.
        final String[] accuracy_size = {"0","1","2","3","4"};

        // Прозрачность фона
        alpha = config.getFloat(WIDGET_BG_ALPHA + widgetID, 0.6f);
        SeekBar seekBar = findViewById(R.id.config_seekBar);
        // Maps the stored fraction to progress, e.g. the default 0.6 becomes 60.
        seekBar.setProgress((int) (alpha * 100));
        // Ставим слушатель, чтобы обрабатывать изменения
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress 45 gives 0.45; progress 0 would give full transparency and is raised to
                // 0.01 on the next line.
                alpha = ((float) progress / 100);
                if (alpha ==0) alpha = 0.01f;
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // Stored as the spinner index, 0 by default, which is the first entry "no background".
        BG = config.getInt(WIDGET_BG + widgetID,0);

        // The order of these labels (no, light, dark, yellow background) defines the BG values 1
        // and 3 tested in the listener.
        final String[] items = new String[]{"Без фона", "Светлый фон", "Темный фон", "Желтый фон"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, items);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
// Apply the adapter to the spinner
        Spinner spinner_bg = findViewById(R.id.spinner_bg);
        spinner_bg.setAdapter(adapter);
        spinner_bg.setSelection(BG);
        spinner_bg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Android calls this once for the initial selection after layout, so the data and
                // kurs swatches first get painted here rather than in the code above.
                BG = position;
                // на светлом и желтом фоне цвета текста по умолчанию черные
                if(position == 1 || position == 3) {
                    // A color the user has already saved wins; only when no value is stored do
                    // light (1) and yellow (3) backgrounds fall back to black, e.g. a new widget
                    // on a light background shows black swatches.
                    Color_Data = config.getInt(WIDGET_TEXT_COLOR_DATA + widgetID,Color.BLACK);
                    Color_Kurs = config.getInt(WIDGET_TEXT_COLOR_KURSI + widgetID,Color.BLACK);
                    findViewById(R.id.color_data).setBackgroundColor(Color_Data);
                    findViewById(R.id.color_kursi).setBackgroundColor(Color_Kurs);

                } else {
                    Color_Data = config.getInt(WIDGET_TEXT_COLOR_DATA + widgetID,Color.WHITE);
                    Color_Kurs = config.getInt(WIDGET_TEXT_COLOR_KURSI + widgetID,Color.WHITE);
                    findViewById(R.id.color_data).setBackgroundColor(Color_Data);
                    findViewById(R.id.color_kursi).setBackgroundColor(Color_Kurs);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Лист размеров текста
        text_size_UD = String.valueOf(config.getInt(WIDGET_TEXT_UD_SIZE + widgetID,10));
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, text_size);
        // Specify the layout to use when the list of choices appears
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Apply the adapter to the spinner
        Spinner spinner_size_up_down = findViewById(R.id.spinner_up_down_size);
        spinner_size_up_down.setAdapter(adapter1);
        // Stored size minus 6 gives the array index, e.g. the default 10 selects index 4, "10".
        spinner_size_up_down.setSelection(config.getInt(WIDGET_TEXT_UD_SIZE + widgetID,10)-6);
        spinner_size_up_down.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // The string is parsed back to an int only in the OK handler.
                text_size_UD = text_size[index];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Default 13 selects index 7 on the next spinner.
        text_size_kurs = String.valueOf(config.getInt(WIDGET_TEXT_SIZE + widgetID,13));
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, text_size);
        // Specify the layout to use when the list of choices appears
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Apply the adapter to the spinner
        Spinner spinner_size_text_size = findViewById(R.id.spinner_text_size);
        spinner_size_text_size.setAdapter(adapter2);
        spinner_size_text_size.setSelection(config.getInt(WIDGET_TEXT_SIZE + widgetID,13)-6);
        spinner_size_text_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                text_size_kurs = text_size[index];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Data text size uses the same 6-based index rule, default 10.
        text_size_data = String.valueOf(config.getInt(WIDGET_TEXT_DATA_SIZE + widgetID,10));
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, text_size);
        // Specify the layout to use when the list of choices appears
        adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Apply the adapter to the spinner
        Spinner spinner_size_data_size = findViewById(R.id.spinner_data_size);
        spinner_size_data_size.setAdapter(adapter3);
        spinner_size_data_size.setSelection(config.getInt(WIDGET_TEXT_DATA_SIZE + widgetID,10)-6);
        spinner_size_data_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                text_size_data = text_size[index];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // ТАЙМ - Частота обновления виджета

        final SharedPreferences config_widget_id = getSharedPreferences("Widget_Count_Preferences_",MODE_PRIVATE);

        // The interval comes from a separate preferences file, the same one SetNewWidget writes
        // to, keyed by widget ID, with 60 minutes as the default.
        timeUpdateWidget = config_widget_id.getInt("Widget_TIME_Update_"+widgetID,60);

        // Labels for 30 minutes to 24 hours; their order must match the index switch below and the
        // label switch in the listener.
        final String[] text_timeUpdate = {"30 минут", "45 минут" , "1 час" ,"1,5 часа","2 часа","3 часа","6 часов","12 часов","24 часа"};

// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, text_timeUpdate);
// Specify the layout to use when the list of choices appears
        adapter4.setDropDownViewResource(R.layout.spinner_dropdown_item);
// Apply the adapter to the spinner
        Spinner spinner_timeUpdate = findViewById(R.id.spinner_data);
        spinner_timeUpdate.setAdapter(adapter4);
        // Maps the stored minute value to a spinner index, e.g. 90 selects index 3, "1,5 часа".
        switch (timeUpdateWidget){
            case 30:
                spinner_timeUpdate.setSelection(0);
                break;
            case 45:
                spinner_timeUpdate.setSelection(1);
                break;
            case 60:
                spinner_timeUpdate.setSelection(2);
                break;
            case 90:
                spinner_timeUpdate.setSelection(3);
                break;
            case 120:
                spinner_timeUpdate.setSelection(4);
                break;
            case 180:
                spinner_timeUpdate.setSelection(5);
                break;
            case 360:
                spinner_timeUpdate.setSelection(6);
                break;
            case 720:
                spinner_timeUpdate.setSelection(7);
                break;
            case 1440:
                spinner_timeUpdate.setSelection(8);
                break;
            // A stored value not in the list shows the one-hour entry, index 2, until the user
            // picks another.
            default:
                spinner_timeUpdate.setSelection(2);
        }
        spinner_timeUpdate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches on the label text rather than the index, so editing a label here
                // requires editing the matching case too.
                switch (text_timeUpdate[position]){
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
                    // Every label in text_timeUpdate has its own case, so this branch is reached
                    // only if a label and its case stop matching.
                    default:
                        timeUpdateWidget = 90;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Знаков после запятой
        accuracy = String.valueOf(Math.log10(config.getFloat(WIDGET_ACCURACY + widgetID,100)));
        ArrayAdapter<String> adapter5 = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, accuracy_size);
        // Specify the layout to use when the list of choices appears
        adapter5.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Apply the adapter to the spinner
        Spinner spinner_accuracy = findViewById(R.id.spinner_accuracy);
        spinner_accuracy.setAdapter(adapter5);
        // log10 turns the stored factor back into a digit count, e.g. the default 100 gives 2.0,
        // cast to index 2, "2".
        spinner_accuracy.setSelection((int)Math.log10(config.getFloat(WIDGET_ACCURACY + widgetID,100)));
        spinner_accuracy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Holds a string digit such as "3", parsed and passed to Utilits.UpStepen in the
                // OK handler.
                accuracy = accuracy_size[index];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Стрелки вверх вниз

        strelka = "красная вверх";

        // Arrow choices in spinner order (green up, green down, red up, red down); the string
        // itself is what gets stored, not the index.
        final String[] text_strelka = {"зеленая вверх", "зеленая вниз" , "красная вверх" ,"красная вниз"};

// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter_strelka = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, text_strelka);
// Specify the layout to use when the list of choices appears
        adapter_strelka.setDropDownViewResource(R.layout.spinner_dropdown_item);
// Apply the adapter to the spinner
        Spinner spinner_strelka = findViewById(R.id.spinner_strelka);
        spinner_strelka.setAdapter(adapter_strelka);


        // The literal assigned above is only the fallback for a widget with no stored arrow
        // choice.
        strelka = config.getString(WIDGET_STRELKA_UP + widgetID, strelka);

        // With nothing stored the fallback "красная вверх" selects index 2, while an unknown
        // stored string drops to index 0.
        switch (strelka) {
            case "зеленая вверх":
                spinner_strelka.setSelection(0);
                break;
            case "зеленая вниз":
                spinner_strelka.setSelection(1);
                break;
            case "красная вверх":
                spinner_strelka.setSelection(2);
                break;
            case "красная вниз":
                spinner_strelka.setSelection(3);
                break;
            default:
                spinner_strelka.setSelection(0);
                break;
        }

        spinner_strelka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label itself, so the stored value always matches one of the switch
                // cases above.
                strelka = text_strelka[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Настройки цветов текста с помощью диалога выбора цвета


        Button colorData = findViewById(R.id.config_color_data);
        colorData.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // The dialog starts from the saved color in preferences, not from a color picked
                // earlier in this session; a pick only repaints the swatch and sets the field, and
                // nothing is stored until OK.
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigActivity.this, config.getInt(ConfigActivity.WIDGET_TEXT_COLOR_DATA + widgetID ,Color.WHITE),
                        new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected( int newColor ) {
                        findViewById(R.id.color_data).setBackgroundColor( newColor );
                        // Overrides the value the background listener loaded, so a later
                        // background change reloads from preferences and replaces this unsaved
                        // pick.
                        Color_Data = newColor;
                    }
                } );
                cpd.show();
            }
        });
        Button colorkurs = findViewById(R.id.config_color_kurs);
        colorkurs.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigActivity.this,  config.getInt(ConfigActivity.WIDGET_TEXT_COLOR_KURSI + widgetID ,Color.WHITE),
                        new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected( int newColor ) {
                        findViewById(R.id.color_kursi).setBackgroundColor( newColor );
                        Color_Kurs = newColor;
                    }
                } );
                cpd.show();
            }
        });

        Button colorUp = findViewById(R.id.config_color_up);
        colorUp.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // Uses the same color resource fallback as the initial read of the up color, so a
                // new widget opens the dialog on the same color as its swatch.
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigActivity.this,  config.getInt(ConfigActivity.WIDGET_TEXT_COLOR_KURSI_UP + widgetID , ContextCompat.getColor(ConfigActivity.this, R.color.red_ubivanie)),
                        new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected( int newColor ) {
                        findViewById(R.id.color_up).setBackgroundColor( newColor );
                        Color_Kurs_Up = newColor;
                    }
                } );
                cpd.show();
            }
        });
        Button colorDown = findViewById(R.id.config_color_down);
        colorDown.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                ColorPickerDialog cpd = new ColorPickerDialog(ConfigActivity.this,  config.getInt(ConfigActivity.WIDGET_TEXT_COLOR_KURSI_DOWN + widgetID ,Color.GREEN),
                        new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected( int newColor ) {
                        findViewById(R.id.color_down).setBackgroundColor( newColor );
                        Color_Kurs_Down = newColor;
                    }
                } );
                cpd.show();
            }
        });

        // ВАЛЮТЫ

        Kurs_Up = config.getString(WIDGET_KURS_UP + widgetID, "R01235");
        // The two defaults are the codes the switches below give for index 0 and index 1, so a new
        // widget starts with the first two currencies in the list.
        Kurs_Down = config.getString(WIDGET_KURS_DOWN + widgetID, "R01239");

        // 28 currency labels; their order must match the 0 to 27 cases in both switches below that
        // turn an index into a code string.
        final String[] text_valuta = {"Доллар США", "Евро", "Фунт стерлингов", "Японская иена",
                "Китайская юань", "Казахский тенге", "Украинская гривна", "Белорусский рубль",
                "Австралийский доллар", "Армянские драмы", "Болгарский лев", "Бразильский реал",
                "Венгерский форинт", "Датская крона", "Индийские рупии", "Канадский доллар",
                "Киргизский сом", "Молдавский леев", "Норвежская крона", "Польский злотый",
                "Сингапурский доллар", "Таджикский сомони", "Узбекские сумы", "Чешская крона",
                "Шведская крона", "Швейцарский франк", "Южноафриканских рэндов", "Вон Республики Корея"};

        ArrayAdapter<String> adapter_kurs = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, text_valuta);
// Specify the layout to use when the list of choices appears
        adapter_kurs.setDropDownViewResource(R.layout.spinner_dropdown_item);


        Spinner spinner_kurs_up = findViewById(R.id.spinner_choose_kurs_up);
        spinner_kurs_up.setAdapter(adapter_kurs);
        // The index comes from Utilits.GetNumberValuta; for the list to show the stored currency,
        // that index must follow the order of text_valuta and the switch below.
        spinner_kurs_up.setSelection(Utilits.GetNumberValuta(Kurs_Up));

        spinner_kurs_up.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Turns the chosen position into the code string that is stored, e.g. index 0
                // gives "R01235" and index 7 gives "R01090B".
                switch (index) {
                    case 0:
                        Kurs_Up = "R01235";
                        break;
                    case 1:
                        Kurs_Up = "R01239";
                        break;
                    case 2:
                        Kurs_Up = "R01035";
                        break;
                    case 3:
                        Kurs_Up = "R01820";
                        break;
                    case 4:
                        Kurs_Up = "R01375";
                        break;
                    case 5:
                        Kurs_Up = "R01335";
                        break;
                    case 6:
                        Kurs_Up = "R01720";
                        break;
                    case 7:
                        Kurs_Up = "R01090B";
                        break;
                    case 8:
                        Kurs_Up = "R01010";
                        break;
                    case 9:
                        Kurs_Up = "R01060";
                        break;
                    case 10:
                        Kurs_Up = "R01100";
                        break;
                    case 11:
                        Kurs_Up = "R01115";
                        break;
                    case 12:
                        Kurs_Up = "R01135";
                        break;
                    case 13:
                        Kurs_Up = "R01215";
                        break;
                    case 14:
                        Kurs_Up = "R01270";
                        break;
                    case 15:
                        Kurs_Up = "R01350";
                        break;
                    case 16:
                        Kurs_Up = "R01370";
                        break;
                    case 17:
                        Kurs_Up = "R01500";
                        break;
                    case 18:
                        Kurs_Up = "R01535";
                        break;
                    case 19:
                        Kurs_Up = "R01565";
                        break;
                    case 20:
                        Kurs_Up = "R01625";
                        break;
                    case 21:
                        Kurs_Up = "R01670";
                        break;
                    case 22:
                        Kurs_Up = "R01717";
                        break;
                    case 23:
                        Kurs_Up = "R01760";
                        break;
                    case 24:
                        Kurs_Up = "R01770";
                        break;
                    case 25:
                        Kurs_Up = "R01775";
                        break;
                    case 26:
                        Kurs_Up = "R01810";
                        break;
                    case 27:
                        Kurs_Up = "R01815";
                        break;
                    // Every index 0 to 27 has its own case, so this fallback to the first currency
                    // is reached only if the list gains entries without new cases.
                    default:
                        Kurs_Up = "R01235";
                        break;

                }
            }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
            }
            });


        ArrayAdapter<String> adapter_kurs_down = new ArrayAdapter<>(this,
                R.layout.spinner_item_selected, text_valuta);
// Specify the layout to use when the list of choices appears
        adapter_kurs_down.setDropDownViewResource(R.layout.spinner_dropdown_item);


        Spinner spinner_kurs_down = findViewById(R.id.spinner_choose_kurs_down);
        // Uses the same adapter as the up spinner, so both show the same label list.
        spinner_kurs_down.setAdapter(adapter_kurs);
        // The down default "R01239" maps to index 1 by the same switch order.
        spinner_kurs_down.setSelection(Utilits.GetNumberValuta(Kurs_Down));

        spinner_kurs_down.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                switch (index) {
                    case 0:
                        Kurs_Down = "R01235";
                        break;
                    case 1:
                        Kurs_Down = "R01239";
                        break;
                    case 2:
                        Kurs_Down = "R01035";
                        break;
                    case 3:
                        Kurs_Down = "R01820";
                        break;
                    case 4:
                        Kurs_Down = "R01375";
                        break;
                    case 5:
                        Kurs_Down = "R01335";
                        break;
                    case 6:
                        Kurs_Down = "R01720";
                        break;
                    case 7:
                        Kurs_Down = "R01090B";
                        break;
                    case 8:
                        Kurs_Down = "R01010";
                        break;
                    case 9:
                        Kurs_Down = "R01060";
                        break;
                    case 10:
                        Kurs_Down = "R01100";
                        break;
                    case 11:
                        Kurs_Down = "R01115";
                        break;
                    case 12:
                        Kurs_Down = "R01135";
                        break;
                    case 13:
                        Kurs_Down = "R01215";
                        break;
                    case 14:
                        Kurs_Down = "R01270";
                        break;
                    case 15:
                        Kurs_Down = "R01350";
                        break;
                    case 16:
                        Kurs_Down = "R01370";
                        break;
                    case 17:
                        Kurs_Down = "R01500";
                        break;
                    case 18:
                        Kurs_Down = "R01535";
                        break;
                    case 19:
                        Kurs_Down = "R01565";
                        break;
                    case 20:
                        Kurs_Down = "R01625";
                        break;
                    case 21:
                        Kurs_Down = "R01670";
                        break;
                    case 22:
                        Kurs_Down = "R01717";
                        break;
                    case 23:
                        Kurs_Down = "R01760";
                        break;
                    case 24:
                        Kurs_Down = "R01770";
                        break;
                    case 25:
                        Kurs_Down = "R01775";
                        break;
                    case 26:
                        Kurs_Down = "R01810";
                        break;
                    case 27:
                        Kurs_Down = "R01815";
                        break;
                    // The fallback here is the down default "R01239", not the up spinner's
                    // "R01235".
                    default:
                        Kurs_Down = "R01239";
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Назначаем кнопки - ОК

        Button buttonOK = findViewById(R.id.config_ok);
        // All choices are committed here in one editor and then the widget is registered and
        // refreshed; the order matters because the update broadcast at the end must find the new
        // values already saved.
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //записываем значение размеров текста
                SharedPreferences.Editor editor = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE).edit();

                // Each size string is one of the text_size entries, so parsing gives 6 to 45, the
                // range the 6-based index rule on reload expects.
                editor.putInt(WIDGET_TEXT_UD_SIZE + widgetID, Integer.parseInt(text_size_UD));
                editor.putInt(WIDGET_TEXT_DATA_SIZE + widgetID, Integer.parseInt(text_size_data));
                editor.putInt(WIDGET_TEXT_SIZE + widgetID, Integer.parseInt(text_size_kurs));

                //записываем фон виджета и прозрачность
                editor.putInt(WIDGET_BG + widgetID, BG);
                // Stored as the fraction itself, which onCreate multiplies by 100 to restore the
                // seek bar.
                editor.putFloat(WIDGET_BG_ALPHA + widgetID, alpha);
                //устанавливаем цвет текста
                editor.putInt(WIDGET_TEXT_COLOR_DATA + widgetID, Color_Data);
                editor.putInt(WIDGET_TEXT_COLOR_KURSI + widgetID , Color_Kurs);
                editor.putInt(WIDGET_TEXT_COLOR_KURSI_UP + widgetID , Color_Kurs_Up);
                editor.putInt(WIDGET_TEXT_COLOR_KURSI_DOWN + widgetID , Color_Kurs_Down);

                // Записываем настройки виджета
                editor.putString(WIDGET_STRELKA_UP + widgetID, strelka);
                editor.putString(WIDGET_KURS_UP + widgetID, Kurs_Up);
                editor.putString(WIDGET_KURS_DOWN + widgetID, Kurs_Down);

                // The digit count is turned back into a factor by Utilits.UpStepen, and that
                // factor is what onCreate later reads through Math.log10.
                editor.putFloat(WIDGET_ACCURACY + widgetID, Utilits.UpStepen(10,Integer.parseInt(accuracy)));

                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so the service and broadcast below read the new values within this
                // process.
                editor.apply();

                // Registers the widget and its interval, starts its worker and records the widget
                // with ServiceUpdateWidgets. This happens on
                // every OK, not only on the first configuration.
                SetNewWidget(getApplicationContext(),widgetID,timeUpdateWidget);
                // The two extras tell ServiceUpdateWidgets which widget this is, with
                // WIDGET_SET_DELETE set to true.
                startService(new Intent(getApplicationContext(), ServiceUpdateWidgets.class)
                        .putExtra(WIDGET_SET_DELETE, true).putExtra(WIDGET_ID, widgetID));

                Log.d(DEBUG_TAG, "Config finish, send broadcast widget id - " + widgetID);
                // The custom action with the widget ID and an IS_UPDATE_CLICK_ byte of 2 asks
                // KursyWidgetProvider to redraw this widget with the new settings.
                sendBroadcast(new Intent(getApplicationContext(), KursyWidgetProvider.class).setAction("ru.melmenia.UpdateWidgetAction")
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID).putExtra("IS_UPDATE_CLICK_", (byte) 2));
                // RESULT_OK with the widget ID is what makes the widget host keep the widget; it
                // must be set before finish.
                setResult(RESULT_OK, resultValue);
                finish();
            }

        });

        Button buttonCancel = findViewById(R.id.config_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Repeats the cancel result set in onCreate, so the widget is not kept.
                setResult(RESULT_CANCELED, resultValue);
                finish();
            }

        });
    }

    /**
     * Records widgetID in the "=" separated list under Widget_IDS_, always overwrites its
     * interval, and then calls UpdateWorkWidgetTSBRF.runWorker with the same ID and interval.
     */
    private void SetNewWidget(Context context, int widgetID, int timeUpdateWA){

        final SharedPreferences getPref = context.getSharedPreferences("Widget_Count_Preferences_",MODE_PRIVATE);

        // The list is a single string of IDs, each preceded by "=", e.g. "=5=7"; it is empty
        // before the first widget is saved.
        String ids = getPref.getString("Widget_IDS_","");

        // A leading "=" makes the first element empty, e.g. "=5=7" splits into "", "5" and "7",
        // and an empty list gives one empty element, which never equals an ID.
        String[] numbers = ids.split("=");
        boolean found = false;

        //Проверяем не был ли сохранен данный виджет ранее
        for (String s : numbers) {
            // compareTo returning 0 means the two strings are equal, so this is an exact match on
            // the decimal form of the ID.
            if (s.compareTo(String.valueOf(widgetID)) == 0) {
                found = true;
            }
        }
        //Если виджет не найден среди сохраненных, добавляем его
        if (!found){
            // Appending keeps the "=" prefix format, e.g. "" with ID 5 becomes "=5", then "=5=7"
            // for ID 7; a known ID is never added twice.
            ids = ids+"="+widgetID;
            SharedPreferences.Editor editor = context.getSharedPreferences("Widget_Count_Preferences_",MODE_PRIVATE).edit();
            editor.putString("Widget_IDS_",ids);
            editor.putInt("Widget_TIME_Update_"+widgetID, timeUpdateWA);
            editor.apply();
        } else {
            //установленный widgetID найден в сохраненных идентификаторах виджетов
            SharedPreferences.Editor editor = context.getSharedPreferences("Widget_Count_Preferences_",MODE_PRIVATE).edit();
            // A widget that is already listed keeps its place and only gets its interval updated,
            // so pressing OK again still applies a new interval.
            editor.putInt("Widget_TIME_Update_"+widgetID, timeUpdateWA);
            editor.apply();
        }

        // Runs on every call, for both new and already listed widgets, using the interval just
        // stored.
        UpdateWorkWidgetTSBRF.runWorker(context,widgetID,timeUpdateWA);

        Log.d(DEBUG_TAG, "Add WorkManager"+" widID-"+widgetID + " Сохранены виджеты-"+ ids);
    }
}
