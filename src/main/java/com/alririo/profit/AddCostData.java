/*
 * Records one profit entry: the amount, comment, date and time, profit category and currency are
 * gathered on one screen and written through TableProfitProvider when the confirm menu item is
 * picked. onCreate builds the views, stamps the current moment and fills in a default category and
 * the main currency. Picker dialogs rewrite the date field, while the category, currency and
 * calculator screens report back through onActivityResult.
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
import com.alririo.profit.ui.activity.CalculatorActivity;
import com.alririo.profit.ui.activity.CostCategoryActivity;
import com.alririo.profit.ui.activity.CurrencyActivity;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.ui.dialog.DatePickerFragmentDialog;
import com.alririo.profit.ui.dialog.TimePickerFragmentDialog;
import com.alririo.profitwidget.WidgetTool;
import com.alririo.profit.tool.DateTimeTool;

import java.util.Date;
import java.util.List;

public class AddCostData extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes given to startActivityForResult in onClick and matched in onActivityResult to
	 * tell which screen returned.
	 */
	final int ACTIVITY_CATEGORY = 1;
	final int ACTIVITY_CURRENCY = 2;
	final int ACTIVITY_CALCULATOR = 3;
	CategoryItem category;
	CurrencyItem currency;
	public Date date;
	TextView tvDate;
	TextView tvTime;
	TextView tvCategory;
	TextView tvCurrency;
	EditText edCash;
	EditText edComment;
	public double sum = 0;
	public String comment = "";
	
	private void prepareViews() {
		edCash = (EditText) findViewById(R.id.etCostCash);
		
		edComment = (EditText) findViewById(R.id.etCostComment);
		
		tvDate = (TextView) findViewById(R.id.tvCostDate);
		tvDate.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tvCostTime);
		tvTime.setOnClickListener(this);
		tvCategory = (TextView) findViewById(R.id.tvCostCategory);
		tvCategory.setOnClickListener(this);
		tvCurrency = (TextView) findViewById(R.id.tvCostCurrency);
		tvCurrency.setOnClickListener(this);
		
		findViewById(R.id.ibtCostCalc).setOnClickListener(this);
		
		// The form starts at the current moment, so saving without touching the pickers records
		// the time the screen opened.
		date = DateTimeTool.getCurrentDateTime();
		tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(date));
		tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(date));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_data_cost);

		prepareViews();
		
		// Category may stay null and then shows as an empty label; currency has no such check, so
		// the store must return a main currency here.
		category = lastCategory();
		currency = mainCurrency();
		
		tvCategory.setText(category != null ? category.name : "");
		tvCurrency.setText(currency.code);
	}
	
	/**
	 * Prefers the last cost category kept in the store, else copies the first entry of the cost
	 * category list, and returns null when that list is empty.
	 */
	private CategoryItem lastCategory() {
		CategoryItem ci = TableStoreProvider.getLastCostCategory(this);
		if (ci == null) {
			List<CategoryItem> list = TableCostCategoryProvider.getCostCategory(this);
			if (list.size() > 0)
				ci = new CategoryItem(list.get(0).id, list.get(0).name);
		}
		return ci;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_cost_data, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up follows the back key's path, so both leave with the right_out animation.
				onBackPressed();
				break;
			case R.id.menu_addCostItem_ok:
				// Saving runs first so that a failure skips the toast, the widget broadcast and
				// finish. A failure shows a message instead, and the screen stays open with the
				// entered values.
				try {
					addCostToDB();
					Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
					WidgetTool.sendBroadcast(this, "com.alririo.profit.WIDGET_COST_UPDATE");
					finish();
					overridePendingTransition(R.anim.freeze, R.anim.top_out);
				} catch (Exception e) {
					Toast.makeText(this, getResources().getString(R.string.toast_not_saved), Toast.LENGTH_SHORT).show();
				}
				break;
		}
		return true;
	}
	
	private CurrencyItem mainCurrency() {
		return TableStoreProvider.getMainCurrency(this);
	}
	
	@Override
	public void onClick(View v) {
		// Date and time open dialog fragments wired to this screen's listeners; the other three
		// targets start activities with a request code so their result can be routed back.
		switch (v.getId()) {
			case R.id.tvCostDate:
				DialogFragment datePickerFragment = new DatePickerFragmentDialog();
				((DatePickerFragmentDialog) datePickerFragment).setDateSetListener(mDateSetListener);
				datePickerFragment.show(getSupportFragmentManager(), "datePicker");
				break;
			case R.id.tvCostTime:
				DialogFragment timePickerFragment = new TimePickerFragmentDialog();
				((TimePickerFragmentDialog) timePickerFragment).setTimeSetListener(mTimeSetListener);
				timePickerFragment.show(getSupportFragmentManager(), "timePicker");
				break;
			case R.id.tvCostCategory:
				Intent intent = new Intent(this, CostCategoryActivity.class);
				startActivityForResult(intent, ACTIVITY_CATEGORY);
				break;
			case R.id.ibtCostCalc:
				Intent calc = new Intent(this, CalculatorActivity.class);
				startActivityForResult(calc, ACTIVITY_CALCULATOR);
				break;
			case R.id.tvCostCurrency:
				Intent currencyIntent = new Intent(this, CurrencyActivity.class);
				startActivityForResult(currencyIntent, ACTIVITY_CURRENCY);
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never checked; each branch decides from the request code and extras alone.
		switch (requestCode) {
			case ACTIVITY_CATEGORY:
				// The returned intent is not read here: the category is re-read through
				// lastCategory, so the label follows whatever the store holds once that screen
				// closes.
				category = lastCategory();
				tvCategory.setText(category != null ? category.name : "");
				break;
			case ACTIVITY_CURRENCY:
				if (data != null)
					if (data.getExtras().containsKey("CURRENCY_CODE") && data.getExtras().containsKey("CURRENCY_ID")) {
						String code = data.getStringExtra("CURRENCY_CODE");
						int id = data.getIntExtra("CURRENCY_ID", -1);
						currency.id = id;
						currency.code = code;
						tvCurrency.setText(currency.code);
					}
				break;
			case ACTIVITY_CALCULATOR:
				if (data != null)
					if (data.getExtras().containsKey("calculator_result")) {
						double res = data.getDoubleExtra("calculator_result", 0);
						// Shown as Double.toString text, so 12.5 becomes "12.5" and 3 becomes
						// "3.0", which Double.valueOf reads back on save.
						edCash.setText(Double.toString(res));
					}
				break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
													  int monthOfYear, int dayOfMonth) {
					// The deprecated Date constructor counts years from 1900 and months from zero,
					// as DatePicker does, so only the year is shifted; hour and minute carry over
					// and seconds become zero.
					date = new Date(year - 1900, monthOfYear, dayOfMonth, date.getHours(), date.getMinutes());
					tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(date));
				}
			};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Keeps the chosen year, month and day and replaces hour and minute; seconds
					// become zero.
					date = new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute);
					tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(date));
				}
			};
			
	private void addCostToDB() {
		// Double.valueOf throws on empty or non-numeric text such as "1,5", and a null category
		// throws on category.id; either reaches the catch in onOptionsItemSelected, which keeps
		// the screen open.
		sum = Double.valueOf(edCash.getText().toString());
		comment = edComment.getText().toString();
		TableCostProvider.addCost(this, date, category.id, sum, currency.id, comment);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.freeze, R.anim.right_out);
	}
}
