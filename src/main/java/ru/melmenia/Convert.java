/*
 * Shows a currency conversion screen that takes its rate from the launching intent and keeps two
 * amount fields in step through that rate. Unless the currency code is "Empty", it also draws a
 * rate history graph for a date range picked from a navigation drawer. Date picks arrive through
 * OnDataChange, which stores them in the begin and end fields and calls getRxGraph. getRxGraph
 * builds the request address in getGenerateUrlString, loads the data on an io thread and passes
 * the list, on the main thread, to checkAndCreateGraph and createGraph, which put a GraphView into
 * linear_Layout. When ads are not disabled, billing setup queries the purchase inventory and the
 * result switches the AdMobController on or off.
 */
package ru.melmenia;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ru.melmenia.BillingUtilits.IabHelper;
import ru.melmenia.BillingUtilits.IabResult;
import ru.melmenia.BillingUtilits.Inventory;
import ru.melmenia.BillingUtilits.Purchase;

public class Convert extends AppCompatActivity implements OnDataChangeListener {
    /**
     * Currency code taken from the intent extras; it is used both to load the flag and as the
     * currency parameter of the rate request.
     */
    private String code_valuta;
    /**
     * Starts as the main layout, which the ad controller is given, and is then switched to the
     * graph container when the graph branch runs, so createGraph replaces only the graph views.
     */
    private LinearLayout linear_Layout;

    /**
     * True only in the "Empty" mode; it makes the toolbar home button act as back instead of
     * opening the drawer.
     */
    private Boolean is_back_enable;
    private Context context;
    private ActionBarDrawerToggle toggle;

    /**
     * Scale for rounding to two decimals: Math.round(x * 100) / 100 turns 15.2671 into 15.27.
     */
    private static final float ACCURACY = 100.0f;

    /**
     * A date part of 0 means "not chosen"; OnDataChange and getGenerateUrlString treat a triple of
     * zeros as unset and fall back to a default range. Months are 1-based here.
     */
    private int begin_day, begin_months, begin_year;
    private int end_day = 0, end_months = 0, end_year = 0;
    /**
     * Subscription of the latest graph load, disposed before a new load starts and in onDestroy.
     */
    private Disposable disposable;

