/*
 * Moves cost or profit entries between the local SQLite tables and the first sheet of an Excel
 * workbook, using the jxl library. Export queries the rows whose datetime falls in a range, sorted
 * by datetime, and writes them under a header row. It turns category and currency ids into names
 * and codes through maps built from the provider lists. Import reverses this: it first adds each
 * category name found in column 1, then reloads the categories to map names back to ids, and
 * inserts one entry per data row. Both methods log any exception and return FALSE instead of
 * throwing.
 */
package com.alririo.profit.export.csv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.UrlsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CsvExport {

    /**
     * Chooses which pair of tables a call works on: the cost tables or the profit tables.
     */
    public enum ExportItem{Cost, Profit};

    /**
     * Writes the entries whose datetime lies between dateStart and dateEnd inclusive into file and
     * returns TRUE; any exception, including a null date, is logged and returns FALSE.
     */
    public static Boolean exportDataToExcel(Context context, File file, ExportItem item, Date dateStart, Date dateEnd) {
        WritableWorkbook workbook = null;
        Cursor c = null;
        try {
            if(!UrlsUtils.getAppDirectory(context).exists())
                UrlsUtils.getAppDirectory(context).mkdirs();

            // One shared cell format used by every datetime cell in column 0.
            WritableCellFormat date_format = new WritableCellFormat(DateFormats.FORMAT9);

            WorkbookSettings ws = new WorkbookSettings();
            ws.setLocale(new Locale("en", "US"));
            workbook = Workbook.createWorkbook(file);

            WritableSheet sheet = workbook.createSheet("Report", 0);

            String tableName;
            List<CategoryItem> categoryItems;
            // Cost selects the cost table and cost categories; any other value, null included,
            // selects profit.
            if (item == ExportItem.Cost) {
                tableName = "cost";
                categoryItems = TableCostCategoryProvider.getCostCategory(context);
            } else {
                tableName = "profit";
                categoryItems = TableProfitCategoryProvider.getProfitCategory(context);
            }

            // Id-to-name lookup; get returns null for a category id that is not in the list.
            HashMap<Integer, String> categories = new HashMap<>();
            for (CategoryItem categoryModel : categoryItems) {categories.put(categoryModel.id, categoryModel.name);}

            HashMap<Integer, String> currencies = new HashMap<>();
            for (CurrencyItem currencyModel : TableCurrencyProvider.getCurrency(context)) {currencies.put(currencyModel.id, currencyModel.code);}

            // Bounds as epoch milliseconds, the same unit that column 1 is read back in; for
            // example, 0 to 86400000 covers the first UTC day of 1970, both ends included.
            String[] arguments = {String.valueOf(dateStart.getTime()),String.valueOf(dateEnd.getTime())};
            // The shared helper is opened here and closed either after reading or in the catch
            // block.
            SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(context.getApplicationContext());

            if (item == ExportItem.Cost)
                c = db.query(tableName, null, "datetime >= ? and datetime <= ?", arguments, null, null, "datetime");
            else
                c = db.query(tableName, null, "datetime >= ? and datetime <= ?", arguments, null, null, "datetime");

            // Row 0 holds the header and rowNumber is bumped before each record, so the first
            // record lands in row 1.
            if (c != null) {
                int rowNumber = 0;
                // Widens column 0 to 20 characters to fit the date cells.
                sheet.setColumnView(0, 20);
                sheet.addCell(new Label(0, 0, "datetime"));
                sheet.addCell(new Label(1, 0, "category"));
                sheet.addCell(new Label(2, 0, "sum"));
                sheet.addCell(new Label(3, 0, "currency"));
                sheet.addCell(new Label(4, 0, "comment"));

                while (c.moveToNext()) {
                    rowNumber++;

                    // Reads cursor columns 1 to 5 by position, so the table's columns after the
                    // first must be ordered datetime, category, sum, currency, comment.
                    DateTime datetime = new DateTime(0, rowNumber, new Date(c.getLong(1)), date_format);
                    sheet.addCell(datetime);
                    Label category = new Label(1, rowNumber, categories.get(c.getInt(2)));
                    sheet.addCell(category);
                    jxl.write.Number sum = new jxl.write.Number(2, rowNumber, c.getDouble(3));
                    sheet.addCell(sum);
                    Label currency = new Label(3, rowNumber, currencies.get(c.getInt(4)));
                    sheet.addCell(currency);
                    Label comment = new Label(4, rowNumber, c.getString(5));
                    sheet.addCell(comment);
                }
            }
            // The cursor and database are released before the file is written; the catch block
            // repeats this for the failure path.
            c.close();
            SingletonDbHelper.INSTANCE.close();

            // The sheet reaches the file only at write; close then finishes the workbook.
            workbook.write();
            workbook.close();

        } catch(Exception e){
            Logger.INSTANCE.error("Exception", e);
            // Failure path: releases whatever was opened before the exception.
            if (c != null) c.close();
            SingletonDbHelper.INSTANCE.close();
            // Nested try so that a failing close is only logged and FALSE is still returned.
            try {
                if (workbook != null) workbook.close();
            } catch (Exception closeError) {
                Logger.INSTANCE.error("Exception", closeError);
            }
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Reads sheet 0 of file into the cost or profit tables; it returns FALSE if the app directory
     * is missing or any row fails, and rows inserted before the failure are kept.
     */
    public static Boolean importDataFromExcel(Context context, File file, ExportItem item) {
        if (!UrlsUtils.getAppDirectory(context).exists()) {return Boolean.FALSE;}

        Workbook workbook = null;
        try {
            workbook = Workbook.getWorkbook(file);
            Sheet sheet = workbook.getSheet(0);

            // First pass: starts at 1 to skip the header and adds each row's category name before
            // any entry refers to it.
            for (int i = 1; i < sheet.getRows(); i++) {
                String category_name = sheet.getCell(1, i).getContents();
                if (item == ExportItem.Cost) {
                    TableCostCategoryProvider.addCostCategory(context, category_name);
                } else {
                    TableProfitCategoryProvider.addProfitCategory(context, category_name);
                }
            }

            // Built after the additions so that new names resolve; if a name appears twice, the id
            // read last wins.
            HashMap<String, Integer> categories = new HashMap<>();
            List<CategoryItem> categoryItems;
            if (item == ExportItem.Cost)
                categoryItems = TableCostCategoryProvider.getCostCategory(context);
            else
                categoryItems = TableProfitCategoryProvider.getProfitCategory(context);
            for (CategoryItem categoryModel : categoryItems) {categories.put(categoryModel.name, categoryModel.id);}

            HashMap<String, Integer> currencies = new HashMap<>();
            for (CurrencyItem currencyModel : TableCurrencyProvider.getCurrency(context)) {currencies.put(currencyModel.code, currencyModel.id);}

            // Parses text such as 3/7/24 14:05 in the default locale and time zone; a two-digit
            // year is placed within 80 years before and 20 years after now, and a four-digit year
            // is taken as written.
            SimpleDateFormat sdf1 = new SimpleDateFormat("M/d/yy HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            Date datetime;

            for (int i = 1; i < sheet.getRows(); i++) {
                String  datetime_text = sheet.getCell(0,i).getContents(),
                        category_name = sheet.getCell(1,i).getContents(),
                        sum_text      = sheet.getCell(2, i).getContents(),
                        currency_code = sheet.getCell(3, i).getContents(),
                        comment       = sheet.getCell(4, i).getContents();

                if (comment == null) comment = "";

                // Unparseable text throws ParseException, which ends the import with FALSE.
                datetime = sdf1.parse(datetime_text);

                double sum;
                // Tries the text as written, then with commas turned into dots, so 12,5 becomes
                // 12.5; 1,234.5 becomes 1.234.5, which fails both tries and aborts the import.
                try {
                    sum = Double.valueOf(sum_text);
                } catch (NumberFormatException e){
                    sum = Double.valueOf(sum_text.replace(",","."));
                }

                // Category and currency ids are looked up by the name and code read from the row.
                if (item ==ExportItem.Cost)
                    TableCostProvider.addCost(context, datetime, categories.get(category_name), sum, currencies.get(currency_code), comment);
                else
                    TableProfitProvider.addProfit(context, datetime, categories.get(category_name), sum, currencies.get(currency_code), comment);
            }

        } catch (Exception e) {
            Logger.INSTANCE.error("Exception", e);
            return Boolean.FALSE;
        } finally {
            // Runs on both the success path and the failure path, so the workbook is always closed
            // once opened.
            if (workbook != null) workbook.close();
        }

        return Boolean.TRUE;
    }
}
