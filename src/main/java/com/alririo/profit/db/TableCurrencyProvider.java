/*
 * Reads and updates the currency table and attaches display names taken from two parallel
 * string-array resources, falling back to the currency code when no name is found.
 * getUsingCurrencies collects the currencies referenced by the cost and profit tables, resolving
 * each id through getCurrencyByID. Each database method opens and closes through
 * SingletonDbHelper.
 */
package com.alririo.profit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableCurrencyProvider {

    /**
     * Returns every currency ordered by code, with its rate as stored and a localized name where
     * the resources have one.
     */
    public static List<CurrencyItem> getCurrency(Context context) {
        List<CurrencyItem> result = new ArrayList<>();
        String[] columns = new String[] {"id", "code", "rate"};
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor = db.query("currency", columns, null, null, null, null, "code");
        HashMap<String, String> lc = getLocaleCurrency(context);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String code = cursor.getString(1);
                String name = lc.containsKey(code) ? lc.get(code) : code;
                double rate = cursor.getDouble(2);
                result.add(new CurrencyItem(id, name, code, rate));
            } while (cursor.moveToNext());
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return result;
    }

    /**
     * Returns null when no currency has this id. The code is passed as both name and code, and the
     * name is replaced when the resources provide one.
     */
    public static CurrencyItem getCurrencyByID(Context context, int currencyId) {
        String[] columns = new String[] {"id", "code", "rate"};
        String selection = "id = " + currencyId;

        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor = db.query("currency", columns, selection, null, null, null, null);
        CurrencyItem result = null;
        HashMap<String, String> lc = getLocaleCurrency(context);

        if (cursor.moveToFirst()) {
            result = new CurrencyItem(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(1),
                    cursor.getDouble(2));
            if (lc.containsKey(result.code)) {
                result.name = lc.get(result.code);
            }
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return result;
    }

    /**
     * Sets the rate of one currency; an unknown id changes no row.
     */
    public static void setCurrencyRate(Context context, int currencyId, double rate) {
        String selection = "id = " + currencyId;
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues contentValues = new ContentValues();
        contentValues.put("rate", rate);
        db.beginTransaction();
        try {
            db.update("currency", contentValues, selection, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();

    }

    /**
     * Pairs the code and name arrays by index; if their lengths differ, the extra entries of the
     * longer array are ignored, so 5 codes and 4 names give 4 entries. A null context yields an
     * empty map, so callers fall back to showing codes.
     */
    public static HashMap<String, String> getLocaleCurrency(Context context) {
        if (context == null) {
            return new HashMap<>();
        }
        String[] code = context.getResources().getStringArray(R.array.currency_code);
        String[] value = context.getResources().getStringArray(R.array.currency_name);

        HashMap<String, String> result = new HashMap<>();
        int n = Math.min(code.length, value.length);

        for (int i = 0; i < n; i++) {
            result.put(code[i], value[i]);
        }

        return result;
    }

    /**
     * Currencies are keyed by code, so one used in both costs and profits appears once; the list
     * order follows HashMap iteration and is not sorted.
     */
    public static List<CurrencyItem> getUsingCurrencies(Context context) {
        final List<CurrencyItem> result = new ArrayList<>();
        HashMap<String, CurrencyItem> currenciesByCode = new HashMap<>();

        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        // The distinct flag together with grouping by currency returns each currency id once per
        // table.
        Cursor cursor = db.query(true,
                "cost",
                new String[]{"currency"},
                null,
                null,
                "currency",
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int currencyId = cursor.getInt(0);
                // getCurrencyByID opens and closes through the singleton by itself while this
                // cursor is still open.
                CurrencyItem currency =
                        getCurrencyByID(context.getApplicationContext(), currencyId);
                currenciesByCode.put(currency.code, currency);
            } while (cursor.moveToNext());
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();

        // The database is opened again for the profit table because the singleton was closed after
        // the cost pass.
        db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        cursor = db.query(
                true,
                "profit",
                new String[]{"currency"},
                null,
                null,
                "currency",
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                int currencyId = cursor.getInt(0);
                CurrencyItem currency =
                        getCurrencyByID(context.getApplicationContext(), currencyId);
                currenciesByCode.put(currency.code, currency);
            } while (cursor.moveToNext());
        }
        cursor.close();

        for (CurrencyItem item : currenciesByCode.values()) {
            result.add(item);
        }

        SingletonDbHelper.INSTANCE.close();

        return result;
    }

}
