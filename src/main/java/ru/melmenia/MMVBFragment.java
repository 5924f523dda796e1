/*
 * Shows the latest oil, dollar and euro quotes, each with a coloured arrow and the signed change,
 * and draws one combined line graph of their history. A refresh, from a swipe or from view
 * creation, starts three independent loads and sets a shared countdown to 3. Each load ends in its
 * update method on the main thread, which fills its text views, keeps its list and decrements the
 * countdown. Whichever update brings the countdown to zero stops the refresh spinner and builds
 * the graph from the three stored lists, so the graph appears only once all three answers,
 * successful or failed, are in.
 */
package ru.melmenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hanks.htextview.evaporate.EvaporateTextView;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MMVBFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IGetTitle {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EvaporateTextView m_Neft_Name;
    private EvaporateTextView m_Neft_Value;
    private EvaporateTextView m_Neft_Raznitsa;
    private ImageView m_Neft_Arrow;
    private EvaporateTextView m_Dollar_Name;
    private EvaporateTextView m_Dollar_Value;
    private EvaporateTextView m_Dollar_Raznitsa;
    private ImageView m_Dollar_Arrow;
    private EvaporateTextView m_Euro_Name;
    private EvaporateTextView m_Euro_Value;
    private EvaporateTextView m_Euro_Raznitsa;
    private ImageView m_Euro_Arrow;
    /**
     * Last successfully received list per instrument; a failed load leaves the previous list in
     * place, so the graph is built from whatever each series last held.
     */
    private ArrayList<KursyMMVBData> list_dollar;
    private ArrayList<KursyMMVBData> list_euro;
    private ArrayList<KursyMMVBData> list_neft;
    /**
     * Oil block of the layout; the graph view is placed inside it at child index 2.
     */
    private LinearLayout lay;

    private String title;

    /**
     * Set in onAttach from the hosting activity and used by setTitle; onDestroy clears it.
     */
    private IUpdateTitle mListener;

    /**
     * One subscription per instrument, kept so a new refresh or onDestroy can cancel a request
     * that is still running.
     */
    private Disposable disposableNeft; // Запрос
    private Disposable disposableDollar; // Запрос
    private Disposable disposableEuro; // Запрос

    /**
     * Number of loads of the current refresh still unanswered; onRefresh replaces it with a fresh
     * counter of 3, and the update that takes it to 0 finishes the refresh.
     */
    private volatile AtomicInteger finish_download;

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Stores the title and, when it is not null, asks the listener to re-read it through getTitle.
     */
    private void setTitle(String title){
        this.title = title;
        if (title != null)
            mListener.updateTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the lists, title and
        // subscriptions survive while the view is rebuilt.
        setRetainInstance(true);
        // Default title until a graph is built or a load fails.
        title = getString(R.string.app_birga);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Обнулить фрагмент
        mListener = null;
        if (disposableNeft != null && !disposableNeft.isDisposed()) {
            disposableNeft.dispose();
        }
        if (disposableDollar != null && !disposableDollar.isDisposed()) {
            disposableDollar.dispose();
        }
        if (disposableEuro != null && !disposableEuro.isDisposed()) {
            disposableEuro.dispose();
        }
    }

    public MMVBFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mmvb, container, false);

        m_Neft_Name = rootView.findViewById(R.id.text_neft_name);
        m_Neft_Value = rootView.findViewById(R.id.text_neft_count);
        m_Neft_Raznitsa = rootView.findViewById(R.id.text_neft_diff);
        m_Neft_Arrow = rootView.findViewById(R.id.image_neft_arrows);
        lay = rootView.findViewById(R.id.linear_neft);
        m_Dollar_Name = rootView.findViewById(R.id.text_dollar_name);
        m_Dollar_Value = rootView.findViewById(R.id.text_dollar_count);
        m_Dollar_Raznitsa = rootView.findViewById(R.id.text_dollar_diff);
        m_Dollar_Arrow = rootView.findViewById(R.id.image_dollar_arrows);
        m_Euro_Name = rootView.findViewById(R.id.text_euro_name);
        m_Euro_Value = rootView.findViewById(R.id.text_euro_count);
        m_Euro_Raznitsa = rootView.findViewById(R.id.text_euro_diff);
        m_Euro_Arrow = rootView.findViewById(R.id.image_euro_arrows);

        mSwipeRefreshLayout = rootView.findViewById(R.id.activity_MMVB_swipe_refresh_layout);
        // The swipe gesture calls onRefresh on this fragment.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Runs on every view creation, so a rebuilt view after rotation also reloads all quotes.
        updateData(); // Первая загрузка данных

        return rootView;
    }

    /**
     * Shows the spinner via post, so it is set once the layout has been handled, then starts the
     * three loads; a ClassCastException from that path is only logged.
     */
    void updateData() {
        // Начинаем обновление данных
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));
        try {
            onRefresh();
        }
        catch (ClassCastException ce) {
            Log.d("DEBUG_TAG", "Ошибка подключения интерфейса!!!");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AppCompatActivity host is cast; any other context leaves mListener unset.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            try {
                mListener = (IUpdateTitle) activity;
            } catch (ClassCastException e) {
                // A host activity that does not implement IUpdateTitle fails at attach time with a
                // message naming it.
                throw new ClassCastException(activity.toString()
                        + " must implement IUpdateTitle");
            }
        }
    }

    /**
     * Cancels the previous requests, resets the countdown and fires the three loads; the order of
     * the loads does not matter, since each answer only decrements the shared counter.
     */
    @Override
    public void onRefresh() {
        // Начинаем обновление данных
        // Answers still pending from an earlier refresh are dropped, so they can't count here.
        if (disposableNeft != null) disposableNeft.dispose();
        if (disposableDollar != null) disposableDollar.dispose();
        if (disposableEuro != null) disposableEuro.dispose();
        // The countdown must be set before any load is started, because a fast answer decrements
        // it.
        finish_download = new AtomicInteger(3);
        downloadNeft("https://yandex.ru/news/quotes/1006.html");
        downloadDollar("https://yandex.ru/news/quotes/2002.html");
        downloadEuro("https://yandex.ru/news/quotes/2000.html");
    }

    // Создание графика
    private void CreateGraph(ArrayList<KursyMMVBData> mData1, ArrayList<KursyMMVBData> mData2, ArrayList<KursyMMVBData> mData3) {
        // Builds one GraphView from the dollar (mData1), euro (mData2) and oil (mData3) lists;
        // every series uses mData1's size as its point count, and min/max gather over all drawn
        // points to fix the Y range.
        int count;
        double re, max, min;
        KursyMMVBData value;

        // Without dollar data no graph is drawn, even if euro or oil loaded.
        if (mData1 == null) {
            return;
        }
        // A first entry whose date is "Connect" marks the list as unusable, and the method stops.
        if (mData1.get(0).getDate().equals("Connect")) {
            return;
        }
        // Index 0 is the latest entry, so each entry i is placed at x = count - i - 1; with 10
        // entries the latest lands at x = 9 on the right and the oldest at x = 0.
        count = mData1.size();
        DataPoint[] data1 = new DataPoint[count];
        final String[] labelsGraph = new String[count];
        // Заполняем массивы
        max = Double.parseDouble(mData1.get(0).getValue().replace(",", "."));
        min = max;
        for (int i = 0; i < count; i++) {
            value = mData1.get(i);
            re = Double.parseDouble(value.getValue().replace(",", "."));
            if (max < re)
                max = re;
            else if (min > re)
                min = re;
            // The X label keeps characters 0–1 and 3–4 of the date string joined by a dot, a
            // day.month style label for a date stored as two digits, separator, two digits.
            labelsGraph[count - i - 1] = mData1.get(i).getDate().substring(0,2) + "." + mData1.get(i).getDate().substring(3,5);
            data1[count - i - 1] = new DataPoint(count - i - 1, re);
        }

        GraphView graph = new GraphView(getActivity());
        // The dollar series is created here but added last, after euro and oil.
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(data1);
        series.setColor(Color.GREEN);
        series.setTitle(getString(R.string.sign_dollar)); // Доллар график
        graph.setTitle(getString(R.string.graph));

        // ЕВРО
        if (mData2 != null) {
            // Euro is drawn only when its list exists and its first date is not "Connect"; its
            // labels overwrite the dollar ones at the same x.
            if (mData2.get(0).getDate().compareTo("Connect") != 0) {
                DataPoint[] data2 = new DataPoint[count];
                for (int k = 0; k < count; k++) {
                    value = mData2.get(k);
                    re = Double.parseDouble(value.getValue().replace(",", "."));

                    if (max < re)
                        max = re;
                    else if (min > re)
                        min = re;
                    labelsGraph[count - k - 1] = mData2.get(k).getDate().substring(0,2) + "." + mData2.get(k).getDate().substring(3,5);
                    data2[count - k - 1] = new DataPoint(count - k - 1, re);
                }
                LineGraphSeries<DataPoint> series2 = new LineGraphSeries<>(data2);
                series2.setColor(Color.BLUE);
                series2.setTitle(getString(R.string.sign_euro)); // Евро график
                graph.addSeries(series2);
            }
        }

        // Нефть
        if (mData3 != null) {
            if (mData3.get(0).getDate().compareTo("Connect") != 0) {
                DataPoint[] data3 = new DataPoint[count];
                // Entry count - 1 is the oldest oil value, used as the anchor for shifting the
                // whole oil line.
                KursyMMVBData value_last = mData3.get(count - 1);
                double value_last_re = Double.parseDouble(value_last.getValue().replace(",", "."));
                // Midpoint of the dollar and euro range found so far.
                double middle = Math.abs(max - min) / 2 + min;
                double prom;
                // Every oil value is raised by the distance between that midpoint and the oldest
                // oil value; with min 70, max 80 the middle is 75, an oldest oil value of 60 gives
                // a shift of 15, so an oil value of 62 is drawn at 77.
                double start = Math.abs(middle - value_last_re); // Промежуточное число, расстояние от последнего числа

                for (int m = 0; m < count; m++) {
                    value = mData3.get(m);
                    prom = Double.parseDouble(value.getValue().replace(",", "."));
                    // Only the position on the graph is shifted; the oil figures shown in the text
                    // views stay unchanged.
                    re = prom + start;

                    if (max < re)
                        max = re;
                    else if (min > re)
                        min = re;
                    // When oil is drawn, its dates are the final X labels, as this loop runs last.
                    labelsGraph[count - m - 1] = mData3.get(m).getDate().substring(0,2) + "." + mData3.get(m).getDate().substring(3,5);
                    data3[count - m - 1] = new DataPoint(count - m - 1, re);
                }
                LineGraphSeries<DataPoint> series3 = new LineGraphSeries<>(data3);
                series3.setColor(Color.RED);
                series3.setTitle(getString(R.string.sign_neft)); // Нефть график
                graph.addSeries(series3);
            }
        }
        graph.addSeries(series); // Добавляем доллар последним

        // Легенда к графику
        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.MIDDLE);

        // X values are mapped back to the stored date labels; fractional positions are truncated,
        // and anything outside 0..count-1, as well as every Y value, gets an empty label.
        DefaultLabelFormatter mDefaultLabelFormatter = new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX){
                    // Дата для оси X
                    int val = (int)value;
                    if (val < count && val >= 0 ) {
                        return labelsGraph[val];
                    }
                }
                return "";
            }
        };


        graph.getGridLabelRenderer().setLabelFormatter(mDefaultLabelFormatter); // Формат осей
        // Manual X bounds from 0 to count leave one empty slot after the latest point at count -
        // 1.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(count);
        // The Y range is the min and max gathered above, including shifted oil values.
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(min);
        graph.getViewport().setMaxY(max);
        graph.getViewport().setScrollable(true);
        graph.getViewport().setScalable(true);

        // Изменение меток на графике
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Label count grows with screen density and width; density 3 and width 1080 give 4.32 +
        // 3.672 = 7.99, truncated to 7, while density 2 and width 720 give 5.33, truncated to 5.
        int value_labels = (int)(metrics.density * 1.44F + 0.0034F * metrics.widthPixels);
        // At 5 or fewer the count is held at 5 for both axes.
        if (value_labels <= 5) {
            graph.getGridLabelRenderer().setNumHorizontalLabels(5); // Метки по оси X
            graph.getGridLabelRenderer().setNumVerticalLabels(5); // Метки по оси Y
        }
        else
        {
            graph.getGridLabelRenderer().setNumHorizontalLabels(value_labels); // Метки по оси X
            graph.getGridLabelRenderer().setNumVerticalLabels(value_labels); // Метки по оси Y
        }

        // A successful graph build replaces any earlier error title with the default one.
        setTitle(getString(R.string.app_birga));
        // The graph is inserted as the third child of the oil layout, in place of the one that an
        // earlier load inserted.
        if (lay.getChildAt(2) instanceof GraphView) {
            // Removing the previous graph before adding keeps a single graph in the block across
            // refreshes.
            lay.removeViewAt(2);
        }
        lay.addView(graph, 2);
    }

    private void downloadNeft(String url) {
        // Loads on the IO scheduler and delivers on the main thread; an error is routed to
        // updateNeft(null), so a failed request still counts down.
        disposableNeft = RxGetData
                .rxLoadMMVBData(getContext(), url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateNeft, throwable -> updateNeft(null));
    }

    /**
     * Handles the oil answer: null or empty counts as a failure, anything else updates the oil
     * views and stores the list for the graph.
     */
    private void updateNeft(ArrayList<KursyMMVBData> mData) {
        KursyMMVBData value;

        // Проверка на ошибки
        if ((mData == null) || mData.isEmpty()) {
            Log.d("DEBUG_TAG_NEFT", "Error - " + mData);
            // On failure, the last outstanding answer still ends the refresh, drawing the graph
            // from the stored lists, then sets the error title, which replaces the title
            // CreateGraph may have just set.
            if (finish_download.decrementAndGet() == 0)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                CreateGraph(list_dollar, list_euro, list_neft); // График из того, что загрузилось
                setTitle("Ошибка загрузки данных...");
            }
            return;
        }

        // Процесс вывода данных
        if (isAdded())  { // В случае обнуления фрагмента просто выходим из этого метода
            // Updating the fields, views and countdown happens only while the fragment is added to
            // its activity.
            list_neft = mData;
            // Entry 0 is the most recent quote and feeds the text views.
            value = mData.get(0); // Читаем последние данные из массива данных
            if (value != null) {
                // Добавляем текст
                m_Neft_Name.animateText(getText(R.string.mmvb_neft) + " " + value.getDate() + " в " + value.getTime());
                m_Neft_Value.animateText(value.getValue());
                String arrows_mode;
                try {
                    // The arrow style preference falls back to the R.string.red_up text when
                    // missing or when reading it throws.
                    SharedPreferences sharedPref = getContext().getSharedPreferences("arrows_pref_", Context.MODE_PRIVATE);
                    arrows_mode = sharedPref.getString("arrows_config_", getString(R.string.red_up));
                }
                catch(Exception e) {
                    arrows_mode = getString(R.string.red_up);
                }
                // A change of zero counts as a rise and is shown with a "+" prefix; "-0,35" parses
                // to -0.35 and counts as a fall.
                boolean number_plus_minus = Float.parseFloat(value.getChange().replace(",", ".")) >= 0;
                // The preference text is compared with the two literals below; any other value
                // matches neither case, leaving the arrow and change text as they were.
                switch (arrows_mode) {
                    // For oil, this mode shows a rise as a green up arrow with green text and a
                    // fall as a red down arrow with red text.
                    case ("красная вверх") :
                        if (number_plus_minus) { // При росте цены нефти
                            m_Neft_Arrow.setImageResource(R.drawable.greenuparrow);
                            m_Neft_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(),R.color.dark_green));
                            m_Neft_Raznitsa.animateText("+" + value.getChange()); // Добавляем текст с разностью цены
                        }
                        else { // При падении цены нефти
                            m_Neft_Arrow.setImageResource(R.drawable.reddownarrow);
                            m_Neft_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(),R.color.reddivider));
                            m_Neft_Raznitsa.animateText(value.getChange()); // Добавляем текст с разностью цены
                        }
                        break;
                    // For oil, this mode shows a rise as a red up arrow with red text and a fall
                    // as a green down arrow with green text.
                    case ("зеленая вверх") :
                        if (number_plus_minus) { // При росте цены нефти
                            m_Neft_Arrow.setImageResource(R.drawable.reduparrow);
                            m_Neft_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.reddivider));
                            m_Neft_Raznitsa.animateText("+" + value.getChange()); // Добавляем текст с разностью цены
                        } else { // При падении цены нефти
                            m_Neft_Arrow.setImageResource(R.drawable.greendownarrow);
                            m_Neft_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_green));
                            m_Neft_Raznitsa.animateText(value.getChange()); // Добавляем текст с разностью цены
                        }
                        break;
                }
            }
            // If this answer is the last of three, the spinner stops and the graph is built from
            // all three stored lists.
            if (finish_download.decrementAndGet() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                CreateGraph(list_dollar, list_euro, list_neft); // Создаем график со всеми данными
            }
        }
    }

    private void downloadDollar(String url) {
        disposableDollar = RxGetData
                .rxLoadMMVBData(getContext(), url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateDollar, throwable -> updateDollar(null));
    }

    /**
     * Same flow as updateNeft for the dollar views; here the preference is read before the list is
     * stored.
     */
    private void updateDollar(ArrayList<KursyMMVBData> mData) {
        String arrows_mode;
        Log.d("DEBUG_TAG_Dollar", "Загрузка завершена - разбор");
        KursyMMVBData value;

        // Проверка на ошибки
        if (mData == null || mData.isEmpty()) {
            Log.d("DEBUG_TAG_Dollar", "Error - " + mData);
            // A failed dollar load on the last answer still draws a graph from the previously
            // stored dollar list, if there is one.
            if (finish_download.decrementAndGet() == 0)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                CreateGraph(list_dollar, list_euro, list_neft); // График из того, что загрузилось
                setTitle("Ошибка загрузки данных...");
            }
            return;
        }

        // Процесс вывода данных
        if (isAdded()){
            // Reads the arrow style through getActivity rather than getContext, with the same
            // fallback.
            try {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("arrows_pref_", Context.MODE_PRIVATE);
                arrows_mode = sharedPref.getString("arrows_config_", getString(R.string.red_up));
            } catch (Exception e) {
                arrows_mode = getString(R.string.red_up);
            }

            list_dollar = mData;
            value = mData.get(0); // Читаем последние данные из массива данных
            if (value != null) {
                // Добавляем текст
                m_Dollar_Name.animateText(getText(R.string.mmvb_dollar) + " " + value.getDate() + " в " + value.getTime());
                m_Dollar_Value.animateText(value.getValue());
                boolean number_plus_minus = Float.parseFloat(value.getChange().replace(",", ".")) >= 0;
                // For the dollar the mode meanings are swapped compared with oil: "зеленая вверх"
                // gives a green up arrow on a rise, red down on a fall.
                switch (arrows_mode) {
                    case ("зеленая вверх") :
                            if (number_plus_minus) { // При росте цены доллара
                                m_Dollar_Arrow.setImageResource(R.drawable.greenuparrow);
                                m_Dollar_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_green));
                                m_Dollar_Raznitsa.animateText("+" + value.getChange()); // Добавляем текст с разностью цены
                            } else { // При падении цены доллара
                                m_Dollar_Arrow.setImageResource(R.drawable.reddownarrow);
                                m_Dollar_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.reddivider));
                                m_Dollar_Raznitsa.animateText(value.getChange()); // Добавляем текст с разностью цены
                            }
                            break;

                    // A rise shows a red up arrow with red text, a fall a green down arrow with
                    // green text.
                    case ("красная вверх") :
                            if (number_plus_minus) { // При росте цены доллара
                                m_Dollar_Arrow.setImageResource(R.drawable.reduparrow);
                                m_Dollar_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.reddivider));
                                m_Dollar_Raznitsa.animateText("+" + value.getChange()); // Добавляем текст с разностью цены
                            } else { // При падении цены доллара
                                m_Dollar_Arrow.setImageResource(R.drawable.greendownarrow);
                                m_Dollar_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_green));
                                m_Dollar_Raznitsa.animateText(value.getChange()); // Добавляем текст с разностью цены
                            }
                            break;
                }
            }

            // The dollar list is needed first by CreateGraph, which draws nothing without it.
            if (finish_download.decrementAndGet() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                CreateGraph(list_dollar, list_euro, list_neft); // Создаем график со всеми данными
            }
        }
    }

    private void downloadEuro(String url) {
        disposableEuro = RxGetData
                .rxLoadMMVBData(getContext(), url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateEuro, throwable -> updateEuro(null));
    }

    /**
     * Same flow as updateDollar for the euro views and list.
     */
    private void updateEuro(ArrayList<KursyMMVBData> mData) {
        String arrows_mode;
        Log.d("DEBUG_TAG_EURO", "Загрузка завершена - разбор");
        KursyMMVBData value;

        // Проверка на ошибки
        if (mData == null || mData.isEmpty()) {
            Log.d("DEBUG_TAG_EURO", "Error - " + mData);
            if (finish_download.decrementAndGet() == 0)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                CreateGraph(list_dollar, list_euro, list_neft); // График из того, что загрузилось
                setTitle("Ошибка загрузки данных...");
            }
            return;
        }

        // Процесс вывода данных
        if (isAdded()){
            try {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("arrows_pref_", Context.MODE_PRIVATE);
                arrows_mode = sharedPref.getString("arrows_config_", getString(R.string.red_up));
            }
            catch(Exception e) {
                arrows_mode = getString(R.string.red_up);
            }
            value = mData.get(0); // Читаем последние данные из массива данных
            // The euro list is stored after reading entry 0; the graph uses it as the blue series.
            list_euro = mData;

            if (value != null) {
                // Добавляем текст
                m_Euro_Name.animateText(getText(R.string.mmvb_euro) + " " + value.getDate() + " в " + value.getTime());
                m_Euro_Value.animateText(value.getValue());
                boolean number_plus_minus = Float.parseFloat(value.getChange().replace(",", ".")) >= 0;
                // Arrow colours follow the dollar mapping for both modes.
                switch (arrows_mode) {
                    case ("зеленая вверх") :
                        if (number_plus_minus) { // При росте цены евро
                            m_Euro_Arrow.setImageResource(R.drawable.greenuparrow);
                            m_Euro_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_green));
                            m_Euro_Raznitsa.animateText("+" + value.getChange());        // Добавляем текст с разностью цены
                        } else { // При падении цены евро
                            m_Euro_Arrow.setImageResource(R.drawable.reddownarrow);
                            m_Euro_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.reddivider));
                            m_Euro_Raznitsa.animateText(value.getChange()); // Добавляем текст с разностью цены
                        }
                        break;
                    case ("красная вверх") :
                        if (number_plus_minus) { // При росте цены евро
                            m_Euro_Arrow.setImageResource(R.drawable.reduparrow);
                            m_Euro_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.reddivider));
                            m_Euro_Raznitsa.animateText("+" + value.getChange());        // Добавляем текст с разностью цены
                        } else { // При падении цены евро
                            m_Euro_Arrow.setImageResource(R.drawable.greendownarrow);
                            m_Euro_Raznitsa.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_green));
                            m_Euro_Raznitsa.animateText(value.getChange()); // Добавляем текст с разностью цены
                        }
                        break;
                }
            }

            // Completing the countdown here builds the graph with the euro series included.
            if (finish_download.decrementAndGet() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                CreateGraph(list_dollar, list_euro, list_neft); // Создаем график со всеми данными
            }
        }
    }
}
