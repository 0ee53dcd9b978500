/*
 * Shows one day's cost or profit total and a per-category breakdown sorted largest first, with
 * buttons that step a day back or forward and a date picker that jumps to any day. setDay is the
 * single path that stores the current date, queries the provider chosen by itemType and refills
 * costItems in place for the adapter. Tapping a category opens SummaryByCategory with that day as
 * both range bounds, and the chart menu item passes the current list as parallel value and name
 * arrays to StatisticsActivity. onCreateView must run before setDay, since setDay writes to the
 * views it binds.
 */
package com.alririo.profit.summary;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

import com.alririo.profit.R;
import com.alririo.profit.ui.activity.StatisticsActivity;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.adapters.SummaryCategoryItemAdapter;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.ui.dialog.DatePickerFragmentDialog;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.Tool;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Day summary
 */
public class SummaryDay extends Fragment implements View.OnClickListener {
	ImageButton btPrevious, btNext;
	TextView tvDate, tvSum;
	ListView lvSumm;
	SummaryCategoryItemAdapter costItemAdapter;
	/**
	 * The adapter was given this same instance; setDay clears and refills it instead of
	 * reassigning it.
	 */
	ArrayList<SummaryCategoryItem> costItems = new ArrayList<SummaryCategoryItem>();
	int itemType = SummaryItemType.cost;// 0 - cost, 1 - profit

//
// DATE DIALOG
//

	private Date date;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// This Date constructor counts years from 1900, so the picker's year is reduced by
			// 1900; the month is 0-based in both and passes unchanged, and the time is local
			// midnight.
			date = new Date(year - 1900, month, day);
			setDay(date);
		}
	};

//
// INIT
//

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called and the chart item does not appear.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.summary_day, container, false);
		costItemAdapter = new SummaryCategoryItemAdapter(getActivity(),
				costItems);

		btPrevious = (ImageButton) view
				.findViewById(R.id.ibtSummaryDayPrevious);
		btPrevious.setOnClickListener(this);
		btNext = (ImageButton) view.findViewById(R.id.ibtSummaryDayNext);
		btNext.setOnClickListener(this);
		tvDate = (TextView) view.findViewById(R.id.tvSummaryDayDate);
		tvDate.setOnClickListener(this);

		tvSum = (TextView) view.findViewById(R.id.tvSummaryDaySum);

		lvSumm = (ListView) view.findViewById(R.id.lvSummaryDay);
		lvSumm.setAdapter(costItemAdapter);

		lvSumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SummaryCategoryItem item = costItems.get(position);
				Intent intent = new Intent(getActivity(),
						SummaryByCategory.class);
				Bundle dataBundle = new Bundle();
				dataBundle.putInt("ITEM_TYPE", itemType);
				dataBundle.putInt(SummaryByCategory.categoryIdKey, item.id);
				dataBundle.putString(SummaryByCategory.categoryNameKey,
						item.name);
				// The same instant is sent as begin and end, asking for a one-day range; it
				// carries date's time of day, which is midnight after a picker choice but the
				// clock time on first show and after button steps.
				dataBundle.putLong(SummaryByCategory.dateBeginKey, date.getTime());
				dataBundle.putLong(SummaryByCategory.dateEndKey, date.getTime());
				intent.putExtras(dataBundle);
				startActivity(intent);
			}
		});

		Bundle args = getArguments();
		if (args != null) {
			// Must be read before the first setDay below, which picks the provider from it.
			itemType = args.getInt("ITEM_TYPE");
		}

		Calendar cal = Calendar.getInstance();
		// Always opens on the current day, replacing any date held before the view was recreated.
		setDay(cal.getTime());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries on return so edits or deletes made in SummaryByCategory show in the total and
		// breakdown.
		if (date != null) {
			setDay(date);
		}
	}

