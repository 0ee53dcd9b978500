/*
 * Widget receiver that shows today's, this week's and this month's income totals and has a button
 * for adding income. buildUpdate opens the shared database, sums profit for the day, the week and
 * the month, closes it and formats each figure. It then points the button at a broadcast back to
 * this class. onReceive lets the base class route standard updates to onUpdate. It opens
 * TransactionActivity for the add action and redraws all instances for the update action.
 */
package com.alririo.profit.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import com.alririo.profit.R;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.model.TransactionType;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.TransactionActivity;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class MyWidgetProfit extends AppWidgetProvider {
    public static final String SYNC_PROFIT_ADD = "com.alririo.profit.WIDGET_PROFIT_ADD";
    public static final String SYNC_PROFIT_UPDATE = "com.alririo.profit.WIDGET_PROFIT_UPDATE";

    /**
     * Formats the three totals and is built in the constructor for each receiver instance.
     */
    NumberFormat mNumberFormat;

    public MyWidgetProfit() {
        mNumberFormat = Tool.numberFormat();
    }

    /**
     * Skips the work when no instance is placed; otherwise a new receiver, with its own formatter,
     * rebuilds every id returned by getAppWidgetIds.
     */
    private void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName componentName = new ComponentName(context, MyWidgetProfit.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds.length > 0) {
            new MyWidgetProfit().onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    public RemoteViews buildUpdate(Context context) {
        boolean isPro = true;
        if (!isPro) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_not_pro_version);
        }

        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_profit);

        // Opened before the three queries and closed only after the month sum, which needs it.
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context);
        Date currDate = Calendar.getInstance().getTime();
        //put data into widget
        double sum = TableProfitProvider.getProfitSumFromDay(db, currDate);
        // Each total goes to its view before the shared sum variable is overwritten by the next
        // query.
        remoteViews.setTextViewText(R.id.tvWidgetProfit_d, mNumberFormat.format(sum));

        //week
        sum = TableProfitProvider.getProfitSumFrom2Day(db,
                DateTimeTool.getStartDayOfWeek(currDate),
                DateTimeTool.getEndDayOfWeek(currDate));
        remoteViews.setTextViewText(R.id.tvWidgetProfit_w, mNumberFormat.format(sum));

        //month
        int lastDay = DateTimeTool.getDaysInMonth(currDate);
        // The clones keep currDate intact. In a 30-day month such as April, the dates become day 1
        // and day 30, both keeping the current time of day.
        Date monthStart = (Date) currDate.clone();
        monthStart.setDate(1);
        Date monthEnd = (Date) currDate.clone();
        monthEnd.setDate(lastDay);
        sum = TableProfitProvider.getProfitSumFrom2Day(db, monthStart, monthEnd);
        remoteViews.setTextViewText(R.id.tvWidgetProfit_m, "" + mNumberFormat.format(sum));

        SingletonDbHelper.INSTANCE.close();

        Intent intent = new Intent(context, MyWidgetProfit.class);
        intent.setAction(SYNC_PROFIT_ADD);
        // With a fixed request code of 0 and FLAG_UPDATE_CURRENT, every rebuild reuses one
        // PendingIntent; FLAG_IMMUTABLE meets the Android 12 rule that mutability be declared.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btWidgetAddProfit, pendingIntent);

        return remoteViews;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds the views once for every id, opening and closing the database each time.
        for (int id : appWidgetIds) {
            RemoteViews view = buildUpdate(context);
            appWidgetManager.updateAppWidget(id, view);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget actions to onUpdate; the custom actions are
        // handled after it returns.
        super.onReceive(context, intent);

        intent.getAction();

        if (SYNC_PROFIT_ADD.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews view = buildUpdate(context);
            ComponentName componentName = new ComponentName(context, MyWidgetProfit.class);
            Intent trActivity = new Intent(context, TransactionActivity.class);
            // INCOME tells TransactionActivity which kind of entry to start; NEW_TASK is needed
            // when starting an activity from a receiver.
            trActivity.putExtra(TransactionActivity.EXTRA_TRANSACTION_TYPE, TransactionType.INCOME);
            trActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(trActivity);
            // Updating through the ComponentName refreshes every instance of this widget.
            appWidgetManager.updateAppWidget(componentName, view);
        } else if (SYNC_PROFIT_UPDATE.equals(intent.getAction())) {
            // Reached, for example, when WidgetTool.sendBroadcast targets this class with
            // SYNC_PROFIT_UPDATE.
            updateAllWidgets(context);
        }
    }
}
