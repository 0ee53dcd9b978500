// Stand-in for the retired Drive Android API's com.google.android.gms.drive.Metadata (turned down
// by Google and no longer served). No request succeeds, so no metadata is ever made.
package com.google.android.gms.drive;

import java.util.Date;

public interface Metadata {

    String getTitle();

    String getMimeType();

    DriveId getDriveId();

    Date getCreatedDate();
}
