// Stand-in for the retired Drive Android API's com.google.android.gms.drive.MetadataChangeSet
// (turned down by Google and no longer served): the title and MIME type of a new Drive item.
package com.google.android.gms.drive;

public class MetadataChangeSet {

    private final String mTitle;
    private final String mMimeType;

    private MetadataChangeSet(String title, String mimeType) {
        mTitle = title;
        mMimeType = mimeType;
    }

    public static class Builder {

        private String mTitle;
        private String mMimeType;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mTitle, mMimeType);
        }
    }
}
