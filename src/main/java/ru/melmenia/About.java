/*
 * Shows the About screen: a toolbar with an up arrow, and a text view holding the app name above
 * the build's version name. onCreate builds the whole screen once, and onOptionsItemSelected maps
 * the up arrow to the back action.
 */
package ru.melmenia;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Экран "О программе": название приложения и версия сборки.
 */
public class About extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // The status bar colour can only be set from API 21 (Lollipop) on; older devices keep the
        // theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

        Toolbar toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.about_menu));

        //Название и версия
        TextView text = findViewById(R.id.text_about);
        // Name and version are joined with a newline, so the text shows as two lines.
        text.setText(getString(R.string.app_name) + "\n" + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Стрелка назад работает как кнопка "Назад"
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
