/*
 * Shows expense or income totals, and per-category sums largest first, for the calendar week that
 * contains one anchor date. setDay takes any day, asks DateTimeTool for that week's first and last
 * day, labels the span and queries that range. The previous and next buttons move the anchor by
 * one week, and the date text opens a picker. Category taps and the chart menu recompute the same
 * week bounds from the anchor rather than storing them. Views and the adapter come from
 * onCreateView, which must run before any setDay call.
 */
package com.alririo.profit.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alririo.profit.R;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.adapters.SummaryCategoryItemAdapter;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.model.TransactionType;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.StatisticsActivity;
import com.alririo.profit.ui.activity.SummaryByCategoryActivity;
import com.alririo.profit.ui.dialog.DatePickerFragmentDialog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SummaryWeekFragment extends Fragment implements View.OnClickListener {

    SummaryCategoryItemAdapter mAdapter;
    TextView tvDate;
    TextView tvSum;
    ImageButton btPrevious;
    ImageButton btNext;
    /**
     * Any day inside the displayed week, not necessarily its first day.
     */
    private Date date;
    ListView lvSumm;
    /**
     * This is the adapter's backing list, which is refilled in place.
     */
    ArrayList<SummaryCategoryItem> costItems = new ArrayList<SummaryCategoryItem>();
    int itemType = TransactionType.EXPENSE;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new  DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            // The deprecated Date constructor takes years since 1900, so 2024 becomes 124, and a
            // 0-based month, which is what the picker supplies. The result is midnight local time.
            date = new Date(year - 1900, month, day);
            setDay(date);
        }
    };

    /**
     * Builds a compact label for the span. The start shows only its day, and adds its month or
     * year only when that differs from the end. For example, 30 Dec 2023 to 5 Jan 2024 gives "30
     * Dec 2023 - " followed by the end date. The year pattern "yyy" prints the full year, and
     * FORMAT_SHORT_DATE is used here as a raw SimpleDateFormat pattern.
     */
    private String getFormatString(Date dateBegin, Date dateEnd) {
        String day = new SimpleDateFormat("dd").format(dateBegin);
        String month = dateBegin.getMonth() != dateEnd.getMonth() ? " "+new SimpleDateFormat("MMM").format(dateBegin) : "";
        String year = dateBegin.getYear() != dateEnd.getYear() ? " "+new SimpleDateFormat("yyy").format(dateBegin) : "";

        return String.format("%s%s%s - %s", day, month, year, new SimpleDateFormat(DateTimeTool.FORMAT_SHORT_DATE).format(dateEnd));
    }

    /**
     * Normalizes any day to its week bounds and then loads and displays that week's totals.
     */
    private void setDay(Date date) {

        this.date = date;
        Date dateBegin = DateTimeTool.getStartDayOfWeek(this.date);
        Date dateEnd = DateTimeTool.getEndDayOfWeek(this.date);

        tvDate.setText(getFormatString(dateBegin, dateEnd));

        double sum = 0;
        List<SummaryCategoryItem> list = null;
        // Only EXPENSE and INCOME trigger a query.
        switch (itemType) {

            case TransactionType.EXPENSE:

                sum = TableCostProvider.getCostSumFrom2Day(getActivity(), dateBegin, dateEnd);
                list = TableCostProvider.getCostCategorysSumFrom2Date(getActivity(), dateBegin, dateEnd);
                break;
            case TransactionType.INCOME:

                sum = TableProfitProvider.getProfitSumFrom2Day(getActivity(), dateBegin, dateEnd);
                list = TableProfitProvider.getProfitCategorysSumFrom2Date(getActivity(), dateBegin, dateEnd);
                break;
        }
        NumberFormat nf = Tool.numberFormat();
        tvSum.setText(nf.format(sum));

        //сортировка списка
        Collections.sort(list, new Comparator<SummaryCategoryItem>() {
            public int compare(SummaryCategoryItem o1, SummaryCategoryItem o2) {
                return Double.valueOf(o2.value).compareTo(Double.valueOf(o1.value));
            }
        });

        // Refills the list the adapter holds rather than replacing it.
        costItems.clear();
        for (SummaryCategoryItem item: list ) {
            costItems.add(item);
        }

        mAdapter.notifyDataSetChanged();
        lvSumm.invalidateViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSummaryWeekDate:
                DatePickerFragmentDialog dialogFirst = new DatePickerFragmentDialog();
                dialogFirst.setDateSetListener(mDateSetListener);
                // No calendar is set on this dialog, so it opens on whatever default the dialog
                // uses.
                dialogFirst.show(getActivity().getSupportFragmentManager(), "datePicker");
                break;
            case R.id.ibtSummaryWeekPrevious:
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar.add normalizes across boundaries, so an anchor of 3 Jan 2024 becomes 27
                // Dec 2023.
                c.add(Calendar.WEEK_OF_YEAR, -1);
                setDay(c.getTime());
                break;
            case R.id.ibtSummaryWeekNext:
                c = Calendar.getInstance();
                c.setTime(date);
                // Moves one week forward. An anchor of 29 Dec 2023 becomes 5 Jan 2024.
                c.add(Calendar.WEEK_OF_YEAR, 1);
                setDay(c.getTime());
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.summary_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.summary_week, container, false);
        mAdapter = new SummaryCategoryItemAdapter(getActivity(), costItems);

        btPrevious = v.findViewById(R.id.ibtSummaryWeekPrevious);
        btPrevious.setOnClickListener(this);
        btNext = v.findViewById(R.id.ibtSummaryWeekNext);
        btNext.setOnClickListener(this);
        tvDate = v.findViewById(R.id.tvSummaryWeekDate);
        tvDate.setOnClickListener(this);
        tvSum = v.findViewById(R.id.tvSummaryWeekSum);

        lvSumm = v.findViewById(R.id.lvSummaryWeek);
        lvSumm.setAdapter(mAdapter);
        lvSumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SummaryCategoryItem item = costItems.get(position);
                // Recomputes the same bounds that setDay used, from the stored anchor.
                Date dateBegin = DateTimeTool.getStartDayOfWeek(date);
                Date dateEnd = DateTimeTool.getEndDayOfWeek(date);

                Intent intent = new Intent(getActivity(), SummaryByCategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ITEM_TYPE", itemType);
                bundle.putInt("CATEGORY_ID", item.id);
                bundle.putString("CATEGORY_NAME", item.name);
                bundle.putLong("DATE_BEGIN", dateBegin.getTime());
                bundle.putLong("DATE_END", dateEnd.getTime());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The type is read before the first setDay call so the initial load uses it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            itemType = arguments.getInt("ITEM_TYPE");
        }

        // The first week shown is the one containing the current moment.
        Calendar c = Calendar.getInstance();
        setDay(c.getTime());

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chart:

                try{
                    Intent intent = new Intent(getActivity(), StatisticsActivity.class);
                    Bundle bundle = new Bundle();
                    double[] valsArray = new double[costItems.size()];
                    String[] keysArray = new String[costItems.size()];
                    for(int i =0 ; i< costItems.size(); i++){
                        SummaryCategoryItem cost = costItems.get(i);
                        valsArray[i] = cost.value;
                        keysArray[i] = cost.name;
                    }
                    bundle.putDoubleArray("vals_array", valsArray);
                    bundle.putStringArray("keys_array", keysArray);
                    // Any type other than EXPENSE gets the profit title.
                    String title =  itemType == TransactionType.EXPENSE ? getResources().getString(R.string.cost) :
                            getResources().getString(R.string.profit);
                    bundle.putString("title", title);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                    // The chart title uses the full week bounds, for example "01 January 2024 - 07
                    // January 2024", not the compact label.
                    Date dateBegin = DateTimeTool.getStartDayOfWeek(date);
                    Date dateEnd = DateTimeTool.getEndDayOfWeek(date);
                    String title_date = dateFormat.format(dateBegin) + " - " + dateFormat.format(dateEnd);
                    bundle.putString("title_date", title_date);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                catch (Exception ex){
                    Logger.INSTANCE.error(SummaryWeekFragment.this.getTag(), ex);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the current week on return so changes made elsewhere appear. The anchor is only
        // null if setDay has never run.
        if(date != null)
            setDay(date);
    }
}
