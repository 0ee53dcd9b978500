/*
 * Lets the user edit the exchange rate between a selected currency and the main currency. The
 * selected currency's id arrives in the launching intent's "CURRENCY_ID" extra, and the main
 * currency is read from the store table. Both edit fields start at "1.0" and are then filled from
 * the stored rates. The online button sends a CDN request for the selected/main pair, and its
 * listener writes the fetched rate into the main field. Confirming through the menu parses both
 * fields, saves their quotient as the selected currency's rate, and returns its id to the caller.
 */
package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.currencyrate.CurrencyResult;
import com.alririo.profit.currencyrate.Rate;
import com.alririo.profit.currencyrate.TaskListener;
import com.alririo.profit.currencyrate.cdn.CdnRates;
import com.alririo.profit.currencyrate.cdn.CdnRequestHelper;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.ScreenOrientation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyRateActivity extends BaseActivity {

    /**
     * Either may stay null when the id extra is missing or zero or a lookup finds nothing; the
     * online button and the OK item act only when both are set.
     */
    CurrencyItem selectedCurrency, mainCurrency;
    EditText etMain, etSelected;
    TextView tvMainName, tvMain, tvSelectedName, tvSelected;
    LinearLayout llCurrencyRateProgress;
    Button btCurrencyRateOnline;

    /**
     * Returns currentRate divided by mainRate, and 1.0 when either is zero. For example, main
     * 2.0 and current 5.0 give 2.5.
     */
    private double collectRate(double mainRate, double currentRate) {
        double rate = 1.0;
        if (currentRate != 0 && mainRate != 0) {
            rate = currentRate / mainRate;
        }
        return rate;
    }
    /**
     * Formats with a dot and no grouping whatever the device locale, so Double.valueOf can parse
     * the text back on OK. At most six fraction digits are kept and trailing zeros are dropped, so
     * 1.0 shows as "1" and 1234.5678901 as "1234.56789".
     */
    private String doubleToString(double val) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##.######");
        decimalFormat.setDecimalFormatSymbols(dfs);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat.format(val);
    }

    /**
     * A new instance each time the activity is created.
     */
    CdnRates rates;

    /**
     * Scales by 10^places, rounds half up with Math.round, then scales back. For example,
     * round(1.23456, 3) gives 1234.56, then 1235, then 1.235. A negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        return (double) Math.round(value) / factor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_rate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.etMain = findViewById(R.id.etCurrencyRateMain);
        this.etSelected = findViewById(R.id.etCurrencyRateSelected);
        this.tvMainName = findViewById(R.id.tvCurrencyRateMainName);
        this.tvMain = findViewById(R.id.tvCurrencyRateMain);
        this.tvSelectedName = findViewById(R.id.tvCurrencyRateSelectedName);
        this.tvSelected = findViewById(R.id.tvCurrencyRateSelected);
        etMain.setText("1.0");
        etSelected.setText("1.0");
        llCurrencyRateProgress = findViewById(R.id.llCurrencyRateProgress);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is absent, so a missing extra and an id of 0 both
            // leave selectedCurrency null and the selected views unfilled.
            int id = bundle.getInt("CURRENCY_ID");
            if (id != 0) {
                selectedCurrency = TableCurrencyProvider.getCurrencyByID(this, id);
                if (selectedCurrency != null) {
                    etSelected.setText(doubleToString(selectedCurrency.rate));
                    tvSelected.setText(selectedCurrency.code);
                    tvSelectedName.setText(selectedCurrency.name);
                }
            }
        }
        // The main currency is loaded whether or not a selected currency was found.
        mainCurrency = TableStoreProvider.getMainCurrency(this);
        if (mainCurrency != null) {
            etMain.setText(doubleToString(mainCurrency.rate));
            tvMain.setText(mainCurrency.code);
            tvMainName.setText(mainCurrency.name);
        }

        // The callbacks run only after a request, and requests start only from the button click,
        // so btCurrencyRateOnline is already assigned when they use it.
        rates = new CdnRates(this);
        rates.setTaskListener(new TaskListener() {
            @Override
            public void onTaskStarted() {
                Logger.INSTANCE.debug("onPreExecute");
                // Keeps the orientation fixed while the request runs. onTaskError and
                // onTaskFinished both unlock it and swap the progress row back for the button.
                ScreenOrientation.lockScreenOrientation(CurrencyRateActivity.this);
                btCurrencyRateOnline.setVisibility(View.GONE);
                llCurrencyRateProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTaskError(String message) {
                ScreenOrientation.unlockScreenOrientation(CurrencyRateActivity.this);
                btCurrencyRateOnline.setVisibility(View.VISIBLE);
                llCurrencyRateProgress.setVisibility(View.GONE);
                Toast.makeText(CurrencyRateActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTaskFinished(Object result) {
                Logger.INSTANCE.debug("onPostExecute");
                ScreenOrientation.unlockScreenOrientation(CurrencyRateActivity.this);
                btCurrencyRateOnline.setVisibility(View.VISIBLE);
                llCurrencyRateProgress.setVisibility(View.GONE);
                CurrencyResult currencyResult = (CurrencyResult) result;
                // Rates are keyed by selected code followed by main code, so "USD" and "EUR" look
                // up "USDEUR". With no such key the fields keep their values. With a fetched rate
                // of 4.0 the fields read "4" and "1.0", and OK then saves 1.0 / 4.0 = 0.25.
                String key = selectedCurrency.code + mainCurrency.code;
                if (currencyResult.rates.containsKey(key)) {
                    Rate rate = currencyResult.rates.get(key);
                    etMain.setText(doubleToString(rate.rate));
                    etSelected.setText("1.0");
                }
            }
        });

        btCurrencyRateOnline = findViewById(R.id.btCurrencyRateOnline);
        btCurrencyRateOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request pairs selected with main, so it is sent only when both currencies
                // are loaded.
                if (selectedCurrency != null && mainCurrency != null) {
                    rates.sendRequest(new CdnRequestHelper(selectedCurrency.code, mainCurrency.code));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_currency_rate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_currencyRateItem_ok) {
            String main;
            String selected;
            main = etMain.getText().toString();
            selected = etSelected.getText().toString();
            // If either currency is missing, or either field is empty or no number (such as a lone
            // "."), the item is still consumed and the activity stays open.
            if (mainCurrency != null && selectedCurrency != null && !main.isEmpty() && !selected.isEmpty()) {
                try {
                    // Both values are parsed before anything is saved, so a bad field leaves the
                    // stored rate untouched.
                    mainCurrency.rate = Double.valueOf(main);
                    selectedCurrency.rate = Double.valueOf(selected);
                } catch (NumberFormatException e) {
                    return true;
                }
                selectedCurrency.rate = collectRate(mainCurrency.rate, selectedCurrency.rate);
                // Only the selected currency's row is written. The main currency's parsed rate
                // changes only this in-memory object.
                TableCurrencyProvider.setCurrencyRate(this, selectedCurrency.id, selectedCurrency.rate);
                Intent intent = new Intent();
                intent.putExtra("CURRENCY_ID", selectedCurrency.id);
                // The caller gets RESULT_FIRST_USER with the selected id under the same
                // "CURRENCY_ID" key used for input.
                setResult(RESULT_FIRST_USER, intent);
                finish();
            }
            return true;
        }
        // Items other than OK, such as Home, go to the base handling.
        return super.onOptionsItemSelected(item);
    }
}
