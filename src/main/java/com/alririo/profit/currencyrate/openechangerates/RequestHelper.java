/*
 * Holds a base and a target currency code and formats the latest-rates request URL from them,
 * sending the base as base and the target as the only symbols entry, with pretty-printed output.
 */
package com.alririo.profit.currencyrate.openechangerates;

public class RequestHelper {

    private String mainCurrency;
    private String secondCurrency;


    public RequestHelper(String mainCurrency, String secondCurrency) {
        this.mainCurrency = mainCurrency;
        this.secondCurrency = secondCurrency;
    }

    public String getMainCurrency() {
        return mainCurrency;
    }

    public String getRequest() {
        return String.format("https://openexchangerates.org/api/latest.json?app_id=%1$s&base=%2$s&symbols=%3$s&prettyprint=true", "YOUR_APP_ID", mainCurrency, secondCurrency);
    }

    public String getSecondCurrency() {
        return secondCurrency;
    }
}