//
// SET DAY DATA
//

	/**
	 * Set all data for one day: day sum and sum by categorys
	 * 
	 * @param dt the day to show
	 */
	private void setDay(Date dt) {
		date = dt;

		SimpleDateFormat sdf = DateTimeTool.getFormat(DateTimeTool.FORMAT_DATE);
		tvDate.setText(sdf.format(date));
		double summary = 0;
		List<SummaryCategoryItem> l = null;

		if (itemType == SummaryItemType.cost) {
			summary = TableCostProvider.getCostSumFromDay(getActivity(), date);
			l = TableCostProvider.getCostCategorysSumFromDate(getActivity(),
					date);
		} else if (itemType == SummaryItemType.profit) {
			summary = TableProfitProvider.getProfitSumFromDay(getActivity(),
					date);
			l = TableProfitProvider.getProfitCategorysSumFromDate(
					getActivity(), date);

		}
		NumberFormat formatter = Tool.numberFormat();
		tvSum.setText(formatter.format(summary));

		// Comparing f2 to f1 sorts descending by value; Collections.sort is stable, so ties keep
		// provider order, e.g. 30, 50, 50 becomes 50, 50, 30.
		Collections.sort(l, new Comparator<SummaryCategoryItem>() {
			@Override
			public int compare(SummaryCategoryItem f1, SummaryCategoryItem f2) {
				return Double.valueOf(f2.value).compareTo(
						Double.valueOf(f1.value));
			}
		});

		costItems.clear();
		for (SummaryCategoryItem ci : l) {
			costItems.add(ci);
		}
		costItemAdapter.notifyDataSetChanged();
	}

//
// CLICK
//

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtSummaryDayPrevious:
			// Calendar.add rolls month and year as needed, so stepping back from the 1st lands on
			// the previous month's last day, with the time of day kept.
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.DATE, -1);
			setDay(c.getTime());
			break;
		case R.id.ibtSummaryDayNext:
			Calendar c2 = Calendar.getInstance();
			c2.setTime(date);
			c2.add(Calendar.DATE, 1);
			setDay(c2.getTime());
			break;
		case R.id.tvSummaryDayDate:
			// The picker reports through mDateSetListener, which sets a midnight date and calls
			// setDay.
			DialogFragment datePickerFragment = new DatePickerFragmentDialog();
			((DatePickerFragmentDialog) datePickerFragment)
					.setDateSetListener(mDateSetListener);
			datePickerFragment.show(getActivity().getSupportFragmentManager(),
					"datePicker");
			break;

		default:
			break;
		}
	}

//
// OPTIONS MENU
//

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.summary_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_chart:
			try {
				Intent intent = new Intent(getActivity(),
						StatisticsActivity.class);
				Bundle dataBundle = new Bundle();

				// Both arrays are filled index for index from costItems, so vals_array[i] and
				// keys_array[i] describe the same category, in the sorted order.
				double[] valArray = new double[costItems.size()];
				String[] strArray = new String[costItems.size()];

				for (int i = 0; i < costItems.size(); i++) {
					SummaryCategoryItem ci = costItems.get(i);
					valArray[i] = ci.value;
					strArray[i] = ci.name;
				}

				dataBundle.putDoubleArray("vals_array",
						valArray);
				dataBundle.putStringArray("keys_array",
						strArray);

				dataBundle.putString("title",
						itemType == SummaryItemType.cost ? getResources()
								.getString(R.string.cost) : getResources()
								.getString(R.string.profit));
				// The header uses DateTimeTool's format, but the chart subtitle uses this fixed
				// pattern with the default locale's month name.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
				dataBundle.putString("title_date",
						sdf.format(date));

				intent.putExtras(dataBundle);
				startActivity(intent);
			} catch (Exception e) {
				Logger.INSTANCE.error(getTag(), e);
			}
			break;

		default:
			break;
		}

		// The superclass result is returned even after menu_chart has been handled.
		return super.onOptionsItemSelected(item);
	}

}
