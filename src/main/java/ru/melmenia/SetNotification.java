/*
 * Edits a price alert's threshold in rubles and kopecks and its on/off flag, both kept in the
 * "widget_pref_" preferences as KEY_POROG (a float of rubles) and KEY_ENABLED (1 on, 0 off).
 * onCreate restores both into the checkbox and the two text fields, then attaches watchers so that
 * any later edit stores the new amount and switches the alert off. Only onCheckboxClicked can
 * switch the alert on, and it demands that both fields be filled. The drawer is locked closed and
 * the toolbar's home arrow acts as back. The form appears with a circular reveal each time the
 * window gains focus.
 */
package ru.melmenia;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;

public class SetNotification extends AppCompatActivity{

    /**
     * Stored as an int, 1 when the alert is on and 0 when off; onCreate reads any value above zero
     * as on.
     */
    public static final String KEY_ENABLED="Enabled";
    /**
     * Threshold in rubles with kopecks as the fraction, stored as a float: 75 rubles 50 kopecks is
     * 75.5.
     */
    public static final String KEY_POROG="Porog";
    private ActionBarDrawerToggle toggle;
    private EditText
            rub,
            kop;
    private CheckBox cb;
    private View mLayout;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config_notification);
        mLayout = findViewById(R.id.linear_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

        Toolbar toolbar = findViewById(R.id.toolbar_config_notif);
        setSupportActionBar(toolbar);

        DrawerLayout mDrawerLayout= findViewById(R.id.drawer_layout_config_notif);
        toggle = new ActionBarDrawerToggle(this,mDrawerLayout,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        // With the drawer indicator off and the drawer locked closed, the toolbar shows only an up
        // arrow, which onOptionsItemSelected turns into a back press.
        toggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SharedPreferences SharedPrefOld = getSharedPreferences("widget_pref_", MODE_PRIVATE);

        cb=findViewById(R.id.CheckBox);
        rub=findViewById(R.id.Rub);
        kop=findViewById(R.id.Kop);

        // A flag or threshold that was never saved leaves the checkbox and fields at their layout
        // defaults.
        if(SharedPrefOld.contains(KEY_ENABLED)) {
            int enabled=SharedPrefOld.getInt(KEY_ENABLED, 0);
            if(enabled>0){
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
        }
        if(SharedPrefOld.contains(KEY_POROG)) {
            float porog = SharedPrefOld.getFloat(KEY_POROG, 100f);
            // Rubles are truncated toward zero and kopecks rounded: 75.5 gives rub_ 75 and kop_ 50.
            int rub_ = (int) porog;
            int kop_ = Math.round((porog - rub_) * 100);

            // The texts are restored before the watchers below are attached; set after them, they
            // would fire the watchers and switch the stored alert off on every opening.
            rub.setText(String.valueOf(rub_));
            kop.setText(String.valueOf(kop_));
        }
        // Any edit to rubles turns the alert off and stores the new threshold, so the user must
        // tick the box again to enable it. The threshold is not stored while either field is empty,
        // and the previous one stays.
        rub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setChecked does not fire the click handler, so unticking here never reaches
                // onCheckboxClicked; the flag is cleared directly below instead.
                cb.setChecked(false);
                SharedPreferences SharedPref = getSharedPreferences("widget_pref_", MODE_PRIVATE);
                SharedPreferences.Editor ed = SharedPref.edit();
                ed.putInt(KEY_ENABLED, 0);
                if(rub.getText().length()>0 && kop.getText().length()>0) {
                            // A kopeck field of exactly "0" stores the rubles alone; any other
                            // text is added as hundredths, so with rub 75 a kop of "5" gives 75.05
                            // and "50" gives 75.5.
                            if (kop.getText().toString().compareTo("0")==0){
                                ed.putFloat(KEY_POROG, Float.parseFloat(rub.getText().toString()));
                            }else{
                                ed.putFloat(KEY_POROG, Float.parseFloat(rub.getText().toString()) + Float.parseFloat(kop.getText().toString())/100);
                            }
                }
                ed.apply();
            }
        });
        kop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same steps as the rubles watcher, so editing either field clears the flag and
                // stores the combined amount.
                cb.setChecked(false);
                SharedPreferences SharedPref = getSharedPreferences("widget_pref_", MODE_PRIVATE);
                SharedPreferences.Editor ed = SharedPref.edit();
                ed.putInt(KEY_ENABLED, 0);
                if(rub.getText().length()>0 && kop.getText().length()>0) {
                            if (kop.getText().toString().compareTo("0")==0){
                                ed.putFloat(KEY_POROG, Float.parseFloat(rub.getText().toString()));
                            }else{
                                ed.putFloat(KEY_POROG, Float.parseFloat(rub.getText().toString()) + Float.parseFloat(kop.getText().toString()) / 100);
                            }
                }
                ed.apply();
            }
        });
    }

    /**
     * Receives the clicked checkbox itself, whose isChecked already reflects the state after the
     * click.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {

            EditText rub = findViewById(R.id.Rub);
            EditText kop = findViewById(R.id.Kop);
            // An empty field refuses the alert: the box is unticked again, a wrong-data message is
            // shown and nothing is written.
            if (rub.getText().length() > 0 && kop.getText().length() > 0) {

                SharedPreferences SharedPref = getSharedPreferences("widget_pref_", MODE_PRIVATE);
                SharedPreferences.Editor ed = SharedPref.edit();
                // Stores the flag with the same rub + kop/100 amount the watchers compute, so the
                // saved threshold matches the fields at the moment of enabling.
                ed.putInt(KEY_ENABLED, 1);
                float porog;
                if (kop.getText().toString().compareTo("0")==0){
                    porog = Float.parseFloat(rub.getText().toString());
                }else{
                    porog = Float.parseFloat(rub.getText().toString()) + Float.parseFloat(kop.getText().toString())/100;
                }
                ed.putFloat(KEY_POROG, porog);

                ed.apply();

                this.hideSoftKeyboard();

                // The message joins the confirmation string with the threshold as formatted by
                // Utilits.RubKopNotification.
                String mes = (getString(R.string.notification_set)) + " " + Utilits.RubKopNotification(porog);

                Snackbar.make(mLayout,mes, Snackbar.LENGTH_SHORT)
                        .show();
            }
            else {

                ((CheckBox) view).setChecked(false);

                Snackbar.make(mLayout,R.string.wrong_data, Snackbar.LENGTH_SHORT)
                        .show();
            }
        }else {
            Snackbar.make(mLayout,R.string.notification_unset, Snackbar.LENGTH_SHORT)
                    .show();

            // Switching off still stores the threshold from the current fields, computed the same
            // way, so the next opening shows the same amount.
            SharedPreferences SharedPref = getSharedPreferences("widget_pref_", MODE_PRIVATE);
            SharedPreferences.Editor ed = SharedPref.edit();
            ed.putInt(KEY_ENABLED, 0);
                    if (kop.getText().toString().compareTo("0")==0){
                        ed.putFloat(KEY_POROG, Float.parseFloat(rub.getText().toString()));
                    }else{
                        ed.putFloat(KEY_POROG, Float.parseFloat(rub.getText().toString()) + Float.parseFloat(kop.getText().toString())/100);
                    }
            ed.apply();
        }
    }
    /**
     * The keyboard is hidden only when some view holds focus, since the window token comes from
     * that view.
     */
    private void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow enabled in onCreate; here it simply goes back.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs on every gain of focus, not only the first, so the reveal plays again, for
            // example when a dialog closes or the activity returns to the front.
            if(hasFocus){
                final View myView = findViewById(R.id.linear_notification);

                myView.setVisibility(View.INVISIBLE);

                // max(width, height) always covers the view from its centre: for a 400 by 300 view
                // the corners lie 250 away and the radius is 400.
                int finalRadius = Math.max(myView.getWidth(), myView.getHeight());

// get the center for the clipping circle
                int cx = (myView.getLeft() + myView.getRight()) / 2;
                int cy = (myView.getTop() + myView.getBottom()) / 2;

// create the animator for this view (the start radius is zero)
                Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
                myView.setVisibility(View.VISIBLE);
                anim.start();
            }
        }
    }
}
