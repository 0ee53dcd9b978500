/*
 * Reads and writes the cost table and turns its amounts into totals. Dates are stored in datetime
 * as epoch milliseconds, and range queries include both ends. The day-based wrappers widen a date
 * to 00:00:00 through 23:59:59 local time before calling the period methods. Amounts are converted
 * by dividing by the rate stored in the currency table. Methods taking a Context open and close
 * through SingletonDbHelper, while those taking an SQLiteDatabase leave both steps to the caller.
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

public class TableCostProvider {

    /**
     * Lists the single costs of one category between the bounds, newest first. Each item carries
     * its formatted time, amount, comment and currency code.
     */
    public static List<SummaryCategoryItem> getCostCategorysSumFromPeriodByCategoryId(
            Context context, int categoryId, Date dateStart, Date dateEnd) {
        List<SummaryCategoryItem> result = new ArrayList<>();
        long dateStartLong = dateStart.getTime();
        long dateEndLong = dateEnd.getTime();

        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());

        // Currency codes are loaded once into a map, so no extra query runs per cost row; a cost
        // whose currency has no row gets a null code.
        Cursor codeCurrencyCursor = db.query(
                "currency", new String[]{"id", "code"},
                null, null, null, null, null);
        HashMap<Integer, String> currencyCode = new HashMap<>();
        while (codeCurrencyCursor.moveToNext()) {
            currencyCode.put(codeCurrencyCursor.getInt(0), codeCurrencyCursor.getString(1));
        }
        codeCurrencyCursor.close();

        Cursor costCursor = db.query("cost",
                new String[]{"sum", "currency", "datetime", "comment", "id"},
                "datetime >= ? and datetime <= ? and category = ?",
                new String[]{
                        String.valueOf(dateStartLong),
                        String.valueOf(dateEndLong),
                        String.valueOf(categoryId)},
                null,
                null,
                "datetime DESC");

        while (costCursor.moveToNext()) {
            double d = costCursor.getDouble(0);
            Date dt = new Date();
            dt.setTime(costCursor.getLong(2));

            DateFormat df = DateTimeTool.getFormat(DateTimeTool.FORMAT_DAY_DATE_TIME);
            String comment = costCursor.getString(3);
            int id = costCursor.getInt(4);
            result.add(
                    new SummaryCategoryItem(
                            id,
                            df.format(dt),
                            d, comment, currencyCode.get(costCursor.getInt(1))));
        }

        costCursor.close();
        SingletonDbHelper.INSTANCE.close();
        return result;
    }


    /**
     * For each category, sums its costs in the period after converting them by rate. It returns
     * one item per category with a nonzero total, in the order the category query yields them.
     */
    public static List<SummaryCategoryItem> getCostCategorysSumFromPeriod(
            Context context, Date dateStart, Date dateEnd) {
        List<SummaryCategoryItem> result = new ArrayList<>();
        long dateStartLong = dateStart.getTime();
        long dateEndLong = dateEnd.getTime();

        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());

        // Rates are loaded once into a map keyed by currency id and reused for every category.
        Cursor currencyRateCursor = db.query("currency",
                new String[]{"id", "rate"},
                null, null, null, null, null);
        HashMap<Integer, Double> currencyRate = new HashMap<>();
        while (currencyRateCursor.moveToNext()) {
            currencyRate.put(currencyRateCursor.getInt(0), currencyRateCursor.getDouble(1));
        }
        currencyRateCursor.close();

        Cursor categoryCursor = db.query(
                "cost_category",
                new String[]{"id", "name"},
                null,
                null,
                null,
                null,
                null);

        while (categoryCursor.moveToNext()) {
            int id = categoryCursor.getInt(0);
            String name = categoryCursor.getString(1);

            // One cost query runs per category, so the number of queries grows with the number of
            // categories.
            Cursor costCursor =
                    db.query("cost",
                            new String[]{"sum", "currency"},
                            "datetime >= ? and datetime <= ? and category = ?",
                            new String[]{
                                    String.valueOf(dateStartLong),
                                    String.valueOf(dateEndLong),
                                    String.valueOf(id)},
                            null,
                            null,
                            null);

            double sum = 0.0;

            while (costCursor.moveToNext()) {
                // Each amount is divided by its currency's rate, and a currency with no rate row
                // counts as rate 1.0. For example, 100 at rate 2.0 plus 50 in an unlisted currency
                // gives 50 + 50 = 100.
                sum +=
                        costCursor.getDouble(0) /
                        (currencyRate.containsKey(costCursor.getInt(1))
                                ? currencyRate.get(costCursor.getInt(1))
                                : 1.0);
            }

            costCursor.close();

            // Categories whose total is exactly zero, including those with no costs in the period,
            // are left out.
            if (sum != 0) {
                result.add(new SummaryCategoryItem(id, name, sum));
            }

        }
        categoryCursor.close();

        SingletonDbHelper.INSTANCE.close();
        return result;
    }


    /**
     * getYear, getMonth and getDate feed the matching deprecated constructor, which rebuilds the
     * same local calendar day. The end bound is 23:59:59 with zero milliseconds.
     */
    public static List<SummaryCategoryItem> getCostCategorysSumFromDate(
            Context context, Date date) {
        return getCostCategorysSumFromPeriod(
                context,
                new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0),
                new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59));
    }

    /**
     * Runs from the start of the first day to the end of the second; if dateEnd falls before
     * dateStart, no row matches and the list is empty.
     */
    public static List<SummaryCategoryItem> getCostCategorysSumFrom2Date(
            Context context, Date dateStart, Date dateEnd) {
        return getCostCategorysSumFromPeriod(
                context,
                new Date(dateStart.getYear(), dateStart.getMonth(), dateStart.getDate(), 0, 0, 0),
                new Date(dateEnd.getYear(), dateEnd.getMonth(), dateEnd.getDate(), 23, 59, 59));
    }

    /**
     * Applies the same day widening to the single-category listing.
     */
    public static List<SummaryCategoryItem> getCostCategorysSumFrom2DateByCategoryId(
            Context context, int categoryId, Date date1, Date date2) {
        return getCostCategorysSumFromPeriodByCategoryId(
                context,
                categoryId,
                new Date(date1.getYear(), date1.getMonth(), date1.getDate(), 0, 0, 0),
                new Date(date2.getYear(), date2.getMonth(), date2.getDate(), 23, 59, 59));
    }

    /**
     * Total for one local day, opening and closing through the singleton.
     */
    public static double getCostSumFromDay(Context context, Date date) {
        return getCostSumFromPeriod(
                context,
                new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0),
                new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59));
    }

    /**
     * Variant for a caller that already holds an open database; it leaves that database open.
     */
    public static double getCostSumFrom2Day(SQLiteDatabase db, Date date1, Date date2) {
        return getCostSumFromPeriod(
                db,
                new Date(date1.getYear(), date1.getMonth(), date1.getDate(), 0, 0, 0),
                new Date(date2.getYear(), date2.getMonth(), date2.getDate(), 23, 59, 59));
    }

    public static double getCostSumFromDay(SQLiteDatabase db, Date date) {
        return getCostSumFromPeriod(
                db,
                new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0),
                new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59));
    }

    public static double getCostSumFrom2Day(Context context, Date date1, Date date2) {
        return getCostSumFromPeriod(
                context,
                new Date(date1.getYear(), date1.getMonth(), date1.getDate(), 0, 0, 0),
                new Date(date2.getYear(), date2.getMonth(), date2.getDate(), 23, 59, 59));
    }

    /**
     * Sums all costs in the period in the common unit. SQL groups the rows by currency and sums
     * each group, then each group total is divided by that currency's rate. For instance, groups
     * of 300 at rate 1.5 and 40 at rate 1.0 give 200 + 40 = 240. A currency with no row in the
     * currency table adds nothing here, unlike the per-category sums, which treat it as rate 1.0.
     */
    public static double getCostSumFromPeriod(SQLiteDatabase db, Date dateStart, Date dateEnd) {
        long dateStartLong = dateStart.getTime();
        long dateEndLong = dateEnd.getTime();

        Cursor cursor =
                db.query("cost",
                        new String[]{"currency", "SUM(sum)"},
                        "datetime >= ? and datetime <= ?",
                        new String[]{String.valueOf(dateStartLong), String.valueOf(dateEndLong)},
                        "currency",
                        null,
                        null);

        double sum = 0.0;

        while (cursor.moveToNext()) {
            int currencyId = cursor.getInt(0);
            double currencySum = cursor.getDouble(1);
            // The rate is fetched by a separate query for each currency group.
            Cursor cursor2 = db.query("currency",
                    new String[]{"rate"},
                    "id=" + currencyId,
                    null, null, null, null);
            if (cursor2.moveToFirst()) {
                sum += currencySum / cursor2.getDouble(0);
            }
            cursor2.close();
        }

        cursor.close();

        return sum;
    }


    /**
     * Wraps the database variant with a singleton open before and a close after.
     */
    public static double getCostSumFromPeriod(Context context, Date dateStart, Date dateEnd) {
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        double sum = getCostSumFromPeriod(db, dateStart, dateEnd);
        SingletonDbHelper.INSTANCE.close();
        return sum;

    }

    /**
     * Works like the period total but covers every cost row regardless of date.
     */
    public static double getAllCostSum(Context context) {
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor =
                db.query("cost",
                        new String[]{"currency", "SUM(sum)"},
                        null, null, "currency", null, null);

        double sum = 0.0;

        while (cursor.moveToNext()) {
            int currencyId = cursor.getInt(0);
            double currencySum = cursor.getDouble(1);
            Cursor cursor2 =
                    db.query("currency",
                            new String[]{"rate"},
                            "id=" + currencyId,
                            null, null, null, null);
            if (cursor2.moveToFirst()) {
                sum += currencySum / cursor2.getDouble(0);
            }
            cursor2.close();
        }


        SingletonDbHelper.INSTANCE.close();
        cursor.close();

        return sum;
    }

    /**
     * Stores datetime as epoch milliseconds so range queries compare plain numbers; the insert
     * result is not passed back.
     */
    public static void addCost(Context context, Date datetime, int categotyId,
                               double sum, int currencyId, String comment) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues contentValues = new ContentValues();
        contentValues.put("datetime", datetime.getTime());
        contentValues.put("category", categotyId);
        contentValues.put("sum", sum);
        contentValues.put("currency", currencyId);
        contentValues.put("comment", comment);
        db.beginTransaction();
        try {
            db.insert("cost", null, contentValues);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
    }

    /**
     * Returns null when no row has this id; otherwise fills an Amount from the columns in the
     * order they are listed.
     */
    public static Amount getCostFromId(Context context, long id) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        String[] columns = new String[] {"id", "datetime", "category", "sum", "currency", "comment"};
        Cursor cursor = db.query(
                "cost", columns,
                "id= ?", new String[]{Long.toString(id)}, null, null,
                null);
        Amount cost = null;
        if (cursor.moveToFirst()) {
            cost = new Amount();
            cost.id = cursor.getInt(0);
            cost.datetime = new Date(cursor.getLong(1));
            cost.category = cursor.getInt(2);
            cost.sum = cursor.getDouble(3);
            cost.currency = cursor.getInt(4);
            cost.comment = cursor.getString(5);
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return cost;
    }

    /**
     * True only when at least one row was deleted, so an unknown id gives false.
     */
    public static boolean deleteCost(Context context, long id) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        boolean result;
        db.beginTransaction();
        try {
            result = (db.delete("cost", "id=?", new String[]{Long.toString(id)}) > 0);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
        return result;
    }

    /**
     * Overwrites every stored column of the row whose id matches amount.id. Returns the number of
     * rows updated, which is 0 when no row matches.
     */
    public static long updateCost(Context context, Amount amount) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());

        ContentValues contentValues = new ContentValues();

        contentValues.put("datetime", amount.datetime.getTime());
        contentValues.put("category", amount.category);
        contentValues.put("sum", amount.sum);
        contentValues.put("currency", amount.currency);
        contentValues.put("comment", amount.comment);

        long result;

        db.beginTransaction();
        try {
            result = db.update("cost", contentValues, "id=" + amount.id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        SingletonDbHelper.INSTANCE.close();

        return result;
    }


}
