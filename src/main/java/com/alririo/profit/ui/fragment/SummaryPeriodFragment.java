/*
 * Shows the total and the per-category sums of expenses or income between two dates the user
 * picks, with categories listed from largest to smallest. Tapping either date text opens a date
 * picker. The picked day replaces that end of the range, and the ends swap if needed so the first
 * date is never after the last. Every change goes through setDates, which queries the cost or
 * profit provider and refills the shared list that backs the adapter. Tapping a category opens a
 * breakdown of that category for the same range. The chart menu item sends the listed names and
 * values to a statistics screen. setDates writes to views and the adapter, so it needs
 * onCreateView to have run first.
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

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SummaryPeriodFragment extends Fragment implements View.OnClickListener {

    private Date dateFirst;
    private Date dateLast;
    TextView tvDateFirst;
    TextView tvDateLast;
    TextView tvSum;
    /**
     * Tells the shared date listener which end of the range to replace; onClick sets it before
     * opening the picker.
     */
    private boolean selectFirst = true;
    SummaryCategoryItemAdapter mAdapter;
    ListView lvSumm;
    /**
     * This is the same list instance handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    ArrayList<SummaryCategoryItem> costItems = new ArrayList<SummaryCategoryItem>();
    /**
     * Stays EXPENSE unless the fragment arguments carry an ITEM_TYPE.
     */
    int itemType = TransactionType.EXPENSE;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new  DatePickerDialog.OnDateSetListener()
    {

        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            if(selectFirst){
                // The picker's month is 0-based, as GregorianCalendar expects, and the resulting
                // Date is midnight local time of the picked day.
                setFirstDay(new GregorianCalendar(year, month, day).getTime());
            }else{
                setLastDay(new GregorianCalendar(year, month, day).getTime());
            }
        }
    };

    /**
     * Stores the range, shows both dates and the total, then loads the per-category sums for the
     * current item type into costItems. Only EXPENSE and INCOME trigger a query.
     */
    private void setDates(Date dateFirst, Date dateLast){
        this.dateFirst = dateFirst;
        this.dateLast = dateLast;

        DateFormat formatter = DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE);
        tvDateFirst.setText(formatter.format(this.dateFirst));
        tvDateLast.setText(formatter.format(this.dateLast));

        double sum = 0;
        List<SummaryCategoryItem > tableList = null;
        if(itemType == TransactionType.EXPENSE){
            sum = TableCostProvider.getCostSumFrom2Day(getActivity(), this.dateFirst, this.dateLast);
            tableList = TableCostProvider.getCostCategorysSumFrom2Date(getActivity(), this.dateFirst, this.dateLast);
        }
        else if(itemType == TransactionType.INCOME){
            sum = TableProfitProvider.getProfitSumFrom2Day(getActivity(), this.dateFirst, this.dateLast);
            tableList = TableProfitProvider.getProfitCategorysSumFrom2Date(getActivity(), this.dateFirst, this.dateLast);
        }
        NumberFormat nf = Tool.numberFormat();
        tvSum.setText(nf.format(sum));

        //сортировка списка
        Collections.sort(tableList, new Comparator<SummaryCategoryItem>() {
            public int compare(SummaryCategoryItem o1, SummaryCategoryItem o2) {
                return Double.valueOf(o2.value).compareTo(Double.valueOf(o1.value));
            }
        });

        // Refilling the adapter's own list and then notifying keeps the ListView bound to the same
        // data object.
        costItems.clear();
        for (SummaryCategoryItem item: tableList ) {
            costItems.add(item);
        }
        mAdapter.notifyDataSetChanged();
        // Forces the visible rows to redraw with the new contents.
        lvSumm.invalidateViews();
    }

    /**
     * Keeps first no later than last by moving the old last date to the front. For example, with
     * the range 1 Mar–10 Mar, picking 15 Mar as first gives 10 Mar–15 Mar.
     */
    private void setFirstDay(Date date){
        if(date.after(dateLast))
            setDates(dateLast, date);
        else
            setDates(date, dateLast);
    }

    /**
     * Mirrors setFirstDay. With the range 5 Mar–10 Mar, picking 2 Mar as last gives 2 Mar–5 Mar.
     */
    private void setLastDay(Date date){
        if(date.before(dateFirst))
            setDates(date, dateFirst);
        else
            setDates(dateFirst, date);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.tvSummaryPeriodFirstDate:
                selectFirst = true;
                DatePickerFragmentDialog dialogFirst = new DatePickerFragmentDialog();
                dialogFirst.setDateSetListener(mDateSetListener);
                Calendar calendarF = new GregorianCalendar();
                // The picker opens on the current first date.
                calendarF.setTime(dateFirst);
                dialogFirst.setCalendar(calendarF);
                dialogFirst.show(getActivity().getSupportFragmentManager(), "datePicker");
                break;

            case R.id.tvSummaryPeriodLastDate:
                selectFirst = false;
                DatePickerFragmentDialog dialogLast = new DatePickerFragmentDialog();
                dialogLast.setDateSetListener(mDateSetListener);
                Calendar calendarL = new GregorianCalendar();
                calendarL.setTime(dateLast);
                dialogLast.setCalendar(calendarL);
                dialogLast.show(getActivity().getSupportFragmentManager(), "datePicker");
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

        // Without this, onCreateOptionsMenu is not called and the chart item does not appear.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.summary_period, container, false);
        mAdapter = new SummaryCategoryItemAdapter(getActivity(), costItems);

        tvDateFirst = v.findViewById(R.id.tvSummaryPeriodFirstDate);
        tvDateFirst.setOnClickListener(this);
        tvDateLast = v.findViewById(R.id.tvSummaryPeriodLastDate);
        tvDateLast.setOnClickListener(this);
        tvSum = v.findViewById(R.id.tvSummaryPeriodSum);

        lvSumm = v.findViewById(R.id.lvSummaryPeriod);
        lvSumm.setAdapter(mAdapter);
        lvSumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes costItems directly because the adapter was built on that
                // list.
                SummaryCategoryItem item = costItems.get(position);
                Intent intent = new Intent(getActivity(), SummaryByCategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ITEM_TYPE", itemType);
                bundle.putInt("CATEGORY_ID", item.id);
                bundle.putString("CATEGORY_NAME", item.name);
                // The range is passed as epoch milliseconds, with the time of day each Date holds.
                bundle.putLong("DATE_BEGIN", dateFirst.getTime());
                bundle.putLong("DATE_END", dateLast.getTime());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The type is read before the first setDates call so the initial load queries the
        // requested table.
        Bundle arguments = getArguments();
        if (arguments != null) {
            itemType = arguments.getInt("ITEM_TYPE");
        }

        // The initial range is today to today, and both ends are the current moment rather than
        // midnight.
        Calendar c = Calendar.getInstance();
        setDates(c.getTime(), c.getTime());

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chart:

                try{
                    Intent intent = new Intent(getActivity(), StatisticsActivity.class);
                    Bundle bundle = new Bundle();
                    // The two arrays stay parallel and in the list's largest-first order.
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
                    // This uses the default locale with the full month name, for example "05 March
                    // 2024".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                    String title_date = dateFormat.format(dateFirst) + " - " + dateFormat.format(dateLast);
                    bundle.putString("title_date", title_date);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                catch (Exception ex){
                    Logger.INSTANCE.error(getTag(), ex);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the current range when the fragment becomes visible again, so changes made on
        // other screens show. The null check covers the case where no range has been set.
        if(dateFirst != null && dateLast != null)
            setDates(dateFirst, dateLast);
    }
}
