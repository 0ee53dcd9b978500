/*
 * Fills the cost and profit tables through the providers, then drives the summary, category-entry,
 * chart and balance screens and reads back the sums and list rows they show. Expected amounts go
 * through the app's own number format, so the checks do not depend on its digits or separators.
 * The helpers operate the date picker, read list rows and send touch swipes. Each step idles the
 * main looper so posted work has finished before a view is read. The older fragment and activity
 * classes of the package get the same data and are held to the same totals.
 */
package com.alririo.profit.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alririo.profit.BalanceMore;
import com.alririo.profit.PieChartView;
import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.BalanceMoreActivity;
import com.alririo.profit.ui.activity.NewMainActivity;
import com.alririo.profit.ui.activity.StatisticsActivity;
import com.alririo.profit.ui.activity.SummaryActivity;
import com.alririo.profit.ui.activity.SummaryByCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

/** The summary screens, the category entries, the pie chart and the yearly balance. */
@RunWith(RobolectricTestRunner.class)
public class SummaryScreensTest {

    /**
     * The application context, shared by the providers and the helpers within each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a local-time Date with the deprecated constructor, which counts years from 1900 and
     * months from 0. For example, at(2024, 2, 4, 0, 0) is midnight at the start of 4 February
     * 2024.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        return new Date(year - 1900, month - 1, day, hour, minute, 0);
    }

    /**
     * Expected sums use Tool.numberFormat, so they match the screens' text whatever grouping and
     * decimals that format applies.
     */
    private static String money(double value) {
        return Tool.numberFormat().format(value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view shows, depth first, separated by spaces. */
    private static String texts(View view) {
        // A TextView, buttons included, gives its own text and is not searched further; any other
        // leaf view gives "".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so no leading or doubled spaces appear.
                if (!t.isEmpty()) out.append(out.length() > 0 ? " " : "").append(t);
            }
        }
        return out.toString();
    }

