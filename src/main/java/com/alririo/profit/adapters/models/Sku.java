/*
 * Plain data holder describing one purchasable item and whether it was subscribed or bought.
 */
package com.alririo.profit.adapters.models;

public class Sku {

    public String title;
    public String description;
    public String price;
    public String productId;
    public boolean subscribedOrBuy;

}
