/*
 * Shows a pull-to-refresh list of exchange rates for one date, each with its change against a
 * stored earlier set of rates. onCreateView picks the date, which is today passed through
 * Utilits.GetNextDay unless one is already chosen, and calls updateData, which shows the spinner
 * and starts the load. A swipe reloads the same date, while OnDataChange, fed by the DateChoose
 * dialog that OnDialogClick opens, loads a new one. Results go through updateRxTSBFRMelmeNia,
 * which reads display preferences and the earlier rates file; prepareAndGenerateList then sets the
 * title and generateListValut builds the rows. The title reaches the host activity through
 * IUpdateTitle, bound in onAttach.
 */
package ru.melmenia;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

import ru.Jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;

public class TsBRFFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IGetTitle {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Date of the rates to show, in the form Utilits produces; it survives rotation with the
     * retained instance and is null only until the first onCreateView.
     */
    private String date_kursi;
    /**
     * Title offered through getTitle; it starts as the app name in onCreate and is replaced once
     * data or a server failure arrives.
     */
    private String mTitle;

    /**
     * Host activity, set in onAttach and cleared in onDetach so that a retained instance does not
     * hold a finished activity.
     */
    private IUpdateTitle mListener;
    /**
     * disposable is the current rates load and disposableFinal the file read that follows it; each
     * new load replaces the references.
     */
    private Disposable disposable, disposableFinal;

    public TsBRFFragment() {
    }

    @Override
    public String getTitle() {

        return mTitle;
    }

    /**
     * A null title is stored without notifying; any other title makes the host re-read it through
     * updateTitle.
     */
    private void setTitle(String title){

        mTitle = title;
        if(mTitle!=null){
            mListener.updateTitle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getTitle returns the app name until the first load sets a dated or failure title.
        mTitle = getString(R.string.app_name);
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes. onCreate runs once, but onCreateView runs
        // on each rotation: it keeps date_kursi, so a date chosen in the dialog stays, and starts
        // a new load.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener=null;
    }

    @Override
    public void onDestroy() {
        // A retained fragment reaches onDestroy only when it is really discarded, so both pending
        // loads are dropped here and their callbacks never reach the views.
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        if (disposableFinal != null && !disposableFinal.isDisposed()) disposableFinal.dispose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tsbrf, container, false);

        mRecyclerView = view.findViewById(R.id.kursi_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        DefaultItemAnimator itemAnimator=new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        JazzyRecyclerViewScrollListener jazzyScrollListener=new JazzyRecyclerViewScrollListener();
        jazzyScrollListener.setTransitionEffect(10);

        mRecyclerView.addOnScrollListener(jazzyScrollListener);

        mSwipeRefreshLayout=  view.findViewById(R.id.activity_TsBRF_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_ubivanie, R.color.dark_green);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Builds today as day, one-based month and year joined by "=" (Calendar.MONTH counts from
        // zero) and hands it to Utilits.GetNextDay; a date already set by the dialog or an earlier
        // view is kept.
        if (date_kursi == null) {
            Calendar calendar= Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH)+1;
            int year = calendar.get(Calendar.YEAR);

            String date=day+"="+month+"="+year;
            date=Utilits.GetNextDay(date);
            date_kursi=date;
        }

        // Every new view starts a load, including after rotation, because the retained fields keep
        // the date while the adapter belonged to the discarded view.
        updateData();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an AppCompatActivity leaves mListener null; one that is must
        // implement IUpdateTitle, or attaching fails with a ClassCastException naming it.
        if(context instanceof AppCompatActivity){

            AppCompatActivity appCompatActivity = (AppCompatActivity) context;

            try{

                mListener = (IUpdateTitle)appCompatActivity;
            }catch (ClassCastException e){

                throw new ClassCastException(appCompatActivity.toString() + " must implement IUpdateTitle");
            }

        }
    }

    @Override
    public void onRefresh(){downloadRXTSBRFMelmeNia(date_kursi);

    }

    //  **************Вызов диалога
    void OnDialogClick() {

        // Выводим диалог
        DateChoose dateChoose = new DateChoose();
        if(getActivity()!=null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            Log.d("DEBUG_TAG_Convert", "До открытия диалога! ");
            // The dialog is added under the tag "datePicker"; commitAllowingStateLoss lets this
            // run even after the activity has saved its state, at the cost of the dialog not being
            // restored.
            manager.beginTransaction().add(dateChoose, "datePicker")
                    .commitAllowingStateLoss();
            Log.d("DEBUG_TAG_Convert", "После диалога! ");
        }
    }

    //***************************** Обновление данных о курсах при выборе даты
    void OnDataChange(int dayOfMonth, int month, int year) {
        // The picked date is formatted by Utilits.GetDateFormat rather than passed to GetNextDay,
        // then loaded the same way as the first date.
        String date = dayOfMonth + "=" + month + "=" + year;
        date = Utilits.GetDateFormat(date);
        date_kursi=date;

        updateData();
    }

    void updateData(){

        Log.d("DEBUG_Update_date", "Update Data");

        // Posted to the layout's queue so the spinner is set after the view is laid out; onRefresh
        // does not show it, since on a swipe the layout shows it itself.
        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(true));

        try {
            onRefresh();
        }
        catch(ClassCastException e){
            Log.d("DEBUG_TAG", "Ошибка подключения интерфейса!!!");
        }
    }

