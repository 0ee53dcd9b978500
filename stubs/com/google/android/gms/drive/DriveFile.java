// Stand-in for the retired Drive Android API's com.google.android.gms.drive.DriveFile (turned down
// by Google and no longer served). Every request ends in a failed result.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class DriveFile {

    public static final int MODE_READ_ONLY = 0x10000000;

    private final DriveId mDriveId;

    DriveFile(DriveId driveId) {
        mDriveId = driveId;
    }

    public DriveId getDriveId() {
        return mDriveId;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            DownloadProgressListener listener) {
        return DriveApi.failed(client);
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return PendingResults.immediateFailedResult(DriveApi.TURNED_DOWN, client);
    }

    /** Progress of a download; the caller passes none. */
    public interface DownloadProgressListener {
    }
}
