/*
 * Collects one new expense or income entry and saves it. onCreate requires the transaction type
 * extra, titles the toolbar, and fills defaults: the current date and time, a category from
 * resetCategory and the main currency. Taps open date and time picker dialogs that rebuild date,
 * or child screens for category, currency and a calculator whose results arrive in
 * onActivityResult. The confirm menu item runs save, which parses the amount and writes through
 * the cost or profit provider, then broadcasts a widget update and closes the screen.
 */
package com.alririo.profit.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.db.model.TransactionType;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.ui.dialog.DatePickerFragmentDialog;
import com.alririo.profit.ui.dialog.TimePickerFragmentDialog;
import com.alririo.profit.ui.widget.MyWidgetCost;
import com.alririo.profit.ui.widget.MyWidgetProfit;
import com.alririo.profit.ui.widget.WidgetTool;

import java.util.Date;
import java.util.List;

/**
 * Activity for add cost or profit data;
 */
public class TransactionActivity extends BaseActivity implements View.OnClickListener {
	 /**
	  * Extra key for the transaction type; onCreate throws IllegalArgumentException if the intent
	  * carries no extras at all.
	  */
	 public static String EXTRA_TRANSACTION_TYPE = "transactionType";

	/**
	 * Request codes matched in onActivityResult to tell which child screen returned.
	 */
	private final int ACTIVITY_FOR_RESULT_CATEGORY = 1;
	private final int ACTIVITY_FOR_RESULT_CURRENCY = 2;
	private final int ACTIVITY_FOR_RESULT_CALCULATOR = 3;
	