    private void downloadRXTSBRFMelmeNia(final String date){

      // Loads on an io thread and delivers on the main thread; any error becomes a null list,
      // which sends updateRxTSBFRMelmeNia to the stored-file fallback.
      disposable = RxGetData.loadTSBFRDataForNowAndBefore(getContext(), date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateRxTSBFRMelmeNia, throwable -> updateRxTSBFRMelmeNia(null));

    }

    private void updateRxTSBFRMelmeNia(final ArrayList<KursTSBRFData> data){

        String valuta;
        String arrows;

        // The spinner stops as soon as any result arrives, before the earlier rates are read.
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        try{
            // valuta holds the char codes to show; when it is empty, which is also the default, or
            // cannot be read (for example with a null context after detach), all currencies are
            // listed.
            valuta=getContext().getSharedPreferences("pref",Context.MODE_PRIVATE).getString("valuta","");
        }catch (Exception e){
            valuta="";
        }

        try{
            // arrows is passed unchanged into each Item; it falls back to the red_up string when
            // unset or unreadable.
            arrows=getContext().getSharedPreferences("arrows_pref_",Context.MODE_PRIVATE).getString("arrows_config_",getString(R.string.red_up));
        }catch (Exception e){
            arrows=getString(R.string.red_up);
        }

        String finalValuta = valuta;
        String finalArrows = arrows;

            // Fresh rates are compared with melmenia_before.xml. Without them, both stored files
            // are read on io threads, and the zip emits only when both have. Errors in either path
            // are only logged, and the list on screen stays as it was.
            if(data!=null && !data.isEmpty()) {

                Log.d("DEBUG_TAG","Загрузка предыдущих курсов ЦБ");

                disposableFinal = RxGetData.getRxDataFromFile(getActivity(), "melmenia_before.xml")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data_before -> prepareAndGenerateList(data, data_before, finalValuta, finalArrows), throwable -> Log.d("DEBUG_ERROR", "BEFORE ERROR! - " + throwable.getMessage()));
            }else{

                Log.d("DEBUG_TAG","Загрузка старых курсов, ЦБ не доступен");

                disposableFinal = RxGetData.getRxDataFromFile(getActivity(), "melmenia.xml").subscribeOn(Schedulers.io())
                        .zipWith(RxGetData.getRxDataFromFile(getActivity(), "melmenia_before.xml").subscribeOn(Schedulers.io()), Pair::create)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pair -> prepareAndGenerateList(pair.first, pair.second, finalValuta, finalArrows), throwable -> Log.d("DEBUG_ERROR", "ZIP ERROR! - "+throwable.getMessage()));
            }
    }

    /**
     * Builds a fixed list of ten sample rows with the given arrows setting, sets the
     * unavailable-server title, and shows the list only while the fragment is added.
     */
    private void functionDebug(String arrows){

        setTitle("Сервер данных не доступен!");

        ArrayList<Item> exampleList = new ArrayList<>();

        exampleList.add(new Item("R01820",
                "85",
                "+0,01",
                true,
                arrows,
                "10",
                getResources().getString(R.string.arrow_up),
                Utilits.GetFlag(getContext(), "R01820")));
        exampleList.add(new Item("R01350",
                "65",
                "-0,01",
                false,
                arrows,
                "10",
                getResources().getString(R.string.arrow_down),
                Utilits.GetFlag(getContext(), "R01350")));
        exampleList.add(new Item("R1",
                "90",
                "+1",
                true,
                arrows,
                "1",
                "&#163;",
                Utilits.GetFlag(getContext(), "R01820")));
        exampleList.add(new Item("R01350",
                "100",
                "+0,01",
                true,
                arrows,
                "10",
                getResources().getString(R.string.Test),
                Utilits.GetFlag(getContext(), "R01350")));
        exampleList.add(new Item("R01720",
                "65",
                "-0,01",
                false,
                arrows,
                "10",
                "Бабло",
                Utilits.GetFlag(getContext(), "R01820")));
        exampleList.add(new Item("R01350",
                "90",
                "+1",
                true,
                arrows,
                "10",
                "Бабло",
                Utilits.GetFlag(getContext(), "R01350")));
        exampleList.add(new Item("R1",
                "100",
                "+0,01",
                true,
                arrows,
                "10",
                "Бабло",
                Utilits.GetFlag(getContext(), "R01")));
        exampleList.add(new Item("R1",
                "65",
                "-0,01",
                false,
                arrows,
                "10",
                "Бабло",
                Utilits.GetFlag(getContext(), "R01820")));
        exampleList.add(new Item("R01720",
                "90",
                "+1",
                true,
                arrows,
                "10",
                "Бабло",
                Utilits.GetFlag(getContext(), "R01820")));
        exampleList.add(new Item("R1",
                "90",
                "+1",
                true,
                arrows,
                "10",
                "Бабло",
                Utilits.GetFlag(getContext(), "R01820")));
        if(isAdded()) {
            mRecyclerView.setAdapter(new MyKursiAdapter(exampleList));
        }
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    private void prepareAndGenerateList(ArrayList<KursTSBRFData> kursNow, ArrayList<KursTSBRFData> kursBefore, String valuta, String arrows){
        // If either list is null nothing changes, so the title and rows already on screen stay.
        if (kursNow != null && kursBefore != null) {

            // Element 0 of the current list carries a date or status, not a rate: a char code of
            // "Connect" sets the unavailable-server title, otherwise its value is the date, with
            // "/" turned into "." for the title.
            KursTSBRFData kursDate = kursNow.get(0);

            if ((kursDate.getCharCode()).compareTo("Connect") == 0) {

                setTitle("Сервер данных не доступен!");

            } else {

                setTitle("Курсы Валют на "+kursDate.getValue().replace("/","."));

                generateListValut(kursNow, kursBefore, valuta, arrows);
            }
        }
    }

    private void generateListValut(ArrayList <KursTSBRFData> kursNow, ArrayList <KursTSBRFData> kursBefore, String valuta, String arrows){

           // 0 - date
            int i_now;
            String val;
            int count;

            // Drops the header element from both lists in place, so the remaining indices address
            // only rates; the caller's lists are changed too.
            kursNow.remove(0);
            kursBefore.remove(0);

            ArrayList<Item> exampleList = new ArrayList<>();
            // A non-empty valuta keeps only currencies whose char code occurs anywhere in it as a
            // substring; the else branch runs the same alignment with no filter.
            if (!valuta.isEmpty()) {
                count = 0;
                boolean nowIsLonger;
                // count is the running offset between the lists, and nowIsLonger picks its
                // direction. When kursNow is longer, before is read at i_now - count: now [A,B,C]
                // against before [A,C] pairs A, drops B with count 1, then pairs C with before[1].
                // Otherwise before is read at i_now + count, and a current entry whose code
                // mismatches gets no row. A current entry past the end of before gets no row either.
                nowIsLonger = kursNow.size() > kursBefore.size();
                for (i_now = 0; i_now < kursNow.size(); i_now++) {
                    if (nowIsLonger) {
                        if (i_now - count < kursBefore.size() && (kursNow.get(i_now).getCode()).compareTo(kursBefore.get(i_now - count).getCode())==0)
                        {
                            if (valuta.contains(kursNow.get(i_now).getCharCode()))
                            {
                                val = Utilits.GetDifference(kursNow.get(i_now).getValue(), kursNow.get(i_now).getNominal(), kursBefore.get(i_now - count).getValue(), kursBefore.get(i_now - count).getNominal());
                                // GetDifference returns a decimal with a comma, which is swapped
                                // for a dot before parsing; a change of exactly zero counts as a
                                // rise.
                                boolean plusik = Float.parseFloat(val.replace(",", ".")) >= 0;
                                exampleList.add(new Item(kursNow.get(i_now).getCode(),
                                        kursNow.get(i_now).getValue(),
                                        val,
                                        plusik,
                                        arrows,
                                        kursNow.get(i_now).getNominal(),
                                        kursNow.get(i_now).getName(),
                                        Utilits.GetFlag(getContext(), kursNow.get(i_now).getCode())));
                            }
                        }else{
                            count++;
                        }
                    }else {
                        if (i_now + count < kursBefore.size() && (kursNow.get(i_now).getCode()).compareTo(kursBefore.get(i_now + count).getCode())==0)
                        {
                            if (valuta.contains(kursNow.get(i_now).getCharCode()))
                            {
                                val = Utilits.GetDifference(kursNow.get(i_now).getValue(), kursNow.get(i_now).getNominal(), kursBefore.get(i_now + count).getValue(), kursBefore.get(i_now + count).getNominal());
                                boolean plusik = Float.parseFloat(val.replace(",", ".")) >= 0;
                                exampleList.add(new Item(kursNow.get(i_now).getCode(),
                                        kursNow.get(i_now).getValue(),
                                        val,
                                        plusik,
                                        arrows,
                                        kursNow.get(i_now).getNominal(),
                                        kursNow.get(i_now).getName(),
                                        Utilits.GetFlag(getContext(), kursNow.get(i_now).getCode())));
                            }
                        }else{
                            count++;
                        }
                    }
                }
            } else {
                // Same offset alignment as the filtered loop above, but every matched currency
                // gets a row.
                count = 0;
                boolean nowIsLonger;
                nowIsLonger = kursNow.size() > kursBefore.size();
                for (i_now = 0; i_now < kursNow.size(); i_now++) {
                    if (nowIsLonger) {
                        if (i_now - count < kursBefore.size() && kursNow.get(i_now).getCode().compareTo(kursBefore.get(i_now - count).getCode())==0) {

                                val = Utilits.GetDifference(kursNow.get(i_now).getValue(), kursNow.get(i_now).getNominal(), kursBefore.get(i_now - count).getValue(), kursBefore.get(i_now - count).getNominal());
                                boolean plusik = Float.parseFloat(val.replace(",", ".")) >= 0;
                                exampleList.add(new Item(kursNow.get(i_now).getCode(),
                                        kursNow.get(i_now).getValue(),
                                        val,
                                        plusik,
                                        arrows,
                                        kursNow.get(i_now).getNominal(),
                                        kursNow.get(i_now).getName(),
                                        Utilits.GetFlag(getContext(), kursNow.get(i_now).getCode())));
                        }else{
                            count++;
                        }
                    }else {
                        if (i_now + count < kursBefore.size() && kursNow.get(i_now).getCode().compareTo(kursBefore.get(i_now + count).getCode())==0)
                        {
                                val = Utilits.GetDifference(kursNow.get(i_now).getValue(), kursNow.get(i_now).getNominal(), kursBefore.get(i_now + count).getValue(), kursBefore.get(i_now + count).getNominal());
                                boolean plusik = Float.parseFloat(val.replace(",", ".")) >= 0;
                                exampleList.add(new Item(kursNow.get(i_now).getCode(),
                                        kursNow.get(i_now).getValue(),
                                        val,
                                        plusik,
                                        arrows,
                                        kursNow.get(i_now).getNominal(),
                                        kursNow.get(i_now).getName(),
                                        Utilits.GetFlag(getContext(), kursNow.get(i_now).getCode())));
                        }else{
                            count++;
                        }
                    }
                }
            }
            // An empty result keeps the previous adapter instead of clearing the screen, and a
            // fragment that is not added gets no new adapter.
            if(isAdded() && !exampleList.isEmpty()) {
                mRecyclerView.setAdapter(new MyKursiAdapter(exampleList));
            }
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
