/*
 * Shows one calendar year's total and per-category sums, for expenses or for income as chosen by
 * the ITEM_TYPE argument. onCreateView wires the views, reads the type and starts at the current
 * year. setDay does the loading, and onCreateView, onResume and the arrow buttons all call it. It
 * refills costItems in place, the same list the adapter shows, so list clicks and the chart menu
 * read rows in screen order and pass them, with the year's bounds, to other activities.
 */
package com.alririo.profit.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.StatisticsActivity;
import com.alririo.profit.ui.activity.SummaryByCategoryActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SummaryYearFragment extends Fragment implements View.OnClickListener {

    /**
     * The year on display, which the item-click handler and the chart menu read for their date
     * bounds and title.
     */
    private int year;
    /**
     * Shared with mAdapter, so it is refilled in place rather than replaced; list positions index
     * straight into it.
     */
    ArrayList<SummaryCategoryItem> costItems = new ArrayList<>();
    TextView tvDate;
    TextView tvSum;
    ListView lvSumm;
    SummaryCategoryItemAdapter mAdapter;
    /**
     * EXPENSE unless the ITEM_TYPE argument overrides it in onCreateView; it picks which provider
     * setDay queries and which title the chart gets.
     */
    int itemType = TransactionType.EXPENSE;
    ImageButton btPrevious;
    ImageButton btNext;

    /**
     * Loads the given year: the bounds run from 1 January 00:00:00 to 31 December 23:59:59, and
     * the total and category sums come from the provider matching itemType. The rows are sorted
     * before the adapter redraws. Needs the views and mAdapter from onCreateView.
     */
    private void setDay(int year) {

        this.year = year;

        tvDate.setText(String.valueOf(this.year));

        Date firstDay = new GregorianCalendar(this.year, Calendar.JANUARY, 1, 0, 0, 0).getTime();
        Date lastDay = new GregorianCalendar(this.year, Calendar.DECEMBER, 31, 23, 59, 59).getTime();

        double sum = 0;
        List<SummaryCategoryItem> list = null;
        if (itemType == TransactionType.EXPENSE) {
            sum = TableCostProvider.getCostSumFrom2Day(getActivity(), firstDay, lastDay);
            list = TableCostProvider.getCostCategorysSumFrom2Date(getActivity(), firstDay, lastDay);
        } else if (itemType == TransactionType.INCOME) {
            sum = TableProfitProvider.getProfitSumFrom2Day(getActivity(), firstDay, lastDay);
            list = TableProfitProvider.getProfitCategorysSumFrom2Date(getActivity(), firstDay, lastDay);
        }

        NumberFormat currencyFormat = Tool.numberFormat();

        tvSum.setText(currencyFormat.format(sum));

        // Largest sums first
        Collections.sort(list, new Comparator<SummaryCategoryItem>() {
            @Override
            public int compare(SummaryCategoryItem lhs, SummaryCategoryItem rhs) {
                // The operands are swapped, rhs before lhs, which makes the order descending: sums
                // 5, 20 and 12 end up as 20, 12, 5.
                Double d1 = rhs.value;
                Double d2 = lhs.value;
                return d1.compareTo(d2);
            }

        });

        // Cleared and refilled instead of reassigned, because the adapter holds this same list
        // object.
        costItems.clear();

        for (SummaryCategoryItem item : list) {
            costItems.add(item);
        }

        mAdapter.notifyDataSetChanged();
        lvSumm.invalidateViews();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ibtSummaryYearPrevious:
                setDay(year - 1);
                break;
            case R.id.ibtSummaryYearNext:
                setDay(year + 1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the current year each time the fragment resumes, so the sums are read again from
        // the providers.
        setDay(this.year);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_chart:

                try {

                    Intent intent = new Intent(getActivity(), StatisticsActivity.class);
                    Bundle bundle = new Bundle();

                    // Parallel arrays in display order, largest sum first; index i of each array
                    // describes the same category.
                    double[] vals_array = new double[costItems.size()];
                    String[] keys_array = new String[costItems.size()];

                    SummaryCategoryItem mSummaryItem;
                    for (int i = 0; i < costItems.size(); i++) {

                        mSummaryItem = costItems.get(i);

                        vals_array[i] = mSummaryItem.value;
                        keys_array[i] = mSummaryItem.name;
                    }

                    bundle.putDoubleArray("vals_array", vals_array);
                    bundle.putStringArray("keys_array", keys_array);

                    String title = itemType == TransactionType.EXPENSE ? getResources().getString(R.string.cost) : getResources().getString(R.string.profit);

                    bundle.putString("title", title);
                    bundle.putString("title_date", String.valueOf(this.year));

                    intent.putExtras(bundle);

                    startActivity(intent);

                } catch (Exception e) {

                    // Any failure while building or starting the chart intent is logged under the
                    // fragment's tag, and the press then has no other effect.
                    Logger.INSTANCE.error(getTag(), e);

                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.summary_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Without this, onCreateOptionsMenu is not called and the chart item never appears.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.summary_year, container, false);

        // Created before setDay runs below, since setDay calls notifyDataSetChanged on it.
        mAdapter = new SummaryCategoryItemAdapter(getActivity(), costItems);

        btPrevious = (ImageButton) v.findViewById(R.id.ibtSummaryYearPrevious);
        btPrevious.setOnClickListener(this);

        btNext = (ImageButton) v.findViewById(R.id.ibtSummaryYearNext);
        btNext.setOnClickListener(this);

        tvDate = (TextView) v.findViewById(R.id.tvSummaryYearDate);
        tvSum = (TextView) v.findViewById(R.id.tvSummaryYearSum);

        lvSumm = (ListView) v.findViewById(R.id.lvSummaryYear);
        lvSumm.setAdapter(mAdapter);
        lvSumm.setOnItemClickListener((adapterView, view, i, l) -> {

            SummaryCategoryItem item = costItems.get(i);

            Date firstDay = new GregorianCalendar(this.year, Calendar.JANUARY, 1, 0, 0, 0).getTime();
            Date lastDay = new GregorianCalendar(this.year, Calendar.DECEMBER, 31, 23, 59, 59).getTime();

            Intent intent = new Intent(getActivity(), SummaryByCategoryActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("ITEM_TYPE", this.itemType);
            bundle.putInt("CATEGORY_ID", item.id);
            bundle.putString("CATEGORY_NAME", item.name);
            // The bounds are passed as epoch milliseconds covering the whole displayed year.
            bundle.putLong("DATE_BEGIN", firstDay.getTime());
            bundle.putLong("DATE_END", lastDay.getTime());

            intent.putExtras(bundle);
            startActivity(intent);
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read before the first setDay so the first load uses the requested type; getInt
            // yields 0 when the key is absent.
            this.itemType = arguments.getInt("ITEM_TYPE");

        }

        // Date.getYear counts from 1900, so adding 1900 gives the calendar year.
        this.year = Calendar.getInstance().getTime().getYear() + 1900;

        setDay(this.year);

        return v;
    }
}
