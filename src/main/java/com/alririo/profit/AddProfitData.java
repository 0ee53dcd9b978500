/*
 * Lets the user add one profit entry: amount, comment, date and time, profit category and currency
 * are collected and stored through TableProfitProvider when the confirm menu item is picked, after
 * which the profit widget is told to refresh. onCreate lays out the form, stamps the current date
 * and time and picks a default category and the main currency. Date and time dialogs replace the
 * date field through the two listeners; the category, currency and calculator screens answer
 * through onActivityResult.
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
import com.alririo.profit.ui.activity.CurrencyActivity;
import com.alririo.profit.ui.activity.ProfitCategoryActivity;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.ui.dialog.DatePickerFragmentDialog;
import com.alririo.profit.ui.dialog.TimePickerFragmentDialog;
import com.alririo.profitwidget.WidgetTool;
import com.alririo.profit.tool.DateTimeTool;

import java.util.Date;
import java.util.List;

public class AddProfitData extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that tie each startActivityForResult call in onClick to its branch in
	 * onActivityResult.
	 */
	final int ACTIVITY_CATEGORY = 1;
	final int ACTIVITY_CURRENCY = 2;
	final int ACTIVITY_CALCULATOR = 3;
	CategoryItem category;
	public Date date;
	TextView tvDate;
	TextView tvTime;
	TextView tvCategory;
	CurrencyItem currency;
	TextView tvCurrency;
	EditText edCash;
	EditText edComment;
	public double sum = 0;
	public String comment = "";
	
	private void prepareViews() {
		edCash = (EditText) findViewById(R.id.etProfitCash);
		
		edComment = (EditText) findViewById(R.id.etProfitComment);
		
		tvDate = (TextView) findViewById(R.id.tvProfitDate);
		tvDate.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tvProfitTime);
		tvTime.setOnClickListener(this);
		tvCategory = (TextView) findViewById(R.id.tvProfitCategory);
		tvCategory.setOnClickListener(this);
		tvCurrency = (TextView) findViewById(R.id.tvProfitCurrency);
		tvCurrency.setOnClickListener(this);
		
		findViewById(R.id.ibtProfitCalc).setOnClickListener(this);
		
		// Starting from the current moment means an untouched form is saved with the time the
		// screen opened.
		date = DateTimeTool.getCurrentDateTime();
		tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(date));
		tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(date));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_data_profit);

		prepareViews();
		
		// A null category is tolerated and shown as an empty label, but currency.code is read
		// directly, so a main currency must already be stored.
		category = lastCategory();
		currency = mainCurrency();
		
		tvCategory.setText(category != null ? category.name : "");
		tvCurrency.setText(currency.code);
	}
	
	/**
	 * Tries the last profit category held in the store first; if none, copies the first item of
	 * the profit category list, and returns null when the list is empty.
	 */
	private CategoryItem lastCategory() {
		CategoryItem ci = TableStoreProvider.getLastProfitCategory(this);
		if (ci == null) {
		List<CategoryItem> list = TableProfitCategoryProvider.getProfitCategory(this);
		if (list.size() > 0)
			ci = new CategoryItem(list.get(0).id, list.get(0).name);
		}
		return ci;
	}
	
	private CurrencyItem mainCurrency() {
		return TableStoreProvider.getMainCurrency(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_profit_data, menu);
		// Turns on the up arrow, delivered to onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up reuses the back-key path and its right_out exit animation.
				onBackPressed();
				break;
			case R.id.menu_addProfitItem_ok:
				// Saving runs first, so any failure skips the toast, the profit widget broadcast
				// and finish. A failure shows a message instead, and the screen stays open with
				// its input.
				try {
					addProfitToDB();
					Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
					WidgetTool.sendBroadcast(this, "com.alririo.profit.WIDGET_PROFIT_UPDATE");
					finish();
					overridePendingTransition(R.anim.freeze, R.anim.top_out);
				} catch (Exception e) {
					Toast.makeText(this, getResources().getString(R.string.toast_not_saved), Toast.LENGTH_SHORT).show();
				}
				break;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Date and time taps show picker fragments bound to this screen's listeners; category,
		// calculator and currency taps start activities whose answer is matched by request code.
		switch (v.getId()){
			case R.id.tvProfitDate:
				DialogFragment datePickerFragment = new DatePickerFragmentDialog();
				((DatePickerFragmentDialog) datePickerFragment).setDateSetListener(mDateSetListener);
				datePickerFragment.show(getSupportFragmentManager(), "datePicker");
				break;
			case R.id.tvProfitTime:
				DialogFragment timePickerFragment = new TimePickerFragmentDialog();
				((TimePickerFragmentDialog) timePickerFragment).setTimeSetListener(mTimeSetListener);
				timePickerFragment.show(getSupportFragmentManager(), "timePicker");
				break;
			case R.id.tvProfitCategory:
				Intent intent = new Intent(this, ProfitCategoryActivity.class);
				startActivityForResult(intent, ACTIVITY_CATEGORY);
				break;
			case R.id.ibtProfitCalc:
				Intent calc = new Intent(this, CalculatorActivity.class);
				startActivityForResult(calc, ACTIVITY_CALCULATOR);
				break;
			case R.id.tvProfitCurrency:
				Intent currencyIntent = new Intent(this, CurrencyActivity.class);
				startActivityForResult(currencyIntent, ACTIVITY_CURRENCY);
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so a cancelled screen is handled the same way as a confirmed
		// one.
		switch (requestCode) {
			case ACTIVITY_CATEGORY:
				// Nothing is taken from the returned intent; lastCategory reads the store again,
				// so the label reflects whatever category is stored when that screen closes.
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
						// Written back as Double.toString text, for example 7 becomes "7.0", which
						// addProfitToDB parses again on save.
						edCash.setText(Double.toString(res));
					}
				break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
					// Date counts years from 1900 while DatePicker and Date both count months from
					// zero, so only the year is shifted; hour and minute carry over and seconds
					// are set to zero.
					date = new Date(year - 1900, monthOfYear, dayOfMonth, date.getHours(), date.getMinutes(), 0);
					tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(date));
				}
			};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
		new TimePickerDialog.OnTimeSetListener() {
			
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Year, month and day stay as already chosen; only hour and minute change and
				// seconds are zeroed.
				date = new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute, 0);
				tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(date));
			}
		};
		
	private void addProfitToDB() {
		// Empty or non-numeric amount text makes Double.valueOf throw, and a null category fails
		// at category.id; the caller's catch turns either into the not-saved toast.
		sum = Double.valueOf(edCash.getText().toString());
		comment = edComment.getText().toString();
		TableProfitProvider.addProfit(this, date, category.id, sum, currency.id, comment);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the closing screen slides out with right_out instead of the
		// default transition.
		overridePendingTransition(R.anim.freeze, R.anim.right_out);
	}
}
