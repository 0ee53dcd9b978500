/*
 * Failure kinds passed to BackupListener.onError, each with a numeric detail.
 */
package com.alririo.profit.backup;

public enum BackupErrors {
    ConnectionError,
    SaveFileError,
    GetFileError,
    DeleteFileError,
    GetListOfFilesError
}
