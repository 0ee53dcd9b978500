/*
 * Edits one stored expense or income record. onCreate reads the ITEM_TYPE and AMOUNT_ID extras,
 * loads the Amount from the cost or profit provider, records its category as the last-used one and
 * fills the views. Clicks open category or currency selectors for a result, or date and time
 * pickers. Their results and callbacks write straight into the shared amount field and refresh the
 * labels. The save menu item copies sum and comment from the inputs, updates or inserts the row,
 * and tells both home-screen widgets to refresh.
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
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.db.model.Amount;
import com.alririo.profit.db.model.TransactionType;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.ui.dialog.DatePickerFragmentDialog;
import com.alririo.profit.ui.dialog.TimePickerFragmentDialog;
import com.alririo.profit.ui.widget.MyWidgetCost;
import com.alririo.profit.ui.widget.MyWidgetProfit;
import com.alririo.profit.ui.widget.WidgetTool;

import java.util.Date;
import java.util.List;

public class TransactionEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the database id of the record to edit; read with getInt, so a missing
     * key yields 0.
     */
    public static final String AMOUNT_ID = "AMOUNT_ID";

    EditText edCash;
    EditText edComment;

    TextView tvDate;
    TextView tvTime;
    TextView tvCategory;
    TextView tvCurrency;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    final int ACTIVITY_CATEGORY = 1;
    final int ACTIVITY_CURRENCY = 2;

    /**
     * Stays EXPENSE when the activity is started without extras; otherwise replaced by the
     * ITEM_TYPE extra.
     */
    int itemType = TransactionType.EXPENSE;

    /**
     * Null until onCreate loads a record. The pickers, activity results and the save handler all
     * mutate this one instance.
     */
    Amount amount = null;

    /**
     * Resolves the category to show for the current itemType. It uses the stored last category,
     * falls back to the first entry of that type's category list, and returns null when the list
     * is empty or itemType is neither type.
     */
    private CategoryItem lastCategory(){
        CategoryItem category = null;
        if (itemType == TransactionType.EXPENSE) {
            category = TableStoreProvider.getLastCostCategory(this);
            if (category == null) {
                List<CategoryItem> categoryItems = TableCostCategoryProvider.getCostCategory(this);
                if (categoryItems.size() > 0) {
                    category = new CategoryItem(categoryItems.get(0).id, categoryItems.get(0).name);
                }
            }
        } else if (itemType == TransactionType.INCOME) {
            category = TableStoreProvider.getLastProfitCategory(this);
            if (category == null) {
                List<CategoryItem> categoryItems = TableProfitCategoryProvider.getProfitCategory(this);
                if (categoryItems.size() > 0) {
                    category = new CategoryItem(categoryItems.get(0).id, categoryItems.get(0).name);
                }
            }
        }
        return category;
    }
    private void prepareViews() {
        edCash = findViewById(R.id.updateCash);
        edComment = findViewById(R.id.updateComment);

        tvDate = findViewById(R.id.updateDate);
        findViewById(R.id.updateDateClick).setOnClickListener(this);
        tvTime = findViewById(R.id.updateTime);
        findViewById(R.id.updateTimeClick).setOnClickListener(this);
        tvCategory = findViewById(R.id.updateCategoryText);
        findViewById(R.id.updateCategory).setOnClickListener(this);
        tvCurrency = findViewById(R.id.updateCurrencyText);
        findViewById(R.id.updateCurrency).setOnClickListener(this);
    }

    /**
     * Double.valueOf throws NumberFormatException on empty or non-numeric text. The menu handler's
     * catch turns that into the not-saved toast before any write happens. A provider update count
     * of 0 means no row matched, so the record is inserted as a new row instead.
     */
    private void updateDB(Amount amount){
        amount.sum = Double.valueOf(edCash.getText().toString());
        amount.comment = edComment.getText().toString();

        if (itemType == TransactionType.EXPENSE) {
            if (TableCostProvider.updateCost(this, amount) == 0){
                TableCostProvider.addCost(this, amount.datetime, amount.category,
                        amount.sum, amount.currency, amount.comment);
            }
        } else if (itemType == TransactionType.INCOME) {
            if (TableProfitProvider.updateProfit(this, amount) == 0){
                TableProfitProvider.addProfit(this, amount.datetime, amount.category,
                        amount.sum, amount.currency, amount.comment);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so a cancelled selector also reaches these branches.
        switch (requestCode) {
            case ACTIVITY_CATEGORY:
                // Reads the category back from the last-category store rather than from the result
                // intent. The label then shows whatever the store holds once the selector returns.
                CategoryItem category = lastCategory();
                amount.category = category.id;
                tvCategory.setText(category.name);
                break;
            case ACTIVITY_CURRENCY:
                // The currency selector must return both extras; otherwise the current currency is
                // kept unchanged.
                if (data == null) return;
                if (!data.getExtras().containsKey("CURRENCY_CODE") ||
                    !data.getExtras().containsKey("CURRENCY_ID")) return;

                String currencyCode = data.getStringExtra("CURRENCY_CODE");
                int currencyID = data.getIntExtra("CURRENCY_ID", -1);

                amount.currency = currencyID;
                tvCurrency.setText(currencyCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.updateCategory:
                // Any itemType other than EXPENSE opens the income category list.
                intent = itemType == TransactionType.EXPENSE ? new Intent(this, CostCategoryActivity.class) :
                        new Intent(this, ProfitCategoryActivity.class);
                startActivityForResult(intent, ACTIVITY_CATEGORY);
                break;
            case R.id.updateCurrency:
                intent = new Intent(this, CurrencyActivity.class);
                startActivityForResult(intent, ACTIVITY_CURRENCY);
                break;
            case R.id.updateTimeClick:
                // The time picker opens at the current clock time, not at the record's time.
                TimePickerFragmentDialog timeDialog = new TimePickerFragmentDialog();
                timeDialog.setTimeSetListener(mTimeSetListener);
                timeDialog.show(getSupportFragmentManager(), "timePicker");
                break;
            case R.id.updateDateClick:
                // No calendar is passed, so the date picker opens at today's date rather than the
                // record's date.
                DatePickerFragmentDialog dateDialog = new DatePickerFragmentDialog();
                dateDialog.setDateSetListener(mDateSetListener);
                dateDialog.show(getSupportFragmentManager(), "datePicker");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        prepareViews();
        
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // getInt returns 0 if ITEM_TYPE is absent. A value matching neither type leaves amount
            // null, and the view filling below then dereferences it.
            itemType = extras.getInt("ITEM_TYPE");
            int id = extras.getInt(AMOUNT_ID);

            if (itemType == TransactionType.EXPENSE) {
                amount = TableCostProvider.getCostFromId(getApplicationContext(), id);
                // Storing the record's own category first makes the lastCategory call below
                // resolve to it, so the label matches the record being edited.
                TableStoreProvider.setLastCostCategory(this, amount.category);
            } else if (itemType == TransactionType.INCOME) {
                amount = TableProfitProvider.getProfitFromId(getApplicationContext(), id);
                TableStoreProvider.setLastProfitCategory(this, amount.category);
            }
            // Double.toString always shows a decimal part, so 12 is displayed as 12.0.
            edCash.setText(Double.toString(amount.sum));
            edComment.setText(amount.comment);

            tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(amount.datetime));
            tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(amount.datetime));

            CategoryItem category = lastCategory();
            tvCategory.setText(category.name);

            CurrencyItem currencyItem = TableCurrencyProvider.getCurrencyByID(getApplicationContext(), amount.currency);
            tvCurrency.setText(currencyItem.code);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_cost_or_profit, menu);
        return true;
    }

    /**
     * Always returns true. If updateDB or a broadcast throws, finish() is skipped and the screen
     * stays open with a message.
     */
    @Override
    public boolean onOneOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.menu_updateItem_ok:
                try {
                    // With no record loaded, this branch skips saving and broadcasts and simply
                    // closes the screen.
                    if (amount != null) {
                        updateDB(amount);
                        Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
                        // Each broadcast targets one widget class with its own action string, so
                        // both cost and profit widgets redraw after any save.
                        WidgetTool.sendBroadcast(getApplicationContext(), MyWidgetCost.class, "com.alririo.profit.WIDGET_COST_UPDATE");
                        WidgetTool.sendBroadcast(getApplicationContext(), MyWidgetProfit.class, "com.alririo.profit.WIDGET_PROFIT_UPDATE");
                    }
                    finish();
                }catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.toast_not_saved), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Month is 0-based in both the picker and Date, so it passes through unchanged. Hours and
        // minutes are kept from the old value, while seconds reset to 0.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Date expects the year as an offset from 1900
            amount.datetime = new Date(year - 1900, monthOfYear, dayOfMonth, amount.datetime.getHours(), amount.datetime.getMinutes());
            tvDate.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE).format(amount.datetime));
        }
    };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // getYear already returns the year minus 1900, so it goes back into the constructor
            // unchanged. Only hour and minute change, and seconds reset to 0.
            amount.datetime = new Date(amount.datetime.getYear(), amount.datetime.getMonth(),
                    amount.datetime.getDate(), hourOfDay, minute);
            tvTime.setText(DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME).format(amount.datetime));
        }
    };
}
