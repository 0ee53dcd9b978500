// Stand-in for the project's missing in-app billing helper, com.alririo.inappbilling.util.IabHelper
// (Google Play's billing service cannot be had). Setup succeeds, the inventory holds no purchase and
// every purchase flow ends unpaid with "user canceled". Only a test's own call to setTestPurchase
// puts a purchase in the store: it is then in the inventory and a purchase flow for its SKU ends
// with it.
package com.alririo.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    /** Billing response codes, as the billing service reports them. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** The store's only purchase, set by tests alone; null means the user owns nothing. */
    private static Purchase sTestPurchase;

    private boolean mSetupDone;
    private boolean mDisposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the purchase the store holds from now on, or null for none. */
    public static void setTestPurchase(Purchase purchase) {
        sTestPurchase = purchase;
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("Setup was already started.");
        }
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        Purchase purchase = sTestPurchase;
        if (purchase != null) {
            inventory.addPurchase(purchase);
        }
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                    inventory);
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        Purchase purchase = sTestPurchase;
        IabResult result;
        if (purchase != null && purchase.getSku().equals(sku)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else {
            // No billing service: the flow ends as if the user backed out, and nothing is paid.
            purchase = null;
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        }
        // The answer comes later, on the main thread, as the billing service's would.
        final Purchase bought = purchase;
        final IabResult answer = result;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onIabPurchaseFinished(answer, bought));
        }
    }

    /**
     * The purchase flow starts no activity, so no activity result is this helper's: returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("This helper was disposed.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException(operation + " needs a finished setup.");
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
