/*
 * Shows one year's totals of either costs or profits: a grand sum for the year and a per-category
 * list sorted from largest to smallest. setDay is the single loader: it takes a year, queries the
 * cost or profit provider for the range from January 1 00:00:00 to December 31 23:59:59, and
 * refills the costItems list that backs the list adapter. onCreateView, onResume and the previous
 * and next buttons all load through it. A list tap opens a per-category summary, and the chart
 * menu hands the current list to a statistics screen, both for the same year.
 */
package com.alririo.profit.summary;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alririo.profit.R;
import com.alririo.profit.ui.activity.StatisticsActivity;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.adapters.SummaryCategoryItemAdapter;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.Tool;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SummaryYear extends Fragment implements View.OnClickListener {

    ImageButton btPrevious;
    ImageButton btNext;
    TextView tvDate;
    TextView tvSum;
    ListView lvSumm;
    SummaryCategoryItemAdapter costItemAdapter;
    /**
     * Backs the adapter created in onCreateView; setDay refills this same list in place, so the
     * adapter, the item click handler and the chart menu all see one sorted order by position.
     */
    ArrayList<SummaryCategoryItem> costItems = new ArrayList<>();
    /**
     * Starts as cost and is replaced by the ITEM_TYPE argument before the first load.
     */
    int itemType = SummaryItemType.cost;
    /**
     * Year being shown, as a full calendar year; it is changed only through setDay.
     */
    private int year;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for the fragment's onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.summary_year, container, false);
        costItemAdapter = new SummaryCategoryItemAdapter(getActivity(), costItems);
        btPrevious = (ImageButton) view.findViewById(R.id.ibtSummaryYearPrevious);
        btPrevious.setOnClickListener(this);
        btNext = (ImageButton) view.findViewById(R.id.ibtSummaryYearNext);
        btNext.setOnClickListener(this);
        tvDate = (TextView) view.findViewById(R.id.tvSummaryYearDate);

        tvSum = (TextView) view.findViewById(R.id.tvSummaryYearSum);
        lvSumm = (ListView) view.findViewById(R.id.lvSummaryYear);
        lvSumm.setAdapter(costItemAdapter);
        // The position indexes costItems directly, which works because the adapter shows that list
        // in the same order.
        lvSumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SummaryCategoryItem item = costItems.get(position);
                // Rebuilds the same whole-year range as setDay, in the default time zone, so the
                // category screen covers exactly the totals listed here.
                Date firstDayInYear = new GregorianCalendar(year, Calendar.JANUARY, 1, 0, 0, 0).getTime();
                Date endDayInYear = new GregorianCalendar(year, Calendar.DECEMBER, 31, 23, 59, 59).getTime();
                Intent intent = new Intent(getActivity(), SummaryByCategory.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putInt("ITEM_TYPE", itemType);
                dataBundle.putInt("CATEGORY_ID", item.id);
                dataBundle.putString("CATEGORY_NAME", item.name);
                dataBundle.putLong("DATE_BEGIN", firstDayInYear.getTime());
                dataBundle.putLong("DATE_END", endDayInYear.getTime());
                intent.putExtras(dataBundle);
                startActivity(intent);
            }
        });

        // Must come before setDay below, which picks the cost or profit queries by itemType;
        // Bundle.getInt yields 0 when the key is absent.
        Bundle args = getArguments();
        if (args != null) {
            itemType = args.getInt("ITEM_TYPE");
        }

        // read database
        Calendar cal = Calendar.getInstance();
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year.
        year = cal.getTime().getYear() + 1900;
        // Runs only after all views are bound, because setDay writes tvDate, tvSum and the list.
        setDay(year);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the year on screen, not the current year, so totals changed in another screen
        // appear when the user comes back.
        setDay(year);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.summary_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Copies names and values into two parallel arrays whose index i describes the same
            // category, in the descending order left by setDay.
            case R.id.menu_chart:
                try{
                    Intent intent = new Intent(getActivity(), StatisticsActivity.class);
                    Bundle dataBundle = new Bundle();
                    double[] valArray = new double[costItems.size()];
                    String[] strArray = new String[costItems.size()];
                    for (int i = 0; i < costItems.size(); i++) {
                        SummaryCategoryItem ci = costItems.get(i);
                        valArray[i] = ci.value;
                        strArray[i] = ci.name;
                    }
                    dataBundle.putDoubleArray("vals_array", valArray);
                    dataBundle.putStringArray("keys_array", strArray);

                    dataBundle.putString("title", itemType == SummaryItemType.cost ? getResources().getString(R.string.cost) : getResources().getString(R.string.profit));
                    dataBundle.putString("title_date", String.valueOf(year));

                    intent.putExtras(dataBundle);
                    startActivity(intent);
                }catch(Exception e){
                    Logger.INSTANCE.error(getTag(), e);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //  set day and fill listview
    private void setDay(int y) {
        year = y;
        tvDate.setText(String.valueOf(year));

        Date firstDayInYear = new GregorianCalendar(year, Calendar.JANUARY, 1, 0, 0, 0).getTime();
        Date endDayInYear = new GregorianCalendar(year, Calendar.DECEMBER, 31, 23, 59, 59).getTime();

        double summary = 0;
        List<SummaryCategoryItem> l = null;
        if (itemType == SummaryItemType.cost) {
            summary = TableCostProvider.getCostSumFrom2Day(getActivity(), firstDayInYear, endDayInYear);
            l = TableCostProvider.getCostCategorysSumFrom2Date(getActivity(), firstDayInYear, endDayInYear);
        } else if (itemType == SummaryItemType.profit) {
            summary = TableProfitProvider.getProfitSumFrom2Day(getActivity(), firstDayInYear, endDayInYear);
            l = TableProfitProvider.getProfitCategorysSumFrom2Date(getActivity(), firstDayInYear, endDayInYear);
        }

        NumberFormat formatter = Tool.numberFormat();
        tvSum.setText(formatter.format(summary));

        // sort
        Collections.sort(l, new Comparator<SummaryCategoryItem>() {
            public int compare(SummaryCategoryItem f1,
                               SummaryCategoryItem f2) {
                return Double.valueOf(f2.value).compareTo(f1.value);
            }
        });

        // Cleared and refilled rather than replaced, because the adapter holds this list instance;
        // invalidateViews then redraws the rows.
        costItems.clear();
        for (SummaryCategoryItem ci : l) {
            costItems.add(ci);
        }
        lvSumm.invalidateViews();
    }

    @Override
    public void onClick(View v) {
        // Each button moves exactly one year and reloads; no lower or upper bound is applied.
        switch (v.getId()) {
            case R.id.ibtSummaryYearPrevious:
                setDay(year - 1);
                break;
            case R.id.ibtSummaryYearNext:
                setDay(year + 1);
                break;
        }
    }
}
