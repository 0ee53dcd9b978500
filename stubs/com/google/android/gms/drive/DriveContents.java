// Stand-in for the retired Drive Android API's com.google.android.gms.drive.DriveContents (turned
// down by Google and no longer served). No request succeeds, so no contents are ever made.
package com.google.android.gms.drive;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {

    InputStream getInputStream();

    OutputStream getOutputStream();
}
