// Stand-in for the retired Drive Android API's com.google.android.gms.drive.query.Filter (turned
// down by Google and no longer served): one condition of a query.
package com.google.android.gms.drive.query;

public class Filter {

    private final String mField;
    private final String mValue;

    Filter(String field, String value) {
        mField = field;
        mValue = value;
    }
}
