/*
 * Shows the balance (profit minus cost) of one year together with a list of twelve monthly
 * balances, and the previous/next buttons step the year by one. setDay is the only place that
 * recomputes: it stores the year, queries the yearly totals, then opens the shared database once
 * for all monthly sums and closes it. onResume repeats setDay for the shown year, so data changed
 * on other screens appears on return.
 */
package com.alririo.profit;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alririo.profit.adapters.BalanceItemAdapter;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.BaseActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BalanceMore extends BaseActivity implements View.OnClickListener {

    // Members
    BalanceItemAdapter costItemAdapter;
    /**
     * Same list the adapter shows; setDay refills it in place.
     */
    ArrayList<SummaryCategoryItem> costItems = new ArrayList<>();
    TextView tvDate, tvSum;
    ListView lvSumm;
    /**
     * Year being shown; onResume and the step buttons read it.
     */
    private int year;

    private void prepareViews(){
        //noinspection ConstantConditions
        findViewById(R.id.ibtBallanceMorePrevious).setOnClickListener(this);
        //noinspection ConstantConditions
        findViewById(R.id.ibtBallanceMoreNext).setOnClickListener(this);
        tvDate = (TextView) findViewById(R.id.tvBallanceMoreDate);
        tvSum = (TextView) findViewById(R.id.tvBallanceMoreSum);
        lvSumm = (ListView) findViewById(R.id.lvBallanceMore);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ballance_more);

        prepareViews();
        costItemAdapter = new BalanceItemAdapter(this, costItems);
        lvSumm.setAdapter(costItemAdapter);
        // Date.getYear counts years from 1900, so adding 1900 gives the calendar year.
        setDay(DateTimeTool.getCurrentDateTime().getYear() + 1900);
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also runs right after onCreate, so setDay runs twice on first display.
        setDay(year);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtBallanceMorePrevious:
                setDay(year - 1);
                break;
            case R.id.ibtBallanceMoreNext:
                setDay(year + 1);
                break;
        }
    }

    // Show the balance of the given year and of each of its months
    private void setDay(int y){
        year = y;
        tvDate.setText(String.valueOf(year));
        // GregorianCalendar sets the time to 00:00:00, so both yearly bounds are at midnight of
        // the first and last day.
        final Date firstDayInYear = new GregorianCalendar(year, Calendar.JANUARY, 1).getTime();
        final Date endDayInYear = new GregorianCalendar(year, Calendar.DECEMBER, 31).getTime();
        double cost, profit, summary;
        cost = TableCostProvider.getCostSumFrom2Day(this, firstDayInYear, endDayInYear);
        profit = TableProfitProvider.getProfitSumFrom2Day(this, firstDayInYear, endDayInYear);
        // Example: profit 500 and cost 320 give a balance of 180; a negative result means cost
        // exceeded profit.
        summary = profit - cost;
        NumberFormat formatter = Tool.numberFormat();
        tvSum.setText(formatter.format(summary));

        costItems.clear();

        // Go to database
        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(getApplicationContext());
        for(int month = 0; month < 12; month++){
            // The Date constructor takes the year minus 1900 and a 0-based month, which matches
            // the loop's 0 to 11.
            int daysInMonth = DateTimeTool.getDaysInMonth(new Date(y - 1900, month, 1));  // 1 = Day
            final Date dm1 = new Date(y - 1900, month, 1, 0, 0, 0);    // 1 - Day
            // Ends at 23:59:59 of the last day so that the whole final day of the month is
            // counted.
            final Date dm2 = new Date(y - 1900, month, daysInMonth, 23, 59, 59);
            cost = TableCostProvider.getCostSumFromPeriod(db, dm1, dm2);
            profit = TableProfitProvider.getProfitSumFromPeriod(db, dm1, dm2);
            summary = profit - cost;
            // The month label is taken from the first day of the month.
            String month_name = DateTimeTool.getFormat(DateTimeTool.FORMAT_MONTH_NAME).format(dm1);
            SummaryCategoryItem ci = new SummaryCategoryItem(0, month_name, summary);
            costItems.add(ci);
        }
        SingletonDbHelper.INSTANCE.close();

        // Redraws the rows so they show the refilled list.
        lvSumm.invalidateViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after leaving.
        overridePendingTransition(R.anim.freeze, R.anim.right_out);
    }
}
