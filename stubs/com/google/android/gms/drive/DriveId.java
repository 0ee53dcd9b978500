// Stand-in for the retired Drive Android API's com.google.android.gms.drive.DriveId (turned down by
// Google and no longer served): the id of a Drive item, kept as its string form.
package com.google.android.gms.drive;

public class DriveId {

    private final String mEncoded;

    private DriveId(String encoded) {
        mEncoded = encoded;
    }

    /** Reads back an id from the string that toString gave. */
    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        }
        return new DriveId(encoded);
    }

    @Override
    public String toString() {
        return mEncoded;
    }
}
