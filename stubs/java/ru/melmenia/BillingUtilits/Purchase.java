/*
 * Billing stand-in: Google Play in-app billing can't be had here, and this stand-in answers
 * UNPAID. A purchase the store holds; nothing in the app creates one. Written from the callers
 * only.
 */
package ru.melmenia.BillingUtilits;

/**
 * One owned product: its SKU and the developer payload sent when it was bought.
 */
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    /** Package-private: only the store side (a test in this package) makes purchases. */
    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
