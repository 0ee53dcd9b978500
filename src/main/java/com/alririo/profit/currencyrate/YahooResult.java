/*
 * Holds merged rates keyed by pair id, plus their parse time.
 */
package com.alririo.profit.currencyrate;

import java.util.Date;
import java.util.Map;

public class YahooResult {
    public Map<String, Rate> rates;
    public Date date;
}