	// 0 - cost, 1 - profit
	private int transactionType;
	EditText edCash, edComment;
	TextView tvDate, tvTime, tvCategory, tvCurrency;
	CategoryItem category;
	CurrencyItem currency;
	public double sum = 0.0;
	public String comment = "";
	/**
	 * Holds both day and time of the entry; the date and time pickers each replace one half and
	 * keep the other.
	 */
	public Date date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// get data from start intent
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			 throw new IllegalArgumentException("Нужно передать параметры в активити");
		}

		// A type matching neither case leaves the toolbar title unchanged.
		transactionType = extras.getInt(EXTRA_TRANSACTION_TYPE);
		switch (transactionType) {
			case TransactionType.EXPENSE:
				actionBar.setTitle(R.string.title_activity_add_cost_data);
				break;
			case TransactionType.INCOME:
				actionBar.setTitle(R.string.title_activity_add_profit_data);
				break;
		}

		edCash = findViewById(R.id.etCostCash);
		edComment = findViewById(R.id.etCostComment);
		tvDate = findViewById(R.id.transactionDate);
		findViewById(R.id.transactionDateClick).setOnClickListener(this);
		tvTime = findViewById(R.id.transactionTime);
		findViewById(R.id.transactionTimeClick).setOnClickListener(this);
		tvCategory = findViewById(R.id.transactionCategoryText);
		findViewById(R.id.transactionCategory).setOnClickListener(this);
		tvCurrency = findViewById(R.id.transactionCurrencyText);
		findViewById(R.id.transactionCurrency).setOnClickListener(this);


		findViewById(R.id.ibtCostCalc).setOnClickListener(this);

		date = DateTimeTool.getCurrentDateTime();
		tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE)
				.format(date));
		tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME)
				.format(date));

		// Needs transactionType and tvCategory set first, since it switches on the type and writes
		// the name into the view.
		resetCategory();

		// A single object that onActivityResult later edits in place when a new currency is
		// picked, so save sees the new id.
		currency = mainCurrency();
		tvCurrency.setText(currency.code);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_cost_data, menu);
		return true;
	}

	private CurrencyItem mainCurrency() {
        return TableStoreProvider.getMainCurrency(this);
	}

	/**
	 * Picks the category to show: the last one stored for this transaction type, otherwise the
	 * first from that type's category table, otherwise none with an empty label. For example, with
	 * no stored last category and a table holding Food then Rent, Food is chosen.
	 */
	private void resetCategory() {
		CategoryItem tmpCategory = null;

		switch (transactionType) {
			case TransactionType.EXPENSE:
				tmpCategory = TableStoreProvider.getLastCostCategory(this);
				break;
			case TransactionType.INCOME:
				tmpCategory = TableStoreProvider.getLastProfitCategory(this);
				break;
		}

		if (tmpCategory == null) {
			List<CategoryItem> categories = null;
			switch (transactionType) {
				case TransactionType.EXPENSE:
                    categories = TableCostCategoryProvider.getCostCategory(this);
					break;
				case TransactionType.INCOME:
                    categories = TableProfitCategoryProvider.getProfitCategory(this);
					break;
			}
			// Only a non-empty list yields a fallback, built as a new CategoryItem from the first
			// entry's id and name.
			if (categories.size() > 0)
				tmpCategory = new CategoryItem(categories.get(0).id,
						categories.get(0).name);
		}

		category = tmpCategory;
		tvCategory.setText(tmpCategory != null ? tmpCategory.name : "");

	}

	/**
	 * Writes one row through the provider for the current type from the fields gathered on screen;
	 * the amount is read from the text box only here, so hand edits made after a calculator result
	 * still count.
	 */
	private void save(){
        // Empty or non-numeric text throws NumberFormatException here. onOneOptionsItemSelected
        // catches it, shows a message and returns false, so nothing is saved and the screen stays
        // open.
        sum = Double.valueOf(edCash.getText().toString());
        comment = edComment.getText().toString();
		switch(transactionType){
			case TransactionType.EXPENSE:
                TableCostProvider.addCost(this, date, category.id, sum, currency.id, comment);
                break;
			case TransactionType.INCOME:
                TableProfitProvider.addProfit(this, date, category.id, sum, currency.id, comment);
                break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.freeze, R.anim.right_out);
	}

	/**
	 * The confirm path runs save, toast, widget broadcast and finish in that order. Any exception
	 * from save skips the rest, shows a not-saved toast and returns false. Other item ids go to
	 * the superclass.
	 */
	@Override
	public boolean onOneOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.menu_addCostItem_ok:
				try {
					save();
					Toast.makeText(this,
							getResources().getString(R.string.toast_saved),
							Toast.LENGTH_SHORT).show();
					// reset widgets
					switch (transactionType) {
						case TransactionType.EXPENSE:
							WidgetTool.sendBroadcast(this, MyWidgetCost.class,
									"com.alririo.profit.WIDGET_COST_UPDATE");
							break;
						case TransactionType.INCOME:
							WidgetTool.sendBroadcast(this, MyWidgetProfit.class,
									"com.alririo.profit.WIDGET_PROFIT_UPDATE");
							break;
					}
					finish();
					// Closing after a save slides out to the top, unlike the right-out used by
					// back.
					overridePendingTransition(R.anim.freeze, R.anim.top_out);
				} catch (Exception e) {
					Toast.makeText(this,
							getResources().getString(R.string.toast_not_saved),
							Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
		}
		return super.onOneOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.transactionDateClick:
				DatePickerFragmentDialog datePicker = new DatePickerFragmentDialog();
				datePicker.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int monthOfYear, int dayOfMonth) {
						// The deprecated Date constructor counts years from 1900 and months from
						// zero, and the picker's month is already zero-based, so only the year is
						// shifted. Hours and minutes come from the old date, and seconds become
						// zero.
						date = new Date(year - 1900, monthOfYear, dayOfMonth, date.getHours(), date.getMinutes());
						tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(date));
					}
				});
				datePicker.show(getSupportFragmentManager(), "datePicker");
				break;
			case R.id.transactionTimeClick:
				TimePickerFragmentDialog timePicker = new TimePickerFragmentDialog();
				timePicker.setTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view,
										  int hourOfDay, int minute) {
						// getYear and getMonth already return the 1900-based year and zero-based
						// month this constructor expects, so they pass through unchanged.
						date = new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute);
						tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(date));
					}
				});
				timePicker.show(getSupportFragmentManager(), "timePicker");
				break;
			case R.id.ibtCostCalc:
				Intent calculatorIntent = new Intent(this, CalculatorActivity.class);
				startActivityForResult(calculatorIntent, ACTIVITY_FOR_RESULT_CALCULATOR);
				break;
			case R.id.transactionCategory:
				// Declared in this case but also assigned in the currency case below, which shares
				// the switch's scope.
				Intent intent = null;
				switch (transactionType) {
					case TransactionType.EXPENSE:
						intent = new Intent(this, CostCategoryActivity.class);
						break;
					case TransactionType.INCOME:
						intent = new Intent(this, ProfitCategoryActivity.class);
						break;
				}
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_CATEGORY);
				break;
			case R.id.transactionCurrency:
				intent = new Intent(this, CurrencyActivity.class);
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_CURRENCY);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case ACTIVITY_FOR_RESULT_CATEGORY:
				// The returned intent is ignored; the choice is re-read through resetCategory,
				// whatever the resultCode.
				resetCategory();
				break;
			case ACTIVITY_FOR_RESULT_CURRENCY:
				if (intent != null) {
					// Both keys must be present, so the id's -1 default is never used; the shared
					// currency object is then updated in place.
					if (intent.getExtras().containsKey("CURRENCY_CODE")
							&& intent.getExtras().containsKey("CURRENCY_ID")) {
						String code = intent
								.getStringExtra("CURRENCY_CODE");
						int id = intent.getIntExtra("CURRENCY_ID", -1);
						currency.id = id;
						currency.code = code;
						tvCurrency.setText(code);
					}
				}
				break;

			case ACTIVITY_FOR_RESULT_CALCULATOR:
				if (intent != null) {
					if (intent.getExtras().containsKey(
							"calculator_result")) {
						double res = intent.getDoubleExtra(
								"calculator_result", 0);
						// The result goes into the amount box as text, and save parses it again
						// later.
						edCash.setText(Double.toString(res));
					}
				}
				break;
		}
	}

}
