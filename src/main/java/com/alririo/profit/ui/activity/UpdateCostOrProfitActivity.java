/*
 * Edit screen for one existing expense or income record. onCreate reads ITEM_TYPE and AMOUNT_ID
 * from the intent and loads the record from the cost or profit provider. It also seeds the
 * provider's stored "last category" with the record's category and fills the views. The date and
 * time pickers, plus the category and currency screens, change the in-memory amount directly. The
 * category comes back through that stored last-category value, not through the result intent. The
 * OK menu item writes the amount back, refreshes both home-screen widgets and closes the screen.
 */
package com.alririo.profit.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateCostOrProfitActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Intent extra key for the id of the record to edit, read in onCreate together with ITEM_TYPE.
     */
    public static final String AMOUNT_ID = "AMOUNT_ID";

    /**
     * Request codes that onActivityResult uses to tell a category result from a currency result.
     */
    final int ACTIVITY_CATEGORY = 1;
    final int ACTIVITY_CURRENCY = 2;

    int itemType = TransactionType.EXPENSE;

    /**
     * Null until onCreate loads the record; it stays null when the screen is started without
     * extras.
     */
    Amount amount = null;

    TextView tvCategory, tvCurrency, tvDate, tvTime;
    EditText edCash, edComment;

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Date.getYear() already returns years since 1900, which is what this constructor
            // expects, so no offset is needed here. Seconds are dropped to zero.
            amount.datetime = new Date(amount.datetime.getYear(), amount.datetime.getMonth(),
                    amount.datetime.getDate(), hour, minute);

            SimpleDateFormat sdf = DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME);

            tvTime.setText(sdf.format(amount.datetime));
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // The picker gives a full year but this Date constructor takes years since 1900, so
            // year Y becomes Y - 1900. Month is 0-based in both and passes straight through, and
            // the existing hour and minute are kept.
            amount.datetime = new Date(year - 1900, month, day,
                    amount.datetime.getHours(), amount.datetime.getMinutes());

            SimpleDateFormat sdf = DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE);

            tvDate.setText(sdf.format(amount.datetime));
        }
    };

    /**
     * Copies the cash and comment fields onto the item and writes it to the table matching
     * itemType. Date, time, category and currency are already on the item from the pickers.
     */
    private void updateDB(Amount item) {
        // Throws NumberFormatException on a blank or non-numeric cash field. The menu handler's
        // catch then skips the saved toast, the broadcasts and finish(), so the screen stays open
        // with a message.
        item.sum = Double.valueOf(edCash.getText().toString());
        item.comment = edComment.getText().toString();

        long updated = 0;

        // The update runs first. If it reports 0 rows, meaning no row matched the id, the same
        // fields are inserted as a new record, so the edit is not lost.
        if (itemType == TransactionType.EXPENSE) {
            updated = TableCostProvider.updateCost(this, item);

            if (updated == 0) {
                TableCostProvider.addCost(this, item.datetime, item.category, item.sum, item.currency, item.comment);
            }
        }
        else if (itemType == TransactionType.INCOME) {
            updated = TableProfitProvider.updateProfit(this, item);

            if (updated == 0) {
                TableProfitProvider.addProfit(this, item.datetime, item.category, item.sum, item.currency, item.comment);
            }
        }
    }

    /**
     * Each clickable row is a separate view from the text view it updates. Both must be bound
     * before onCreate fills the texts.
     */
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
     * Returns the stored last category for the current type. If none is stored, it falls back to
     * the first category in that type's table. It returns null when both are empty or itemType is
     * neither type.
     */
    private CategoryItem lastCategory() {
        CategoryItem categoryItem = null;

        if (itemType == TransactionType.EXPENSE) {
            categoryItem = TableStoreProvider.getLastCostCategory(this);

            if (categoryItem == null){
                List<CategoryItem> categories = TableCostCategoryProvider.getCostCategory(this);

                if (categories.size() > 0) {
                    // Only the id and name are copied into the new item.
                    categoryItem = new CategoryItem(categories.get(0).id, categories.get(0).name);
                }
            }
        }
        else if (itemType == TransactionType.INCOME) {
            categoryItem = TableStoreProvider.getLastProfitCategory(this);

            if (categoryItem == null){
                List<CategoryItem> categories = TableProfitCategoryProvider.getProfitCategory(this);

                if (categories.size() > 0) {
                    categoryItem = new CategoryItem(categories.get(0).id, categories.get(0).name);
                }
            }
        }

        return categoryItem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored; the category is re-read from the stored last-category
        // value. If the category screen left that value unchanged, the category seeded in onCreate
        // is shown again.
        if (requestCode == ACTIVITY_CATEGORY) {
            CategoryItem categoryItem = lastCategory();

            amount.category = categoryItem.id;
            tvCategory.setText(categoryItem.name);
        }
        else if (requestCode == ACTIVITY_CURRENCY) {
            // The currency changes only when both extras are present. A cancelled pick with null
            // data keeps the current currency, and the -1 default is never used because the key
            // was checked first.
            if (data != null && data.getExtras().containsKey("CURRENCY_CODE")
                    && data.getExtras().containsKey("CURRENCY_ID")) {
                String currencyCode = data.getStringExtra("CURRENCY_CODE");
                int currencyId = data.getIntExtra("CURRENCY_ID", -1);

                amount.currency = currencyId;
                tvCurrency.setText(currencyCode);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updateDateClick:
                DatePickerFragmentDialog datePickerDialog = new DatePickerFragmentDialog();
                datePickerDialog.setDateSetListener(mDateSetListener);
                datePickerDialog.show(getSupportFragmentManager(), "datePicker");

                break;
            case R.id.updateTimeClick:
                TimePickerFragmentDialog tpd = new TimePickerFragmentDialog();
                tpd.setTimeSetListener(mTimeSetListener);
                tpd.show(getSupportFragmentManager(), "timePicker");

                break;
            case R.id.updateCategory:
                // The else branch opens the income category screen for INCOME and for any other
                // itemType.
                if (itemType == TransactionType.EXPENSE) {
                    Intent intent = new Intent(this, CostCategoryActivity.class);
                    startActivityForResult(intent, ACTIVITY_CATEGORY);
                }
                else {
                    Intent intent = new Intent(this, ProfitCategoryActivity.class);
                    startActivityForResult(intent, ACTIVITY_CATEGORY);
                }

                break;
            case R.id.updateCurrency:
                Intent intent = new Intent(this, CurrencyActivity.class);
                startActivityForResult(intent, ACTIVITY_CURRENCY);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_cost_or_profit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // кнопка стрелки

        prepareViews();

        Bundle bundle = getIntent().getExtras();

        // Without extras nothing is loaded, the views stay empty and amount stays null.
        if (bundle != null) {
            itemType = bundle.getInt("ITEM_TYPE");
            int amountID = bundle.getInt(AMOUNT_ID);

            if (itemType == TransactionType.EXPENSE) {
                amount = TableCostProvider.getCostFromId(getApplicationContext(), amountID);
                // Seeding the stored category makes lastCategory() below, and later category
                // results, start from this record's own category.
                TableStoreProvider.setLastCostCategory(this, amount.category);
            } else if (itemType == TransactionType.INCOME) {
                amount = TableProfitProvider.getProfitFromId(getApplicationContext(), amountID);
                TableStoreProvider.setLastProfitCategory(this, amount.category);
            }

            // Double.toString writes 10 as "10.0" and 12.5 as "12.5". updateDB parses the text
            // back with Double.valueOf.
            edCash.setText(Double.toString(amount.sum));
            edComment.setText(amount.comment);

            SimpleDateFormat sdf = DateTimeTool.getFormat(DateTimeTool.FORMAT_SHORT_DATE);

            tvDate.setText(sdf.format(amount.datetime));

            sdf = DateTimeTool.getFormat(DateTimeTool.FORMAT_TIME);
            tvTime.setText(sdf.format(amount.datetime));

            CategoryItem categoryItem = lastCategory();
            tvCategory.setText(categoryItem.name);

            // Resolves the stored currency id to its code for display.
            CurrencyItem currencyItem = TableCurrencyProvider.
                    getCurrencyByID(getApplicationContext(), amount.currency);
            tvCurrency.setText(currencyItem.code);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_cost_or_profit, menu);
        return true;
    }

    @Override
    public boolean onOneOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                super.onBackPressed(); // кнопка "Стрелка назад" в шапке
                break;
            case R.id.menu_updateItem_ok:
                try {
                    // With no loaded amount nothing is saved, but the screen still finishes.
                    if (amount != null) {
                        updateDB(amount);
                        Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();

                        Context context = getApplicationContext();

                        // Both widgets are refreshed whatever the record type.
                        WidgetTool.sendBroadcast(context, MyWidgetCost.class, "com.alririo.profit.WIDGET_COST_UPDATE");
                        WidgetTool.sendBroadcast(context, MyWidgetProfit.class, "com.alririo.profit.WIDGET_PROFIT_UPDATE");
                    }

                    finish();
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.toast_not_saved), Toast.LENGTH_SHORT).show();
                }

                break;
        }

        // Returns true for every item id, including ids the switch does not match.
        return true;
    }
}
