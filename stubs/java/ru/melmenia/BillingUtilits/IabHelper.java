/*
 * Billing stand-in: Google Play in-app billing can't be had here, so this is a plain helper that
 * answers UNPAID. Setup succeeds, the inventory holds the purchases of STORE (none), and every
 * purchase flow fails with "billing unavailable". Written from the callers only; no store is
 * contacted.
 */
package ru.melmenia.BillingUtilits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app billing helper. Every answer is posted to the main looper, never given inline, and
 * nothing is answered after {@link #dispose()}.
 */
public class IabHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    /**
     * The purchases the store holds, by SKU. Nothing in the app fills it, so the app stays unpaid;
     * only a test in this package may put a purchase here to see the paid path.
     */
    static final Map<String, Purchase> STORE = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The waiting purchase flow: its request code and listener.
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** With no store there is nothing signed to check, so the key is not kept. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Nothing to log: no store is contacted. */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(() -> listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(STORE);
        mHandler.post(() -> listener.onQueryInventoryFinished(
                new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory));
    }

    /** The flow waits as if the store's screen were open; that screen answers "unavailable". */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mHandler.post(() -> handleActivityResult(requestCode, Activity.RESULT_CANCELED, null));
    }

    /** True only for the request code of the waiting purchase flow, which then ends in a failure. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing unavailable."), null);
        return true;
    }

    public void dispose() {
        mPurchaseListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
