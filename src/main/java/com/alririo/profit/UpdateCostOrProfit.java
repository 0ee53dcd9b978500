/*
 * Edits one stored cost or profit record chosen by the launching intent. onCreate reads ITEM_TYPE
 * and AMOUNT_ID, loads that record into amount and fills the form. The date, time, category and
 * currency views then change amount in place, through picker dialogs and through other screens
 * whose results come back to onActivityResult. Saving from the menu copies the typed sum and
 * comment into amount, writes the record back by type and asks the widgets to refresh. The type
 * field decides which tables, which category screen and which stored last category are used
 * throughout.
 */
package com.alririo.profit;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.profit.ui.activity.CostCategoryActivity;
import com.alririo.profit.ui.activity.CurrencyActivity;
import com.alririo.profit.ui.activity.ProfitCategoryActivity;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.model.Amount;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.summary.SummaryItemType;
import com.alririo.profit.ui.dialog.DatePickerFragmentDialog;
import com.alririo.profit.ui.dialog.TimePickerFragmentDialog;
import com.alririo.profitwidget.WidgetTool;
import com.alririo.profit.tool.DateTimeTool;

import java.util.Date;
import java.util.List;

public class UpdateCostOrProfit extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, to tell a
	 * return from the category screen apart from a return from the currency screen.
	 */
	final int ACTIVITY_CATEGORY = 1;
	final int ACTIVITY_CURRENCY = 2;
	public final static String AMOUNT_ID = "AMOUNT_ID";
	
	
	/**
	 * Defaults to cost when the intent has no extras; otherwise onCreate replaces it with the
	 * ITEM_TYPE extra.
	 */
	int itemType = SummaryItemType.cost;

	EditText edCash;
	EditText edComment;
	TextView tvDate;
	TextView tvTime;
	TextView tvCategory;
	TextView tvCurrency;
	
	/**
	 * The record being edited; null until onCreate loads it, after which the pickers,
	 * onActivityResult and updateDB all write into this same object.
	 */
	Amount amount = null;
	
	
	/**
	 * Binds the form views and routes taps on date, time, category and currency to onClick; it
	 * must run after setContentView so the ids resolve.
	 */
	private void prepareViews() {
		edCash = (EditText) findViewById(R.id.etUpdateCash);
		edComment = (EditText) findViewById(R.id.etUpdateComment);
		
		tvDate = (TextView) findViewById(R.id.tvUpdateDate);
		tvDate.setOnClickListener(this);
		
		tvTime = (TextView) findViewById(R.id.tvUpdateTime);
		tvTime.setOnClickListener(this);
		
		tvCategory = (TextView) findViewById(R.id.tvUpdateCategory);
		tvCategory.setOnClickListener(this);

		tvCurrency = (TextView) findViewById(R.id.tvUpdateCurrency);
		tvCurrency.setOnClickListener(this);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_cost_or_profit_old);
		
		prepareViews();
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			itemType = extras.getInt("ITEM_TYPE");
			
			int amountId = extras.getInt(AMOUNT_ID);
			
			if(itemType == SummaryItemType.cost) {
				amount =  TableCostProvider.getCostFromId(getApplicationContext(), amountId);
				// Storing the loaded record's category as the last cost category makes
				// lastCategory, called just below and again after the category screen returns,
				// start from it.
				TableStoreProvider.setLastCostCategory(this, amount.category);
			}
			else if(itemType == SummaryItemType.profit) {
				amount =  TableProfitProvider.getProfitFromId(getApplicationContext(), amountId);
				TableStoreProvider.setLastProfitCategory(this, amount.category);
			}
			
    		//update UI item data
			edCash.setText(Double.toString(amount.sum));
			edComment.setText(amount.comment);
			// Date and time are shown separately from the same datetime, so each picker can later
			// change one half while keeping the other.
			tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(amount.datetime));
			tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(amount.datetime));
			// The label comes from lastCategory rather than directly from amount.category, so it
			// shows what was just stored above.
			CategoryItem category = lastCategory();
			tvCategory.setText(category.name);
			// The record keeps only a currency id, so the currency is looked up to show its code.
			CurrencyItem ci = TableCurrencyProvider.getCurrencyByID(getApplicationContext(), amount.currency);
			tvCurrency.setText(ci.code);
			
		}
	
	}
	
	/**
	 * Picks the category to show: the stored last category for the current type, or else the first
	 * entry of that type's category list copied into a new CategoryItem; returns null when neither
	 * exists or the type is neither cost nor profit.
	 */
	private CategoryItem lastCategory() {
		CategoryItem ci = null;
		if(itemType == SummaryItemType.cost) {
			ci = TableStoreProvider.getLastCostCategory(this);
			if(ci == null) {
				List<CategoryItem> list = TableCostCategoryProvider.getCostCategory(this);
				if(list.size() > 0) {
					ci = new CategoryItem(list.get(0).id, list.get(0).name);
				}
			}
		}
		else if(itemType == SummaryItemType.profit) {
			ci = TableStoreProvider.getLastProfitCategory(this);
			if(ci == null) {
				List<CategoryItem> list = TableProfitCategoryProvider.getProfitCategory(this);
				if(list.size() > 0) {
					ci = new CategoryItem(list.get(0).id, list.get(0).name);
				}
			}
		}
		
		return ci;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.update_cost_or_profit, menu);
		
		//displaying the Up menu
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go back
			super.onBackPressed();
			break;

		// Saves only when a record was loaded; with amount null the screen just closes.
		case R.id.menu_updateItem_ok:
			try {
				if(amount != null) {
					// If saving throws, the catch below skips finish() and the screen stays open
					// with a message.
					updateDB(amount);
					Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
					// Both the cost and the profit widget refreshes are sent, whatever the type of
					// the edited record.
					WidgetTool.sendBroadcast(getApplicationContext(), "com.alririo.profit.WIDGET_COST_UPDATE");
					WidgetTool.sendBroadcast(getApplicationContext(), "com.alririo.profit.WIDGET_PROFIT_UPDATE");
				}	
				finish();
			} catch (Exception e) {
				// Any exception from updateDB, for example a NumberFormatException from sum text
				// that does not parse, leads here.
				Toast.makeText(this, getResources().getString(R.string.toast_not_saved), Toast.LENGTH_SHORT).show();
			} 
		break;
			
		}  
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUpdateDate:
			// The chosen date arrives in mDateSetListener, which updates amount.datetime and the
			// label.
			DialogFragment datePickerFragment = new DatePickerFragmentDialog();
			((DatePickerFragmentDialog) datePickerFragment).setDateSetListener(mDateSetListener);
		    datePickerFragment.show(getSupportFragmentManager(), "datePicker");
		break;
		
		case R.id.tvUpdateTime:
			DialogFragment timePickerFragment = new TimePickerFragmentDialog();
			((TimePickerFragmentDialog) timePickerFragment).setTimeSetListener(mTimeSetListener);
			timePickerFragment.show(getSupportFragmentManager(), "timePicker");
		break;
		
		case R.id.tvUpdateCategory:
			Intent categoryIntent;
			
			// Any type other than cost opens the profit category screen.
			if(itemType == SummaryItemType.cost) {
				categoryIntent = new Intent(this, CostCategoryActivity.class);
			}
			else {
				categoryIntent = new Intent(this, ProfitCategoryActivity.class);							
			}
			
			startActivityForResult(categoryIntent, ACTIVITY_CATEGORY);
		break;
		
		case R.id.tvUpdateCurrency:
			Intent currencyIntent = new Intent(this, CurrencyActivity.class);
			startActivityForResult(currencyIntent,ACTIVITY_CURRENCY);
		break;
			
		default:
		break;
		}
	}
	
	/**
	 * Copies the typed sum and comment into the given record, then tries an update in the table
	 * for the current type; a returned 0 makes it insert a new row with the same datetime,
	 * category, sum, currency and comment. Double.valueOf throws on empty or non-numeric text,
	 * such as "" or "12,5", before anything is written.
	 */
	private void updateDB(Amount amount) {

		amount.sum = Double.valueOf(edCash.getText().toString());
		amount.comment = edComment.getText().toString();

		//search and update existing record
		if(itemType == SummaryItemType.cost) {
			long id = TableCostProvider.updateCost(this, amount);
			if(id == 0) {
				TableCostProvider.addCost(this, amount.datetime, amount.category, amount.sum, amount.currency, amount.comment);
			}
		}
		else if(itemType == SummaryItemType.profit) {
			long id = TableProfitProvider.updateProfit(this, amount);
			if(id == 0) {
				TableProfitProvider.addProfit(this, amount.datetime, amount.category, amount.sum, amount.currency, amount.comment);
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_CATEGORY:
			// The choice is not read from data: the category is read back through lastCategory
			// once the category screen returns, whatever its resultCode.
			CategoryItem category = lastCategory();
			amount.category = category.id;
			tvCategory.setText(category.name);
		break;

		case ACTIVITY_CURRENCY:
			if(data != null) {
				// Both extras must be present before either is used, so the -1 default below is
				// never taken.
				if(data.getExtras().containsKey("CURRENCY_CODE") && data.getExtras().containsKey("CURRENCY_ID")) {
					String currencyCode = data.getStringExtra("CURRENCY_CODE");
					int currencyId = data.getIntExtra("CURRENCY_ID", -1);
					amount.currency = currencyId;
					tvCurrency.setText(currencyCode);
				}
			}
		break;
		}
	}
  
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
	    	// Date's deprecated constructor counts years from 1900 and months from zero, so the
	    	// picker's full year is reduced by 1900 while its zero-based month passes straight
	    	// through; hours and minutes are kept from the old value.
	    	amount.datetime = new Date(year - 1900, month, day, amount.datetime.getHours(), amount.datetime.getMinutes());
	    	tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(amount.datetime));
		}
	};
	
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
	    	// getYear already returns the year minus 1900, so it goes back into the constructor
	    	// unchanged; only hour and minute come from the picker, and seconds become zero.
	    	amount.datetime = new Date(amount.datetime.getYear(), amount.datetime.getMonth(), amount.datetime.getDate(), hour, minute);
	    	tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(amount.datetime));
		}
	}; 
    
  

}
