/*
 * Billing listener whose product and purchase callbacks both ignore their lists.
 */
package com.alririo.profit.inapp;

import java.util.List;

public class NoOpBillingEventListener {


    public void onProductsFetched(List skuDetails) {

    }

    public void onProductsPurchased(List purchaseList) {

    }

}
