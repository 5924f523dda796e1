/*
 * Static helpers that turn a currency code such as "R01235" into display pieces: a widget image
 * for a rising or falling rate, a notification icon, a flag bitmap, a localized name and rise or
 * fall message, and a notification number. They also format amounts as rubles and kopecks, compute
 * rate differences and weighted sums from comma-decimal text, shift or reformat dates written as
 * dd=mm=yyyy, and post a notification. Each lookup is its own switch, so a code absent from one
 * table falls to that table's default even if another table knows it. createInfoNotification ties
 * several helpers together: GetNumberValuta supplies both the channel id and the notification id,
 * and SetIconNotification supplies the small icon. RubKop and RubKopNotification format through
 * Round, and the date helpers pad day and month through GetDayOrMonthFormat. No mutable state is
 * shared, so the methods need no particular call order.
 */
package ru.melmenia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Holds only static methods and three constant strings, so nothing carries over between calls.
 * Every lookup is a switch on a String, so passing a null code or name to any switch-based method
 * throws NullPointerException before any case is tried.
 */
class Utilits {

    /**
     * Three fragments that GetBASE64_PUBLIC_KEY joins with fixed two-character separators; nothing
     * else in this class reads them.
     */
    private static final String BASE64_PUBLIC_KEY1 = "BASE64_PUBLIC_KEY_PART1_PLACEHOLDER";
    private static final String BASE64_PUBLIC_KEY2 = "BASE64_PUBLIC_KEY_PART2_PLACEHOLDER";
    private static final String BASE64_PUBLIC_KEY3 = "BASE64_PUBLIC_KEY_PART3_PLACEHOLDER";


    /**
     * Сборка ключа из частей; 1 и 2 дают неполный ключ
     */
    static String GetBASE64_PUBLIC_KEY(int length) {
        // The result is plain concatenation: fragment 1, then "J" twice, fragment 2, then "9"
        // twice, then fragment 3. The argument selects how many of these pieces are joined; it is
        // not compared with any string length.
        String result = "";
        switch (length) {
            // 0, any negative number and anything above 2 all land on this case, so each of those
            // values returns the fully joined string.
            case 0:
            default:
                result = BASE64_PUBLIC_KEY1 + "J" + "J" + BASE64_PUBLIC_KEY2 + "9" + "9" + BASE64_PUBLIC_KEY3;
                break;
            case 1:
                // Only the first fragment and its "JJ" separator, without the rest.
                result = BASE64_PUBLIC_KEY1 + "J" + "J";
                break;
            case 2:
                // Everything up to and including the "99" separator; only the third fragment is
                // left off.
                result = BASE64_PUBLIC_KEY1 + "J" + "J" + BASE64_PUBLIC_KEY2 + "9" + "9";
                break;
        }
        return result;
    }

    /**
     * Получаем округление
     */
    static String Round(float znach, float radix) {
        // Scales, rounds to the nearest whole unit and scales back. With znach 12.3 and radix 100,
        // 1230 rounds to 1230 and 1230 / 100 gives 12.3. Math.round on a float returns an int, and
        // dividing that int by the float radix brings the fraction back as a float.
        float mNewValue = Math.round(znach * radix) / radix; //округление по радиксу
        StringBuilder strValue = new StringBuilder(String.valueOf(mNewValue));
        // The same variable is reused, now as the number of decimals wanted: radix 100 gives 2,
        // radix 10 gives 1, radix 1 gives 0. A radix that is not a power of ten is truncated, so
        // 50 gives 1 because log10(50) is about 1.7.
        mNewValue = (int) Math.log10(radix); //получаем целочисленную 10-тичную степень
        // x is the full text length, counting the sign, the digits and the dot.
        int x = strValue.length();
        int y = strValue.indexOf("."); //имеется ли обазначение точки в значении
        // Converting a float to text writes a dot for every finite value, exponent forms like
        // 1.0E7 included, so this branch is only reached by texts such as NaN or Infinity.
        if (y == -1) { //точка отсутсвует
            // Adds a dot followed by the full count of zeros, so with radix 100 the result gets
            // ".00" appended.
            strValue.append(".");
            for (int i = 0; i < mNewValue; i++) strValue.append("0");
            return strValue.toString();
        } else { //если строка оказалась больше
            // Zeros needed are the wanted decimals minus those present, which is x - y - 1. For
            // "12.3" with radix 100, x is 4 and y is 2: 4 > 4 fails and the loop adds 2 + 2 - 4 +
            // 1 = 1 zero, giving "12.30". "12.35" has x 5, passes the test and returns unchanged;
            // a longer fraction is returned as is, never cut.
            if (x > y + (int) mNewValue) return strValue.toString();
            else
                for (int i = 0; i < y + (int) mNewValue - x + 1; i++) strValue.append("0");
            return strValue.toString();
        }
    }

    /**
     * Получаем имя файла из полного пути
     */
    static String GetFileNameFormAddress(String adress) {
        String name;
        // Takes the text after the last slash. A slash at index 0 or no slash at all gives
        // "temp.html", so "/page.html" also falls back to that name, while a path ending in a
        // slash yields an empty name.
        int z = adress.lastIndexOf('/');
        if (z > 0) {
            name = adress.substring(z + 1);
        } else name = "temp.html";
        return name;
    }

