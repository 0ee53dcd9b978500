/*
 * Holds fetched rates keyed by currency-pair label, plus the date the fetchers stamp at parse
 * time.
 */
package com.alririo.profit.currencyrate;

import java.util.Date;
import java.util.Map;

public class CurrencyResult {

    public Map<String, Rate> rates;
    public Date date;

}
