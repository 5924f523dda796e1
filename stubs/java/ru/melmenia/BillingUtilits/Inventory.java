/*
 * Billing stand-in: Google Play in-app billing can't be had here, and this stand-in answers
 * UNPAID. The purchases the store held when queried. Written from the callers only.
 */
package ru.melmenia.BillingUtilits;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases by SKU, as answered by an inventory query.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = new HashMap<>(purchases);
    }

    /** The owned purchase of this SKU, or null. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
