/*
 * Runs a purchase screen for one premium item on a plain Activity, driving the IabHelper in-app
 * billing helper and keeping a stored PRO_VERSION flag in step with it. onCreate loads stored
 * settings, binds the views and starts helper setup. A successful setup triggers an asynchronous
 * inventory query, whose listener saves the flag and enables or disables the buy button through
 * adsDisale. Tapping the button calls buy, which starts the purchase flow with the PAYLOAD string;
 * onActivityResult forwards results to the helper, and the outcome reaches
 * mPurchaseFinishedListener. Both listeners accept a purchase only if verifyDeveloperPayload finds
 * PAYLOAD in it.
 */
package com.alririo.profit.inappbilling;

import android.app.Activity;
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

public class ProVersionBilling extends Activity implements View.OnClickListener {
    private static final String TAG = "ProVersionBilling_ACTIVITY";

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
    /**
     * Sent as the developer payload when a purchase starts and compared in verifyDeveloperPayload.
     * If it is changed, purchases made with the old value fail the check, and the inventory query
     * saves them as not owned.
     */
    static final String PAYLOAD = "mypurchasetoken";;
    LinearLayout llProVersionBillingProgress;

    /**
     * Set to this activity in onCreate; the anonymous listeners pass it to
     * PreferencesHelper.savePurchase.
     */
    public Context context;

    /**
     * Must run after setContentView and before billingInit, because the billing callbacks write to
     * these views.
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
     * bar is hidden, the buy button is disabled and the error is shown; on success the inventory
     * query starts. Nothing here catches exceptions, so a failure creating the helper propagates
     * out of onCreate.
     */
    private void billingInit()
    {
        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY billingInit()","start billingInit");
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

                mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true, "AAA");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY billingInit() : mHelper.startSetup","Problem setting up In-app Billing: " + result);
                    // Oh noes, there was a problem.
                    llProVersionBillingProgress.setVisibility(View.GONE);
                    buyButton.setEnabled(false);
                    tvBillingText.setText("Error: " + result);
                } else if (mHelper != null) {
                    Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY billingInit() : mHelper.startSetup","In-app Billing is set up OK");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.INSTANCE.debug(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_version_billing);
        // The up arrow enabled here is handled in onMenuItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Loaded before billing starts, so isProVersion reads the stored state if buy is tapped
        // before the inventory query returns.
        PreferencesHelper.loadSettings(this);

        context=this;
        Logger.INSTANCE.debug("ProVersionBilling","onCreate()");

        prepareViews();
        billingInit();

    }


    @Override
    public void onDestroy() {
        Logger.INSTANCE.debug(TAG,"onDestroy");
        super.onDestroy();
        // The helper is disposed after super.onDestroy, and the field is cleared so that the setup
        // callback's null check stops further work.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the up arrow is handled, but true is returned for every item.
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go home
            super.onBackPressed();
            break;
        }
        return true;
    }


    /**
     * Starts the purchase only when the saved flag says the item is not owned, and passes PAYLOAD
     * so that verifyDeveloperPayload can match the returned purchase.
     */
    private void buy() {
        if (!PreferencesHelper.isProVersion()) {
            mHelper.launchPurchaseFlow(this, "com.alririo.purchase.premium", RC_REQUEST,
                    mPurchaseFinishedListener, PAYLOAD);
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY buy()", "buy run");

        } else {
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY buy()", "buy not run, because PreferencesHelper.isAdsDisabled() == true");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY onActivityResult", "started");
        // Results go to the helper first; only results it does not consume reach the default
        // handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY onActivityResult", "!mHelper.handleActivityResult");
        }
    }


    /**
     * Runs once the inventory query finishes and always hides the progress bar. A failure with
     * response code 7 is handled like success. Any other failure sets the button text to "Error"
     * and leaves the saved flag untouched.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        private static final String TAG = "QueryInventoryFinishedListener";

        @Override
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            Logger.INSTANCE.debug(TAG,"Query inventory finished.");

            llProVersionBillingProgress.setVisibility(View.GONE);
            if (result.isFailure() && result.getResponse() != 7) {
                Logger.INSTANCE.debug(TAG,"Failed to query inventory: " + result);
                buyButton.setText("Error");
            } else {
                Logger.INSTANCE.debug(TAG,"Query inventory was successful.");

                /*
                 * Check for items we own. Notice that for each purchase, we
				 * check the developer payload to see if it's correct! See
				 * verifyDeveloperPayload().
				 */
                Purchase premiumPurchase = inventory.getPurchase("com.alririo.purchase.premium");
                // Example: a premium purchase with payload "mypurchasetoken" and state 0 saves
                // true, and adsDisale(true) disables the button. A purchase with another payload,
                // or no purchase at all, saves false and re-enables the button.
                PreferencesHelper.savePurchase(context,
                        PreferencesHelper.Purchase.PRO_VERSION,
                        (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)&& premiumPurchase.getPurchaseState()==0));
                adsDisale(PreferencesHelper.isProVersion());

            }
        }
    };

    /**
     * Returns true only when the purchase's developer payload equals PAYLOAD exactly; a null
     * payload gives false, because equals is called on PAYLOAD. Requires a non-null purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        Logger.INSTANCE.debug(TAG + " verifyDeveloperPayload()", "start verifyDeveloperPayload");
        String payload = p.getDeveloperPayload();
        Logger.INSTANCE.debug(TAG + " verifyDeveloperPayload()", "Purchase payload = "+payload);
        Logger.INSTANCE.debug(TAG + " verifyDeveloperPayload()", "PAYLOAD = mypurchasetoken");

        // The payload must match the fixed one sent when the purchase was started.
        return PAYLOAD.equals(payload);
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Checks run in order: a failed result, then the payload, then the SKU. A verified
        // purchase of any other SKU falls through with nothing saved.
        public void onIabPurchaseFinished(IabResult result,
                Purchase purchase) {
            if (result.isFailure()) {
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "result.isFailure()");
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "Problem in mPurchaseFinishedListener: " + result);

            } else if (!verifyDeveloperPayload(purchase)) {
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "!verifyDeveloperPayload(purchase)");
                Logger.INSTANCE.debug(TAG + " OnIabPurchaseFinishedListener", "Problem in verifyDeveloperPayload: no verify");

            } else if (purchase.getSku().equals("com.alririo.purchase.premium")) {
                Toast.makeText(getApplicationContext(), "Purchase for disabling ads done.",
                        Toast.LENGTH_SHORT).show();
                
                // Saved before adsDisale so that isProVersion returns the new value.
                PreferencesHelper.savePurchase(context,PreferencesHelper.Purchase.PRO_VERSION, true);
                
                adsDisale(PreferencesHelper.isProVersion());

                Logger.INSTANCE.debug(TAG+" OnIabPurchaseFinishedListener", "purchase.getSku().equals(SKU_PREMIUM)");
            }
        }
    };

  
    /**
     * true disables the buy button and sets one fixed label; false enables it and sets the other.
     * The button stays on screen in both cases.
     */
    private void adsDisale(boolean b) {
        if(b){
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY adsDisale()", "" + b);
            buyButton.setEnabled(false);
            buyButton.setText("Уже куплено");  
        } else {
            Logger.INSTANCE.debug("ProVersionBilling_ACTIVITY adsDisale()", "" + b);
            buyButton.setEnabled(true);
            buyButton.setText("Купить");      
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Only the buy button is wired to this listener, in prepareViews.
            case R.id.btInAppProVersion:
                buy();
                break;    
        }        
    }

}
