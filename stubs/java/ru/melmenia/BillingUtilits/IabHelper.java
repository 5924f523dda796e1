/*
 * Billing stand-in: Google Play in-app billing can't be had here, so this is a plain helper that
 * answers UNPAID. Setup succeeds, the inventory holds no purchases, and every purchase flow fails
 * with "billing unavailable". Written from the callers only; no store is contacted.
 */
package ru.melmenia.BillingUtilits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-app billing helper. Every answer is posted to the main looper, never given inline, and
 * nothing is answered after {@link #dispose()}.
 */
public class IabHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;

    private static final String TAG = "IabHelper";

    /**
     * The purchases the store holds, by SKU. Nothing in the app fills it, so the app stays unpaid;
     * only a test in this package may put a purchase here to see the paid path. Main thread only.
     */
    static final Map<String, Purchase> STORE = new LinkedHashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** A purchase flow waiting for its answer. */
    private static final class PurchaseFlow {
        final int requestCode;
        final String sku;
        final OnIabPurchaseFinishedListener listener;

        PurchaseFlow(int requestCode, String sku, OnIabPurchaseFinishedListener listener) {
            this.requestCode = requestCode;
            this.sku = sku;
            this.listener = listener;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebug;
    private boolean mSetupStarted;
    private boolean mSetupDone;
    private boolean mDisposed;
    private PurchaseFlow mFlow;

    /**
     * The key would check the store's signatures; with no store there is nothing signed to check,
     * so neither argument is kept.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    /** Starts setup; the listener then gets success. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupStarted) throw new IllegalStateException("IabHelper is already set up.");
        mSetupStarted = true;
        logDebug("Starting setup.");
        post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                if (listener != null) listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    /** Asks the store for the owned purchases; the listener gets success and an inventory. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        logDebug("Querying inventory.");
        final Inventory inventory = new Inventory(STORE);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onQueryInventoryFinished(
                        new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Starts buying a SKU. Billing is unavailable here, so the listener gets a failure and no
     * purchase. While a flow waits for its answer, another one fails with an error at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload) {
        checkSetupDone();
        logDebug("Launching purchase flow for " + sku);
        if (mFlow != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR,
                            "Another purchase flow is in progress."), null);
                }
            });
            return;
        }
        final PurchaseFlow flow = new PurchaseFlow(requestCode, sku, listener);
        mFlow = flow;
        post(new Runnable() {
            @Override
            public void run() {
                finishFlow(flow);
            }
        });
    }

    /**
     * True only for the request code of a waiting purchase flow: that flow then ends (its listener
     * gets the failure). Any other result is left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDisposed || mFlow == null || mFlow.requestCode != requestCode) return false;
        final PurchaseFlow flow = mFlow;
        mFlow = null;
        post(new Runnable() {
            @Override
            public void run() {
                answerFailure(flow);
            }
        });
        return true;
    }

    /** Releases the helper: pending answers are dropped and no listener is called again. */
    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        mSetupDone = false;
        mFlow = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Ends a purchase flow, if it is still the waiting one, and answers it. */
    private void finishFlow(PurchaseFlow flow) {
        if (mFlow != flow) return;
        mFlow = null;
        answerFailure(flow);
    }

    private static void answerFailure(PurchaseFlow flow) {
        if (flow.listener != null) flow.listener.onIabPurchaseFinished(new IabResult(
                RESPONSE_BILLING_UNAVAILABLE, "Billing unavailable for " + flow.sku + "."), null);
    }

    private void post(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) answer.run();
            }
        });
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of.");
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!mSetupDone) throw new IllegalStateException("IabHelper is not set up.");
    }

    private void logDebug(String message) {
        if (mDebug) Log.d(TAG, message);
    }
}
