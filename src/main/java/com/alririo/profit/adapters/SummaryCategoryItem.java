package com.alririo.profit.adapters;

/**
 * One row of a summary: a category (or an entry, with its comment and currency) and its sum.
 */
public class SummaryCategoryItem {
    public int id;
    public String name;
    public double value;
    public String description;
    public String currencyCode;

    public SummaryCategoryItem(int id, String name, double value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public SummaryCategoryItem(int id, String name, double value, String description, String currencyCode) {
        this(id, name, value);
        this.description = description;
        this.currencyCode = currencyCode;
    }
}
