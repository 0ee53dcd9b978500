/*
 * Backs up to and restores from a folder on external storage, with no account or connection step.
 * Each operation runs synchronously and reports its outcome through the optional BackupListener,
 * which should be set before any call; with no listener set, results are dropped. save hands the
 * actual copying to DataBaseBackup under a timestamped name. get copies a backup into a temp file
 * for the listener. getFilesList turns the folder contents into BackupItem rows.
 */
package com.alririo.profit.backup;

import android.app.Activity;
import android.os.Environment;

import com.alririo.profit.adapters.BackupItem;
import com.alririo.profit.tool.DataBaseBackup;
import com.alririo.profit.tool.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SDCardBackup implements Backup {

    /**
     * Folder under the external storage root; get reads backups from here and getBackupFolder
     * reports its path.
     */
    private static final File BACKUP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "JournalCosts/Backups");

    private BackupListener mBackupListener = null;

    private Activity mActivity;

    public SDCardBackup(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void reconnectAccount() {

    }

    @Override
    public boolean isAccount() {
        // Always false, since local storage has no account to sign in to.
        return false;
    }

    /**
     * Nothing has to be opened, so onConnected fires at once, inside this call.
     */
    @Override
    public void connect() {
        if (mBackupListener != null) {
            mBackupListener.onConnected();
        }
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void setBackupListener(BackupListener listener) {
        this.mBackupListener = listener;
    }

    /**
     * The file argument is not read: DataBaseBackup.backupDatabase writes the backup under the
     * name with the Tools.addLast timestamp suffix. onFileSaved fires only when that returns true,
     * and a failure sends no callback.
     */
    @Override
    public void save(String name, File file) {
        name = Tools.addLast(name);
        if (DataBaseBackup.backupDatabase(mActivity, name)) {
            if (mBackupListener != null) {
                mBackupListener.onFileSaved();
            }
        }
    }

    /**
     * Works on a copy in a fresh temp file in the default temp folder, so the listener never gets
     * the stored backup itself. An IOException from creating the temp file or from copying is
     * reported as GetFileError with code 0.
     */
    @Override
    public void get(String name) {
        try {
            File from = new File(BACKUP_DIRECTORY, name);
            File outputFile = File.createTempFile("temp", null);
            FileTools.copyFile(from, outputFile);
            if (mBackupListener != null) {
                mBackupListener.onFileGet(outputFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mBackupListener != null) {
                mBackupListener.onError(BackupErrors.GetFileError, 0);
            }
        }
    }

    @Override
    public void delete(String name) {
        // Deletes by name under DataBaseBackup.BACKUP_DIRECTORY. Only a true result from
        // FileTools.deleteFile triggers onFileDeleted.
        if (FileTools.deleteFile(DataBaseBackup.BACKUP_DIRECTORY + "/" + name)) {
            if (mBackupListener !=  null) {
                mBackupListener.onFileDeleted();
            }
        }
    }

    @Override
    public void getFilesList() {
        List<BackupItem> backupItems = new ArrayList<>();
        File backupFolder = new File(DataBaseBackup.BACKUP_DIRECTORY.toURI());
        File[] files = backupFolder.listFiles();
        // listFiles gives null for a missing or unreadable folder; the listener then still
        // receives an empty list.
        if (files != null) {
            // Newest backups first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Comparing rhs against lhs gives descending modification time, and comparing
                    // boxed values avoids the overflow that subtracting two longs could cause.
                    return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
                }
            });
            for (File file : files) {
                // The full file name is kept for get and delete, while cutLast strips the
                // timestamp suffix for display.
                backupItems.add(new BackupItem(file.getName(), Tools.cutLast(file.getName()), new Date(file.lastModified())));
            }
        }
        if (mBackupListener != null) {
            mBackupListener.onFileListLoading(backupItems);
        }
    }

    @Override
    public String getBackupFolder() {
        return BACKUP_DIRECTORY.toString();
    }
}
