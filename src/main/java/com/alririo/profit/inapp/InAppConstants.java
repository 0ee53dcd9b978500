/*
 * Collects in-app purchase constants and builds the product id list, which holds only the premium
 * id.
 */
package com.alririo.profit.inapp;

import java.util.ArrayList;

public class InAppConstants {
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY_PLACEHOLDER";

    public static final String SKU_PREMIUM = "com.alririo.purchase.premium";
    /**
     * Builds a new list on every call, so callers may change it.
     */
    public static ArrayList<String> getSkuList(){
        ArrayList<String> ret = new ArrayList<>();
        ret.add(SKU_PREMIUM);
        return ret;
    }
}
