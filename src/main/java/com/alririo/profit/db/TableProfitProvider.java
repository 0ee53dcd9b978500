/*
 * Stores, edits and totals income entries kept in the "profit" table. Each method opens the shared
 * connection through SingletonDbHelper, does its work and closes it again. Writes run inside a
 * transaction that is marked successful only if the statement returns without throwing. Totals
 * first group amounts by currency, then divide each group by that currency's "rate" from the
 * "currency" table. This lets entries in several currencies be added into one number. The
 * overloads that take an SQLiteDatabase neither open nor close it, so the caller owns that
 * connection.
 */
package com.alririo.profit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.db.model.Amount;
import com.alririo.profit.tool.DateTimeTool;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TableProfitProvider {

    /**
     * Overwrites every stored column of the row whose id equals amount.id, and returns the number
     * of rows changed. The result is 0 when no row has that id.
     */
    public static long updateProfit(Context context, Amount amount) {
        long res = 0;
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues cv = new ContentValues();
        // Dates are stored as epoch milliseconds, which is what the range queries below compare
        // against.
        cv.put("datetime", amount.datetime.getTime());
        cv.put("category", amount.category);
        cv.put("sum", amount.sum);
        cv.put("currency", amount.currency);
        cv.put("comment", amount.comment);
        db.beginTransaction();
        try {
            res = db.update("profit", cv, "id=" + amount.id, null);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
        return res;
    }

    /**
     * Inserts a new entry and lets the database assign its id; the insert result is not returned,
     * so the caller cannot see whether it failed.
     */
    public static void addProfit(Context context, Date datetime, int category, double sum, int currency,
                                 String comment){
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("datetime", datetime.getTime());
        cv.put("category", category);
        cv.put("sum", sum);
        cv.put("currency", currency);
        cv.put("comment", comment);
        db.beginTransaction();
        try {
            db.insert("profit", null, cv);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
    }

    /**
     * Returns true only if at least one row with that id was removed.
     */
    public static boolean deleteProfit(Context context, long id){
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        boolean res = false;
        db.beginTransaction();
        try {
            res = db.delete("profit", "id=" + id, null) > 0;
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
        return res;
    }

    /**
     * Bounds are inclusive on both ends and compared as epoch milliseconds. For example, 200 in a
     * currency with rate 2.0 plus 50 in a currency with rate 1.0 gives 200/2 + 50/1 = 150.
     */
    public static double getProfitSumFromPeriod(SQLiteDatabase db, Date startTime, Date finishTime){
        double res = 0;
        long startDate = startTime.getTime();
        long finishDate = finishTime.getTime();
        // цикл по всем валютам
        String[] columns = {"currency", "SUM(sum)"};
        Cursor cursor = db.query("profit", columns,
                "datetime >= ? and datetime <= ?",
                new String[]{String.valueOf(startDate), String.valueOf(finishDate)},
                "currency", null, null);
        while(cursor.moveToNext()){
            int currency_id = cursor.getInt(0);
            double sum = cursor.getDouble(1);
            Cursor cursor1 = db.query(
                    "currency",
                    new String[]{"rate"},
                    "id=" + currency_id,
                    null, null, null, null
            );
            // A currency id with no row in "currency" adds nothing to the total, unlike the
            // category summary below, which falls back to a rate of 1.
            if(cursor1.moveToFirst()) {
                double rate = cursor1.getDouble(0);
                res += sum/rate;
            }
            cursor1.close();
        }
        cursor.close();
        return res;
    }

    /**
     * Wraps the connection-taking overload with its own open and close of the shared helper.
     */
    public static double getProfitSumFromPeriod(Context context,
                                                Date startTime, Date finishTime){
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        double res = getProfitSumFromPeriod(db, startTime, finishTime);
        SingletonDbHelper.INSTANCE.close();
        return res;
    }

    /**
     * Same per-currency conversion as the period total, but with no date filter, so every entry
     * counts.
     */
    public static double getAllProfitSum(Context context){
        double res = 0;
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        // цикл по всем валютам
        String[] columns = {"currency", "SUM(sum)"};
        Cursor cursor = db.query("profit", columns,
                null, null,
                "currency", null, null);
        while(cursor.moveToNext()){
            int currency_id = cursor.getInt(0);
            double sum = cursor.getDouble(1);
            Cursor cursor1 = db.query(
                    "currency",
                    new String[]{"rate"},
                    "id=" + currency_id,
                    null, null, null, null
            );
            if(cursor1.moveToFirst())
                res += sum/cursor1.getDouble(0);
            cursor1.close();
        }
        SingletonDbHelper.INSTANCE.close();
        cursor.close();
        return res;
    }

    /**
     * Builds the local-time day from 00:00:00.000 to 23:59:59.000 with the deprecated Date fields
     * constructor. Any time of day on the given date gives the same total.
     */
    public static double getProfitSumFromDay(Context context, Date date){
        return getProfitSumFromPeriod(context, new Date(date.getYear(), date.getMonth(), date.getDate(), 0,0,0),
                new Date(date.getYear(), date.getMonth(), date.getDate(), 23,59,59));
    }
    public static double getProfitSumFromDay(SQLiteDatabase db, Date date){
        return getProfitSumFromPeriod(db, new Date(date.getYear(), date.getMonth(), date.getDate(), 0,0,0),
                new Date(date.getYear(), date.getMonth(), date.getDate(), 23,59,59));
    }

    /**
     * Widens the range to whole days: from local midnight of startDate to 23:59:59 of finishDate.
     * If finishDate's day is before startDate's, nothing matches and the result is 0.
     */
    public static double getProfitSumFrom2Day(Context context, Date startDate, Date finishDate){
        return getProfitSumFromPeriod(context, new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0,0,0),
                new Date(finishDate.getYear(), finishDate.getMonth(), finishDate.getDate(), 23,59,59));
    }
    public static double getProfitSumFrom2Day(SQLiteDatabase db, Date startDate, Date finishDate){
        return getProfitSumFromPeriod(db, new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0,0,0),
                new Date(finishDate.getYear(), finishDate.getMonth(), finishDate.getDate(), 23,59,59));
    }

    /**
     * Returns null when no row has the given id.
     */
    public static Amount getProfitFromId(Context context, long id){
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Amount amount = null;
        Cursor cursor = db.query("profit", new String[]{"id", "datetime", "category",
                        "sum", "currency", "comment"},
                "id= ?", new String[]{Long.toString(id)}, null, null, null);
        if(cursor.moveToFirst()){
            amount = new Amount();
            amount.id = cursor.getInt(0);
            amount.datetime = new Date(cursor.getLong(1));
            amount.category = cursor.getInt(2);
            amount.sum = cursor.getDouble(3);
            amount.currency = cursor.getInt(4);
            amount.comment = cursor.getString(5);
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return amount;
    }

    /**
     * Category breakdown for the single local day containing date, using the same bounds as
     * getProfitSumFromDay.
     */
    public static List<SummaryCategoryItem> getProfitCategorysSumFromDate(Context context, Date date){
        return getProfitCategorysSumFromPeriod(context, new Date(date.getYear(), date.getMonth(), date.getDate(), 0,0,0),
                new Date(date.getYear(), date.getMonth(), date.getDate(), 23,59,59));

    }

    /**
     * Returns one item per category, carrying its converted total for the period; categories whose
     * total is exactly 0 are left out. Items come in the order the category query returns rows.
     */
    public static List<SummaryCategoryItem> getProfitCategorysSumFromPeriod(Context context, Date start, Date finish){
        List<SummaryCategoryItem> res = new ArrayList<>();
        long startDate = start.getTime();
        long finishDate = finish.getTime();
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        // получим список всех курсов валют
        Cursor cursor = db.query("currency", new String[]{"id", "rate"},
                null, null, null, null, null);
        // All rates are read once up front, so the per-category loop does no per-row rate lookups
        // against the database.
        HashMap<Integer, Double> curMap = new HashMap<>();
        while(cursor.moveToNext())
            curMap.put(cursor.getInt(0), cursor.getDouble(1));
        cursor.close();
        // цикл по категориям поступлений
        cursor = db.query("profit_category", new String[]{"id", "name"},
                null, null, null, null, null);
        while(cursor.moveToNext()){
            int categoryId = cursor.getInt(0);
            String categoryName = cursor.getString(1);
            // цикл по всем поступлениям за текущий период
            Cursor cursor1 = db.query("profit", new String[]{"sum", "currency"},
                    "datetime >= ? and datetime <= ? and category = ?",
                    new String[]{String.valueOf(startDate), String.valueOf(finishDate), String.valueOf(categoryId)},
                    null, null, null);
            double sum = 0;
            while(cursor1.moveToNext()){
                double s = cursor1.getDouble(0);
                // A currency missing from the map is treated as rate 1, so its amount counts
                // unconverted.
                double rate = curMap.containsKey(cursor1.getInt(1))
                        ? curMap.get(cursor1.getInt(1))
                        : 1;
                sum += s/rate;
            }
            cursor1.close();
            // This also drops a category whose entries cancel out to exactly zero, not only those
            // with no entries.
            if(sum != 0){
                res.add(new SummaryCategoryItem(categoryId, categoryName, sum));
            }
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return res;
    }

    public static List<SummaryCategoryItem> getProfitCategorysSumFrom2Date(Context context,
                                                                           Date startDate, Date finishDate) {
        return getProfitCategorysSumFromPeriod(context, new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0,0,0),
                new Date(finishDate.getYear(), finishDate.getMonth(), finishDate.getDate(), 23,59,59));
    }

    /**
     * Per-entry listing for one category, from local midnight of startDate to 23:59:59 of
     * finishDate.
     */
    public static List<SummaryCategoryItem> getProfitCategorysSumFrom2DateByCategoryId(Context context, int categoryId,
                                                                                       Date startDate, Date finishDate) {
        return getProfitCategorysSumFromPeriodByCategoryId(context, categoryId, new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0,0,0),
                new Date(finishDate.getYear(), finishDate.getMonth(), finishDate.getDate(), 23,59,59));
    }

    /**
     * Unlike the category totals, these items carry each entry's raw sum in its own currency,
     * together with the currency code. They are ordered newest first by the "datetime DESC" sort.
     */
    public static List<SummaryCategoryItem> getProfitCategorysSumFromPeriodByCategoryId(Context context, int categoryId,
                                                                                        Date start, Date finish) {
        List<SummaryCategoryItem> res = new ArrayList<>();
        long startDate = start.getTime();
        long finishDate = finish.getTime();
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        // получим список всех кодов валют
        Cursor cursor = db.query("currency", new String[]{"id", "code"},
                null, null, null, null, null);
        HashMap<Integer, String> curMap = new HashMap<>();
        while(cursor.moveToNext())
            curMap.put(cursor.getInt(0), cursor.getString(1));
        cursor.close();
        // цикл по всем поступлениям за текущий период и текущей категории
        Cursor cursor1 = db.query("profit", new String[]{"sum", "currency",
                        "datetime", "comment", "id"},
                "datetime >= ? and datetime <= ? and category = ?",
                new String[]{String.valueOf(startDate), String.valueOf(finishDate), String.valueOf(categoryId)},
                null, null, "datetime DESC");
        while(cursor1.moveToNext()){
            double sum = cursor1.getDouble(0);
            Date datetime = new Date();
            datetime.setTime(cursor1.getLong(2));
            String comment = cursor1.getString(3);
            int id = cursor1.getInt(4);
            DateFormat format = DateTimeTool.getFormat(DateTimeTool.FORMAT_DAY_DATE_TIME);
            // The item's first value is the entry id, and the formatted date stands in for the
            // name. The code is null when the entry's currency id has no row in "currency".
            res.add(new SummaryCategoryItem(id, format.format(datetime), sum, comment, curMap.get(cursor1.getInt(1))));
        }
        cursor1.close();
        SingletonDbHelper.INSTANCE.close();
        return res;
    }

}
