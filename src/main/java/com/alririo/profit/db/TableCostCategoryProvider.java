/*
 * Reads and edits the cost_category table. Each method opens the database through
 * SingletonDbHelper, does its work, and closes through it again. Adding a name that already exists
 * returns the stored id instead of inserting. Removing a category also deletes its rows in cost
 * inside one transaction.
 */
package com.alririo.profit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririo.profit.adapters.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class TableCostCategoryProvider {

    /**
     * Returns the id of a row already holding exactly this name; otherwise returns the id from
     * insert, which SQLiteDatabase gives as -1 when the insert fails.
     */
    public static long addCostCategory(Context context, String name) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        long id;
        Cursor cursor = db.query("cost_category", new String[]{"id"}, "name = ?", new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        } else {
            db.beginTransaction();
            try {
                id = db.insert("cost_category", null, contentValues);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // The cursor is closed before the singleton close, which may close the database beneath
        // it.
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return id;
    }

    /**
     * True as soon as one row matches the name exactly.
     */
    public static boolean existName(Context context, String name) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor = db.query("cost_category", new String[]{"id"}, "name = ?", new String[]{name}, null, null, null);
        boolean isExist = cursor.moveToFirst();
        cursor.close();
        SingletonDbHelper.INSTANCE.close();

        return isExist;
    }

    /**
     * Rows come back sorted by name; an empty table makes moveToFirst false and leaves the list
     * empty.
     */
    public static List<CategoryItem> getCostCategory(Context context) {
        List<CategoryItem> result = new ArrayList<>();
        String[] columns = new String[] {"id", "name"};
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor cursor = db.query("cost_category", columns, null, null, null, null, "name");
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                result.add(new CategoryItem(id, name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        SingletonDbHelper.INSTANCE.close();
        return result;
    }

    /**
     * Both deletes share one transaction, so if an exception escapes, neither the category nor its
     * costs are removed. The result is true whatever was deleted.
     */
    public static boolean remove(Context context, long id) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        db.beginTransaction();
        try {
            // id is a long, so concatenating it yields a plain number with nothing to quote.
            db.delete("cost_category", "id=" + id, null);
            db.delete("cost", "category=" + id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
        return true;
    }

    /**
     * Changes the name of the row with this id; an unknown id updates no row and raises nothing.
     */
    public static void rename(Context context, long id, String name) {
        SQLiteDatabase db =
                SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        db.beginTransaction();
        try {
            db.update("cost_category", contentValues, "id=" + id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SingletonDbHelper.INSTANCE.close();
    }


}
