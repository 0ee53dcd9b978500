// Stand-in for the project's missing in-app billing helper, com.alririo.inappbilling.util.Inventory
// (Google Play's billing service cannot be had): the purchases the user owns, by SKU.
package com.alririo.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /** The purchase of sku, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
