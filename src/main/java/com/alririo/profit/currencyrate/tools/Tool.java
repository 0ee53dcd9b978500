/*
 * Swaps the halves of a six-character pair, e.g. "EURUSD" to "USDEUR"; other lengths return
 * unchanged.
 */
package com.alririo.profit.currencyrate.tools;

public class Tool {

    public static String reversePair(String pair) {
        String result = pair;
        if (pair.length() == 6) {
            result = pair.substring(3) + pair.substring(0, 3);
        }
        return result;
    }
}
