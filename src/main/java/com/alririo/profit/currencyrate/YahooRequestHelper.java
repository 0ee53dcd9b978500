/*
 * Builds the query URL and lookup keys for currency pairs between mainCurrency and each entry of
 * currencies. A pair id is the two codes concatenated: main first for "from" pairs and main last
 * for "to" pairs. getRequest and the three key methods all follow that scheme in list order.
 */
package com.alririo.profit.currencyrate;

import java.util.ArrayList;
import java.util.List;

public class YahooRequestHelper {

    /**
     * FULL_CURRENCY asks for both directions per currency, FROM_MAIN_CURRENCY for main-to-currency
     * and TO_MAIN_CURRENCY for currency-to-main.
     */
    public class RequestDataType {
        public static final int FULL_CURRENCY = 0;
        public static final int FROM_MAIN_CURRENCY = 1;
        public static final int TO_MAIN_CURRENCY = 2;
    }

    public String mainCurrency = "NAN";
    public List<String> currencies = new ArrayList<String>();

    /**
     * Example with main "USD" and currencies EUR, GBP: FROM gives "USDEUR","USDGBP"; TO gives
     * "EURUSD","GBPUSD"; FULL gives "USDEUR","EURUSD","USDGBP","GBPUSD", each quoted and
     * comma-joined.
     */
    public String getRequest(int requestDataType) {
        String request = "";
        if (currencies.size() > 0) {
            boolean first = true;
            for (String currency : currencies) {
                if (first) {
                    switch (requestDataType) {
                        case RequestDataType.FULL_CURRENCY: {
                            request += "\"" + mainCurrency + currency + "\"";
                            request += ",\"" + currency + mainCurrency + "\"";
                        }
                        break;
                        case RequestDataType.FROM_MAIN_CURRENCY: {
                            request += "\"" + mainCurrency + currency + "\"";
                        }
                        break;
                        case RequestDataType.TO_MAIN_CURRENCY: {
                            request += "\"" + currency + mainCurrency + "\"";
                        }
                        break;
                    }
                    first = false;
                } else {
                    switch (requestDataType) {
                        case RequestDataType.FULL_CURRENCY: {
                            request += ",\"" + mainCurrency + currency + "\"";
                            request += ",\"" + currency + mainCurrency + "\"";
                        }
                        break;
                        case RequestDataType.FROM_MAIN_CURRENCY: {
                            request += ",\"" + mainCurrency + currency + "\"";
                        }
                        break;
                        case RequestDataType.TO_MAIN_CURRENCY: {
                            request += ",\"" + currency + mainCurrency + "\"";
                        }
                        break;
                    }
                }
            }
        }
        // An empty currency list, or a type value outside the three constants, leaves the list
        // empty, and YahooCurrencyRates treats the resulting null as nothing to fetch.
        if (request.equals("")) {
            return null;
        }
        // Spaces and double quotes stay unencoded here, so the URL has to be rebuilt through URI
        // before it is opened.
        return "http://query.yahooapis.com/v1/public/yql?q=select * " +
                "from yahoo.finance.xchange where pair in (" + request + ")" +
                "&format=json&env=store://datatables.org/alltableswithkeys";
    }

    /**
     * Keys come in the same order as the FULL_CURRENCY pairs: main+currency, then currency+main,
     * for each currency.
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<String>();
        for (String currency: currencies) {
            keys.add(mainCurrency + currency);
            keys.add(currency + mainCurrency);
        }
        return keys;
    }

    public List<String> getFromKeys() {
        List<String> keys = new ArrayList<String>();
        for (String currency: currencies) {
            keys.add(mainCurrency + currency);
        }
        return keys;
    }

    public List<String> getToKeys() {
        List<String> keys = new ArrayList<String>();
        for (String currency: currencies) {
            keys.add(currency + mainCurrency);
        }
        return keys;
    }
}
