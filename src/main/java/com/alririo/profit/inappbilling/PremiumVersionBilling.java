/*
 * Runs a screen that sells one premium item through the IabHelper in-app billing helper and shows
 * in the UI whether it is owned. onCreate binds the views, loads stored settings and starts helper
 * setup. A successful setup triggers an asynchronous inventory query, whose listener stores the
 * PRO_VERSION flag and hides or shows the buy button through adsDisable. Tapping the button calls
 * buy, which starts the purchase flow and locks screen orientation. onActivityResult passes
 * results to the helper, and the outcome reaches mPurchaseFinishedListener, which unlocks
 * orientation and saves the flag; the helper field is shared by every callback and is disposed and
 * cleared in onDestroy.
 */
package com.alririo.profit.inappbilling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alririo.inappbilling.util.IabHelper;
import com.alririo.inappbilling.util.IabResult;
import com.alririo.inappbilling.util.Inventory;
import com.alririo.inappbilling.util.Purchase;
import com.alririo.profit.R;
import com.alririo.profit.inapp.PreferencesHelper;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.tools.OrientationLocker;

public class PremiumVersionBilling extends BaseActivity
    implements View.OnClickListener {
    private static final String TAG = "ProVersionBilling_ACTIVITY";
    /**
     * Locked when a purchase flow starts and unlocked in the purchase callback, because a rotation
     * would recreate the activity and onDestroy would dispose the helper that owns the pending
     * purchase.
     */
    private OrientationLocker mOrientationLocker;

    TextView tvBillingText;
    Button buyButton;
    /**
     * Created in billingInit and set to null in onDestroy; the setup callback checks for null
     * because setup can finish after the activity is destroyed.
     */
    IabHelper mHelper;
    /**
     * Request code given to launchPurchaseFlow to tag the result of the purchase activity.
     */
    static final int RC_REQUEST = 10001;
    LinearLayout llProVersionBillingProgress;

    /**
     * Set to this activity in onCreate; the anonymous listeners pass it to
     * PreferencesHelper.savePurchase.
     */
    public Context context;

    /**
     * Must run after setContentView and before billingInit, because the billing callbacks write to
     * these views; it also registers this activity as the buy button's click listener.
     */
    private void prepareViews()
    {
        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY prepareViews()","start prepareView");
        tvBillingText = (TextView) findViewById(R.id.tvBillingText);
        buyButton = (Button) findViewById(R.id.btInAppProVersion);
        buyButton.setOnClickListener(this);
        llProVersionBillingProgress = (LinearLayout) findViewById(R.id.llProVersionBillingProgress);
    }

    /**
     * startSetup returns at once, and its listener decides the next step. On failure the progress
     * bar is hidden, the buy button is hidden and the error is shown; on success the inventory
     * query starts. Exceptions thrown while creating or starting the helper are only logged.
     */
    private void billingInit()
    {
        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY billingInit()","start billingInit");
        try {
            mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            mHelper.enableDebugLogging(false, "AAA");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY billingInit() : mHelper.startSetup", "Problem setting up In-app Billing: " + result);
                        // Oh noes, there was a problem.
                        llProVersionBillingProgress.setVisibility(View.GONE);
                        // Used here only to hide the buy button; the premium text it sets is
                        // overwritten by the error message on the next line.
                        adsDisable(true);
                        tvBillingText.setText("Error: " + result);
                    } else if (mHelper != null) {
                        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY billingInit() : mHelper.startSetup", "In-app Billing is set up OK");
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logger.INSTANCE.error("ProVersionBilling_ACTIVITY  billingInit()", e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.INSTANCE.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_version_billing);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context=this;

        // Must exist before the buy button can be tapped, since buy locks it.
        mOrientationLocker = new OrientationLocker(this);

        prepareViews();

        // Loaded before billing starts, so PreferencesHelper.isProVersion reflects the saved state
        // if buy is tapped before the inventory query returns.
        PreferencesHelper.loadSettings(this);

        billingInit();

    }


    @Override
    public void onDestroy() {
        Logger.INSTANCE.debug(TAG, "onDestroy");
        // The helper is disposed before super.onDestroy, and the field is cleared so that the
        // setup callback's null check stops further work.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, but true is returned for every item, so no item reaches
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                super.onBackPressed();
                break;
        }
        return true;
    }


    /**
     * Starts the purchase only when the saved flag says the premium item is not owned. An
     * exception from launchPurchaseFlow is logged, and orientation is locked after the call either
     * way.
     */
    private void buy() {
        if (!PreferencesHelper.isProVersion()) {

            try {
                mHelper.launchPurchaseFlow(this, "com.alririo.purchase.premium", RC_REQUEST,
                        mPurchaseFinishedListener, "mypurchasetoken");
            } catch (Exception e) {
                Logger.INSTANCE.error("ProVersionBilling_ACTIVITY buy()", e);
            }
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY buy()", "buy run");

            mOrientationLocker.lockOrientation();

        } else {
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY buy()", "buy not run, because PreferencesHelper.isAdsDisabled() == true");
        }
    }

    /**
     * Results go to the helper first; only results it does not consume reach the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY onActivityResult", "started");
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY onActivityResult", "!mHelper.handleActivityResult");
        }
    }


    /**
     * Runs once the inventory query finishes and always hides the progress bar. PRO_VERSION is
     * saved as true only when the premium purchase exists, passes
     * BillingTools.verifyProVersionPayload and has purchase state 0. Any other case saves false,
     * so a missing or unverified purchase clears a previously stored flag.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        private static final String TAG = "QueryInventoryFinishedListener";

        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Logger.INSTANCE.debug(TAG,"Query inventory finished.");

            llProVersionBillingProgress.setVisibility(View.GONE);
            // A failure with response code 7 skips this branch and reads the inventory like a
            // success; a failure with any other code is only logged, and the saved flag and button
            // stay as they were.
            if (result.isFailure() && result.getResponse() != 7) {
                Logger.INSTANCE.debug(TAG,"Failed to query inventory: " + result);
            } else {
                Logger.INSTANCE.debug(TAG,"Query inventory was successful.");

                Purchase premiumPurchase = inventory.getPurchase("com.alririo.purchase.premium");
                PreferencesHelper.savePurchase(context, PreferencesHelper.Purchase.PRO_VERSION,
                        (premiumPurchase != null &&
                                BillingTools.verifyProVersionPayload(premiumPurchase) &&
                                premiumPurchase.getPurchaseState() == 0));
                // Reads back the flag just saved, so the button matches the stored value.
                adsDisable(PreferencesHelper.isProVersion());

            }
        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
        new IabHelper.OnIabPurchaseFinishedListener() {

        // Checks run in order: a failed result, then the payload check, then the SKU. A verified
        // purchase of any other SKU falls through with nothing saved.
        public void onIabPurchaseFinished(IabResult result,
                                            Purchase purchase) {

            // Unlocked first so orientation is released whatever the outcome.
            mOrientationLocker.unlockOrientation();

            if (result.isFailure()) {
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "result.isFailure()");
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "Problem in mPurchaseFinishedListener: " + result);
            } else if (!BillingTools.verifyProVersionPayload(purchase)) {
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "!verifyDeveloperPayload(purchase)");
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "Problem in verifyDeveloperPayload: no verify");

            } else if (purchase.getSku().equals("com.alririo.purchase.premium")) {
                Toast.makeText(getApplicationContext(), "Purchase for disabling ads done.",
                        Toast.LENGTH_SHORT).show();

                // Saved before adsDisable so that isProVersion returns the new value.
                PreferencesHelper.savePurchase(context,PreferencesHelper.Purchase.PRO_VERSION, true);
                adsDisable(PreferencesHelper.isProVersion());

                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "purchase.getSku().equals(SKU_PREMIUM)");
            }
        }
    };


    /**
     * true hides the buy button and shows the premium text; false only makes the button visible
     * and leaves the text as it was.
     */
    private void adsDisable(boolean b) {
        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY adsDisale()", "" + b);
        if(b){
            buyButton.setVisibility(View.GONE);
            tvBillingText.setText(R.string.billing_user_have_premium);
        } else {
            buyButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the buy button is wired to this listener, in prepareViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btInAppProVersion:
                buy();
                break;    
        }        
    }
}
