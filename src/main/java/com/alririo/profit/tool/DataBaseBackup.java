/*
 * Copies the app's profitDB database to a backup folder on external storage and back, showing a
 * toast with the outcome. Backup and restore share one copy helper that returns true or false.
 */
package com.alririo.profit.tool;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.alririo.profit.R;

import java.io.File;
import java.io.IOException;

public class DataBaseBackup {

    public static final File BACKUP_DIRECTORY =
            new File(Environment.getExternalStorageDirectory(), "JournalCosts/Backups");

    private static final String DATABASE_NAME = "profitDB";

    public static boolean backupDatabase(Context context, String fileName) {

        // Creates the folder and its missing parents first, because the output stream cannot
        // create a file in a directory that does not exist.
        if(!BACKUP_DIRECTORY.exists()) {
            BACKUP_DIRECTORY.mkdirs();
        }

        File srcFile = context.getDatabasePath(DATABASE_NAME);
        File dstFile = new File(BACKUP_DIRECTORY, fileName);

        return copyFileToast(context, srcFile, dstFile);
    }

    /**
     * Any IOException from the copy is caught here, so callers get false and a failure toast
     * instead of an exception.
     */
    private static boolean copyFileToast(Context context, File srcFile, File dstFile) {

        boolean actionResult;

        try {
            FileTools.copyFile(srcFile, dstFile);
            Toast.makeText(context.getApplicationContext(),
                    context.getString(R.string.backup_successful), Toast.LENGTH_LONG).show();
            actionResult = true;
        } catch (IOException error) {
            Toast.makeText(context.getApplicationContext(),
                    context.getString(R.string.backup_not_successful), Toast.LENGTH_LONG).show();
            actionResult = false;
        }

        return actionResult;
    }

    /**
     * Overwrites the live database file with the chosen file's bytes.
     */
    public static boolean restoreDatabase(Context context, File fromFile) {
        File dstFile = context.getDatabasePath(DATABASE_NAME);
        return copyFileToast(context, fromFile, dstFile);
    }
}
