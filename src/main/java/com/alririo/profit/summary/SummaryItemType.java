/*
 * Constants for an item-type key and its cost and profit codes.
 */
package com.alririo.profit.summary;

public class SummaryItemType {

    public static final String name = "ITEM_TYPE";
    public static final int cost = 0;
    public static final int profit = 1;

}
