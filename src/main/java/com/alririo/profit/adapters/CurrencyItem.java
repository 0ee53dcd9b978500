package com.alririo.profit.adapters;

/**
 * A currency row: id, shown name, ISO code and its rate to the main currency.
 */
public class CurrencyItem {
    public int id;
    public String name;
    public String code;
    public double rate;

    public CurrencyItem(int id, String name, String code, double rate) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.rate = rate;
    }
}
