/*
 * Dumps every row of a table to the debug log, one line per row made of "column = value; " pairs.
 * It first logs a header with the table name and then the row count. All output goes through
 * Logger.debug, so nothing is printed when PROD is set.
 */
package com.alririo.profit.tool;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqLiteTool
{
    public static void tableToLog(SQLiteDatabase db, String tableName, String logTag)
    {
        StringBuilder buffer;
        Logger.INSTANCE.debug(logTag, "Таблица " + tableName);
        // The table name is concatenated into the SQL, so it must be a valid table identifier.
        Cursor cursor = db.rawQuery("select * from " + tableName, null);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                Logger.INSTANCE.debug(logTag, cursor.getCount() + " rows");
                buffer = new StringBuilder();
                do
                {
                    // The builder is reused across rows, so clearing it keeps each logged line to
                    // the current row only.
                    buffer.setLength(0);
                    for (String colName : cursor.getColumnNames())
                    {
                        // A NULL cell comes back from getString as null, which is appended as the
                        // text null.
                        buffer.append(colName + " = " + cursor.getString(cursor.getColumnIndex(colName)) + "; ");
                    }
                    Logger.INSTANCE.debug(logTag, buffer.toString());
                }
                while (cursor.moveToNext());
            }
        }
        else
        {
            Logger.INSTANCE.debug(logTag,"Cursor is null");
        }
        cursor.close();
    }
}
