package com.alririo.profit.ui.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.BalanceItemAdapter;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.tool.Tool;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Shows one year's balance (profit minus cost) plus a row per month, stepping the year back or
 * forward with two buttons. setDay owns all the work: it stores the year, sums the whole year,
 * then refills the shared item list month by month from one opened database and redraws the list.
 * onCreate starts at the current year and onResume recomputes the stored year.
 */
public class BalanceMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter holds this same list, so setDay clears and refills it in place rather than
     * replacing it.
     */
    ArrayList<SummaryCategoryItem> costItems = new ArrayList<>();
    BalanceItemAdapter costItemAdapter;

    TextView tvDate;
    TextView tvSum;
    ListView lvSumm;
    /**
     * Set only by setDay; onResume reads it to refresh the shown year.
     */
    private int year;

    private void prepareViews (){
        findViewById(R.id.ibtBallanceMorePrevious).setOnClickListener(this);
        findViewById(R.id.ibtBallanceMoreNext).setOnClickListener(this);
        tvDate = findViewById(R.id.tvBallanceMoreDate);
        tvSum = findViewById(R.id.tvBallanceMoreSum);
        lvSumm = findViewById(R.id.lvBallanceMore);
    }

    /**
     * Set the shown year, its balance and fill ListView with the monthly balances
     * @param newYear year to show
     */
    private void setDay(int newYear) {
        year = newYear;
        tvDate.setText(String.valueOf(year));

        // The yearly totals go through the context-based providers; the monthly loop below reuses
        // one database opened once.
        Date dateFrom = new GregorianCalendar(year, Calendar.JANUARY, 01).getTime();
        Date dateTo = new GregorianCalendar(year, Calendar.DECEMBER, 31).getTime();

        double sum_costYear = TableCostProvider.getCostSumFrom2Day(this, dateFrom, dateTo);
        double sum_profitYear = TableProfitProvider.getProfitSumFrom2Day(this, dateFrom, dateTo);
        // Example: profit 1500 and cost 900 give a balance of 600.
        double sum_ballanceYear = sum_profitYear - sum_costYear;

        NumberFormat nf = Tool.numberFormat();

        tvSum.setText(nf.format(sum_ballanceYear));

        costItems.clear();

        SQLiteDatabase db = SingletonDbHelper.INSTANCE.open(getApplicationContext());

        for (int month = 0; month < 12; month++) {

            // The month length sets the last day of the range, so each month runs from day 1 at
            // 00:00:00 to its last day at 23:59:59.
            int daysInMonth = DateTimeTool.getDaysInMonth(new Date(year - 1900, month, 1));

            // Deprecated Date takes the year minus 1900 and a zero-based month, so 2024 and month
            // 0 mean January 2024.
            Date dateFromMonth = new Date(year - 1900, month, 1, 0, 0, 0);
            Date dateToMonth = new Date(year - 1900, month, daysInMonth, 23, 59, 59);

            double monthCost = TableCostProvider.getCostSumFromPeriod(db, dateFromMonth, dateToMonth);
            double monthProfit = TableProfitProvider.getProfitSumFromPeriod(db, dateFromMonth, dateToMonth);
            double monthBalance = monthProfit - monthCost;
            String name = DateTimeTool.getFormat(DateTimeTool.FORMAT_MONTH_NAME).format(dateFromMonth);
            // Every row gets id 0; only the month name and balance differ.
            costItems.add(new SummaryCategoryItem(0, name, monthBalance));
        }

        SingletonDbHelper.INSTANCE.close();
        // The list was changed in place, so the rows are redrawn to show the new values.
        lvSumm.invalidateViews();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.freeze, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtBallanceMoreNext:
                setDay(year + 1);
                break;
            case R.id.ibtBallanceMorePrevious:
                setDay(year - 1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ballance_more);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prepareViews();

        costItemAdapter = new BalanceItemAdapter(this, costItems);
        lvSumm.setAdapter(costItemAdapter);

        Date currentDate = DateTimeTool.getCurrentDateTime();
        // getYear returns the year minus 1900, so 1900 is added back; onResume then runs setDay a
        // second time for the same year.
        setDay(currentDate.getYear() + 1900);
    }

    @Override
    public void onResume(){
        super.onResume();
        setDay(year);
    }

}
