/*
 * A colour picker dialog built entirely in code. A vertical layout holds a swatch and three
 * labelled 0..255 seek bars, one per channel, each started from the initial colour. Every bar
 * change repaints the swatch through getColor, which rebuilds an opaque colour from the three
 * bars' progress. The positive button hands that same colour to the listener, and the negative
 * button has no handler, so it only closes the dialog.
 */
package ru.melmenia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Диалог выбора цвета: три ползунка R, G, B (0..255) и образец текущего цвета.
 * OK передает выбранный цвет слушателю, Отмена ничего не вызывает.
 * Цвет всегда непрозрачный: он идет в цвет текста виджета.
 */
class ColorPickerDialog extends AlertDialog {

    /**
     * Получает цвет, выбранный кнопкой OK
     */
    interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final OnColorSelectedListener listener;
    private final View swatch;
    private final SeekBar seekRed;
    private final SeekBar seekGreen;
    private final SeekBar seekBlue;

    ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;

        // Sizes are given in dp and turned into pixels by the screen density: at density 2.0 the
        // padding is 32 px and the swatch 96 px tall.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        //Образец цвета
        swatch = new View(context);
        layout.addView(swatch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        // The bars take the initial colour's red, green and blue parts, and its alpha is dropped:
        // for 0x80FF8000 they start at 255, 128 and 0.
        seekRed = addChannel(context, layout, "R", Color.red(initialColor));
        seekGreen = addChannel(context, layout, "G", Color.green(initialColor));
        seekBlue = addChannel(context, layout, "B", Color.blue(initialColor));
        // The bars got their values before their listeners were attached, so the swatch is painted
        // once here by hand. This must run after all three fields are assigned, since getColor
        // reads each of them.
        updateSwatch();

        setView(layout);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed, and OK then just closes the dialog.
                if (ColorPickerDialog.this.listener != null)
                    ColorPickerDialog.this.listener.onColorSelected(getColor());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /**
     * Подпись и ползунок одного канала
     */
    private SeekBar addChannel(Context context, LinearLayout layout, String name, int value) {
        TextView label = new TextView(context);
        label.setText(name);
        layout.addView(label);

        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(255);
        // setProgress runs before the listener is attached, so setting a bar's first value never
        // calls updateSwatch while later bars are still unassigned.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSwatch();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    /**
     * Текущий цвет по ползункам, непрозрачный
     */
    private int getColor() {
        // Color.rgb always sets alpha to 255, so bars at 255, 128 and 0 give 0xFFFF8000.
        return Color.rgb(seekRed.getProgress(), seekGreen.getProgress(), seekBlue.getProgress());
    }

    private void updateSwatch() {
        swatch.setBackgroundColor(getColor());
    }
}
