/*
 * Tracks, per thread, whether the shared SQLite helper is in use, so the database closes only when
 * no live thread still has it open. getWritableDatabase marks the calling thread active, and
 * closeIfNeeded marks it inactive, then closes only if no active entry remains. Both lock the
 * helper instance, which also guards the map. Each thread holds a flag rather than a count, so one
 * close undoes any number of opens on that thread.
 */
package com.alririo.profit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class MultiThreadSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Weak keys let finished threads drop out once they are garbage collected, so a thread that
     * never closed stops blocking the close.
     */
    private WeakHashMap<Thread, Boolean> states = new WeakHashMap<>();

    public MultiThreadSQLiteOpenHelper(Context context,
                                       String name,
                                       SQLiteDatabase.CursorFactory factory,
                                       int version) {
        super(context, name, factory, version);
    }

    public boolean closeIfNeeded() {
        synchronized (this) {
            Thread thread = Thread.currentThread();
            states.put(thread, false);

            boolean allClose = true;
            for (Map.Entry<Thread, Boolean> entry : states.entrySet()) {
                Thread keyThread = entry.getKey();
                Boolean keyFlag = entry.getValue();
                if ((keyThread != null) && (keyFlag != null) && keyFlag) {
                    allClose = false;
                }
            }

            if (allClose) {
                super.close();
            }

            return allClose;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            Thread thread = Thread.currentThread();
            states.put(thread, true);

            return super.getWritableDatabase();
        }
    }
}
