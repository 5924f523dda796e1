/*
 * Lets the user pick one saved widget ID from a spinner, then opens ConfigActivity for it with a
 * custom update action. The IDs come from a preferences string in which each ID is prefixed by
 * '=', such as "=5=7". When no ID is stored, the spinner shows a placeholder and the button is
 * disabled. The drawer toggle only drives the toolbar's up arrow: its indicator is off and the
 * drawer is locked closed.
 */
package ru.melmenia;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class SetChooseWidget extends AppCompatActivity {

    private static final String DEBUG_TAG = "DEBUG_TAG_SET_WIDGET";
    /**
     * Text of the current spinner choice. It starts as the first entry and is parsed with
     * Integer.valueOf on click.
     */
    private String choose;
    private String[] choose_widgets;
    private ActionBarDrawerToggle toggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_config_widget);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        Toolbar toolbar = findViewById(R.id.toolbar_choose_config_widget);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_choose_config_widget);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        setTitle(getString(R.string.set_widget));
        SharedPreferences pref = getSharedPreferences("Widget_Count_Preferences_", MODE_PRIVATE);
        String result = pref.getString("Widget_IDS_", "");
        // "=5=7" splits into "", "5", "7", which has length 3, so the array gets 2 slots. The
        // sizing relies on exactly one empty leading piece. An empty string splits into a single
        // piece and takes the else branch.
        String[] widgetIDs = result.split("=");
        // Stays -1 unless at least one ID is copied; this later decides whether the button is
        // wired or disabled.
        int index = -1;
        if (widgetIDs.length > 1) {
            choose_widgets = new String[widgetIDs.length - 1];
            for (String s : widgetIDs) {
                if (s.compareTo("") != 0) {
                    index++;
                    choose_widgets[index] = s;
                }
            }
        } else {
            choose_widgets = new String[]{getApplicationContext().getString(R.string.empty_widget)};
        }
        ArrayAdapter<?> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choose_widgets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Gives choose a value even before the listener reports any selection.
        choose = choose_widgets[0];
        Spinner spinner = findViewById(R.id.spinner_choose_config_widget);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(DEBUG_TAG, "Выбрано - " + choose_widgets[position]);
                choose = choose_widgets[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button set_config = findViewById(R.id.button_set_widget);
        // Only a real ID can be parsed by Integer.valueOf, so in the placeholder case the button
        // is disabled instead of wired.
        if (index != -1) {
            set_config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent configIntent = new Intent(getApplicationContext(), ConfigActivity.class);
                    configIntent.setAction("ru.melmenia.UpdateWidgetAction");
                    // Sends the chosen ID as an int under AppWidgetManager's widget ID key,
                    // together with the custom action set above.
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.valueOf(choose));
                    startActivity(configIntent);
                }
            });
        } else
            set_config.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in onCreate behaves like the back button.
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
        // Syncs the toggle after the activity's own state restore has run, which is when
        // ActionBarDrawerToggle expects it.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }
}
