/*
 * Pairs a currency-pair label such as "EURUSD" with its numeric rate; toString prints both, each
 * followed by a space.
 */
package com.alririo.profit.currencyrate;

public class Rate {

    public  String fromTo;
    public  double rate;

    public Rate(String fromTo, double rate) {
        this.fromTo = fromTo;
        this.rate = rate;
    }

    @Override
    public String toString() {
        return fromTo + " " + rate + " ";
    }
}
