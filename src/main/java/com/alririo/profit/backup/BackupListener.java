/*
 * Receives the outcome of each Backup operation, or an error kind with a numeric detail code.
 */
package com.alririo.profit.backup;

import com.alririo.profit.adapters.BackupItem;

import java.io.File;
import java.util.List;

public interface BackupListener {
    void    onConnected();
    void    onFileSaved();
    void    onFileGet(File file);
    void    onFileDeleted();
    void    onFileListLoading(List<BackupItem> list);
    void    onError(BackupErrors errorCode, int errorDetail);
}
