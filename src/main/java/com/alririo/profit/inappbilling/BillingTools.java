package com.alririo.profit.inappbilling;

import com.alririo.inappbilling.util.Purchase;

public class BillingTools {

    /**
     * The developer payload the billing screens send when they start the purchase of the pro version.
     */
    static final String PRO_VERSION_PAYLOAD = "mypurchasetoken";

    /**
     * A pro-version purchase counts only when it carries the payload sent with it.
     */
    public static boolean verifyProVersionPayload(Purchase purchase) {
        return PRO_VERSION_PAYLOAD.equals(purchase.getDeveloperPayload());
    }
}
