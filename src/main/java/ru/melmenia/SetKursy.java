/*
 * Settings screen for two choices. The arrow colour is stored as the chosen label in one
 * preferences file, and a multi-select list of currencies is stored as a space-separated string of
 * codes in another. The currency list fills asynchronously: LoadRxKursy reads "melmenia.xml"
 * through RxGetData on an I/O thread, then delivers the data on the main thread to
 * generateSetList, which also re-checks the previously saved codes. Any change sets isUpdate, and
 * going back returns that flag to the caller in the result intent under EXTRA_UPDATE. Any pending
 * load is disposed in onDestroy.
 */
package ru.melmenia;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SetKursy extends AppCompatActivity {
    public static final String EXTRA_UPDATE = "ru.melmenia.settings_update";
    public static final String PREF = "pref";
    public static final String VALUTA = "valuta";
    public static final String ARROWS_PREF = "arrows_pref_";
    public static final String ARROWS_CONFIG = "arrows_config_";
    private static final String DEBUG_TAG = "DEBUG_TAG_CONFIG_ARROWS";
    /**
     * Currency codes parallel to the list rows, so items_code[i] belongs to row i; null until
     * generateSetList runs.
     */
    private String[] items_code;
    private ListView choiceList;
    private Disposable mDisposable;
    /**
     * Becomes true once either setting is written, and is reported back on exit.
     */
    private boolean isUpdate = false;
    private ActionBarDrawerToggle toggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_kursy);
        setTitle(getString(R.string.choose_kursi));
        isUpdate = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        Toolbar toolbar = findViewById(R.id.toolbar_config_kursi);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_config_kursi);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SharedPreferences pref_arrows = getSharedPreferences(ARROWS_PREF, MODE_PRIVATE);
        final String[] choose_arrows = {getString(R.string.red_up), getString(R.string.green_up)};
        // The label text itself is stored, so the saved value is whatever the string resource held
        // when it was picked; red up is the default.
        String set_arrows = pref_arrows.getString(ARROWS_CONFIG, getString(R.string.red_up));
        ArrayAdapter<?> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choose_arrows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.spinner_arrows);
        spinner.setAdapter(adapter);
        assert set_arrows != null;
        // A stored value that matches neither literal falls to position 0, the same as the red-up
        // choice.
        switch (set_arrows) {
            case "красная вверх":
                spinner.setSelection(0);
                break;
            case "зеленая вверх":
                spinner.setSelection(1);
                break;
            default:
                spinner.setSelection(0);
                break;
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getSharedPreferences(ARROWS_PREF, MODE_PRIVATE).edit();
                // Writes on every selection: position 0 is red up and 1 is green up, matching
                // choose_arrows.
                editor.putString(ARROWS_CONFIG, choose_arrows[position]);
                editor.apply();
                isUpdate = true;
                Log.d(DEBUG_TAG, "Выбрано - " + choose_arrows[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        choiceList = findViewById(R.id.list_kursi);
        choiceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // No adapter is set until the load finishes, so the click listener below cannot run before
        // items_code exists.
        LoadRxKursy();
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int len = choiceList.getCount();
                // Rebuilds the whole saved string from all checked rows on each click rather than
                // toggling one code. With USD and EUR checked, the value is " 111 USD EUR". With
                // none checked it is still " 111", so the saved value is never empty after a
                // click.
                StringBuilder checked = new StringBuilder(300);
                SparseBooleanArray checkedItem = choiceList.getCheckedItemPositions();
                checked.append(" 111");
                for (int i = 0; i < len; i++) {
                    if (checkedItem.get(i)) {
                        checked.append(" ").append(items_code[i]);
                    }
                }
                SharedPreferences.Editor editor = getSharedPreferences(PREF, MODE_PRIVATE).edit();
                editor.putString(VALUTA, checked.toString());
                editor.apply();
                isUpdate = true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it. The home button also routes here.
        setResultUpdate(isUpdate);
        super.onBackPressed();
    }

    private void setResultUpdate(boolean isUpdate) {
        Intent upIntent = new Intent();
        upIntent.putExtra(EXTRA_UPDATE, isUpdate);
        setResult(RESULT_OK, upIntent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // ViewAnimationUtils.createCircularReveal exists from API 21, hence the check; the reveal
        // replays each time the window regains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (hasFocus) {
                View myView = findViewById(R.id.linearlayout);
                myView.setVisibility(View.INVISIBLE);

                // The centre and a radius of the larger side make the reveal grow from the middle
                // until it covers the view. The view is hidden first, then shown as the animation
                // starts.
                int cx = (myView.getLeft() + myView.getRight()) / 2;
                int cy = (myView.getTop() + myView.getBottom()) / 2;


                float finalRadius = Math.max(myView.getWidth(), myView.getHeight());

                Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
                myView.setVisibility(View.VISIBLE);
                anim.start();

            }
        }
    }

    private void LoadRxKursy() {
        // Loads on Schedulers.io() and delivers on the main thread, so generateSetList can touch
        // views. On error, the title shows the empty-data text. The Disposable is kept for
        // onDestroy.
        mDisposable = RxGetData.getRxDataFromFile(this, "melmenia.xml").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::generateSetList, throwable -> {
                    setTitle(getString(R.string.data_empty));
                    Log.d("DEBUG_ERROR", "SetKursy ERROR! - " + throwable.getMessage());
                });
    }

    private void generateSetList(ArrayList<KursTSBRFData> list) {
        if (list == null) {
            setTitle(getString(R.string.data_empty));
            return;
        }
        // The first element of the delivered list is left out, so row i shows element i + 1.
        list.remove(0);
        int len = list.size();
        String[] items = new String[len];
        items_code = new String[len];
        for (int i = 0; i < len; i++) {
            KursTSBRFData kursTSBRFData = list.get(i);
            items[i] = kursTSBRFData.getName();
            items_code[i] = kursTSBRFData.getCharCode();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, items);
        choiceList.setAdapter(adapter);
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
        String pref_data = "";
        if (pref.contains(VALUTA)) {
            pref_data = pref.getString(VALUTA, "");
        }
        assert pref_data != null;
        int aLen = choiceList.getCount();
        // An empty or missing saved value checks every row. A click always stores at least " 111",
        // so this only happens before any currency was clicked.
        if (pref_data.isEmpty()) {
            for (int i = 0; i < aLen; i++) {
                choiceList.setItemChecked(i, true);
            }
        } else {
            for (int i = 0; i < aLen; i++) {
                // Substring test against the saved string: code USD is checked when " 111 USD EUR"
                // is stored.
                if (pref_data.contains(items_code[i])) {
                    choiceList.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a load still in progress from calling generateSetList on the destroyed
        // activity.
        if ((mDisposable != null) && !mDisposable.isDisposed()) mDisposable.dispose();
    }

}
