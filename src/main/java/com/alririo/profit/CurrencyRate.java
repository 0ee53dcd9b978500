/*
 * Edits the exchange rate of one currency against the main currency. onCreate loads the selected
 * currency from the "CURRENCY_ID" extra and the main currency from the store, then fills two
 * number fields with their stored rates. An online button asks YahooCurrencyRates for the pair,
 * and the task listener shows progress while it runs and writes the fetched rate into the fields.
 * The OK menu item parses both fields and stores selected divided by main as the selected
 * currency's rate. It then returns the id with RESULT_FIRST_USER and closes.
 */
package com.alririo.profit;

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

import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.currencyrate.Rate;
import com.alririo.profit.currencyrate.TaskListener;
import com.alririo.profit.currencyrate.YahooCurrencyRates;
import com.alririo.profit.currencyrate.YahooRequestHelper;
import com.alririo.profit.currencyrate.YahooResult;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.ScreenOrientation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyRate extends BaseActivity {
	CurrencyItem selectedCurrency;
	CurrencyItem mainCurrency;
	
	EditText etMain;	
	EditText etSelected;
	
	TextView tvMain;	
	TextView tvSelected;
	
	TextView tvMainName;	
	TextView tvSelectedName;
	
	LinearLayout llCurrencyRateProgress;
	
	 /**
	  * Each onCreate sets a new instance bound to the current activity.
	  */
	 YahooCurrencyRates mYahooCurrencyRates;
	 Button btCurrencyRateOnline;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_currency_rate);
	
		etMain = (EditText)findViewById(R.id.etCurrencyRateMain);
		etSelected = (EditText)findViewById(R.id.etCurrencyRateSelected);
		tvMainName = (TextView)findViewById(R.id.tvCurrencyRateMainName);
		tvMain = (TextView)findViewById(R.id.tvCurrencyRateMain);
		tvSelectedName = (TextView)findViewById(R.id.tvCurrencyRateSelectedName);
		tvSelected = (TextView)findViewById(R.id.tvCurrencyRateSelected);
		
		// These "1.0" defaults stay visible for whichever currency cannot be loaded.
		etMain.setText("1.0");
		etSelected.setText("1.0");
		llCurrencyRateProgress = (LinearLayout) findViewById(R.id.llCurrencyRateProgress);
								
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			
			int currencyID = extras.getInt("CURRENCY_ID");
					
				// getInt yields 0 when the key is missing, so 0 means no currency was passed and
				// the selected fields keep their defaults.
				if (currencyID != 0) {
					selectedCurrency = TableCurrencyProvider.getCurrencyByID(this, currencyID);
					if (selectedCurrency != null) {
						etSelected.setText(doubleToString(selectedCurrency.rate));
						tvSelected.setText(selectedCurrency.code);
						tvSelectedName.setText(selectedCurrency.name);
					}
				}
		}
			
		
		mainCurrency = TableStoreProvider.getMainCurrency(this);
		
		if (mainCurrency != null) {
			etMain.setText(doubleToString(mainCurrency.rate));
			tvMain.setText(mainCurrency.code);
			tvMainName.setText(mainCurrency.name);
		}
		

		mYahooCurrencyRates = new YahooCurrencyRates(this);
		
		// The listener refers to btCurrencyRateOnline, which is assigned further down; its
		// callbacks only run after a button click, by which time the field is set.
		mYahooCurrencyRates.setTaskListener(new TaskListener() {
			
			@Override
			public void onTaskStarted() {
				Logger.INSTANCE.debug("onPreExecute");
				// Orientation is locked while the request runs so the activity is not recreated
				// under the pending callback; both the finish path and the error path unlock it.
				ScreenOrientation.lockScreenOrientation(CurrencyRate.this);
				btCurrencyRateOnline.setVisibility(View.GONE);
				llCurrencyRateProgress.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onTaskFinished(Object results) {

				Logger.INSTANCE.debug("onPostExecute");
				ScreenOrientation.unlockScreenOrientation(CurrencyRate.this);
				btCurrencyRateOnline.setVisibility(View.VISIBLE);
				llCurrencyRateProgress.setVisibility(View.GONE);
				YahooResult yahooResult = (YahooResult)results;
				
				// The pair key is the selected code followed by the main code. The click guard
				// ensures both currencies are non-null before any request is sent.
				String pName = selectedCurrency.code + mainCurrency.code;
				
				if (yahooResult.rates.containsKey(pName)) {
					Rate rate = yahooResult.rates.get(pName);
					// The fetched rate goes into the main field and the selected field is reset to
					// 1.0, so OK then stores 1.0 / rate; for example, a fetched 2.0 is saved as
					// 0.5.
					etMain.setText(doubleToString(rate.rate));
					etSelected.setText("1.0");
				}
				
			}
			
			@Override
			public void onTaskError(String error) {
				
				ScreenOrientation.unlockScreenOrientation(CurrencyRate.this);
				btCurrencyRateOnline.setVisibility(View.VISIBLE);
				llCurrencyRateProgress.setVisibility(View.GONE);
				Toast.makeText(CurrencyRate.this, error, Toast.LENGTH_SHORT).show();
			}
		});
		
		btCurrencyRateOnline = (Button)findViewById(R.id.btCurrencyRateOnline);
		btCurrencyRateOnline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is asked for until both currencies are loaded.
				if (mainCurrency == null || selectedCurrency == null) {
					return;
				}
				YahooRequestHelper yahooRequestHelper = new YahooRequestHelper();
				yahooRequestHelper.mainCurrency = mainCurrency.code;
				yahooRequestHelper.currencies.clear();
				yahooRequestHelper.currencies.add(selectedCurrency.code);
				mYahooCurrencyRates.sendRequest(yahooRequestHelper);
				
			}
		});
		
	}
	
	/**
	 * Multiplies by 10^places, rounds to the nearest long and divides back; round(1.23456, 2) uses
	 * factor 100, 123.456 rounds to 123, and the result is 1.23. Negative places throw, and
	 * Math.round clamps products beyond the long range to Long.MAX_VALUE or Long.MIN_VALUE.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    long tmp = Math.round(value * factor);
	    return (double) tmp / factor;
	   
	}
	
	/**
	 * перевод валюты из запрашеваемой в основную и проверка
	 * @param main - основная валюта
	 * @param selected - запрашеваемая валюта
	 * @return коэффициент перевода запрашеваемой валюты в основную
	 */
	private double collectRate(double main, double selected) {
		// If selected or main is 0, the result is 1. Otherwise it is selected / main, e.g. main 2.0
		// and selected 1.0 give 0.5.
		double res = 1.0;
		
		// A zero on either side would give an infinite or zero rate, so the neutral 1 is stored
		// instead.
		if (selected == 0 || main == 0) {
			res = 1;
		} 
		else {
			res = selected / main;
		}
			
		return res;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_currency_rate, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.menu_currencyRateItem_ok:
			String tmpMain = etMain.getText().toString();
			String tmpSelected = etSelected.getText().toString();
		
			// A missing currency or an empty field leaves the screen open without saving, because
			// execution just falls to the break.
			if (mainCurrency != null && selectedCurrency != null && !tmpMain.isEmpty() && !tmpSelected.isEmpty()) {
			
				// Double.valueOf expects '.' as the decimal separator, which doubleToString always
				// writes. Text that is no number, such as a lone ".", also keeps the screen open.
				try {
					mainCurrency.rate = Double.valueOf(tmpMain);
					selectedCurrency.rate = Double.valueOf(tmpSelected);
				} catch (NumberFormatException e) {
					break;
				}
				// The field values are overwritten with the derived ratio; with main 4.0 and
				// selected 2.0 the stored rate becomes 0.5.
				selectedCurrency.rate = collectRate(mainCurrency.rate, selectedCurrency.rate);

				TableCurrencyProvider.setCurrencyRate(this, selectedCurrency.id, selectedCurrency.rate);
				Intent intent = new Intent();
				intent.putExtra("CURRENCY_ID", selectedCurrency.id);
				// The caller gets the edited currency's id back in the result Intent under the
				// same "CURRENCY_ID" key.
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
			break;

		default:
			break;
		}

		return true;
	}


	/**
	 * Formats with '.' as separator, no grouping and at most six fraction digits, dropping
	 * trailing zeros. For example, 1234.5 gives "1234.5", 1.0 gives "1", and 0.5 gives ".5", which
	 * Double.valueOf still parses.
	 */
	private String doubleToString (double val) {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("##.######");
		df.setDecimalFormatSymbols(otherSymbols);
		df.setGroupingUsed(false);  
		return df.format(val);		
	}
	
}
