/*
 * Sends an implicit broadcast carrying only the given string as its action.
 */
package com.alririo.profitwidget;

import android.content.Context;
import android.content.Intent;

public class WidgetTool {
    public static void sendBroadcast(Context ctx, String code){
        ctx.sendBroadcast(new Intent(code));
    }
}
