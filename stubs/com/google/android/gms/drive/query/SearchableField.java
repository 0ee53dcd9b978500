// Stand-in for the retired Drive Android API's com.google.android.gms.drive.query.SearchableField
// (turned down by Google and no longer served): the metadata fields a query can filter on.
package com.google.android.gms.drive.query;

public class SearchableField {

    public static final String TITLE = "title";

    private SearchableField() {
    }
}
