/*
 * Keeps one lazily created helper for the process and forgets it once closeIfNeeded really closes
 * the database, so the next open builds a new one. Both methods lock this object.
 */
package com.alririo.profit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SingletonDbHelper {

    public static final SingletonDbHelper INSTANCE = new SingletonDbHelper();

    private MultiThreadSQLiteOpenHelper dbHelper;

    private SingletonDbHelper() {

    }

    public void close() {
        synchronized (this) {
            if ((dbHelper != null) && dbHelper.closeIfNeeded()) {
                dbHelper = null;
            }
        }
    }

    public SQLiteDatabase open(Context context) {
        synchronized (this) {
            if (dbHelper == null) {
                dbHelper = new DBHelper(context);
            }
            return dbHelper.getWritableDatabase();
        }
    }
}
