/*
 * Robolectric tests that drive the data-layer providers directly against the app's database. They
 * cover the seeded defaults, cost and profit sums converted by each currency's rate, adding,
 * renaming and removing categories, switching the main currency, and an xls export read back
 * through import. Each test reads as if it starts from a freshly seeded database, and expected
 * sums are worked out by hand from the rows it adds.
 */
package com.alririo.profit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.export.csv.CsvExport;
import com.alririo.profit.tool.UrlsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;
import java.util.List;

/** The data layer as the screens call it: seeding, sums by rate, categories, main currency, xls. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The deprecated Date constructor counts years from 1900 and months from zero, so day(2026, 3,
     * 10, 9) is 10 March 2026 at 09:00 local time.
     */
    private static Date day(int year, int month, int day, int hour) {
        return new Date(year - 1900, month - 1, day, hour, 0, 0);
    }

    /**
     * Looks the id up by code among the currencies the provider returns, and throws an
     * AssertionError naming the code if it is absent, so a test stops there instead of running
     * with a made-up id.
     */
    private int currencyId(String code) {
        for (CurrencyItem item : TableCurrencyProvider.getCurrency(context)) {
            if (item.code.equals(code)) return item.id;
        }
        throw new AssertionError(code);
    }

    @Test
    public void freshDatabaseIsSeeded() {
        String[] costNames = context.getResources().getStringArray(R.array.default_cost_category);
        assertEquals(costNames.length, TableCostCategoryProvider.getCostCategory(context).size());
        assertEquals(context.getResources().getStringArray(R.array.default_profit_category).length,
                TableProfitCategoryProvider.getProfitCategory(context).size());
        assertEquals(context.getResources().getStringArray(R.array.currency_code).length,
                TableCurrencyProvider.getCurrency(context).size());
        CurrencyItem main = TableStoreProvider.getMainCurrency(context);
        assertEquals("USD", main.code);
        assertEquals("US Dollar", main.name);
        assertEquals(costNames[0], TableStoreProvider.getLastCostCategory(context).name);
    }

    @Test
    public void sumsConvertEachCurrencyByItsRate() {
        int usd = currencyId("USD"), eur = currencyId("EUR");
        // With the EUR rate at 0.5, the expected sums divide an EUR amount by the rate: 40 EUR
        // counts as 80.
        TableCurrencyProvider.setCurrencyRate(context, eur, 0.5);
        TableCostProvider.addCost(context, day(2026, 3, 10, 9), 1, 100, usd, "a");
        TableCostProvider.addCost(context, day(2026, 3, 10, 18), 2, 40, eur, "b");
        TableCostProvider.addCost(context, day(2026, 3, 11, 12), 1, 7, usd, "c");
        TableCostProvider.addCost(context, day(2026, 4, 1, 12), 1, 1000, usd, "d");

        // Only the two rows on 10 March count: 100 + 40 / 0.5 = 180.
        assertEquals(180, TableCostProvider.getCostSumFromDay(context, day(2026, 3, 10, 0)), 1e-9);
        // Adding the 7 from 11 March gives 187, and the March period gives the same because the
        // 1000 falls on 1 April; the overall sum is 1187.
        assertEquals(187, TableCostProvider.getCostSumFrom2Day(context, day(2026, 3, 10, 0), day(2026, 3, 11, 0)), 1e-9);
        assertEquals(187, TableCostProvider.getCostSumFromPeriod(context, day(2026, 3, 1, 0), day(2026, 3, 31, 23)), 1e-9);
        assertEquals(1187, TableCostProvider.getAllCostSum(context), 1e-9);

        List<SummaryCategoryItem> byCategory = TableCostProvider.getCostCategorysSumFromDate(context, day(2026, 3, 10, 0));
        assertEquals(2, byCategory.size());
        double total = 0;
        for (SummaryCategoryItem item : byCategory) {
            total += item.value;
            // Category 2 holds only the EUR row that day, so 80; category 1 holds the 100.
            if (item.id == 2) assertEquals(80, item.value, 1e-9);
        }
        assertEquals(180, total, 1e-9);

        TableProfitProvider.addProfit(context, day(2026, 3, 10, 9), 1, 300, eur, "salary");
        // 300 EUR at rate 0.5 gives 600.
        assertEquals(600, TableProfitProvider.getProfitSumFromDay(context, day(2026, 3, 10, 0)), 1e-9);
        assertEquals(600, TableProfitProvider.getAllProfitSum(context), 1e-9);
    }

    @Test
    public void categoriesAddRenameAndRemoveWithTheirRows() {
        long id = TableCostCategoryProvider.addCostCategory(context, "Books");
        // Adding an existing name is expected to return that row's id, not create a duplicate.
        assertEquals(id, TableCostCategoryProvider.addCostCategory(context, "Books"));
        TableCostCategoryProvider.rename(context, id, "Reading");
        assertTrue(TableCostCategoryProvider.existName(context, "Reading"));
        assertFalse(TableCostCategoryProvider.existName(context, "Books"));

        TableCostProvider.addCost(context, day(2026, 5, 5, 10), (int) id, 25, currencyId("USD"), "");
        TableCostProvider.addCost(context, day(2026, 5, 5, 11), 1, 5, currencyId("USD"), "");
        // Removing the category also removes its cost of 25, leaving only the 5.
        TableCostCategoryProvider.remove(context, id);
        assertFalse(TableCostCategoryProvider.existName(context, "Reading"));
        assertEquals(5, TableCostProvider.getAllCostSum(context), 1e-9);
    }

    @Test
    public void changingMainCurrencyResetsRates() {
        int eur = currencyId("EUR");
        // GBP gets a non-default rate first, so the loop below shows the switch reset it to 1.0.
        TableCurrencyProvider.setCurrencyRate(context, currencyId("GBP"), 0.8);
        TableStoreProvider.setMainCurrency(context, eur);
        assertEquals("EUR", TableStoreProvider.getMainCurrency(context).code);
        for (CurrencyItem item : TableCurrencyProvider.getCurrency(context)) {
            assertEquals(1.0, item.rate, 0);
        }
    }

    @Test
    public void xlsExportReadsBackThroughImport() {
        int cat = (int) TableCostCategoryProvider.addCostCategory(context, "Trips");
        TableCostProvider.addCost(context, day(2026, 6, 2, 8), cat, 12.5, currencyId("USD"), "bus");
        TableCostProvider.addCost(context, day(2026, 6, 3, 8), 1, 30, currencyId("USD"), "lunch");
        File file = UrlsUtils.getXlsFile(context);
        assertTrue(CsvExport.exportDataToExcel(context, file, CsvExport.ExportItem.Cost, day(2026, 6, 1, 0), day(2026, 6, 30, 23)));

        // The June costs are imported as profits: "Trips" becomes a profit category and the sum is
        // 12.5 + 30 = 42.5, with 12.5 on 2 June.
        CsvExport.importDataFromExcel(context, file, CsvExport.ExportItem.Profit);
        assertTrue(TableProfitCategoryProvider.existName(context, "Trips"));
        assertEquals(42.5, TableProfitProvider.getProfitSumFromPeriod(context, day(2026, 6, 1, 0), day(2026, 6, 30, 23)), 1e-9);
        assertEquals(12.5, TableProfitProvider.getProfitSumFromDay(context, day(2026, 6, 2, 0)), 1e-9);
    }
}
