/*
 * Home-screen widget provider that shows profit totals for today, the current week and the current
 * month, or a placeholder layout when the premium check fails. Every refresh path ends in
 * buildUpdate, which opens the shared database, sums the three ranges, formats them with one
 * NumberFormat and points the add button at a SYNC_PROFIT_ADD broadcast. onUpdate applies one
 * fresh build per widget id. onReceive turns SYNC_PROFIT_ADD into opening the profit entry screen
 * plus a refresh, and SYNC_PROFIT_UPDATE into a refresh of all placed instances via
 * updateAllWidgets.
 */
package com.alririo.profitwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import com.alririo.profit.AddProfitData;
import com.alririo.profit.R;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.inapp.PreferencesHelper;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.Tool;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MyWidgetProfit extends AppWidgetProvider {

    /**
     * Custom actions: ADD comes from the widget button, UPDATE requests a redraw of all instances
     * and can be sent with WidgetTool.sendBroadcast.
     */
    public static final String SYNC_PROFIT_ADD = "com.alririo.profit.WIDGET_PROFIT_ADD";
    public static final String SYNC_PROFIT_UPDATE = "com.alririo.profit.WIDGET_PROFIT_UPDATE";
    final String LOG_TAG = "MyWidgetProfit";
    NumberFormat mNumberFormat = Tool.numberFormat();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.INSTANCE.debug(LOG_TAG, "onEnabled");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.INSTANCE.debug(LOG_TAG, "onUpdate " + Arrays.toString(appWidgetIds));

        // A new RemoteViews is built for each id, so the profit queries run once per placed
        // widget.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            final RemoteViews remoteViews = buildUpdate(context);
            int appWidgetId = appWidgetIds[i];
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget actions are routed by the base class to onUpdate, onDeleted and the
        // rest; only the two custom actions are matched below.
        super.onReceive(context, intent);
        Logger.INSTANCE.debug(LOG_TAG, "onReceive " + intent.getAction());

        if (SYNC_PROFIT_ADD.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            RemoteViews remoteViews = buildUpdate(context);
            ComponentName watchWidget = new ComponentName(context,
                    MyWidgetProfit.class);

            Intent i = new Intent(context, AddProfitData.class);
            // A receiver context has no task, so starting an activity from it needs this flag.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // Pushes the rebuilt views to all instances of this provider through the
            // ComponentName, not to one id.
            appWidgetManager.updateAppWidget(watchWidget, remoteViews);
        } else if (SYNC_PROFIT_UPDATE.equals(intent.getAction())) {
            updateAllWidgets(context);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.INSTANCE.debug(LOG_TAG, "onDeleted " + Arrays.toString(appWidgetIds));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.INSTANCE.debug(LOG_TAG, "onDisabled");
    }

    public RemoteViews buildUpdate(Context context) {
        // Loads settings before isPremium is consulted on the next line.
        PreferencesHelper.loadSettings(context);

        RemoteViews remoteViews;
        if (!PreferencesHelper.isPremium()) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_not_pro_version);
        }
        else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_profit);

            Calendar cal = Calendar.getInstance();
            Date today = cal.getTime();

            // read database
            SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context);
            // day
            double sumToday = TableProfitProvider.getProfitSumFromDay(db, today);
            remoteViews.setTextViewText(R.id.tvWidgetProfit_d, mNumberFormat.format(sumToday));
            // week
            // The week-by-number lookup has no current twin, so the week is found from today's date.
            Date d1 = DateTimeTool.getStartDayOfWeek(today);
            Date d2 = DateTimeTool.getEndDayOfWeek(today);
            double sumWeek = TableProfitProvider.getProfitSumFrom2Day(db, d1, d2);
            remoteViews.setTextViewText(R.id.tvWidgetProfit_w, mNumberFormat.format(sumWeek));
            // month
            int daysInMonth = DateTimeTool.getDaysInMonth(today);
            // The clones keep today's month, year and time of day and only move the day, for
            // example to 1 and 31 in a 31-day month.
            Date dm1 = (Date) today.clone();
            dm1.setDate(1);
            Date dm2 = (Date) today.clone();
            dm2.setDate(daysInMonth);
            double sumMonth = TableProfitProvider.getProfitSumFrom2Day(db, dm1, dm2);
            remoteViews.setTextViewText(R.id.tvWidgetProfit_m, "" + mNumberFormat.format(sumMonth));
            // Closed after the three sums; the button wiring below needs no database.
            SingletonDbHelper.INSTANCE.close();

            Intent intent = new Intent(SYNC_PROFIT_ADD);
            // With request code 0 and FLAG_UPDATE_CURRENT all instances share one PendingIntent;
            // FLAG_IMMUTABLE fixes its contents, as the platform requires an explicit mutability
            // flag.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.btWidgetAddProfit, pendingIntent);
        }

        return remoteViews;
    }

    private void updateAllWidgets(Context ctx){
        Logger.INSTANCE.debug(LOG_TAG, "updateAllWidgets");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx.getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx, MyWidgetProfit.class));
        // Nothing happens when no instance is placed; otherwise a new provider object runs
        // onUpdate, which relies only on buildUpdate and no state of this instance.
        if (appWidgetIds.length > 0) {
            new MyWidgetProfit().onUpdate(ctx, appWidgetManager, appWidgetIds);
        }
    }

}
