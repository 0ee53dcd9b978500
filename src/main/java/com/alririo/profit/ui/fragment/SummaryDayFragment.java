/*
 * Shows the totals for one day for a single transaction type: the date, the day's sum and a
 * per-category list sorted by amount. onCreateView wires the views, reads the type and loads today
 * through setDay. The previous and next buttons step by one day and tapping the date opens a
 * picker; each path ends in setDay, which stores the date and reloads. The stored date is shared
 * with the chart action, which puts it in the chart title, and with the list click, which sends it
 * as both range bounds.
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

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SummaryDayFragment extends Fragment implements View.OnClickListener{
	TextView tvDate;
	TextView tvSum;
	ListView lvSumm;
	ImageButton btPrevious, btNext;
	SummaryCategoryItemAdapter mAdapter;
	ArrayList<SummaryCategoryItem> costItems = new ArrayList<>();
	/**
	 * The day currently shown; null until onCreateView first calls setDay.
	 */
	private Date date;

	int itemType = TransactionType.EXPENSE; //0 - Cost, 1 - Profit

	/**
	 * Makes the given date current, updates its label, queries the day's total and per-category
	 * sums for the chosen type, and refills the shared list.
	 */
	private void setDay(final Date date){
		this.date = date;

		DateFormat format = DateTimeTool.getFormat(DateTimeTool.FORMAT_DATE);
		tvDate.setText(format.format(this.date));

		List<SummaryCategoryItem> result = null;
		double sum = 0;

		// Only EXPENSE and INCOME fill result; both queries take the same date.
		if(itemType == TransactionType.EXPENSE){
			sum = TableCostProvider.getCostSumFromDay(getActivity(), this.date);
			result = TableCostProvider.getCostCategorysSumFromDate(getActivity(), this.date);
		}else if(itemType == TransactionType.INCOME){
			sum = TableProfitProvider.getProfitSumFromDay(getActivity(), this.date);
			result = TableProfitProvider.getProfitCategorysSumFromDate(getActivity(), this.date);
		}

		NumberFormat numberFormat = Tool.numberFormat();

		tvSum.setText(numberFormat.format(sum));

		// Largest sums first
		Collections.sort(result, new Comparator<SummaryCategoryItem>() {
			@Override
			public int compare(SummaryCategoryItem object1, SummaryCategoryItem object2) {
				// Reversed comparison for descending order, so 3, 40, 7 becomes 40, 7, 3.
				return Double.valueOf(object2.value).compareTo(object1.value);
			}
		});

		// Refilled in place because this same list was given to the adapter, which is then told to
		// redraw.
		costItems.clear();

		for(SummaryCategoryItem i: result){
			costItems.add(i);
		}

		mAdapter.notifyDataSetChanged();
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

				// Parallel arrays in sorted list order, so vals[i] belongs to the category named
				// keys[i].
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

				// The pattern uses the default locale, so the month name follows the device
				// language.
				DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
				bundle.putString("title_date", formatter.format(this.date));

				intent.putExtras(bundle);

				startActivity(intent);
			} catch (Exception e) {
				Logger.INSTANCE.error(getTag(), e);
			}
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu adds this fragment's chart entry to the options menu.
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.summary_day, container, false);

		mAdapter = new SummaryCategoryItemAdapter(getActivity(), costItems);

		btPrevious = (ImageButton) v.findViewById(R.id.ibtSummaryDayPrevious);
		btPrevious.setOnClickListener(this);

		btNext = (ImageButton) v.findViewById(R.id.ibtSummaryDayNext);
		btNext.setOnClickListener(this);

		tvDate = (TextView) v.findViewById(R.id.tvSummaryDayDate);
		tvDate.setOnClickListener(this);

		tvSum = (TextView) v.findViewById(R.id.tvSummaryDaySum);

	    lvSumm = (ListView) v.findViewById(R.id.lvSummaryDay);

	    lvSumm.setAdapter(mAdapter);

	    lvSumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                SummaryCategoryItem item = costItems.get(position);

				Intent i = new Intent(getActivity(), SummaryByCategoryActivity.class);

                Bundle bundle = new Bundle();

                bundle.putInt("ITEM_TYPE", itemType);
				bundle.putInt("CATEGORY_ID", item.id);
				bundle.putString("CATEGORY_NAME", item.name);
				// The same instant is sent as both bounds, so the detail screen gets a range
				// defined by this single date.
				bundle.putLong("DATE_BEGIN", date.getTime());
				bundle.putLong("DATE_END", date.getTime());

				i.putExtras(bundle);

				startActivity(i);
			}
		});

	    // Read before the first setDay, which branches on itemType; without arguments the default
	    // EXPENSE stays.
	    Bundle args = getArguments();
		if (args != null) {
			itemType = args.getInt("ITEM_TYPE");
		}

		// Starts at the current moment, so the stored date keeps today's time of day until a
		// picker choice resets it to midnight.
		setDay(Calendar.getInstance().getTime());

		return v;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.ibtSummaryDayPrevious:{
				Calendar c = Calendar.getInstance();
				c.setTime(this.date);

				// Calendar.add rolls across month and year ends, so 1 March 2024 minus one day
				// gives 29 February 2024.
				c.add(Calendar.DAY_OF_MONTH, -1);

				setDay(c.getTime());
				break;
			}
			case R.id.ibtSummaryDayNext: {
				Calendar c = Calendar.getInstance();
				c.setTime(this.date);

				c.add(Calendar.DAY_OF_MONTH, 1);

				setDay(c.getTime());
				break;
			}
			// No break is needed because this is the last case; the picked date arrives in
			// mDateSetListener.
			case R.id.tvSummaryDayDate: {
				DatePickerFragmentDialog pickDialog = new DatePickerFragmentDialog();
				pickDialog.setDateSetListener(mDateSetListener);
				pickDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		}
	}

	/**
	 * Created with the fragment and handed to each new picker dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The Date constructor adds 1900 to the year and, like DatePickerDialog, counts months
			// from 0, so picking 9 May 2015 gives new Date(115, 4, 9) at local midnight.
			int y = year - 1900; //Year - 1900; Because in example year 115 = 2015
			// Set here and again inside setDay, which also reloads the view.
			SummaryDayFragment.this.date = new Date(y,monthOfYear,dayOfMonth);
			setDay(SummaryDayFragment.this.date);
		}
	};

	@Override
	public void onResume(){
		super.onResume();

		// Reloads the current day on each resume, such as after returning from the chart or detail
		// screen; the null check skips this while no day has been set.
		if(this.date != null) {
			setDay(this.date);
		}
	}
}
