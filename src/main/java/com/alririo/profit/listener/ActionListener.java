/*
 * Callback that receives an action name together with an item position.
 */
package com.alririo.profit.listener;

public interface ActionListener {
    void onAction(String action, int position);
}
