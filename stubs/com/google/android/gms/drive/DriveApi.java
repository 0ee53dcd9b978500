// Stand-in for the retired Drive Android API's com.google.android.gms.drive.DriveApi (turned down
// by Google and no longer served). The service is gone, so every request ends in a failed result
// whose status is CommonStatusCodes.API_NOT_CONNECTED.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {

    /** The status of every request: the Drive Android API service no longer exists. */
    static final Status TURNED_DOWN = new Status(CommonStatusCodes.API_NOT_CONNECTED,
            "The Drive Android API is turned down");

    DriveApi() {
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder();
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return new DriveFolder();
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return failed(client);
    }

    /** A result delivered through the client's looper, failed with TURNED_DOWN. */
    static <R extends Result> PendingResult<R> failed(GoogleApiClient client) {
        @SuppressWarnings("unchecked")
        R result = (R) new FailedResult();
        return PendingResults.immediateFailedResult(result, client);
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    /** A failed result of any of the request kinds; it carries no data. */
    private static final class FailedResult implements MetadataBufferResult, DriveContentsResult,
            DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult {

        @Override
        public Status getStatus() {
            return TURNED_DOWN;
        }

        @Override
        public MetadataBuffer getMetadataBuffer() {
            return null;
        }

        @Override
        public DriveContents getDriveContents() {
            return null;
        }

        @Override
        public DriveFile getDriveFile() {
            return null;
        }

        @Override
        public DriveFolder getDriveFolder() {
            return null;
        }
    }
}
