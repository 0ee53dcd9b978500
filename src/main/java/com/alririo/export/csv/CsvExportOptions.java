package com.alririo.export.csv;

/**
 * How {@link CsvExport} writes its file: the charset name, a SimpleDateFormat pattern for the
 * date and time, the decimal separator of the sums, the column separator, and three switches.
 */
public class CsvExportOptions {

    public final String encode;
    public final String dateFormat;
    public final String decimalSeparator;
    public final String columnSeparator;
    /** The first line holds the column titles. */
    public final boolean isGroupHead;
    /** The category column holds the category's name; otherwise its id. */
    public final boolean isCategoryHead;
    /** Every field starts and ends with a double quote, so a separator inside it stays in the field. */
    public final boolean isVirtualStartEnd;

    public CsvExportOptions(String encode, String dateFormat, String decimalSeparator, String columnSeparator,
                            boolean isGroupHead, boolean isCategoryHead, boolean isVirtualStartEnd) {
        this.encode = encode;
        this.dateFormat = dateFormat;
        this.decimalSeparator = decimalSeparator;
        this.columnSeparator = columnSeparator;
        this.isGroupHead = isGroupHead;
        this.isCategoryHead = isCategoryHead;
        this.isVirtualStartEnd = isVirtualStartEnd;
    }
}
