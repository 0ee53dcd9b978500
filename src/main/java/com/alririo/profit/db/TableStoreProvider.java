/*
 * Reads and writes app-wide settings held in the "store" table: the main currency and the last
 * profit and cost categories used. Every update passes a null where clause, so it changes every
 * row of "store"; reads use only the first row. If "store" is empty, the setters store nothing and
 * the getters return null. Each method opens the shared SingletonDbHelper connection and closes it
 * before returning.
 */
package com.alririo.profit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;

import java.util.HashMap;

public class TableStoreProvider {

    /**
     * Changing the main currency also sets every currency's rate to 1.0 in the same transaction,
     * so previous conversion rates are discarded. Either both updates commit or neither does.
     */
    public static void setMainCurrency(Context context, int currId) {
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("main_currency", currId);
        db.beginTransaction();
        try {
            db.update("store", cv, null, null);
            cv = new ContentValues();
            cv.put("rate", 1.0);
            db.update("currency", cv, null, null);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
    }

    /**
     * Returns null when "store" has no row or its main_currency id has no row in "currency".
     */
    public static CurrencyItem getMainCurrency(Context context) {
        CurrencyItem currencyItem = null;
        HashMap<String, String> currMap = TableCurrencyProvider.getLocaleCurrency(context);
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor = db.query("store", new String[]{"main_currency"},
                null, null, null, null, null);
        if(cursor.moveToFirst()){
            int currencyId = cursor.getInt(0);
            Cursor cursor2 = db.query("currency", new String[]{"id",
                            "code", "rate"},
                    "id = " + currencyId,
                    null, null, null, null);
            if(cursor2.moveToFirst()){
                // The code is passed for both code and name, so the name stays the code unless the
                // locale map from TableCurrencyProvider has an entry for it.
                currencyItem = new CurrencyItem(cursor2.getInt(0), cursor2.getString(1),
                        cursor2.getString(1), cursor2.getDouble(2));
                if(currMap.containsKey(currencyItem.code))
                    currencyItem.name = currMap.get(currencyItem.code);
            }
            cursor2.close();
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return currencyItem;
    }

    /**
     * Returns null if "store" is empty or the saved id no longer exists in "profit_category".
     */
    public static CategoryItem getLastProfitCategory(Context context) {
        CategoryItem category = null;
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor = db.query("store", new String[]{"category_profit"},
                null, null, null, null, null);
        if(cursor.moveToFirst()){
            int categoryId = cursor.getInt(0);
            Cursor cursor1 = db.query("profit_category", new String[]{"name"},
                    "id = " + categoryId, null, null, null, null);
            if(cursor1.moveToFirst())
                category = new CategoryItem(categoryId, cursor1.getString(0));
            cursor1.close();
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return category;
    }

    /**
     * Same lookup as the profit variant, but against the category_cost column and the
     * "cost_category" table.
     */
    public static CategoryItem getLastCostCategory(Context context) {
        CategoryItem category = null;
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor = db.query("store", new String[]{"category_cost"},
                null, null, null, null, null);
        if(cursor.moveToFirst()){
            int categoryId = cursor.getInt(0);
            Cursor cursor1 = db.query("cost_category", new String[]{"name"},
                    "id = " + categoryId, null, null, null, null);
            if(cursor1.moveToFirst())
                category = new CategoryItem(categoryId, cursor1.getString(0));
            cursor1.close();
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return category;
    }

    /**
     * The id is stored as given; nothing checks that it exists in "cost_category", so a bad id
     * makes getLastCostCategory return null.
     */
    public static void setLastCostCategory(Context context, int id) {
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("category_cost", id);
        db.beginTransaction();
        try {
            db.update("store", cv, null, null);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
    }

    /**
     * As with the cost setter, the id is not checked against "profit_category".
     */
    public static void setLastProfitCategory(Context context, int id) {
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("category_profit", id);
        db.beginTransaction();
        try {
            db.update("store", cv, null, null);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
    }
}
