/*
 * Callbacks a fetcher fires: task started, finished with a CurrencyResult, or failed with a
 * message.
 */
package com.alririo.profit.currencyrate;

public interface TaskListener {

    void onTaskStarted();

    void onTaskFinished(Object result);

    void onTaskError(String error);

}