    /** The rows a list holds after its next layout, each as its texts, separated by "; ". */
    private static String rows(ListView list) {
        // The list gets 100 ms of main-looper time first, so pending adapter updates have landed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built anew from the adapter with no view to reuse, so rows off screen
            // are read too. An empty list gives "".
            out.append(i > 0 ? "; " : "").append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Finds a currency's row id by its code in the currency table, failing with the code as the
     * message if the code is missing.
     */
    private int currency(String code) {
        for (CurrencyItem item : TableCurrencyProvider.getCurrency(context)) {
            if (item.code.equals(code)) return item.id;
        }
        throw new AssertionError(code);
    }

    private static void pickDate(int year, int month, int day) {
        // Idling first lets the click that opens the picker actually show it.
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence month - 1. The second idle lets the screen
        // apply the picked date.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private SummaryActivity openSummary(NewMainActivity main, int button) {
        // Taps a top button on the main screen and builds the summary from the intent it started,
        // so that intent's extras decide whether costs or profits are shown.
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
    }

    /** Costs around the week of 8 Feb 2024 (Sunday first), February and the year 2024. */
    private void addCosts() {
        // addCostCategory returns a long row id, which is narrowed for addCost.
        int food = (int) TableCostCategoryProvider.addCostCategory(context, "Food");
        int trips = (int) TableCostCategoryProvider.addCostCategory(context, "Trips");
        // With a EUR rate of 0.5, the 20 EUR entry counts as 40 in every sum below.
        TableCurrencyProvider.setCurrencyRate(context, currency("EUR"), 0.5);
        int usd = currency("USD");
        // Entries sit just inside and just outside each range edge, at midnight or a minute before
        // it, which pins down where each range starts and ends.
        TableCostProvider.addCost(context, at(2024, 2, 4, 0, 0), food, 10, usd, "week start");
        TableCostProvider.addCost(context, at(2024, 2, 10, 23, 59), trips, 20, currency("EUR"), "week end");
        TableCostProvider.addCost(context, at(2024, 2, 3, 23, 59), food, 1, usd, "before week");
        TableCostProvider.addCost(context, at(2024, 2, 11, 0, 0), food, 2, usd, "after week");
        TableCostProvider.addCost(context, at(2024, 1, 31, 23, 59), food, 100, usd, "before month");
        TableCostProvider.addCost(context, at(2024, 3, 1, 0, 0), food, 1000, usd, "after month");
        TableCostProvider.addCost(context, at(2024, 1, 1, 0, 0), trips, 7, usd, "year start");
        TableCostProvider.addCost(context, at(2024, 12, 31, 23, 59), trips, 3, usd, "year end");
        TableCostProvider.addCost(context, at(2023, 12, 31, 23, 59), food, 5000, usd, "before year");
        TableCostProvider.addCost(context, at(2025, 1, 1, 0, 0), food, 9000, usd, "after year");
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private static void stepYears(Activity activity, int from, int to, int previous, int next) {
        // Clicks next or previous once per year between the two values, and not at all when they
        // are equal. A current year two above the target gives two clicks on previous.
        for (int y = from; y != to; y += to > from ? 1 : -1) {
            activity.findViewById(to > from ? next : previous).performClick();
        }
    }

    @Test
    public void costSummaryEachRange() {
        addCosts();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        SummaryActivity summary = openSummary(main, R.id.ibtTopSummryCost);
        Spinner spinner = summary.findViewById(R.id.spinner_navigation);
        // Costs open on the month range at spinner position 2. Positions 0 to 5 are day, week,
        // month, year, period and all, as used below.
        assertEquals(2, spinner.getSelectedItemPosition());

        // Month: 1 Feb 00:00 to 29 Feb 23:59:59; a picked day moves to the 1st.
        summary.findViewById(R.id.tvSummaryMonthDate).performClick();
        // Picking the 15th still shows February. Food 10 + 1 + 2 = 13 plus Trips 40 gives 53,
        // while the 31 January and 1 March entries stay out.
        pickDate(2024, 2, 15);
        assertEquals("February 2024", text(summary, R.id.tvSummaryMonthDate));
        assertEquals(money(53), text(summary, R.id.tvSummaryMonthSum));
        assertEquals("Trips " + money(40) + "; Food " + money(13), rows(summary.findViewById(R.id.lvSummaryMonth)));
        // January holds 100 + 7 = 107. Two steps forward reach March, which holds only its 1000.
        summary.findViewById(R.id.ibtSummaryMonthPrevious).performClick();
        assertEquals(money(107), text(summary, R.id.tvSummaryMonthSum));
        summary.findViewById(R.id.ibtSummaryMonthNext).performClick();
        summary.findViewById(R.id.ibtSummaryMonthNext).performClick();
        assertEquals("March 2024", text(summary, R.id.tvSummaryMonthDate));
        assertEquals(money(1000), text(summary, R.id.tvSummaryMonthSum));

        // Week: Sunday 00:00 to Saturday 23:59:59 in the en-US locale.
        select(spinner, 1);
        // The week picked through 8 February runs from 4 to 10 February: Food 10 + Trips 40 = 50,
        // with the 3 and 11 February entries left out. The next week holds only the 2 from the
        // 11th.
        summary.findViewById(R.id.tvSummaryWeekDate).performClick();
        pickDate(2024, 2, 8);
        assertEquals("04 - 10 Feb 2024", text(summary, R.id.tvSummaryWeekDate));
        assertEquals(money(50), text(summary, R.id.tvSummaryWeekSum));
        assertEquals("Trips " + money(40) + "; Food " + money(10), rows(summary.findViewById(R.id.lvSummaryWeek)));
        summary.findViewById(R.id.ibtSummaryWeekNext).performClick();
        assertEquals(money(2), text(summary, R.id.tvSummaryWeekSum));

        // Day
        select(spinner, 0);
        // On 10 February only the EUR entry falls, giving 40. The day before has nothing, so its
        // sum is 0 and its list is empty.
        summary.findViewById(R.id.tvSummaryDayDate).performClick();
        pickDate(2024, 2, 10);
        assertEquals("Sat, 10 February 2024", text(summary, R.id.tvSummaryDayDate));
        assertEquals(money(40), text(summary, R.id.tvSummaryDaySum));
        summary.findViewById(R.id.ibtSummaryDayPrevious).performClick();
        assertEquals(money(0), text(summary, R.id.tvSummaryDaySum));
        assertEquals("", rows(summary.findViewById(R.id.lvSummaryDay)));

        // Year: 1 Jan 00:00 to 31 Dec 23:59:59
        select(spinner, 3);
        // The year range opens on the current year from the system clock, so the test steps from
        // there to 2024.
        int thisYear = new Date().getYear() + 1900;
        assertEquals(String.valueOf(thisYear), text(summary, R.id.tvSummaryYearDate));
        stepYears(summary, thisYear, 2024, R.id.ibtSummaryYearPrevious, R.id.ibtSummaryYearNext);
        // For 2024, Food is 10 + 1 + 2 + 100 + 1000 = 1113 and Trips is 40 + 7 + 3 = 50, 1163 in
        // all, with the 2023 and 2025 entries left out. Here, as in the month and week lists, the
        // larger sum comes first.
        assertEquals(money(1163), text(summary, R.id.tvSummaryYearSum));
        assertEquals("Food " + money(1113) + "; Trips " + money(50), rows(summary.findViewById(R.id.lvSummaryYear)));

        // Period: a last day before the first swaps the ends.
        select(spinner, 4);
        // The first end is picked as 4 February, then the last end as 3 February.
        summary.findViewById(R.id.tvSummaryPeriodFirstDate).performClick();
        pickDate(2024, 2, 4);
        summary.findViewById(R.id.tvSummaryPeriodLastDate).performClick();
        pickDate(2024, 2, 3);
        // The last end is earlier than the first, so the two are swapped, and 3 to 4 February
        // holds 1 + 10 = 11.
        assertEquals("03 Feb 2024", text(summary, R.id.tvSummaryPeriodFirstDate));
        assertEquals("04 Feb 2024", text(summary, R.id.tvSummaryPeriodLastDate));
        assertEquals(money(11), text(summary, R.id.tvSummaryPeriodSum));

        // All time adds the 5000 and 9000 entries outside 2024, giving Food 15113 and 15163 in
        // all.
        select(spinner, 5);
        assertEquals(money(15163), text(summary, R.id.tvSummaryAllSum));
        assertEquals("Food " + money(15113) + "; Trips " + money(50), rows(summary.findViewById(R.id.lvSummaryAll)));

        // The last range is remembered for costs only.
        select(spinner, 1);
        // Reopening costs comes back on the week range picked last. Profits still open on the
        // month range, which holds no profits here.
        assertEquals(1, ((Spinner) openSummary(main, R.id.ibtTopSummryCost).findViewById(R.id.spinner_navigation)).getSelectedItemPosition());
        SummaryActivity profits = openSummary(main, R.id.ibtTopSummryProfit);
        assertEquals(2, ((Spinner) profits.findViewById(R.id.spinner_navigation)).getSelectedItemPosition());
        assertEquals(money(0), text(profits, R.id.tvSummaryMonthSum));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profitRowOpensItsEntriesAndChart() {
        // Three March profits and one in April, so the March sum is 300 + 50 + 100 = 450.
        int salary = (int) TableProfitCategoryProvider.addProfitCategory(context, "Salary");
        int gifts = (int) TableProfitCategoryProvider.addProfitCategory(context, "Gifts");
        TableProfitProvider.addProfit(context, at(2024, 3, 1, 9, 0), salary, 300, currency("USD"), "march");
        TableProfitProvider.addProfit(context, at(2024, 3, 20, 9, 30), salary, 50, currency("USD"), "bonus");
        TableProfitProvider.addProfit(context, at(2024, 3, 5, 10, 0), gifts, 100, currency("USD"), "");
        TableProfitProvider.addProfit(context, at(2024, 4, 1, 9, 0), salary, 999, currency("USD"), "april");

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        SummaryActivity summary = openSummary(main, R.id.ibtTopSummryProfit);
        summary.findViewById(R.id.tvSummaryMonthDate).performClick();
        pickDate(2024, 3, 9);
        assertEquals(money(450), text(summary, R.id.tvSummaryMonthSum));

        ListView list = summary.findViewById(R.id.lvSummaryMonth);
        // Tapping the first row opens that category's entries. Salary leads with the larger sum,
        // and its entries are listed newest first.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(summary).getNextStartedActivity();
        SummaryByCategoryActivity entries = Robolectric.buildActivity(SummaryByCategoryActivity.class, intent).setup().get();
        assertEquals("Salary", entries.getSupportActionBar().getTitle());
        assertEquals("Wed, 20 Mar 2024 09:30 bonus " + money(50) + " USD; Fri, 01 Mar 2024 09:00 march "
                + money(300) + " USD", rows(entries.findViewById(R.id.lvSummaryByCategory)));

        // The chart menu item starts the statistics screen for the same range and values.
        shadowOf(summary).clickMenuItem(R.id.menu_chart);
        intent = shadowOf(summary).getNextStartedActivity();
        StatisticsActivity chart = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        assertEquals("Profits", text(chart, R.id.tvPieTitle));
        assertEquals("March 2024", text(chart, R.id.tvPieTitleDate));
        ListView pie = chart.findViewById(R.id.lvPieListView);
        // The shares are 350 / 450 = 77.78% and 100 / 450 = 22.22%, and every row starts marked as
        // selected.
        assertEquals("Selected Salary " + money(77.78) + "% " + money(350) + "; Selected Gifts "
                + money(22.22) + "% " + money(100), rows(pie));
        // Idling lets the pie lay out, so its size is known before it is drawn.
        idle();

        // Each slice is drawn in its row's colour.
        View pieView = ((ViewGroup) chart.findViewById(R.id.chart_statistics)).getChildAt(0);
        // The pie view is drawn into a bitmap; native graphics mode is what gives real pixels
        // here.
        Bitmap bitmap = Bitmap.createBitmap(pieView.getWidth(), pieView.getHeight(), Bitmap.Config.ARGB_8888);
        pieView.draw(new Canvas(bitmap));
        // Samples one point per slice, a quarter of the smaller side from the centre, at the
        // slice's middle angle. Salary's 77.78% spans 280 degrees, so its middle is at 140. Gifts
        // takes the remaining 80, with its middle at 320. Angles run clockwise from three o'clock
        // because y grows downward.
        float r = Math.min(pieView.getWidth(), pieView.getHeight()) / 4f;
        double[] middles = {Math.toRadians(140), Math.toRadians(320)};
        for (int i = 0; i < 2; i++) {
            int x = (int) (pieView.getWidth() / 2f + r * Math.cos(middles[i]));
            int y = (int) (pieView.getHeight() / 2f + r * Math.sin(middles[i]));
            View colour = pie.getChildAt(i).findViewById(R.id.vPieColor);
            assertEquals(((ColorDrawable) colour.getBackground()).getColor(), bitmap.getPixel(x, y));
        }

        // Rows swiped open are selected: their sum and share of the total.
        swipe(pie.getChildAt(0), -300);
        // A leftward swipe on Salary's row selects 350, or 77.78%. Adding Gifts makes 450 and
        // 100%. Rightward swipes then take them off again, down to 100 for Gifts alone and an
        // empty percent when nothing is selected.
        assertEquals(money(350), text(chart, R.id.chartSelectedSum));
        assertEquals(money(77.78) + "%", text(chart, R.id.chartSelectedPercent));
        swipe(pie.getChildAt(1), -300);
        assertEquals(money(450), text(chart, R.id.chartSelectedSum));
        assertEquals(money(100) + "%", text(chart, R.id.chartSelectedPercent));
        swipe(pie.getChildAt(0), 300);
        assertEquals(money(100), text(chart, R.id.chartSelectedSum));
        swipe(pie.getChildAt(1), 300);
        assertEquals("", text(chart, R.id.chartSelectedPercent));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieRowSwipedAfterScrollingSelectsOnlyItself() {
        // Eight names long enough to wrap, with values from 80 down to 10.
        String[] names = new String[8];
        for (int i = 0; i < names.length; i++) names[i] = "Category " + i + " with a name too long for one line";
        Intent intent = new Intent(context, StatisticsActivity.class)
                .putExtra(StatisticsActivity.KEYS_ARRAY, names)
                .putExtra(StatisticsActivity.VALUES_ARRAY, new double[]{80, 70, 60, 50, 40, 30, 20, 10});
        StatisticsActivity chart = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        idle();
        // Wrapped names make the rows taller than measured, so the list scrolls and reuses rows.
        ListView pie = chart.findViewById(R.id.lvPieListView);
        // Scrolls far enough that the eighth category is on screen, shown in a row view that has
        // been reused.
        pie.scrollListBy(1000);
        idle();
        View last = pie.getChildAt(pie.getChildCount() - 1);
        assertEquals(names[7], ((TextView) last.findViewById(R.id.tvPieKey)).getText().toString());
        // The swipe selects that row alone: the sum is its own value, 10, not the value of a row
        // the view showed earlier.
        swipe(last, -300);
        assertEquals(money(10), text(chart, R.id.chartSelectedSum));
    }

    /**
     * Sends a down, two moves and an up through the row's centre, 50 ms apart, ending dx pixels to
     * the side. A negative dx swipes left.
     */
    private static void swipe(View row, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void yearlyBalanceByMonth() {
        addCosts();
        // Profit category id 1 is used as it stands: 500 USD on 29 February, and 20 EUR on 1
        // December, which counts as 40.
        TableProfitProvider.addProfit(context, at(2024, 2, 29, 23, 59), 1, 500, currency("USD"), "");
        TableProfitProvider.addProfit(context, at(2024, 12, 1, 0, 0), 1, 20, currency("EUR"), "");

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.btTopBallanceMore).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        BalanceMoreActivity balance = Robolectric.buildActivity(BalanceMoreActivity.class, intent).setup().get();
        int thisYear = new Date().getYear() + 1900;
        assertEquals(String.valueOf(thisYear), text(balance, R.id.tvBallanceMoreDate));
        stepYears(balance, thisYear, 2024, R.id.ibtBallanceMorePrevious, R.id.ibtBallanceMoreNext);
        assertEquals("2024", text(balance, R.id.tvBallanceMoreDate));
        // The 540 of profits less the 1163 of 2024 costs gives -623.
        assertEquals(money(540 - 1163), text(balance, R.id.tvBallanceMoreSum));
        String rows = rows(balance.findViewById(R.id.lvBallanceMore));
        // Each month row is profits less costs: January -107, February 500 - 53 = 447, March
        // -1000, an empty April 0, and December 40 - 3 = 37.
        assertTrue(rows, rows.startsWith("January " + money(-107) + "; February " + money(447)
                + "; March " + money(-1000) + "; April " + money(0)));
        assertTrue(rows, rows.endsWith("; December " + money(37)));
        balance.findViewById(R.id.ibtBallanceMorePrevious).performClick();
        // 2023 holds only the 5000 cost.
        assertEquals(money(-5000), text(balance, R.id.tvBallanceMoreSum));
    }

    /**
     * Hosts a fragment in the summary activity's container with ITEM_TYPE 0, which here shows the
     * costs. It commits at once and idles, so the fragment's views exist before they are read.
     */
    private static void host(SummaryActivity activity, Fragment fragment) {
        Bundle args = new Bundle();
        args.putInt("ITEM_TYPE", 0);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        idle();
    }

    @Test
    public void olderSummaryFragmentsAndCategoryScreen() {
        addCosts();
        // The activity is built without an intent, and each older fragment replaces the one before
        // it.
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();

        host(activity, new SummaryDay());
        activity.findViewById(R.id.tvSummaryDayDate).performClick();
        pickDate(2024, 2, 10);
        assertEquals("Sat, 10 February 2024", text(activity, R.id.tvSummaryDayDate));
        assertEquals(money(40), text(activity, R.id.tvSummaryDaySum));
        // The first row on 10 February is Trips. Its single entry keeps its own currency, EUR, in
        // the entry list.
        shadowOf((ListView) activity.findViewById(R.id.lvSummaryDay)).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SummaryByCategory entries = Robolectric.buildActivity(SummaryByCategory.class, intent).setup().get();
        assertEquals("Trips", entries.getSupportActionBar().getTitle());
        assertEquals("Sat, 10 Feb 2024 23:59 week end " + money(20) + " EUR",
                rows(entries.findViewById(R.id.lvSummaryByCategory)));

        host(activity, new SummaryMonth());
        activity.findViewById(R.id.tvSummaryMonthDate).performClick();
        pickDate(2024, 2, 15);
        assertEquals(money(53), text(activity, R.id.tvSummaryMonthSum));
        // Stepping back from February shows January, with 100 for Food and 7 for Trips.
        activity.findViewById(R.id.ibtSummaryMonthPrevious).performClick();
        assertEquals("January 2024", text(activity, R.id.tvSummaryMonthDate));
        assertEquals("Food " + money(100) + "; Trips " + money(7), rows(activity.findViewById(R.id.lvSummaryMonth)));

        host(activity, new SummaryYear());
        stepYears(activity, new Date().getYear() + 1900, 2024, R.id.ibtSummaryYearPrevious, R.id.ibtSummaryYearNext);
        assertEquals(money(1163), text(activity, R.id.tvSummaryYearSum));
        assertEquals("Food " + money(1113) + "; Trips " + money(50), rows(activity.findViewById(R.id.lvSummaryYear)));
        // The chart opened from the year fragment shows Food at 1113 / 1163 = 95.70% and Trips at
        // 50 / 1163 = 4.30%.
        shadowOf(activity).clickMenuItem(R.id.menu_chart);
        intent = shadowOf(activity).getNextStartedActivity();
        StatisticsActivity chart = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        assertEquals("2024", text(chart, R.id.tvPieTitleDate));
        assertEquals("Selected Food " + money(95.70) + "% " + money(1113) + "; Selected Trips " + money(4.30)
                + "% " + money(50), rows(chart.findViewById(R.id.lvPieListView)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderBalanceScreenAndPieChart() {
        addCosts();
        TableProfitProvider.addProfit(context, at(2024, 2, 29, 23, 59), 1, 500, currency("USD"), "");
        BalanceMore balance = Robolectric.buildActivity(BalanceMore.class).setup().get();
        stepYears(balance, new Date().getYear() + 1900, 2024, R.id.ibtBallanceMorePrevious, R.id.ibtBallanceMoreNext);
        assertEquals("2024", text(balance, R.id.tvBallanceMoreDate));
        // The older balance screen gives 500 - 1163 = -663 for 2024 and the same first month rows.
        assertEquals(money(500 - 1163), text(balance, R.id.tvBallanceMoreSum));
        assertTrue(rows(balance.findViewById(R.id.lvBallanceMore)).startsWith("January " + money(-107) + "; February " + money(447)));

        int[] colors = {Color.RED, Color.BLUE};
        // Two slices with values 3 and 1 in a 400 by 400 view, centred at (200, 200).
        View pie = PieChartView.getNewInstance(context, colors, new String[]{"A", "B"}, new double[]{3, 1});
        pie.layout(0, 0, 400, 400);
        // The sample points lie 50 px either way of the centre. (150, 250) is down and left, 135
        // degrees clockwise, inside A. (250, 150) is up and right, at 315 degrees, inside B.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        // Slices go clockwise from three o'clock: A takes 270 degrees, B the last quarter.
        assertEquals(Color.RED, bitmap.getPixel(150, 250));
        assertEquals(Color.BLUE, bitmap.getPixel(250, 150));
    }
}
