/*
 * Lists the individual expense or income entries of one category between two dates, and lets the
 * user delete or edit each one from a popup menu. onCreate reads the transaction type, category
 * id, date range and title from the start intent. setDates then loads the matching rows from the
 * cost or profit provider into costItems, which backs the adapter. Deleting removes the row from
 * the database and from the list and broadcasts a widget update. Editing opens
 * TransactionEditActivity, and its return triggers a full reload with the stored id and dates.
 */
package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.SummaryByCategoryItemAdapter;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.model.TransactionType;
import com.alririo.profit.ui.widget.MyWidgetCost;
import com.alririo.profit.ui.widget.MyWidgetProfit;
import com.alririo.profit.ui.widget.WidgetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryByCategoryActivity extends BaseActivity {
	/**
	 * Intent extra keys under which a caller passes the category name, the category id and the
	 * date range in epoch milliseconds.
	 */
	public final static String KEY_CATEGORY = "CATEGORY_NAME",
			KEY_ID = "CATEGORY_ID", KEY_DATE_BEGIN = "DATE_BEGIN",
			KEY_DATE_END = "DATE_END";
	/**
	 * Request code for the edit screen; onActivityResult reloads the list only for this code.
	 */
	private final int ACTIVITY_EDIT = 1;
	ListView lvSumm;
	SummaryByCategoryItemAdapter mAdapter;
	// 0 - cost, 1 - profit
	int itemType = TransactionType.EXPENSE, categoryId = 0;
	/**
	 * Backing list handed to mAdapter; setDates clears and refills this same object rather than
	 * assigning a new list.
	 */
	ArrayList<SummaryCategoryItem> costItems = new ArrayList<SummaryCategoryItem>();
	Date start, end;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_by_category);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The adapter is built before the extras are read because setDates notifies it.
		// popupMenuClickListener is a field initializer, so it already exists when it is passed
		// here.
		mAdapter = new SummaryByCategoryItemAdapter(this, costItems,
				popupMenuClickListener);
		lvSumm = (ListView) findViewById(R.id.lvSummaryByCategory);
		lvSumm.setAdapter(mAdapter);

		// get data from start intent
		Bundle extras = getIntent().getExtras();
		// Without extras the list stays empty and the title is not set.
		if (extras != null) {
			itemType = extras.getInt("ITEM_TYPE");
			categoryId = extras.getInt(KEY_ID);
			start = new Date();
			// A missing date extra yields a Date of -1 milliseconds, one millisecond before the
			// epoch, rather than null.
			start.setTime(extras.getLong(KEY_DATE_BEGIN, -1));
			end = new Date();
			end.setTime(extras.getLong(KEY_DATE_END, -1));
			setDates(categoryId, start, end);
			String categoryName = extras.getString(KEY_CATEGORY, "");
			actionBar.setTitle(categoryName);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			return true;
		default:
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	private void setDates(int costCategoryId, Date budgetDateStart,
			Date budgetDateEnd) {
		List<SummaryCategoryItem> itemArr = null;
		switch (itemType) {
		case TransactionType.EXPENSE:
			itemArr = TableCostProvider.getCostCategorysSumFrom2DateByCategoryId(this,
					costCategoryId, budgetDateStart, budgetDateEnd);
			break;
		case TransactionType.INCOME:
			itemArr = TableProfitProvider.getProfitCategorysSumFrom2DateByCategoryId(
					this, costCategoryId, budgetDateStart, budgetDateEnd);
			break;
		default:
			break;
		}

		// Clears and refills in place, then notifies the adapter; invalidateViews also redraws the
		// rows already on screen.
		costItems.clear();
		for (SummaryCategoryItem item : itemArr) {
			costItems.add(item);
		}
		mAdapter.notifyDataSetChanged();
		lvSumm.invalidateViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Reloads for this request code whatever resultCode is, using the category id and dates
		// saved in onCreate.
		case ACTIVITY_EDIT:
			setDates(categoryId, start, end);
			break;
		}
	}

	PopupMenu.OnMenuItemClickListener popupMenuClickListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_popup_summary_by_category_delete:
				// The adapter's mPosition picks the row; the same index gives the database id and
				// the local removal.
				int deletePosition = mAdapter.mPosition;
				long idDelete = costItems.get(deletePosition).id;

				switch (itemType) {
				case TransactionType.EXPENSE:
					TableCostProvider.deleteCost(getApplicationContext(), idDelete);
					WidgetTool.sendBroadcast(getApplicationContext(),
							MyWidgetCost.class, "com.alririo.profit.WIDGET_COST_UPDATE");
					break;
				case TransactionType.INCOME:
					TableProfitProvider.deleteProfit(getApplicationContext(), idDelete);
					WidgetTool.sendBroadcast(getApplicationContext(),
							MyWidgetProfit.class, "com.alririo.profit.WIDGET_PROFIT_UPDATE");
					break;
				}

				// Removes the row locally instead of querying the provider again.
				costItems.remove(deletePosition);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.menu_popup_summary_by_category_edit:
				int editPosition = mAdapter.mPosition;
				int idEdit = costItems.get(editPosition).id;
				Intent intent = new Intent(getApplicationContext(),
						TransactionEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ITEM_TYPE", itemType);
				bundle.putInt("AMOUNT_ID", idEdit);
				intent.putExtras(bundle);
				startActivityForResult(intent, ACTIVITY_EDIT);

				break;
			}
			return true;
		}
	};
}
