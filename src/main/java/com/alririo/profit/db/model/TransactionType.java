/*
 * Integer codes telling expense entries apart from income entries.
 */
package com.alririo.profit.db.model;

public class TransactionType {
    /**
     * Transaction (loss).
     */
    public static final int EXPENSE = 0;
    /**
     * Payment (profit).
     */
    public static final int INCOME = 1;
}
