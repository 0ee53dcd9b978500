/*
 * Sends a broadcast aimed at one receiver class with the given action, such as a widget's
 * SYNC_*_UPDATE action.
 */
package com.alririo.profit.ui.widget;

import android.content.Context;
import android.content.Intent;

public class WidgetTool {
    public static void sendBroadcast(Context context, Class<?> cls, String action) {
        Intent update = new Intent(context, cls);
        update.setAction(action);
        context.sendBroadcast(update);
    }
}
