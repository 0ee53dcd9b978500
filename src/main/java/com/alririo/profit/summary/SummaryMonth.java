/*
 * Shows one month's cost or profit total and a per-category breakdown sorted largest first, with
 * buttons that step a month back or forward and a date picker that jumps to any month. setDay
 * stores a date inside the month, derives the first and last day from it, queries the provider
 * chosen by itemType over that span and refills costItems in place for the adapter. Tapping a
 * category opens SummaryByCategory with the same first and last day as its range, and the chart
 * menu item passes the current list as parallel value and name arrays to StatisticsActivity.
 * onCreateView must run before setDay, since setDay writes to the views it binds.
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
 * Month summary
 */
public class SummaryMonth extends Fragment implements View.OnClickListener {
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
			// The picked day is ignored and the 1st is used, so the stored date is the month's
			// first day at local midnight; the year is reduced by 1900 for this Date constructor.
			date = new Date(year - 1900, month, 1);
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

		View view = inflater.inflate(R.layout.summary_month, container, false);
		costItemAdapter = new SummaryCategoryItemAdapter(getActivity(),
				costItems);

		btPrevious = (ImageButton) view
				.findViewById(R.id.ibtSummaryMonthPrevious);
		btPrevious.setOnClickListener(this);
		btNext = (ImageButton) view.findViewById(R.id.ibtSummaryMonthNext);
		btNext.setOnClickListener(this);
		tvDate = (TextView) view.findViewById(R.id.tvSummaryMonthDate);
		tvDate.setOnClickListener(this);

		tvSum = (TextView) view.findViewById(R.id.tvSummaryMonthSum);

		lvSumm = (ListView) view.findViewById(R.id.lvSummaryMonth);
		lvSumm.setAdapter(costItemAdapter);

		lvSumm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SummaryCategoryItem item = costItems.get(position);
				// Recomputes the bounds the same way setDay does, so the category screen gets the
				// same span as the totals.
				int daysInMonth = DateTimeTool.getDaysInMonth(date);

				// Clones are changed, so setDate leaves date untouched; for a 30-day month they
				// become the 1st and the 30th, each keeping date's time of day.
				Date dm1 = (Date) date.clone();
				dm1.setDate(1);
				Date dm2 = (Date) date.clone();
				dm2.setDate(daysInMonth);

				Intent intent = new Intent(getActivity(),
						SummaryByCategory.class);
				Bundle dataBundle = new Bundle();

				dataBundle.putInt("ITEM_TYPE", itemType);
				dataBundle.putInt(SummaryByCategory.categoryIdKey, item.id);
				dataBundle.putString(SummaryByCategory.categoryNameKey,
						item.name);
				dataBundle.putLong(SummaryByCategory.dateBeginKey, dm1.getTime());
				dataBundle.putLong(SummaryByCategory.dateEndKey, dm2.getTime());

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
		// Always opens on the current month, replacing any date held before the view was
		// recreated.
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
// SET MONTH DATA
//

	/**
	 * Set all data for one month: month sum and sum by categorys
	 * 
	 * @param dt a day of the month to show
	 */
	private void setDay(Date dt) {
		date = dt;

		// The header shows only month name and year in the default locale, since the day within
		// the month does not matter.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
		tvDate.setText(sdf.format(date));
		// The day count from DateTimeTool is used as the day-of-month of the last bound.
		int daysInMonth = DateTimeTool.getDaysInMonth(date);

		Date dm1 = (Date) date.clone();
		dm1.setDate(1);
		Date dm2 = (Date) date.clone();
		dm2.setDate(daysInMonth);

		double summary = 0;
		List<SummaryCategoryItem> l = null;

		// The total and the breakdown are both taken over the same dm1 and dm2 pair, so they cover
		// the same span.
		if (itemType == SummaryItemType.cost) {
			summary = TableCostProvider.getCostSumFrom2Day(getActivity(), dm1,
					dm2);
			l = TableCostProvider.getCostCategorysSumFrom2Date(getActivity(),
					dm1, dm2);
		} else if (itemType == SummaryItemType.profit) {
			summary = TableProfitProvider.getProfitSumFrom2Day(getActivity(),
					dm1, dm2);
			l = TableProfitProvider.getProfitCategorysSumFrom2Date(
					getActivity(), dm1, dm2);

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
		// Redraws the visible rows from the refilled list.
		lvSumm.invalidateViews();
	}

//
// CLICK
//

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtSummaryMonthPrevious:
			// Calendar.add with MONTH clamps the day when the target month is shorter, e.g. the
			// 31st stepping into a 30-day month becomes the 30th; setDay then recomputes both
			// bounds.
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.MONTH, -1);
			setDay(c.getTime());
			break;
		case R.id.ibtSummaryMonthNext:
			Calendar c2 = Calendar.getInstance();
			c2.setTime(date);
			c2.add(Calendar.MONTH, 1);
			setDay(c2.getTime());
			break;
		case R.id.tvSummaryMonthDate:
			// The picker reports through mDateSetListener, which moves to the 1st of the chosen
			// month and calls setDay.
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
				// The chart subtitle names the month and year only, matching the header.
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
				dataBundle.putString("title_date",
						sdf.format(date));

				intent.putExtras(dataBundle);
				startActivity(intent);
			} catch (Exception e) {
				// Any failure while building or starting the chart is logged, and the method still
				// falls through to the superclass.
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
