/*
 * Shows the all-time summary for one transaction type: a total and a per-category list sorted by
 * amount, with a chart menu action and a tap-through to per-category detail. onCreateView wires
 * the views and adapter, reads the type from the arguments and loads data through setDates, and
 * onResume reloads it. The costItems list is shared by the adapter, the chart action and the click
 * handler, so all three see whatever setDates last loaded.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SummaryAllFragment extends Fragment {
    private TextView tvSum;
    private ListView lvSumm;
    private SummaryCategoryItemAdapter mAdapter;
    private ArrayList<SummaryCategoryItem> costItems = new ArrayList<>();
    private Date dateFirst, dateLast;

    /**
     * Chosen from the "ITEM_TYPE" argument in onCreateView, then passed on to the chart title and
     * the detail screen.
     */
    int itemType = TransactionType.EXPENSE; //0 - Cost, 1 - Profit

    /**
     * Stores the range, queries the providers for the chosen type, and refills the shared list and
     * the total.
     */
    private void setDates(final Date dateFirst, final Date dateLast){
        this.dateFirst = dateFirst;
        this.dateLast = dateLast;

        List<SummaryCategoryItem> result = null;
        double sum = 0;

        // Only EXPENSE and INCOME fill result; the total is the all-time sum with no dates, while
        // the category list is queried over the stored range.
        if(itemType == TransactionType.EXPENSE){
            sum = TableCostProvider.getAllCostSum(getActivity());
            result = TableCostProvider.getCostCategorysSumFromPeriod(getActivity(), this.dateFirst, this.dateLast);
        }else if(itemType == TransactionType.INCOME){
            sum = TableProfitProvider.getAllProfitSum(getActivity());
            result = TableProfitProvider.getProfitCategorysSumFromPeriod(getActivity(), this.dateFirst, this.dateLast);
        }

        NumberFormat numberFormat = Tool.numberFormat();

        tvSum.setText(numberFormat.format(sum));

        // Largest sums first
        Collections.sort(result, new Comparator<SummaryCategoryItem>() {
            @Override
            public int compare(SummaryCategoryItem object1, SummaryCategoryItem object2) {
                // Compares the second value against the first, which gives descending order:
                // values 5, 20, 12 become 20, 12, 5.
                return Double.valueOf(object2.value).compareTo(object1.value);
            }
        });

        // costItems is the list given to the adapter, so it is cleared and refilled in place
        // rather than reassigned, and then the adapter is told to redraw.
        costItems.clear();

        for(SummaryCategoryItem i: result){
            costItems.add(i);
        }

        mAdapter.notifyDataSetChanged();
        lvSumm.invalidateViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.summary_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.menu_chart) {
            try {
                Intent intent = new Intent(getActivity(), StatisticsActivity.class);

                Bundle bundle = new Bundle();

                // Two parallel arrays in the list's sorted order, so vals[i] is the amount for the
                // category named keys[i].
                double[] vals = new double[costItems.size()];
                String[] keys = new String[costItems.size()];
                int i=0;
                for(SummaryCategoryItem c: costItems){
                    vals[i] = c.value;
                    keys[i] = c.name;
                    i++;
                }
                bundle.putDoubleArray("vals_array", vals);
                bundle.putStringArray("keys_array", keys);

                String name = itemType == TransactionType.EXPENSE ? getResources().getString(R.string.cost) : getResources().getString(R.string.profit);
                bundle.putString("title", name);
                bundle.putString("title_date", getString(R.string.summary_section_all));

                intent.putExtras(bundle);

                startActivity(intent);
            } catch (Exception e) {
                Logger.INSTANCE.error(getTag(), e);
            }
        }
        // Returned for every item, including the chart action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.summary_all, container, false);

        // The adapter must exist before it is set on the ListView below and before setDates calls
        // notifyDataSetChanged.
        mAdapter = new SummaryCategoryItemAdapter(getActivity(), costItems);

        // The deprecated Date constructor adds 1900 to the year and counts months from 0, so this
        // is 1 February 1900 at midnight; in the end value, month 12 rolls into the next year,
        // giving 31 January of year 11900.
        dateFirst = new Date(0, 1, 1, 0, 0, 0);
        dateLast = new Date(9999, 12, 31, 23, 59, 59);

        tvSum = (TextView) v.findViewById(R.id.tvSummaryAllSum);

        lvSumm = (ListView) v.findViewById(R.id.lvSummaryAll);

        lvSumm.setAdapter(mAdapter);

        lvSumm.setOnItemClickListener((parent, view, position, id) -> {
            SummaryCategoryItem item = costItems.get(position);

            Intent i = new Intent(getActivity(), SummaryByCategoryActivity.class);

            Bundle bundle = new Bundle();

            bundle.putInt("ITEM_TYPE", itemType);
            bundle.putInt("CATEGORY_ID", item.id);
            bundle.putString("CATEGORY_NAME", item.name);
            // Both bounds are sent as epoch milliseconds, the same wide range used for the list.
            bundle.putLong("DATE_BEGIN", dateFirst.getTime());
            bundle.putLong("DATE_END", dateLast.getTime());

            i.putExtras(bundle);

            startActivity(i);
        });

        // Read before setDates, which branches on itemType; with no arguments the default EXPENSE
        // stays.
        Bundle args = getArguments();
        if (args != null) {
            itemType = args.getInt("ITEM_TYPE");
        }

        setDates(dateFirst, dateLast);

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reloads the figures each time the fragment resumes, such as on return from the chart or
        // detail screen; onCreateView sets the dates before the first resume.
        if(dateFirst != null && dateLast != null) {
            setDates(dateFirst, dateLast);
        }
    }
}
