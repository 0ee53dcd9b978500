// Stand-in for the project's missing in-app billing helper, com.alririo.inappbilling.util.Purchase
// (Google Play's billing service cannot be had): one purchase of a product. Only a test makes one
// and hands it to IabHelper.setTestPurchase.
package com.alririo.inappbilling.util;

public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;
    private final int mPurchaseState;

    /**
     * @param purchaseState 0 when purchased, as the billing service reports it
     */
    public Purchase(String sku, String developerPayload, int purchaseState) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
