package ru.melmenia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Хранит признак покупки отключения рекламы в SharedPreferences. Пока покупка не сохранена,
 * реклама считается включенной.
 */
class AdsPreferencesHelper {

    private static final String PREF_ADS = "ads_pref_";

    /**
     * Покупки, которые можно сохранить. Имя элемента служит ключом в настройках.
     */
    enum Purchase {
        DISABLE_ADS
    }

    // Значение из настроек; до loadSettings и без сохраненной покупки - false
    private static boolean adsDisabled = false;

    private AdsPreferencesHelper() {
    }

    /**
     * Читаем сохраненную покупку из настроек
     */
    static void loadSettings(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ADS, Context.MODE_PRIVATE);
        adsDisabled = pref.getBoolean(Purchase.DISABLE_ADS.name(), false);
    }

    /**
     * @return true, если отключение рекламы куплено
     */
    static boolean isAdsDisabled() {
        return adsDisabled;
    }

    /**
     * Сохраняем состояние покупки; isAdsDisabled отвечает по-новому сразу после вызова
     */
    static void savePurchase(Context context, Purchase purchase, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_ADS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(purchase.name(), value);
        editor.apply();

        if (purchase == Purchase.DISABLE_ADS) {
            adsDisabled = value;
        }
    }
}
