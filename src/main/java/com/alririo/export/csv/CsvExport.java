/*
 * Exports the whole cost or profit table to a CSV file. The constructor stores the target folder
 * in the static DATABASE_DIRECTORY, and exportDataToCSV reads it from there. An instance must
 * therefore be created before exporting, and the folder set by the newest instance is the one
 * used. exportDataToCSV loads category names and currency codes into maps keyed by id. It then
 * walks the table through a cursor ordered by datetime and hands each row's five fields to
 * writeLine, which applies the quoting and separators of the options.
 */
package com.alririo.export.csv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.UrlsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Writes all costs or all profits to a CSV file: date and time, category, sum, currency code and
 * comment, in date order, with the charset, date format and separators of its options.
 */
public class CsvExport {

    public enum ExportItem {Cost, Profit}

    /**
     * Folder of the written files: the app's external files folder "JournalCosts", the same folder
     * as the .xls report. Set by the constructor.
     */
    public static String DATABASE_DIRECTORY;

    private final Context context;
    private final CsvExportOptions options;

    public CsvExport(Context context, CsvExportOptions options) {
        this.context = context;
        this.options = options;
        DATABASE_DIRECTORY = UrlsUtils.getAppDirectory(context).getPath();
    }

    /**
     * Writes DATABASE_DIRECTORY/fileName; returns false when the file could not be written.
     */
    public boolean exportDataToCSV(String fileName, ExportItem item) {
        List<CategoryItem> categoryItems = item == ExportItem.Cost
                ? TableCostCategoryProvider.getCostCategory(context)
                : TableProfitCategoryProvider.getProfitCategory(context);
        // An id missing from either map gives null, which writeLine writes as an empty field.
        HashMap<Integer, String> categories = new HashMap<>();
        for (CategoryItem category : categoryItems) {categories.put(category.id, category.name);}
        HashMap<Integer, String> currencies = new HashMap<>();
        for (CurrencyItem currency : TableCurrencyProvider.getCurrency(context)) {currencies.put(currency.id, currency.code);}

        // The stored datetime is read as epoch milliseconds and formatted in the device's default
        // locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(options.dateFormat);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Only the first character of the option is used. The pattern has no grouping, so 1234.5
        // with a comma separator is written as 1234,50.
        symbols.setDecimalSeparator(options.decimalSeparator.charAt(0));
        DecimalFormat sumFormat = new DecimalFormat("0.00", symbols);

        File directory = new File(DATABASE_DIRECTORY);
        // If the folder cannot be made, opening the output file fails inside the try, and the
        // method returns false.
        if (!directory.exists())
            directory.mkdirs();

        // The helper opened here is closed in the finally below, whatever happens while writing.
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());
        Cursor c = db.query(item == ExportItem.Cost ? "cost" : "profit",
                new String[]{"datetime", "category", "sum", "currency", "comment"}, null, null, null, null, "datetime");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(directory, fileName)), options.encode)) {
            if (options.isGroupHead)
                writeLine(writer, "datetime", "category", "sum", "currency", "comment");
            while (c.moveToNext()) {
                writeLine(writer,
                        dateFormat.format(new Date(c.getLong(0))),
                        options.isCategoryHead ? categories.get(c.getInt(1)) : String.valueOf(c.getInt(1)),
                        sumFormat.format(c.getDouble(2)),
                        currencies.get(c.getInt(3)),
                        c.getString(4));
            }
        } catch (Exception e) {
            // A failure while writing is logged and reported as false, and the finally still
            // closes the cursor and the database.
            Logger.INSTANCE.error("CsvExport_exportDataToCSV()", e);
            return false;
        } finally {
            c.close();
            SingletonDbHelper.INSTANCE.close();
        }
        return true;
    }

    private void writeLine(Writer writer, String... fields) throws java.io.IOException {
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i] == null ? "" : fields[i];
            // With quoting on, inner double quotes are doubled, so 5"x becomes "5""x". With it
            // off, fields are written as they are.
            if (options.isVirtualStartEnd)
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            // The separator goes only between fields, and each line ends with CR LF.
            writer.write((i == 0 ? "" : options.columnSeparator) + field);
        }
        writer.write("\r\n");
    }
}
