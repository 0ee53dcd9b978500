// Stand-in for the retired Drive Android API's com.google.android.gms.drive.query.Filters (turned
// down by Google and no longer served): makes query conditions.
package com.google.android.gms.drive.query;

public class Filters {

    private Filters() {
    }

    /** A condition that field equals value. */
    public static Filter eq(String field, String value) {
        return new Filter(field, value);
    }
}
