/*
 * Shows the individual cost or profit entries of one category within a date range and lets the
 * user edit or delete each one from a row popup menu. onCreate reads the entry type, category id,
 * range bounds and title from the launching intent's extras, and setDates loads the matching rows
 * from the cost or profit provider into costItems, the list the adapter displays. An edit opens
 * UpdateCostOrProfit for a result, and onActivityResult repeats the same query so the change
 * appears. A delete removes the entry from storage and from costItems, then broadcasts an update
 * to the matching widget class.
 */
package com.alririo.profit.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alririo.profit.R;
import com.alririo.profit.adapters.SummaryByCategoryItemAdapter;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.profit.UpdateCostOrProfit;
import com.alririo.profit.ui.widget.MyWidgetCost;
import com.alririo.profit.ui.widget.MyWidgetProfit;
import com.alririo.profit.ui.widget.WidgetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryByCategory extends BaseActivity {
	/**
	 * Request code that onActivityResult matches so it reloads the list after the edit screen
	 * returns.
	 */
	private final int ACTIVITY_EDIT = 1;

	/**
	 * Chooses which provider is queried and which delete branch runs; it is overwritten from the
	 * ITEM_TYPE extra and forwarded to the edit screen.
	 */
	int itemType = SummaryItemType.cost;// 0 - cost, 1 - profit
	int categoryId = 0;
	/**
	 * Extra keys shared with SummaryDay and SummaryMonth, which put the category and range under
	 * these names when they start this activity.
	 */
	public static final String categoryIdKey = "CATEGORY_ID";
	public static final String categoryNameKey = "CATEGORY_NAME";
	public static final String dateBeginKey = "DATE_BEGIN";
	public static final String dateEndKey = "DATE_END";
	/**
	 * Range bounds kept so onActivityResult can repeat the same query; they stay null when the
	 * activity starts without extras.
	 */
	Date start, end;

	ListView lvSumm;
	SummaryByCategoryItemAdapter costItemAdapter;
	/**
	 * The adapter holds this same instance, so setDates and the delete branch change it in place
	 * rather than reassigning it.
	 */
	ArrayList<SummaryCategoryItem> costItems = new ArrayList<SummaryCategoryItem>();

//
// OVERRIDE METHODS
//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		setContentView(R.layout.activity_summary_by_category);
		// The adapter gets the popup listener, so each row's menu routes to
		// popupMenuClickListener, which then reads the tapped row from the adapter's mPosition.
		costItemAdapter = new SummaryByCategoryItemAdapter(this, costItems,
				popupMenuClickListener);
		lvSumm = (ListView) findViewById(R.id.lvSummaryByCategory);
		lvSumm.setAdapter(costItemAdapter);

		Bundle args = getIntent().getExtras();
		if (args != null) {
			itemType = args.getInt("ITEM_TYPE");
			categoryId = args.getInt(categoryIdKey);

			// A missing bound is not left null: it becomes a Date at -1 ms, one millisecond before
			// the epoch.
			start = new Date();
			start.setTime(args.getLong(dateBeginKey, -1));

			end = new Date();
			end.setTime(args.getLong(dateEndKey, -1));
			setDates(categoryId, start, end);

			String name = args.getString(categoryNameKey, "");
			getSupportActionBar().setTitle(name);
		}
	}

//
// OPTIONS MENU
//

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		// The up arrow acts as back; every item, handled or not, is reported as consumed by
		// returning true.
		case android.R.id.home:
			super.onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}
	
//
// OVERRIDE ACTIVITY METHODS
//

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever resultCode is, so a cancelled edit also re-queries the same category
		// and range.
		switch (requestCode) {
		case ACTIVITY_EDIT:
			setDates(categoryId, start, end);
			break;
		default:
			break;
		}
	}

//
// METHODS
//

	private void setDates(int categoryId, Date dateFirst, Date dateLast) {
		// The provider is picked by itemType, and its result replaces the whole contents of
		// costItems.
		List<SummaryCategoryItem> l = null;
		if (itemType == SummaryItemType.cost) {
			l = TableCostProvider.getCostCategorysSumFrom2DateByCategoryId(
					this, categoryId, dateFirst, dateLast);
		} else if (itemType == SummaryItemType.profit) {
			l = TableProfitProvider.getProfitCategorysSumFrom2DateByCategoryId(
					this, categoryId, dateFirst, dateLast);
		}

		costItems.clear();
		for (SummaryCategoryItem ci : l) {
			costItems.add(ci);
		}
		lvSumm.invalidateViews();
	}

//
// POPUP MENU
//

	android.widget.PopupMenu.OnMenuItemClickListener popupMenuClickListener = new android.widget.PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();
			int i = 0;
			switch (itemId) {
			case R.id.menu_popup_summary_by_category_edit:
				// mPosition is the row whose popup was opened; the id sent as AMOUNT_ID is that
				// entry's own id, not the category id.
				i = costItemAdapter.mPosition;
				SummaryCategoryItem sci = costItems.get(i);
				int amountId = sci.id;
				Intent intent = new Intent(getApplicationContext(),
						UpdateCostOrProfit.class);
				Bundle dataBundle = new Bundle();
				dataBundle.putInt("ITEM_TYPE", itemType);
				dataBundle.putInt("AMOUNT_ID", amountId);
				intent.putExtras(dataBundle);
				startActivityForResult(intent, ACTIVITY_EDIT);
				break;
			case R.id.menu_popup_summary_by_category_delete:
				int position = costItemAdapter.mPosition;
				SummaryCategoryItem entry = costItems.get(position);
				long entryId = entry.id;
				if (itemType == SummaryItemType.cost) {
					TableCostProvider.deleteCost(getApplicationContext(),
							entryId);
					// Deleting changes stored totals, so the widget class for the same type is
					// told to refresh.
					WidgetTool.sendBroadcast(getApplicationContext(),
							MyWidgetCost.class, "com.alririo.profit.WIDGET_COST_UPDATE");
				} else if (itemType == SummaryItemType.profit) {
					TableProfitProvider.deleteProfit(getApplicationContext(),
							entryId);
					WidgetTool.sendBroadcast(getApplicationContext(),
							MyWidgetProfit.class, "com.alririo.profit.WIDGET_PROFIT_UPDATE");
				}
				// Removing by position after the storage delete keeps the list in step without a
				// new query; notifyDataSetChanged then drops the row from the view.
				costItems.remove(position);
				costItemAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			return true;
		}
	};

}
