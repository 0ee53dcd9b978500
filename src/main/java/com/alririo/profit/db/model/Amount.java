/*
 * Plain record of one money entry: time, category, amount, currency, comment.
 */
package com.alririo.profit.db.model;

import java.util.Date;

public class Amount {
    public int id = 0;
    public Date datetime;
    public int category;
    public double sum;
    public int currency;
    public String comment;
}
