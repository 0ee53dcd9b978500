/*
 * Robolectric tests for the report screen in ui.activity and for the older CSV screen and
 * CsvExport class. Each test builds an activity with open, then changes it through select, pick
 * and clicks. Every helper then drains the main looper so that posted UI work is done before the
 * assertions run. Expected date ranges come from bounds, which works them out with Calendar,
 * separately from the Range view. The report tests also read the written .xls back with jxl and
 * check the share Intent the screen starts. FileProvider's static root cache is cleared before
 * each test so that Uris resolve against that test's folders.
 */
package com.alririo.profit.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alririo.export.csv.CsvExport;
import com.alririo.export.csv.CsvExportOptions;
import com.alririo.profit.R;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.preference.RangePreference;
import com.alririo.profit.tool.UrlsUtils;
import com.alririo.profit.ui.activity.ExportActivity;
import com.alririo.profit.ui.view.Range;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** The report screen (range, .xls export and share, import) and the older CSV export screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportExportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static map, and each Robolectric test has its own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so listeners and posted updates have taken
        // effect before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) {
        // setup() moves the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private static void pick(View view, Calendar date) {
        view.performClick();
        // The click is expected to show a DatePickerDialog; any other kind of latest dialog fails
        // the cast.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The new date only reaches the screen when the positive button is clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The range around a day that the spinner's variants 0-4 (day, week, month, year, period) give. */
    private static long[] bounds(Calendar day, int variant) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Each variant advances by its unit. Period (4) advances by one day, because it is checked
        // as a single day here.
        int[] units = {Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR, Calendar.DATE};
        // Steps back to the first day of the week. For example, a Thursday (5) with Sunday (1) as
        // first day goes back (5 - 1 + 7) % 7 = 4 days.
        if (variant == 1) c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        if (variant == 2) c.set(Calendar.DAY_OF_MONTH, 1);
        if (variant == 3) c.set(Calendar.DAY_OF_YEAR, 1);
        long first = c.getTimeInMillis();
        // The last bound is the start of the next unit minus 1 ms, so a day ends at 23:59:59.999.
        c.add(units[variant], 1);
        return new long[]{first, c.getTimeInMillis() - 1};
    }

    private static void assertRange(long[] expected, Range range) {
        assertEquals(new Date(expected[0]), range.getFirstDate());
        assertEquals(new Date(expected[1]), range.getLastDate());
    }

    private static Date thisMonth(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the current milliseconds in place, so the next line zeroes them to
        // keep Dates comparable.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void rangeFollowsVariantsArrowsAndPickersAndIsRemembered() {
        ExportActivity screen = open(ExportActivity.class);
        Spinner variants = screen.findViewById(R.id.csv_variants);
        Range range = screen.findViewById(R.id.csv_range);
        // Position 5 is expected by default, with a range from Long.MIN_VALUE to Long.MAX_VALUE
        // and range_one hidden.
        assertEquals(5, variants.getSelectedItemPosition());
        assertRange(new long[]{Long.MIN_VALUE, Long.MAX_VALUE}, range);
        assertEquals(View.GONE, screen.findViewById(R.id.range_one).getVisibility());

        Calendar today = Calendar.getInstance();
        // Spinner positions 0 to 4 are expected to match RangeVariants in declaration order.
        for (int i = 0; i <= 4; i++) {
            select(variants, i);
            assertEquals(Range.RangeVariants.values()[i], range.getRangeVariants());
            assertRange(bounds(today, i), range);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.range_two).getVisibility());
        Calendar start = (Calendar) today.clone();
        start.add(Calendar.DATE, -40);
        pick(screen.findViewById(R.id.range_two_t1), start);
        pick(screen.findViewById(R.id.range_two_t2), today);
        // Two picked days give a range from the start's midnight to the end of today.
        assertRange(new long[]{bounds(start, 0)[0], bounds(today, 0)[1]}, range);

        select(variants, 1);
        // The right arrow moves the week variant forward one week.
        screen.findViewById(R.id.range_right).performClick();
        Calendar nextWeek = (Calendar) today.clone();
        nextWeek.add(Calendar.DATE, 7);
        assertRange(bounds(nextWeek, 1), range);
        // A picked day in another week of its month gives that day's week.
        Calendar other = (Calendar) today.clone();
        other.add(Calendar.MONTH, -2);
        // Day 20 is used when today is in the month's first week, otherwise day 2.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.WEEK_OF_MONTH) == 1 ? 20 : 2);
        pick(screen.findViewById(R.id.range_text), other);
        assertRange(bounds(other, 1), range);

        select(variants, 2);
        // The left arrow moves the month variant back to the previous month.
        screen.findViewById(R.id.range_left).performClick();
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        assertRange(bounds(lastMonth, 2), range);

        // The variant position is stored in a preference, and a newly opened screen restores it.
        assertEquals(2, RangePreference.getReportNavigationPosition(screen));
        Spinner again = open(ExportActivity.class).findViewById(R.id.csv_variants);
        assertEquals(2, again.getSelectedItemPosition());
    }

    @Test
    public void createReportWritesTheRangeToXlsAndSharesIt() throws Exception {
        int trips = (int) TableCostCategoryProvider.addCostCategory(context, "Trips");
        TableCostProvider.addCost(context, thisMonth(1, 8, 30), trips, 12.5, 1, "bus");
        // Currency ids 1 and 2 appear in the sheet as USD and EUR. This row falls exactly at the
        // month's first midnight.
        TableCostProvider.addCost(context, thisMonth(1, 0, 0), trips, 7, 2, "");
        // One millisecond before the month starts, so this row must stay out of the month report.
        TableCostProvider.addCost(context, new Date(thisMonth(1, 0, 0).getTime() - 1), trips, 100, 1, "old");
        TableProfitProvider.addProfit(context, thisMonth(1, 9, 0), 1, 300, 1, "salary");

        ExportActivity screen = open(ExportActivity.class);
        select(screen.findViewById(R.id.csv_variants), 2);
        File file = UrlsUtils.getXlsFile(context);
        ((RadioGroup) screen.findViewById(R.id.rGrpExport)).clearCheck();
        screen.findViewById(R.id.csvCreateReport).performClick();
        assertFalse(file.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.rBtExportCost).performClick();
        screen.findViewById(R.id.csvCreateReport).performClick();
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // A header row plus the two rows inside the month, ordered by time, so the midnight row
        // comes first.
        assertEquals(3, sheet.getRows());
        String[][] expected = {{"datetime", "category", "sum", "currency", "comment"},
                {new java.text.SimpleDateFormat("M/d/yy H:mm").format(thisMonth(1, 0, 0)), "Trips", "7", "EUR", ""},
                {new java.text.SimpleDateFormat("M/d/yy H:mm").format(thisMonth(1, 8, 30)), "Trips", "12.5", "USD", "bus"}};
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 5; c++)
                assertEquals(expected[r][c], sheet.getCell(c, r).getContents());

        // The share goes through a chooser wrapping ACTION_SEND. The send grants read permission
        // on a content Uri under the FileProvider authority.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Uri.parse("content://com.alririo.profit/reports/Report.xls"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void importAddsTheFileRowsAsTheChosenKindMappingCategoriesByName() {
        String salary = TableProfitCategoryProvider.getProfitCategory(context).get(0).name;
        int known = TableProfitCategoryProvider.getProfitCategory(context).get(0).id;
        int profitCategories = TableProfitCategoryProvider.getProfitCategory(context).size();
        TableCostProvider.addCost(context, thisMonth(2, 10, 15), (int) TableCostCategoryProvider.addCostCategory(context, "Trips"), 12.5, 1, "bus");
        // The cost category carries the first profit category's name, so on import this row maps
        // onto the existing profit category and only "Trips" is new.
        TableCostProvider.addCost(context, thisMonth(3, 11, 0), (int) TableCostCategoryProvider.addCostCategory(context, salary), 30, 1, "");

        ExportActivity screen = open(ExportActivity.class);
        // With the default range, the report holds both costs, which are then imported as profits.
        screen.findViewById(R.id.csvCreateReport).performClick();
        screen.findViewById(R.id.rBtExportProfit).performClick();
        screen.findViewById(R.id.btImport).performClick();

        List<CategoryItem> categories = TableProfitCategoryProvider.getProfitCategory(context);
        assertEquals(profitCategories + 1, categories.size());
        assertTrue(TableProfitCategoryProvider.existName(context, "Trips"));
        List<SummaryCategoryItem> sums = TableProfitProvider.getProfitCategorysSumFromPeriod(context, thisMonth(1, 0, 0), thisMonth(28, 0, 0));
        assertEquals(2, sums.size());
        for (SummaryCategoryItem item : sums)
            assertEquals(item.id == known ? 30 : 12.5, item.value, 1e-9);
        assertEquals(12.5, TableProfitProvider.getProfitSumFromDay(context, thisMonth(2, 0, 0)), 1e-9);
        // Import leaves the costs in place: 12.5 + 30 = 42.5.
        assertEquals(42.5, TableCostProvider.getAllCostSum(context), 1e-9);
    }

    @Test
    public void importKeepsEachRowsCurrency() throws Exception {
        int trips = (int) TableCostCategoryProvider.addCostCategory(context, "Trips");
        TableCostProvider.addCost(context, thisMonth(2, 10, 15), trips, 12.5, 1, "bus");
        TableCostProvider.addCost(context, thisMonth(3, 11, 0), trips, 7, 2, "");

        ExportActivity screen = open(ExportActivity.class);
        screen.findViewById(R.id.csvCreateReport).performClick();
        screen.findViewById(R.id.rBtExportProfit).performClick();
        screen.findViewById(R.id.btImport).performClick();
        // After the import, a second report of the chosen profit kind overwrites the file. Column
        // 3 then shows each imported row's currency, USD for day 2 and EUR for day 3.
        screen.findViewById(R.id.csvCreateReport).performClick();

        Sheet sheet = Workbook.getWorkbook(UrlsUtils.getXlsFile(context)).getSheet(0);
        assertEquals("USD", sheet.getCell(3, 1).getContents());
        assertEquals("EUR", sheet.getCell(3, 2).getContents());
    }

    @Test
    public void importOfAMissingFileOrAnUnreadableSumSaysSo() throws Exception {
        ExportActivity screen = open(ExportActivity.class);
        // No report file exists yet, so import shows the read error.
        screen.findViewById(R.id.btImport).performClick();
        assertEquals(context.getString(R.string.csv_import_unable_read_file), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The folder is created first so that jxl can create the workbook file.
        UrlsUtils.getAppDirectory(context).mkdirs();
        WritableWorkbook workbook = Workbook.createWorkbook(UrlsUtils.getXlsFile(context));
        WritableSheet sheet = workbook.createSheet("Report", 0);
        String[] row = {new java.text.SimpleDateFormat("M/d/yy H:mm").format(thisMonth(2, 10, 15)), "Trips", "twelve", "USD", ""};
        // The data row goes at index 1 with row 0 left empty. The sum "twelve" cannot be parsed,
        // so import shows the same error.
        for (int c = 0; c < 5; c++) sheet.addCell(new Label(c, 1, row[c]));
        workbook.write();
        workbook.close();
        screen.findViewById(R.id.btImport).performClick();
        assertEquals(context.getString(R.string.csv_import_unable_read_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldScreenWritesTheChosenKindAsCsvInTheChosenEncodingAndFormat() throws Exception {
        int bonus = (int) TableProfitCategoryProvider.addProfitCategory(context, "Премия");
        // Date(126, 0, 5, 9, 7) is 5 January 2026 at 09:07. The comment holds quotes and a
        // semicolon so the expected line checks quoting with doubled quotes.
        TableProfitProvider.addProfit(context, new Date(126, 0, 5, 9, 7), bonus, 1234.5, 1, "за \"январь\"; 2026");
        TableCostProvider.addCost(context, new Date(126, 0, 6, 9, 0), 1, 10, 1, "");

        com.alririo.profit.ExportActivity screen = open(com.alririo.profit.ExportActivity.class);
        // The expected file uses windows-1251 bytes, a dd.MM.yyyy date, a comma decimal separator
        // and a semicolon column separator.
        select(screen.findViewById(R.id.spnExportEncode), 1);
        select(screen.findViewById(R.id.spnExportLocale), 2);
        assertEquals("Format:\nDate and time - dd.MM.yyyy HH:mm\nDecimal separator - ,\nColumn separator - ;",
                ((TextView) screen.findViewById(R.id.tvExportLocaleInfo)).getText().toString());
        screen.findViewById(R.id.rBtExportProfit).performClick();
        // As Android does for apps that target API 24 or later: a file:// Uri leaving the app throws.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            screen.getWindow().getDecorView().findViewById(R.id.menu_export_send_mail).performClick();
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }

        File file = new File(CsvExport.DATABASE_DIRECTORY, "ExportExcel.csv");
        String expected = "\"datetime\";\"category\";\"sum\";\"currency\";\"comment\"\r\n"
                + "\"05.01.2026 09:07\";\"Премия\";\"1234,50\";\"USD\";\"за \"\"январь\"\"; 2026\"\r\n";
        // Only the profit row is written, with its sum shown to two decimals; the cost row is left
        // out.
        assertArrayEquals(expected.getBytes("windows-1251"), Files.readAllBytes(file.toPath()));
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.alririo.profit/reports/ExportExcel.csv"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void csvOptionsSetEncodingSeparatorsHeadCategoryAndQuotes() throws Exception {
        int bonus = (int) TableProfitCategoryProvider.addProfitCategory(context, "Премия");
        TableProfitProvider.addProfit(context, new Date(126, 0, 5, 9, 7), bonus, 1234.5, 2, "a,b");
        // With all three flags false, the expected line has no header, the category's id in place
        // of its name, and no quotes, even around "a,b".
        CsvExport export = new CsvExport(context, new CsvExportOptions("utf-8", "yyyy-MM-dd'T'HH:mm", ".", "\t", false, false, false));
        assertTrue(export.exportDataToCSV("plain.csv", CsvExport.ExportItem.Profit));
        assertArrayEquals(("2026-01-05T09:07\t" + bonus + "\t1234.50\tEUR\ta,b\r\n").getBytes("utf-8"),
                Files.readAllBytes(new File(CsvExport.DATABASE_DIRECTORY, "plain.csv").toPath()));
        // An unknown charset makes the export return false instead of throwing.
        assertFalse(new CsvExport(context, new CsvExportOptions("no-such-charset", "yyyy", ".", ",", true, true, true))
                .exportDataToCSV("bad.csv", CsvExport.ExportItem.Profit));
    }
}
