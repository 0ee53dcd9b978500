// Stand-in for the retired Drive Android API's com.google.android.gms.drive.MetadataBuffer (turned
// down by Google and no longer served). No request succeeds, so no buffer is ever made.
package com.google.android.gms.drive;

public interface MetadataBuffer {

    int getCount();

    Metadata get(int index);
}