    /**
     * Установка рамки в зависимости от наименования валюты
     */
    static void SetIcon(RemoteViews view, String name) {
        // Matches the full display name, not a code. Only three names change the background of
        // R.id.Linear_in; any other name leaves it untouched, so a frame set earlier on the same
        // RemoteViews stays in place.
        switch (name) {
            case "Доллар США":
                // The frame is applied through setInt with the method name
                // "setBackgroundResource", the way RemoteViews forwards a call to the real view
                // when the layout is inflated.
                view.setInt(R.id.Linear_in, "setBackgroundResource", R.drawable.widg_ramka_dollar);
                break;
            case "Евро":
                view.setInt(R.id.Linear_in, "setBackgroundResource", R.drawable.widg_ramka_euro);
                break;
            case "Нефть":
                view.setInt(R.id.Linear_in, "setBackgroundResource", R.drawable.widg_ramka_neft);
                break;
            default:
                break;
        }
    }

    /**
     * Установка картинки в зависимости от кода валюты
     * и направления изменения курса
     */
    static void SetIcon(RemoteViews view, String name, Boolean type) {

        // Unboxing happens here, so a null type throws NullPointerException. true targets
        // R.id.image_kurs_up and false targets R.id.image_kurs_down; a call sets only one of the
        // two image views and the other keeps what it showed.
        boolean flag = type; //Получаем значение сдвига
        if (flag) {
            // Codes not listed, for example R05391 which GetFlag does know, set nothing at all.
            // This switch and the one in the else branch hold the same code-to-drawable pairs, so
            // a new currency needs a case in both, plus in SetIconNotification to get the same
            // notification icon.
            switch (name) {
                case "R01010":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.dollar_aud);
                    break;
                case "R01020A":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.azn);
                    break;
                case "R01035":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.funt);
                    break;
                case "R01060":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.amd);
                    break;
                case "R01090B":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.byr);
                    break;
                case "R01100":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.bgn);
                    break;
                case "R01115":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.brl);
                    break;
                case "R01135":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.huf);
                    break;
                case "R01215":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.dkk);
                    break;
                case "R01235":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.dollar);
                    break;
                case "R01239":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.evro);
                    break;
                case "R01270":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.inr);
                    break;
                case "R01335":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.tenge);
                    break;
                case "R01350":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.dollar_can);
                    break;
                case "R01370":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.kgs);
                    break;
                case "R01375":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.yuan_cny);
                    break;
                case "R01500":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.mdl);
                    break;
                case "R01535":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.nok);
                    break;
                case "R01565":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.pln);
                    break;
                case "R01585F":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.ron);
                    break;
                case "R01625":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.dollar_sgd);
                    break;
                case "R01670":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.tjs);
                    break;
                case "R01700J":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.turkish);
                    break;
                case "R01710A":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.tmt);
                    break;
                case "R01717":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.uzs);
                    break;
                case "R01720":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.grivna);
                    break;
                case "R01760":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.czk);
                    break;
                case "R01770":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.krona_sk);
                    break;
                case "R01775":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.frank_shw);
                    break;
                case "R01810":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.rand);
                    break;
                case "R01815":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.wona);
                    break;
                case "R01820":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.iena_jpy);
                    break;
                case "R01200":
                    view.setImageViewResource(R.id.image_kurs_up, R.drawable.hnk);
                    break;
            }
        } else {
            // Mirror of the switch above with identical pairs, writing into R.id.image_kurs_down
            // instead.
            switch (name) {
                case "R01010":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.dollar_aud);
                    break;
                case "R01020A":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.azn);
                    break;
                case "R01035":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.funt);
                    break;
                case "R01060":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.amd);
                    break;
                case "R01090B":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.byr);
                    break;
                case "R01100":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.bgn);
                    break;
                case "R01115":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.brl);
                    break;
                case "R01135":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.huf);
                    break;
                case "R01215":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.dkk);
                    break;
                case "R01235":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.dollar);
                    break;
                case "R01239":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.evro);
                    break;
                case "R01270":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.inr);
                    break;
                case "R01335":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.tenge);
                    break;
                case "R01350":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.dollar_can);
                    break;
                case "R01370":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.kgs);
                    break;
                case "R01375":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.yuan_cny);
                    break;
                case "R01500":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.mdl);
                    break;
                case "R01535":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.nok);
                    break;
                case "R01565":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.pln);
                    break;
                case "R01585F":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.ron);
                    break;
                case "R01625":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.dollar_sgd);
                    break;
                case "R01670":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.tjs);
                    break;
                case "R01700J":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.turkish);
                    break;
                case "R01710A":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.tmt);
                    break;
                case "R01717":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.uzs);
                    break;
                case "R01720":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.grivna);
                    break;
                case "R01760":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.czk);
                    break;
                case "R01770":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.krona_sk);
                    break;
                case "R01775":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.frank_shw);
                    break;
                case "R01810":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.rand);
                    break;
                case "R01815":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.wona);
                    break;
                case "R01820":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.iena_jpy);
                    break;
                case "R01200":
                    view.setImageViewResource(R.id.image_kurs_down, R.drawable.hnk);
                    break;
            }
        }
    }


    /**
     * Получить иконку валюты для уведомления.
     */
    private static int SetIconNotification(String name) {
        // Same code-to-drawable pairs as SetIcon(RemoteViews, String, Boolean), but an unknown
        // code returns the launcher icon instead of doing nothing, so createInfoNotification gets
        // an icon for any code it is given.
        int in;
        switch (name) {
            case "R01010":
                in = R.drawable.dollar_aud;
                break;
            case "R01020A":
                in = R.drawable.azn;
                break;
            case "R01035":
                in = R.drawable.funt;
                break;
            case "R01060":
                in = R.drawable.amd;
                break;
            case "R01090B":
                in = R.drawable.byr;
                break;
            case "R01100":
                in = R.drawable.bgn;
                break;
            case "R01115":
                in = R.drawable.brl;
                break;
            case "R01135":
                in = R.drawable.huf;
                break;
            case "R01215":
                in = R.drawable.dkk;
                break;
            case "R01235":
                in = R.drawable.dollar;
                break;
            case "R01239":
                in = R.drawable.evro;
                break;
            case "R01270":
                in = R.drawable.inr;
                break;
            case "R01335":
                in = R.drawable.tenge;
                break;
            case "R01350":
                in = R.drawable.dollar_can;
                break;
            case "R01370":
                in = R.drawable.kgs;
                break;
            case "R01375":
                in = R.drawable.yuan_cny;
                break;
            case "R01500":
                in = R.drawable.mdl;
                break;
            case "R01535":
                in = R.drawable.nok;
                break;
            case "R01565":
                in = R.drawable.pln;
                break;
            case "R01585F":
                in = R.drawable.ron;
                break;
            case "R01625":
                in = R.drawable.dollar_sgd;
                break;
            case "R01670":
                in = R.drawable.tjs;
                break;
            case "R01700J":
                in = R.drawable.turkish;
                break;
            case "R01710A":
                in = R.drawable.tmt;
                break;
            case "R01717":
                in = R.drawable.uzs;
                break;
            case "R01720":
                in = R.drawable.grivna;
                break;
            case "R01760":
                in = R.drawable.czk;
                break;
            case "R01770":
                in = R.drawable.krona_sk;
                break;
            case "R01775":
                in = R.drawable.frank_shw;
                break;
            case "R01810":
                in = R.drawable.rand;
                break;
            case "R01815":
                in = R.drawable.wona;
                break;
            case "R01820":
                in = R.drawable.iena_jpy;
                break;
            case "R01200":
                in = R.drawable.hnk;
                break;
            default:
                in = R.drawable.ic_launcher;
                break;
        }
        return in;
    }

    /**
     * Получаем картинку флага по коду валюты.
     */
    static Bitmap GetFlag(Context context, String name) {
        // Draws from a separate set of flag drawables whose table differs from the icon tables: it
        // also knows R05391, R013 and R01589, and for R01200 it reuses the same hnk drawable the
        // icon tables use. Any other code gets unknowpr.
        int inB;
        switch (name) {
            case "R01010":
                inB = R.drawable.audpr;
                break;
            case "R01020A":
                inB = R.drawable.aznpr;
                break;
            case "R01035":
                inB = R.drawable.gbppr;
                break;
            case "R01060":
                inB = R.drawable.amdpr;
                break;
            case "R01090B":
                inB = R.drawable.byrpr;
                break;
            case "R01100":
                inB = R.drawable.bgnpr;
                break;
            case "R01115":
                inB = R.drawable.brlpr;
                break;
            case "R01135":
                inB = R.drawable.hufpr;
                break;
            case "R01215":
                inB = R.drawable.dkkpr;
                break;
            case "R01235":
                inB = R.drawable.usdpr;
                break;
            case "R01239":
                inB = R.drawable.eurpr;
                break;
            case "R05391":
                inB = R.drawable.bivpr;
                break;
            case "R01270":
                inB = R.drawable.inrpr;
                break;
            case "R01335":
                inB = R.drawable.kztpr;
                break;
            case "R01350":
                inB = R.drawable.cadpr;
                break;
            case "R01370":
                inB = R.drawable.kgspr;
                break;
            case "R01375":
                inB = R.drawable.cnypr;
                break;
            case "R013":
                inB = R.drawable.ltlpr;
                break;
            case "R01500":
                inB = R.drawable.mdlpr;
                break;
            case "R01535":
                inB = R.drawable.nokpr;
                break;
            case "R01565":
                inB = R.drawable.plnpr;
                break;
            case "R01585F":
                inB = R.drawable.ronpr;
                break;
            case "R01589":
                inB = R.drawable.spzpr;
                break;
            case "R01625":
                inB = R.drawable.sgdpr;
                break;
            case "R01670":
                inB = R.drawable.tjspr;
                break;
            case "R01700J":
                inB = R.drawable.trypr;
                break;
            case "R01710A":
                inB = R.drawable.tmtpr;
                break;
            case "R01717":
                inB = R.drawable.uzspr;
                break;
            case "R01720":
                inB = R.drawable.uahpr;
                break;
            case "R01760":
                inB = R.drawable.czkpr;
                break;
            case "R01770":
                inB = R.drawable.sekpr;
                break;
            case "R01775":
                inB = R.drawable.chfpr;
                break;
            case "R01810":
                inB = R.drawable.zarpr;
                break;
            case "R01815":
                inB = R.drawable.krwpr;
                break;
            case "R01820":
                inB = R.drawable.jpypr;
                break;
            case "R01200":
                inB = R.drawable.hnk;
                break;
            default:
                inB = R.drawable.unknowpr;
                break;
        }
        // Decodes a new Bitmap from resources on every call; nothing is cached, so showing many
        // flags means one decode per flag per call.
        return BitmapFactory.decodeResource(context.getResources(), inB);
    }

    /**
     * Получить сгенерированное сообщение для нотификации
     */
    static String GeneratedNotificationString(Context context, String valuta, Boolean type) {
        // Builds the kurs text, the currency name and the kurs_up or kurs_down text, joined by
        // single spaces, and every listed code's result ends with one more space. An unknown code
        // gives only the unknown_kurs text, with no direction word and no trailing space.
        String messageText;
        // Unboxing a null type throws NullPointerException here; true picks the kurs_up wording,
        // false the kurs_down wording.
        if (type) {
            switch (valuta) {
                case "R01010":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.avstraliya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01020A":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.azerbadgan) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01035":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.funt) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01060":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.armeniya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01090B":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.belarus) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01100":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.bolgaria) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01115":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.braziliya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01135":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.hungry) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01215":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.denmark) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                // For R01235 with type true the result is the kurs string, a space, the dollar
                // string, a space, the kurs_up string and a space.
                case "R01235":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.dollar) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01239":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.euro) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01270":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.indian) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01335":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.tenge) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01350":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.canada) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01370":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.kirgiziya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01375":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.uani) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01500":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.moldova) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01535":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.norvay) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01565":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.poland) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01585F":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.roman) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01625":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.singapur) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01670":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.tadgikistan) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01700J":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.turkish) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01710A":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.turkmeniya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01717":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.uzbekistan) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01720":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.ukraina) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01760":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.chexiya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01770":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.shvetsiya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01775":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.sveytsariya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01810":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.souts_africa) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01815":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.koreya) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01820":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.iena) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                case "R01200":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.hongkong_dollar) + " " +
                            context.getString(R.string.kurs_up) + " ";
                    break;
                // Unknown code while rising: the direction is not mentioned in the returned text.
                default:
                    messageText = context.getString(R.string.unknown_kurs);
                    break;
            }
        } else {
            // Same codes and the same name resources as the rising branch; only the last resource
            // changes to kurs_down.
            switch (valuta) {
                case "R01010":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.avstraliya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01020A":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.azerbadgan) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01035":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.funt) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01060":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.armeniya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01090B":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.belarus) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01100":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.bolgaria) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01115":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.braziliya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01135":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.hungry) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01215":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.denmark) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01235":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.dollar) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01239":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.euro) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01270":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.indian) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01335":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.tenge) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01350":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.canada) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01370":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.kirgiziya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01375":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.uani) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01500":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.moldova) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01535":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.norvay) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01565":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.poland) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01585F":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.roman) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01625":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.singapur) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01670":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.tadgikistan) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01700J":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.turkish) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01710A":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.turkmeniya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01717":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.uzbekistan) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01720":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.ukraina) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01760":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.chexiya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01770":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.shvetsiya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01775":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.sveytsariya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01810":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.souts_africa) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01815":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.koreya) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01820":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.iena) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                case "R01200":
                    messageText = context.getString(R.string.kurs) + " " +
                            context.getString(R.string.hongkong_dollar) + " " +
                            context.getString(R.string.kurs_down) + " ";
                    break;
                default:
                    messageText = context.getString(R.string.unknown_kurs);
                    break;
            }
        }
        return messageText;
    }


    /**
     * Получаем наименование валюты
     */
    static String GetNameValuta(Context context, String valuta) {
        // Returns only the currency name that GeneratedNotificationString puts in the middle of
        // its message. Both methods read the same string resources, so changing one resource
        // changes both texts. An unknown code returns unknown_kurs, the same text the message
        // method uses.
        String outvaluta;

        switch (valuta) {
            case "R01010":
                outvaluta = context.getString(R.string.avstraliya);
                break;
            case "R01020A":
                outvaluta = context.getString(R.string.azerbadgan);
                break;
            case "R01035":
                outvaluta = context.getString(R.string.funt);
                break;
            case "R01060":
                outvaluta = context.getString(R.string.armeniya);
                break;
            case "R01090B":
                outvaluta = context.getString(R.string.belarus);
                break;
            case "R01100":
                outvaluta = context.getString(R.string.bolgaria);
                break;
            case "R01115":
                outvaluta = context.getString(R.string.braziliya);
                break;
            case "R01135":
                outvaluta = context.getString(R.string.hungry);
                break;
            case "R01215":
                outvaluta = context.getString(R.string.denmark);
                break;
            case "R01235":
                outvaluta = context.getString(R.string.dollar);
                break;
            case "R01239":
                outvaluta = context.getString(R.string.euro);
                break;
            case "R01270":
                outvaluta = context.getString(R.string.indian);
                break;
            case "R01335":
                outvaluta = context.getString(R.string.tenge);
                break;
            case "R01350":
                outvaluta = context.getString(R.string.canada);
                break;
            case "R01370":
                outvaluta = context.getString(R.string.kirgiziya);
                break;
            case "R01375":
                outvaluta = context.getString(R.string.uani);
                break;
            case "R01500":
                outvaluta = context.getString(R.string.moldova);
                break;
            case "R01535":
                outvaluta = context.getString(R.string.norvay);
                break;
            case "R01565":
                outvaluta = context.getString(R.string.poland);
                break;
            case "R01585F":
                outvaluta = context.getString(R.string.roman);
                break;
            case "R01625":
                outvaluta = context.getString(R.string.singapur);
                break;
            case "R01670":
                outvaluta = context.getString(R.string.tadgikistan);
                break;
            case "R01700J":
                outvaluta = context.getString(R.string.turkish);
                break;
            case "R01710A":
                outvaluta = context.getString(R.string.turkmeniya);
                break;
            case "R01717":
                outvaluta = context.getString(R.string.uzbekistan);
                break;
            case "R01720":
                outvaluta = context.getString(R.string.ukraina);
                break;
            case "R01760":
                outvaluta = context.getString(R.string.chexiya);
                break;
            case "R01770":
                outvaluta = context.getString(R.string.shvetsiya);
                break;
            case "R01775":
                outvaluta = context.getString(R.string.sveytsariya);
                break;
            case "R01810":
                outvaluta = context.getString(R.string.souts_africa);
                break;
            case "R01815":
                outvaluta = context.getString(R.string.koreya);
                break;
            case "R01820":
                outvaluta = context.getString(R.string.iena);
                break;
            case "R01200":
                outvaluta = context.getString(R.string.hongkong_dollar);
                break;
            default:
                outvaluta = context.getString(R.string.unknown_kurs);
                break;
        }
        return outvaluta;
    }

    /**
     * Получаем номер валюты для ID уведомления
     */
    static int GetNumberValuta(String valuta) {
        // Each listed code gets a distinct number from 0 to 32. createInfoNotification uses it as
        // the notification id and, on API 26 and later, as the channel id, so a new alert for a
        // currency replaces the one still showing for that currency.
        int val;

        switch (valuta) {
            case "R01010":
                val = 8;
                break;
            case "R01020A":
                val = 28;
                break;
            case "R01035":
                val = 2;
                break;
            case "R01060":
                val = 9;
                break;
            case "R01090B":
                val = 7;
                break;
            case "R01100":
                val = 10;
                break;
            case "R01115":
                val = 11;
                break;
            case "R01135":
                val = 12;
                break;
            case "R01215":
                val = 13;
                break;
            case "R01239":
                val = 1;
                break;
            case "R01270":
                val = 14;
                break;
            case "R01335":
                val = 5;
                break;
            case "R01350":
                val = 15;
                break;
            case "R01370":
                val = 16;
                break;
            case "R01375":
                val = 4;
                break;
            case "R01500":
                val = 17;
                break;
            case "R01535":
                val = 18;
                break;
            case "R01565":
                val = 19;
                break;
            case "R01585F":
                val = 29;
                break;
            case "R01625":
                val = 20;
                break;
            case "R01670":
                val = 21;
                break;
            case "R01700J":
                val = 30;
                break;
            case "R01710A":
                val = 31;
                break;
            case "R01717":
                val = 22;
                break;
            case "R01720":
                val = 6;
                break;
            case "R01760":
                val = 23;
                break;
            case "R01770":
                val = 24;
                break;
            case "R01775":
                val = 25;
                break;
            case "R01810":
                val = 26;
                break;
            case "R01815":
                val = 27;
                break;
            case "R01820":
                val = 3;
                break;
            case "R01200":
                val = 32;
                break;
            // R01235 and every unlisted code share 0, so their notifications replace each other
            // and share one channel.
            case "R01235":
            default:
                val = 0;
                break;
        }
        return val;
    }

    /**
     * Получаем номер валюты .
     */
    static int GetNumberValutaMMVB(String valuta) {
        // Keys on display names, the same three that SetIcon(RemoteViews, String) recognizes, and
        // returns 0, 1 or 2 for them; any other name gives 3.
        int val;

        switch (valuta) {
            case "Доллар США":
                val = 0;
                break;
            case "Евро":
                val = 1;
                break;
            case "Нефть":
                val = 2;
                break;
            default:
                val = 3;
                break;
        }
        return val;
    }


    /**
     * Установка рубли-копыки
     */
    static String RubKop(float znach) {
        // Round with radix 100 gives text with two decimals for ordinary amounts: 12.3 becomes
        // "12.30", which this method turns into "12 руб. 30 коп.".
        String New_znach = Round(znach, 100);//округление по радиксу
        // The sign is dropped, so -0.5 and 0.5 both come out as "50 копеек.".
        if (New_znach.charAt(0) == '-') New_znach = New_znach.substring(1);
        // The dot splits rubles from kopecks; because Round pads to two decimals, the kopeck part
        // of an ordinary amount has two digits.
        int y = New_znach.indexOf("."); //имеется ли обазначение точки в значении
        // Only text without a dot gets here, such as Infinity once the minus has been removed; it
        // gets " руб." appended.
        if (y == -1) { //точка отсутсвует
            return New_znach + " руб.";
        } else {
            // A whole part other than a single "0" prints rubles followed by the kopeck digits
            // exactly as written, so "12.05" gives "12 руб. 05 коп." with the leading zero kept.
            if (y > 1 || (y == 1 && New_znach.charAt(0) != '0'))
                return New_znach.substring(0, y) + " руб. " + New_znach.substring(y + 1) + " коп.";
            else {
                // Only amounts below one ruble reach this point. The kopeck digits are parsed to
                // an int, so "05" becomes 5, and the ending follows Russian counting: 1, 21 … 91
                // take копейку; 2–4, 22–24 … 92–94 take копейки; everything else, 11–14 and 0
                // included, takes копеек. 0.21 gives "21 копейку.".
                int z = Integer.parseInt(New_znach.substring(y + 1));
                switch (z) {
                    case 1:
                    case 21:
                    case 31:
                    case 41:
                    case 51:
                    case 61:
                    case 71:
                    case 81:
                    case 91:
                        return String.valueOf(z) + " копейку.";
                    case 2:
                    case 3:
                    case 4:
                    case 22:
                    case 23:
                    case 24:
                    case 32:
                    case 33:
                    case 34:
                    case 42:
                    case 43:
                    case 44:
                    case 52:
                    case 53:
                    case 54:
                    case 62:
                    case 63:
                    case 64:
                    case 72:
                    case 73:
                    case 74:
                    case 82:
                    case 83:
                    case 84:
                    case 92:
                    case 93:
                    case 94:
                        return String.valueOf(z) + " копейки.";
                    default:
                        return String.valueOf(z) + " копеек.";
                }
            }
        }
    }

    /**
     * Установка рубли-копыки
     * Для нотификаций.
     */
    static String RubKopNotification(float znach) {
        // Same rounding and sign removal as RubKop, but rubles and kopecks always go into one
        // sentence, a zero ruble part is left out, and the nominative ending копейка is used.
        String New_znach = Round(znach, 100);//округление по радиксу
        if (New_znach.charAt(0) == '-') New_znach = New_znach.substring(1);
        int y = New_znach.indexOf((".")); //имеется ли обазначение точки в значении
        if (y == -1) { //точка отсутсвует
            return New_znach + " руб.";
        } else {
            // The whole part must be at least one character; a dot at index 0 returns "Error!"
            // instead of a sum.
            if (y > 0) {
                String part_int;

                // A whole part of exactly "0" is omitted: 0.03 gives "3 копейки." while 1.21 gives
                // "1 руб. 21 копейка.".
                if(New_znach.substring(0, y).compareTo("0") == 0) {
                    part_int = "";
                } else {
                    // Any other whole part is kept as printed, followed by " руб. " and then the
                    // kopecks.
                    part_int = New_znach.substring(0, y) + " руб. ";
                }
                // Kopecks are parsed to an int, so a leading zero disappears and 3.5 gives "3 руб.
                // 50 копеек.". The ending rules match RubKop, with 11–14 taking копеек.
                int z = Integer.parseInt(New_znach.substring(y + 1));
                switch (z) {
                    case 1:
                    case 21:
                    case 31:
                    case 41:
                    case 51:
                    case 61:
                    case 71:
                    case 81:
                    case 91:
                        return part_int + String.valueOf(z) + " копейка.";
                    case 2:
                    case 3:
                    case 4:
                    case 22:
                    case 23:
                    case 24:
                    case 32:
                    case 33:
                    case 34:
                    case 42:
                    case 43:
                    case 44:
                    case 52:
                    case 53:
                    case 54:
                    case 62:
                    case 63:
                    case 64:
                    case 72:
                    case 73:
                    case 74:
                    case 82:
                    case 83:
                    case 84:
                    case 92:
                    case 93:
                    case 94:
                        return part_int + String.valueOf(z) + " копейки.";
                    default:
                        return part_int + String.valueOf(z) + " копеек.";
                }
            } else {
                return "Error!";
            }
        }
    }
    /**
     *  Получаем разницу курса,
     *  вычтя из первого числа второе
     */
    static String GetDifference(String to, String above, String to2, String above2) {
        // Each rate is the first string divided by the second, after a decimal comma is turned
        // into a dot, so "76,5" over "1" is 76.5. Unparseable text throws NumberFormatException to
        // the caller, while a zero divisor gives Infinity or NaN through float division rather
        // than an exception.
        float znach1 = ((Float.parseFloat(to.
                replace(",", ".")))/(Float.parseFloat(above.
                replace(",", "."))));
        float znach2 = ((Float.parseFloat(to2.
                replace(",", ".")))/(Float.parseFloat(above2.
                replace(",", "."))));
        // First ratio minus second: "76,5"/"1" against "75,25"/"1" gives 1.25.
        float new_znach = znach1 - znach2;
        // Up to six fractional digits without trailing zeros. The decimal symbol comes from the
        // default locale of DecimalFormat, so it can be a comma even though the inputs were
        // changed to dots before parsing.
        DecimalFormat decimalFormat = new DecimalFormat("####.######");
        // Only a strictly positive result gets an explicit "+", and a negative one already carries
        // the formatter's minus. The example above yields "+1.25", or "+1,25" under a comma
        // locale.
        if(new_znach > 0)
        return "+"+decimalFormat.format(new_znach);
        else
        return decimalFormat.format(new_znach);
    }

    /**
     * Взвешенная сумма двух курсов (0.55 и 0.45)
     */
    static String GetBivalute(String to, String above, String to2, String above2) {
        // Both rates are parsed exactly as in GetDifference, with the same exceptions for bad text
        // and the same float results for a zero divisor.
        float znach1 = ((Float.parseFloat(to.
                replace(",", ".")))/(Float.parseFloat(above.
                replace(",", "."))));
        float znach2 = ((Float.parseFloat(to2.
                replace(",", ".")))/(Float.parseFloat(above2.
                replace(",", "."))));
        // Fixed weights 0.55 and 0.45 add up to 1: rates 60 and 70 give 33 + 31.5 = 64.5.
        float new_znach = 0.55f*znach1 + 0.45f*znach2;
        // At most four fractional digits, the locale's decimal symbol and no sign prefix; the
        // example prints "64.5" or "64,5".
        DecimalFormat decimalFormat = new DecimalFormat("####.####");
        return decimalFormat.format(new_znach);
    }

    /**
     * Получаем предыдущий день.
     * Вводимый параметр в фомате dd=mm=yyyy
     */
    static String GetPreviousDay(String currentdata) {
        // Expects the three parts separated by "=". Fewer parts throw
        // ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException. The result
        // uses "/" instead, so it cannot be passed back into this method.
        String[] _data = currentdata.split("=");
        int day = Integer.valueOf(_data[0]);
        // Calendar months count from 0, hence the minus one here and the plus one when the result
        // is formatted.
        int month = Integer.valueOf(_data[1])-1;
        int year = Integer.valueOf(_data[2]);

        // set(year, month, day) keeps the current time of day, and the calendar from getInstance
        // is lenient, so out-of-range input such as day 32 rolls into the next month instead of
        // failing.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,day);
        // Subtracting a day rolls across month and year ends: day 1 of a month gives the last day
        // of the month before, and day 1 of January gives the last day of December of the year
        // before.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        // Day and month are zero-padded to two digits, the year is printed as is, and the three
        // are joined by "/".
        String result = GetDayOrMonthFormat(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + GetDayOrMonthFormat(calendar.get(Calendar.MONTH)+1) +
                "/" + String.valueOf(calendar.get(Calendar.YEAR));
        return result;
    }

    /**
     * Получаем следующий день.
     * Вводимый параметр в фомате dd=mm=yyyy
     */
    static String GetNextDay(String currentdata) {
        // Same parsing, exceptions and leniency as GetPreviousDay, but the step is forward by one
        // day.
        String[] _data = currentdata.split("=");
        int day = Integer.valueOf(_data[0]);
        int month = Integer.valueOf(_data[1])-1;
        int year = Integer.valueOf(_data[2]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,day);
        // Calendar does the arithmetic, so the last day of a month gives day 01 of the next, and a
        // 29th of February exists only in leap years.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Formatted exactly like the result of GetPreviousDay, as dd/mm/yyyy.
        String result = GetDayOrMonthFormat(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + GetDayOrMonthFormat(calendar.get(Calendar.MONTH)+1) +
                "/" + String.valueOf(calendar.get(Calendar.YEAR));
        return result;
    }

    /**
     * Получить формат даты для вывода.
     * Входные данные:  dd=mm=yyyy
     */
    static String GetDateFormat(String currentdata) {
        // Only reformats: there is no Calendar and no range check, so "5=3=" followed by a year
        // becomes "05/03/" and the year, and an impossible day such as 45 is printed unchanged.
        String[] _data = currentdata.split("=");
        int day = Integer.valueOf(_data[0]);
        int month = Integer.valueOf(_data[1]);
        int year = Integer.valueOf(_data[2]);

        String result = GetDayOrMonthFormat(day) + "/" + GetDayOrMonthFormat(month) +
                "/" +String.valueOf(year);
        return result;
    }

    /**
     * Получить нужный формат даты (месяц или день) на основе числа.
     */
    static String GetDayOrMonthFormat(Integer integer){
         // The Integer parameter is unboxed for the comparison, so null throws
         // NullPointerException. Numbers below 10 get one leading zero, so 7 gives "07", and
         // others print unchanged, so 12 gives "12".
         if (integer < 10){
             return "0" + integer.toString();
        } else {
             return integer.toString();
         }
    }

    /**
     * Создание всплывающего уведомления.
     */
    static int createInfoNotification(Context context, String valuta_inp, String message_inp) {
        String[] message;
        // Text shorter than 25 characters stays a single line; 25 characters or more are wrapped
        // on spaces below.
        if (message_inp.length() < 25) {
            message = new String[]{message_inp};
        } else {
            // Long text is split into lines for the expanded view. Every line but the last holds
            // more than 20 counted characters, so the array gets one slot per 20 characters plus
            // one. Slots that no word reaches stay null, which is why null and empty entries are
            // skipped when lines are added below.
            message = new String[message_inp.length() / 20 + 1];
            // Splits on single spaces; consecutive spaces produce empty words, and each of them
            // still counts one character for its trailing space.
            String[] messageLines = message_inp.split(" ");
            // counter is the width of the current line with each word counted together with its
            // following space; x indexes the line being filled.
            int counter = 0;
            int x = 0;
            // The first slot starts as an empty string so that += below appends to text rather
            // than turning a null slot into the word "null".
            message[x] = "";
            for (String words : messageLines) {
                int next = counter + words.length() + 1;
                // A line is closed only once it already holds more than 20 counted characters and
                // the next word would push it past 25. With nine-letter words the widths run 10,
                // 20, 30, so three words fill a line; a 59-character text of six such words
                // becomes two lines in a three-slot array, the third slot staying null.
                if (counter > 20 && next > 25) {
                    // The word that starts the new line is counted at once: its length plus its
                    // space.
                    counter = words.length() + 1;
                    x = x + 1;
                    // Each new slot is primed with an empty string for the same reason as slot 0.
                    message[x] = "";
                } else {
                    counter = next;
                }
                // Every word gets a trailing space, so each line ends with a space.
                message[x] += words + " ";
            }
        }

        // Logs a fixed marker only, not the message text.
        Log.d("DEBUG_TAG_message", "!");
        // An extender with no options set; it is attached to the builder below without adding
        // anything specific to wearables.
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();


        // The notification number doubles as the channel id string, for example "1" for R01239.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = String.valueOf(Utilits.GetNumberValuta(valuta_inp));
        // Channels exist only from API 26 on. Each currency number gets its own channel, all with
        // the same display name and default importance, and the channel is created again on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "MelmeNia-ID";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
            id = mChannel.getId();
        }

        // Below API 26 no channel is created, and the builder still receives the number string as
        // its channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

        // An unknown code falls back to the launcher icon.
        int inB = Utilits.SetIconNotification(valuta_inp);

        // The collapsed view shows the whole unwrapped message. Auto-cancel removes the
        // notification when it is tapped, and DEFAULT_ALL asks for the default sound, vibration
        // and lights.
        builder.setSmallIcon(inB)
                .setContentTitle(context.getString(R.string.change_valute))
                .setContentText(message_inp)
                .setTicker(message_inp)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .extend(wearableExtender);

//детализированное сообщение
        NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
        // The expanded view repeats the same title above the wrapped lines.
        bigStyle.setBigContentTitle(context.getString(R.string.change_valute));
        for (String s : message) {
            // Skips slots no word reached, which are null, and any empty entry, so spare array
            // capacity does not add blank rows.
            if (s != null&&s.compareTo("") != 0) {

                bigStyle.addLine(s);
            }
        }
        // Overrides ContentText
        builder.setStyle(bigStyle);
// добавляем выход в приложении
        Intent resultIntent = new Intent(context, KursyValut.class);
        // addParentStack puts the parent activities declared for KursyValut ahead of it, so Back
        // from the opened screen goes through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(KursyValut.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 is shared with FLAG_UPDATE_CURRENT: every notification from this method
        // refers to the same PendingIntent, each call updating it, and since the intent has no
        // extras all of them open the same screen.
        int RESULT_CODE = 0;
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(RESULT_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the notification launches the stack built above.
        builder.setContentIntent(resultPendingIntent);
        //здесь генерлруем ID уведомлений в зависимости от валюты
        notificationManager.notify(Utilits.GetNumberValuta(valuta_inp), builder.build());
        // Returns the same number used for notify, which lets a caller cancel or track this
        // currency's notification.
        return Utilits.GetNumberValuta(valuta_inp);
    }

    /**
     * Получаем однопиксельный битмап заданного цвета
     */
    public static Bitmap getBackground(int color) {
        Bitmap bm2;
        try {
            // A 1×1 ARGB_8888 bitmap, so the colour's alpha is kept when it is drawn.
            bm2 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            new Canvas(bm2).drawColor(color);
            // drawColor fills the single pixel with the given colour.
            return bm2;
        } catch (Exception e) {
            // Any exception during creation or drawing yields null, so callers must check for
            // null.
            return null;
        }
    }

    /**
     * Запись в файл, для отладки
     */
    public static void WriteLogToFile(int id, String msg) {
        try {
            // Opens the file at the relative path "sdcard/time.txt" in append mode, so entries
            // build up across calls instead of replacing each other.
            FileOutputStream fos = new FileOutputStream("sdcard/time.txt", true);
            OutputStreamWriter outportStreamWriter = new OutputStreamWriter(fos);
            Calendar calendar;
            calendar = Calendar.getInstance();
            // Appends the id, a fixed word and a timestamp in the form day.month
            // hour:minute:second to msg, with no zero padding, so five minutes past the hour shows
            // as ":5". A newline ends each entry.
            msg += id + " обновился -" + calendar.get(Calendar.DAY_OF_MONTH) + "." +
                    (calendar.get(Calendar.MONTH) + 1) + " " +
                    calendar.get(Calendar.HOUR_OF_DAY) +
                    ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "\n";
            outportStreamWriter.append(msg);
            // Flush and close write the entry out; closing the writer also closes the
            // FileOutputStream under it.
            outportStreamWriter.flush();
            outportStreamWriter.close();
            // The debug log repeats the whole entry, caller text included.
            Log.d("DEBUG_TAG_R|W file", "Click update time =" + msg);
        } catch (Exception e) {
            // Any failure, such as a missing directory or no permission to write, is only logged;
            // the caller is not told.
            Log.d("DEBUG_TAG_R|W file", "Error write file!" + e.toString());
        }
    }


    /**
     * Integer power, m raised to s, by repeated multiplication: UpStepen(10, 3) = 1000. An s of 0
     * or below returns 1, so 0 to the power 0 is 1. There is no overflow check; the int wraps, so
     * UpStepen(2, 31) gives -2147483648.
     */
    static int UpStepen(int m, int s) {
        if (s > 0) {
            int result = 1;
            for (int i = 1; i <= s; i++) {
                result *= m;
            }
            return result;
        } else
            return 1;
    }

}
