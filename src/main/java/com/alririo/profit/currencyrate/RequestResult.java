/*
 * Outcome of one HTTP fetch: the body text on success, otherwise hasError set with the exception
 * message.
 */
package com.alririo.profit.currencyrate;

public class RequestResult {
    public String result;
    public String error;
    public boolean hasError;
}