    private AdMobController ads;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.convert);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(Convert.this, R.color.primary_dark));
        }
        linear_Layout = findViewById(R.id.Linear_main);

        context = this;
        // Settings must be loaded before isAdsDisabled is read just below.
        AdsPreferencesHelper.loadSettings(context);

        if (!AdsPreferencesHelper.isAdsDisabled()) {
            billingInit();
            // Built while linear_Layout still points at the main layout; the graph branch
            // reassigns the field later, so the order of these steps decides where the ads are
            // placed.
            ads = new AdMobController(this, linear_Layout, 0);
        }

        Bundle extras = getIntent().getExtras();
        String kurs = extras.getString("Kurs");
        String count = extras.getString("Count");
        code_valuta = extras.getString("Code");

        ImageView flagValuta = findViewById(R.id.image_Valuta);
        flagValuta.setImageBitmap(Utilits.GetFlag(getApplicationContext(), code_valuta));

        // Missing extras fall back to 1. The rate may use a comma as the decimal separator, so it
        // is normalised first. With Kurs "65,5" and Count "10", the rate field shows 6.55 per
        // single unit.
        float f_kurs = (kurs != null) ? Float.parseFloat(kurs.replace(",", ".")) : 1,
                f_count = (count != null) ? Float.parseFloat(count) : 1;

        final EditText kurs_editText = findViewById(R.id.edit_kurs);
        kurs_editText.setText(String.valueOf(f_kurs / f_count));

        kurs_editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Recomputes the currency amount from the amount field whenever the rate changes. An
            // empty or "0" rate is replaced by "1" before dividing; setText fires this watcher
            // again with "1", and selectAll lets the next keystroke overwrite it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String c = s.toString();
                EditText kurs_editText = findViewById(R.id.edit_kurs);

                if (c.isEmpty() || c.equals("0")) {
                    c = "1";
                    kurs_editText.setText("1");
                    kurs_editText.selectAll();
                }

                String orig = ((EditText) findViewById(R.id.EditText_rub)).getText().toString();
                // With no amount entered there is nothing to convert, so the currency field is
                // left as it is.
                if (!(orig.isEmpty() || orig.equals("0"))) {
                    try {
                        EditText editText = findViewById(R.id.editText_val);

                        float fl_kurs = Float.parseFloat(c.replace(",", ".")),
                                fl_orig = Float.parseFloat(orig.replace(",", "."));
                        // Amount divided by rate, rounded to cents: 1000 / 65.5 = 15.267 gives
                        // 15.27.
                        float result = Math.round((fl_orig / fl_kurs) * ACCURACY) / ACCURACY;
                        editText.setText(String.valueOf(result));

                    } catch (Exception e) {
                        Log.d("DEBUG_TAG_Convert", e.getMessage());
                    }
                }
            }
        });

        TextView text_val = findViewById(R.id.text_val);
        text_val.setText(context.getString(R.string.kurs) + " " + extras.getString("Name"));

        final EditText editText_val = findViewById(R.id.editText_val);
        // The currency field converts only when Enter is pressed, not on every keystroke. This
        // keeps it from fighting the amount watcher, which writes into this same field.
        editText_val.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {

                // The key is consumed on ACTION_DOWN only, so the matching ACTION_UP falls through
                // and returns false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String val = ((EditText) findViewById(R.id.editText_val)).getText().toString();
                    if (!(val.length() == 0)) {
                        try {
                            float kurs_val = Float.parseFloat(val.replace(",", "."));

                            EditText kurs_editText = findViewById(R.id.edit_kurs);
                            float kurs = Float.parseFloat(kurs_editText.getText().toString().replace(",", "."));

                            final EditText EditText_rub = findViewById(R.id.EditText_rub);
                            // Currency amount times rate gives the other amount: 10 * 6.55 = 65.5.
                            // Setting it fires the amount watcher, which writes 65.5 / 6.55 = 10.0
                            // back into the currency field.
                            float result = Math.round((kurs_val * kurs) * ACCURACY) / ACCURACY;
                            EditText_rub.setText(String.valueOf(result));

                        } catch (Exception e) {
                            Log.d("DEBUG_TAG_Convert", e.getMessage());
                        }
                    }

                    return true;
                }

                return false;
            }
        });

        final EditText EditText_rub = findViewById(R.id.EditText_rub);
        EditText_rub.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Converts the amount into the currency on every edit. Text that does not parse, such
            // as a lone ",", is caught and logged, and the currency field keeps its old value.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String rub = s.toString();

                if (!rub.isEmpty()) {
                    try {
                        EditText kurs_editText = findViewById(R.id.edit_kurs);
                        float fl_rub = Float.parseFloat(rub.replace(",", "."));
                        float kurs = Float.parseFloat(kurs_editText.getText().toString().replace(",", "."));


                        EditText editText = findViewById(R.id.editText_val);
                        float result = Math.round((fl_rub / kurs) * ACCURACY) / ACCURACY;
                        editText.setText(String.valueOf(result));

                    } catch (Exception e) {
                        Log.d("DEBUG_TAG_Convert", e.getMessage());
                    }
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Any real currency code gets the drawer with date and back items plus an initial graph
        // load; the "Empty" code gets a locked drawer and a plain back arrow.
        if (code_valuta.compareTo("Empty") != 0) {
            is_back_enable = false;
            toggle.setDrawerIndicatorEnabled(true);
            drawerLayout.addDrawerListener(toggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ArrayList<ItemMenu> list = new ArrayList<>();
            list.add(new ItemMenu(getString(R.string.choose_date_begin), BitmapFactory.decodeResource(getResources(), R.drawable.date_before)));
            list.add(new ItemMenu(getString(R.string.choose_date_end), BitmapFactory.decodeResource(getResources(), R.drawable.date)));
            list.add(new ItemMenu(getString(R.string.back), BitmapFactory.decodeResource(getResources(), R.drawable.back)));

            ListView listView = findViewById(R.id.lv_navigation_drawer);
            listView.setAdapter(new MyAdapterMenu(Convert.this, list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the order of the three items added to the list above.
                    switch (position) {
                        case 0:
                            OnDialogClickBegin();
                            break;
                        case 1:
                            OnDialogClickEnd();
                            break;
                        case 2:
                            Convert.this.finish();
                            break;
                    }
                    // Runs for every item, including the back item, so the drawer closes even
                    // while the activity finishes.
                    drawerLayout.closeDrawers();
                }
            });

            // From here on, createGraph replaces the children of the graph container rather than
            // the main layout.
            linear_Layout = findViewById(R.id.Linear_Graph);
            // Loads the default range at once, since no dates are chosen yet and all begin and end
            // fields are 0.
            getRxGraph();

        } else {
            is_back_enable = true;
            toggle.setDrawerIndicatorEnabled(false);
            drawerLayout.addDrawerListener(toggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void OnDialogClickBegin() {
        new DateDialogBegin().show(getSupportFragmentManager(), "datePicker");
    }

    private void OnDialogClickEnd() {
        new DateDialogEnd().show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void OnDataChange(int day, int months, int year, boolean begin) {
        if (begin) {
            begin_day = day;
            begin_months = months;
            begin_year = year;
        } else {
            end_day = day;
            end_months = months;
            end_year = year;
        }

        if (end_day == 0 && end_months == 0 && end_year == 0) {
            Log.d("DEBUG_TAG_Convert", "После выбора и запуск получения курсов  d.m =" + begin_day + "." + begin_months);
            getRxGraph();

        } else if (begin_day == 0 && begin_months == 0 && begin_year == 0) {
            Log.d("DEBUG_TAG_Convert", "После выбора и запуск получения курсов  d.m =" + begin_day + "." + begin_months);
            getRxGraph();

        } else {
            Calendar begin_calendar = Calendar.getInstance();
            Calendar end_calendar = Calendar.getInstance();

            // Calendar months are 0-based, so a stored month of 3 is set as index 2.
            begin_calendar.set(begin_year, begin_months - 1, begin_day);
            end_calendar.set(end_year, end_months - 1, end_day);

            // Calendar.getInstance keeps the current time of day in both calendars, so two equal
            // dates compare as not after and are rejected.
            if (end_calendar.after(begin_calendar)) {
                Log.d("DEBUG_TAG_Convert", "После выбора и запуск получения курсов  d.m =" + begin_day + "." + begin_months);
                getRxGraph();

            } else {
                setTitle(getString(R.string.wrong_date_size));
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // for lollipop devices, the root layout is revealed in a circle from its centre.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs on every focus gain, so the reveal also plays again after a dialog closes. The
            // view is hidden first so that it is not seen at full size before the animation
            // starts.
            if (hasFocus) {
                View rootLayout = findViewById(R.id.Linear_main);

                rootLayout.setVisibility(View.INVISIBLE);
                Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                        rootLayout, (rootLayout.getLeft() + rootLayout.getRight()) / 2, (rootLayout.getTop() + rootLayout.getBottom()) / 2, 0, Math.max(rootLayout.getWidth(), rootLayout.getHeight()));

                rootLayout.setVisibility(View.VISIBLE);
                revealAnimator.start();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In "Empty" mode the drawer indicator is off, so home is turned into back here; otherwise
        // the toggle opens or closes the drawer.
        if (item.getItemId() == android.R.id.home && is_back_enable) {
            onBackPressed();
            return true;
        }

        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onCreate lets the drawer indicator match the drawer state restored with
        // the activity.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (this.getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    //----Billing----
    private IabHelper mHelper;

    private final static String TAG_BILLING = "DEBUG_TAG_BILLING";
    /**
     * Product id looked up in the inventory to decide whether ads are switched off.
     */
    private final static String SKU_ADS_DISABLE = "ru.melmenia.ads.disable";

    /**
     * Setup is asynchronous: the inventory query starts only after a successful setup, and a
     * failed setup only logs, which leaves the ad state from the saved settings unchanged.
     */
    private void billingInit() {
        mHelper = new IabHelper(this, Utilits.GetBASE64_PUBLIC_KEY(3));
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d(TAG_BILLING, "Problem setting up In-app Billing: " + result);
                    return;
                }

                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        Log.d(TAG_BILLING, "billingInit finished.");
    }


    /**
     * Stores whether the ad-removal purchase exists and passes its payload check, then shows or
     * hides ads from the saved value. A failed query returns early and leaves both untouched.
     */
    private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG_BILLING, "Query inventory finished.");

            if (result.isFailure()) {
                Log.d(TAG_BILLING, "Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG_BILLING, "Query inventory was successful.");

            Purchase purchase = inventory.getPurchase(SKU_ADS_DISABLE);
            boolean b_purchase = false;
            if (purchase != null) {
                b_purchase = verifyDeveloperPayload(purchase);
            }

            AdsPreferencesHelper.savePurchase(context, AdsPreferencesHelper.Purchase.DISABLE_ADS, b_purchase);
            ads.show(!AdsPreferencesHelper.isAdsDisabled());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Lets the billing helper handle results of its own purchase flow first; any other result
        // goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG_BILLING, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        // The payload is decompressed and compared with a fixed prefix joined to the value
        // returned by Utilits.GetBASE64_PUBLIC_KEY(1). If decompression throws, the exception text
        // takes its place, so the comparison still runs and returns false unless that text
        // matches.
        String payload = purchase.getDeveloperPayload();

        String uncompress;

        try {
            uncompress = CompressorString.uncompressString(payload);
        } catch (Exception e) {
            uncompress = e.toString();
        }
        return uncompress.contentEquals("MelmeNia ads Free Code - " + Utilits.GetBASE64_PUBLIC_KEY(1));
    }


    @Override
    public void onDestroy() {
        // Releases the ad controller, the billing helper and any running graph load. Disposing the
        // subscription stops its callbacks from touching views after the activity is gone.
        super.onDestroy();

        if (ads != null) {
            ads.onDestroy();
        }

        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    @Override
    public void onPause() {
        // Ads are paused before the activity is paused and resumed after it resumes, so they run
        // only while the activity is active.
        if (ads != null) {
            ads.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ads != null) {
            ads.onResume();
        }
    }

    //формирование адреса запроса динамики курса валюты в ЦБ РФ
    private String getGenerateUrlString() {
        // Builds the request for the rate history. The end defaults to tomorrow when no end date
        // is chosen, and the begin defaults to a point before that end when no begin date is
        // chosen. Chosen dates are used as they stand.
        Calendar calendar = Calendar.getInstance();
        String d_day_end, d_months_end;

        int _day = end_day,
                _months = end_months,
                _year = end_year;

        if (_day == 0 && _months == 0 && _year == 0) {
            // roll changes the day of the year without carrying into the year, so on the last day
            // of a year this gives 1 January of that same year; the year is corrected below.
            calendar.roll(Calendar.DAY_OF_YEAR, 1);

            _day = calendar.get(Calendar.DAY_OF_MONTH);
            _months = calendar.get(Calendar.MONTH) + 1;
            _year = calendar.get(Calendar.YEAR);
        }

        d_day_end = Utilits.GetDayOrMonthFormat(_day);
        d_months_end = Utilits.GetDayOrMonthFormat(_months);

        Log.d("DEBUG_TAG", _day + "_" + _months + "_" + _year);

        int begin_day_ = begin_day,
                begin_months_ = begin_months,
                begin_year_ = begin_year;

        String d_day, d_months;
        if (begin_day_ == 0 && begin_months_ == 0 && begin_year_ == 0) {
            // Without a begin date the range starts two months before its end date, or 41 days
            // before a default end that fell on the 1st of January.
            if (_day == 1 && _months == 1 && end_day == 0) {
                // This case is the default end that rolled to 1 January, so the end year moves to
                // the next year. Rolling back 41 days stays inside the current year and lands in
                // late November, which becomes the begin.
                _year++;
                calendar.roll(Calendar.DAY_OF_YEAR, -41);
            } else {
                calendar.set(_year, _months - 1, _day);
                // add carries into the year, unlike roll: an end of 15 May gives a begin of 15
                // March, and an end of 10 February gives 10 December of the year before.
                calendar.add(Calendar.MONTH, -2);
            }

            begin_day_ = calendar.get(Calendar.DAY_OF_MONTH);
            begin_months_ = calendar.get(Calendar.MONTH) + 1;
            begin_year_ = calendar.get(Calendar.YEAR);

            Log.d("DEBUG_TAG", begin_day_ + "_" + begin_months_ + "_" + begin_year_);
        }

        d_day = Utilits.GetDayOrMonthFormat(begin_day_);
        d_months = Utilits.GetDayOrMonthFormat(begin_months_);

        // Dates are sent as day/month/year with parts formatted by Utilits.GetDayOrMonthFormat,
        // followed by the currency code.
        return ("http://www.cbr.ru/scripts/XML_dynamic.asp?date_req1=" + d_day + "/" + d_months + "/" + begin_year_ + "&date_req2=" + d_day_end + "/" + d_months_end + "/" + _year + "&VAL_NM_RQ=" + code_valuta);
    }

    /**
     * Disposing the earlier subscription first means that only the newest request can draw the
     * graph, so a slow old response cannot overwrite a newer range. A failed load is sent on as
     * null.
     */
    private void getRxGraph() {
        String generateUrl = getGenerateUrlString();
        if (disposable != null) disposable.dispose();
        disposable = RxGetData.loadTSBRFDataForOneValute(getApplicationContext(), generateUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        dataList -> checkAndCreateGraph(dataList),
                        throwable -> checkAndCreateGraph(null)
                );
    }

    /**
     * null marks a failed load and an empty list marks a load that returned no rows; each sets its
     * own error title.
     */
    private void checkAndCreateGraph(ArrayList<KursTSBRFData> dataList) {
        if (dataList == null) {
            setTitle("Не удалось загрузить данные!");
        } else if (dataList.isEmpty()) {
            setTitle("Не удалось загрузить данные.");
        } else {
            createGraph(dataList);
        }
    }

    /**
     * The first row can be a marker instead of a rate: charCode "Error" sets an error title and
     * "Connect" leaves the screen as it is. Any other list is drawn with x as the row index.
     */
    private void createGraph(ArrayList<KursTSBRFData> dataList) {
        KursTSBRFData fData = dataList.get(0);

        try {
            if (fData.getCharCode().compareTo("Error") == 0) {
                setTitle("Ресурс с данными не доступен.");
            } else if (fData.getCharCode().compareTo("Connect") == 0) {
                // нет соединения: график не строится
            } else {
                int dataSize = dataList.size();

                //подготовка данных и дат для графика
                DataPoint[] values = new DataPoint[dataSize];
                String[] dates = new String[dataSize];

                //Инициализация максимальных значений
                //из загруженных курсов данной валюты
                double _max, _min;

                //загружаем 1 курс для дальнейшей проверки
                fData = dataList.get(0);
                // Rates are per single unit: a value of "65,5" with a nominal of "10" gives 6.55.
                // The first rate seeds both the minimum and the maximum.
                double rate = Double.parseDouble(fData.getValue().replace(",", ".")) / Double.parseDouble(fData.getNominal());
                _max = rate;
                _min = rate;

                for (int i = 0; i < dataSize; ++i) {

                    fData = dataList.get(i);

                    String value = fData.getValue();
                    String nominal = fData.getNominal();

                    rate = Double.parseDouble(value.replace(",", ".")) / Double.parseDouble(nominal);

                    if (_max < rate) {
                        _max = rate;
                    } else if (_min > rate) {
                        _min = rate;
                    }

                    // The first five characters of each row's name become the x label for its
                    // index.
                    dates[i] = fData.getName().substring(0, 5);

                    values[i] = new DataPoint(i, rate);
                }

                GraphView graphView = new GraphView(this);
                LineGraphSeries<DataPoint> series = new LineGraphSeries<>(values);
                graphView.addSeries(series);

                int lastData = dataSize - 1;
                fData = dataList.get(0);
                // The title shows how far the last rate is from the first as a percentage. The "%"
                // pattern multiplies by 100, so 6.0 to 6.3 gives |1.05 − 1| = 0.05, shown as "5%",
                // and a fall of the same size also shows "5%".
                double firstRate = Double.parseDouble(fData.getValue().replace(",", ".")) / Double.parseDouble(fData.getNominal());

                fData = dataList.get(lastData);
                double lastRate = Double.parseDouble(fData.getValue().replace(",", ".")) / Double.parseDouble(fData.getNominal());

                DecimalFormat nf = new DecimalFormat("###.##%");
                String str = nf.format(Math.abs((lastRate / firstRate) - 1));

                graphView.setTitle(context.getString(R.string.graph_kursy) + " " + str);

                graphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                    @Override
                    public String formatLabel(double value, boolean isValueX) {
                        if (isValueX) {
                            int i = (int) value;
                            if (i < dataSize && i >= 0) {
                                return dates[i];
                            }
                            return "";
                        } else {
                            return super.formatLabel(value, isValueX);
                        }
                    }
                });

                graphView.getViewport().setXAxisBoundsManual(true);
                graphView.getViewport().setMinX(0);
                // The x range runs to dataSize, one step past the last index, and the y range is
                // fixed to the rates found in the loop.
                graphView.getViewport().setMaxX(dataSize);

                graphView.getViewport().setYAxisBoundsManual(true);
                graphView.getViewport().setMinY(_min);
                graphView.getViewport().setMaxY(_max);

                graphView.getViewport().setScrollable(true);
                graphView.getViewport().setScalable(true);

                //чтение настоек цвета фона
                int colorDown;
                int colorUp;

                SharedPreferences preferences = getSharedPreferences("arrows_pref_", MODE_PRIVATE);

                String arrows_config;
                try {
                    arrows_config = preferences.getString("arrows_config_", getString(R.string.red_up));
                } catch (Exception e) {
                    arrows_config = getString(R.string.red_up);
                }

                // Picks the colours for rising and falling rates from the saved setting; any value
                // other than the two listed is treated like the first one.
                switch (arrows_config) {
                    case "красная вверх": // Красная вверх, зеленая вниз
                        colorDown = Color.GREEN;
                        colorUp = Color.RED;
                        break;
                    case "зеленая вверх": // Зеленая вверх, красная вниз
                        colorDown = Color.RED;
                        colorUp = Color.GREEN;
                        break;
                    default: // Красная вверх, зеленая вниз
                        colorDown = Color.GREEN;
                        colorUp = Color.RED;
                        break;
                }

                // A falling range uses the down colour, a rising one the up colour, and an
                // unchanged one is drawn white.
                if (firstRate > lastRate) {
                    series.setColor(colorDown);
                } else if (firstRate < lastRate) {
                    series.setColor(colorUp);
                } else {
                    series.setColor(Color.WHITE);
                }

                int count;
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                float width = metrics.widthPixels,
                        density = metrics.density;

                // The label count grows with screen width and density: 1080 px at density 3 gives
                // 3.672 + 4.32 = 7.99, which becomes 7 and then 8 after the increment, so 7
                // horizontal and 8 vertical labels; any result of 5 or less uses 5 of each.
                count = (int) ((width * 0.0034f) + (density * 1.44f));

                count++;

                if (count <= 5) {
                    graphView.getGridLabelRenderer().setNumHorizontalLabels(5);
                    graphView.getGridLabelRenderer().setNumVerticalLabels(5);
                } else {
                    graphView.getGridLabelRenderer().setNumHorizontalLabels(count - 1);
                    graphView.getGridLabelRenderer().setNumVerticalLabels(count);
                }

                setTitle(getString(R.string.app_name));
                // Removing the old views first keeps a single graph in the container after each
                // reload.
                linear_Layout.removeAllViews();
                linear_Layout.addView(graphView);
                hideSoftKeyboard();
            }
        } catch (NullPointerException e) {
            // Only a NullPointerException while building is caught here and reported as a load
            // failure.
            setTitle("Не удалось загрузить данные.");
        }
    }
}
