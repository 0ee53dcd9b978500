/*
 * Keeps a main and a second currency code and builds the address of the published rate file for
 * the main one. The second code is only kept for its getter.
 */
package com.alririo.profit.currencyrate.cdn;

public class CdnRequestHelper {

    private String mainCurrency;
    private String secondCurrency;


    public CdnRequestHelper(String mainCurrency, String secondCurrency) {
        this.mainCurrency = mainCurrency;
        this.secondCurrency = secondCurrency;
    }

    public String getMainCurrency() {
        return mainCurrency;
    }

    /**
     * The rates of the main currency, as {"<main>": {"<second>": rate, ...}} with lower-case codes.
     */
    public String getRequest() {
        // The code is lower-cased for the file name, so USD gives usd.json.
        return String.format("https://cdn.jsdelivr.net/npm/@fawazahmed0/currency-api@latest/v1/currencies/%1$s.json", mainCurrency.toLowerCase());
    }

    public String getSecondCurrency() {
        return secondCurrency;
    }
}
