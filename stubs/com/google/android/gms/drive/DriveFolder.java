// Stand-in for the retired Drive Android API's com.google.android.gms.drive.DriveFolder (turned
// down by Google and no longer served). Every request ends in a failed result.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

/**
 * Each request ignores its arguments and returns the failed result from DriveApi.failed, where the
 * library sent it to the Drive service.
 */
public class DriveFolder {

    DriveFolder() {
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return DriveApi.failed(client);
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return DriveApi.failed(client);
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        return DriveApi.failed(client);
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents) {
        return DriveApi.failed(client);
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }
}
