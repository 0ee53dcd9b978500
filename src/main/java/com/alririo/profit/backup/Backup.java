/*
 * Storage-neutral contract for keeping backup files: the save, get, delete and listing calls
 * return nothing and report their outcome through the BackupListener given to setBackupListener.
 */
package com.alririo.profit.backup;

import java.io.File;

public interface Backup {
    void                setBackupListener(BackupListener listener);
    void                connect();
    void                disconnect();
    void                save(String fileName, File file);
    void                get(String fileName);
    void                delete(String fileName);
    void                getFilesList();
    String              getBackupFolder();
    boolean             isAccount();
    void                reconnectAccount();
}
