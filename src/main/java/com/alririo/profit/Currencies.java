/*
 * Lists the currencies in use with their rates and shows the main currency's local name above the
 * list. Tapping that name opens MainCurrencySelect, and tapping a row opens CurrencyRate with the
 * row's id as the "CURRENCY_ID" extra. The list object is shared with the adapter, so onResume
 * refills it in place and notifies the adapter. That way, changes made on those screens show when
 * the user comes back.
 */
package com.alririo.profit;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.adapters.CurrencyRateAdapter;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableStoreProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Currencies extends BaseActivity {

	private TextView mTvMainCurrency;
	private ListView mLvCurrency;
	   
	/**
	 * The same list object is handed to mAdapter, so it must be cleared and refilled in place;
	 * assigning a new list here would leave the adapter drawing the old one.
	 */
	List<CurrencyItem> currencyItems;
	private CurrencyRateAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currencies_old);
		
		//отображаем toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.currency_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				    
		currencyItems = TableCurrencyProvider.getUsingCurrencies(getApplicationContext());
		mAdapter = new CurrencyRateAdapter(this, (ArrayList<CurrencyItem>) currencyItems);
		
		//присваиваем компонентам ссылки  
		mTvMainCurrency = (TextView)findViewById(R.id.tvMainCurrency);
		mLvCurrency = (ListView)findViewById(R.id.lvCurrency);
		
		mTvMainCurrency.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(Currencies.this, MainCurrencySelect.class);
		    	startActivity(intent);
		    }
		});
		
		mLvCurrency.setAdapter(mAdapter);
		mLvCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CurrencyItem currencyItem = mAdapter.getItem(position);
				
				Intent intent = new Intent(view.getContext(), CurrencyRate.class);
				// CurrencyRate reads this int with getInt, which gives 0 when the extra is absent,
				// and it treats 0 as no currency.
				intent.putExtra("CURRENCY_ID", currencyItem.id);
				
				startActivity(intent);
				
			}
			
			
		});
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();	
				
		// onResume also runs on return from MainCurrencySelect or CurrencyRate, so both the label
		// and the list are reloaded here rather than only in onCreate.
		CurrencyItem currencyItem = TableStoreProvider.getMainCurrency(getApplicationContext());
		HashMap<String, String> hm = TableCurrencyProvider.getLocaleCurrency(getApplicationContext());
		// The label shows the localized name mapped to the main currency's code, or an empty
		// string when the map has no such code.
		mTvMainCurrency.setText( hm.containsKey(currencyItem.code) ? hm.get(currencyItem.code) : "" );
		
		currencyItems.clear();
		// The fresh query result is copied into the existing list, and notifyDataSetChanged then
		// makes the ListView redraw from it.
		currencyItems.addAll(TableCurrencyProvider.getUsingCurrencies(getApplicationContext()));
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar's up arrow behaves like the back button; every item, handled or not, is
			// reported as consumed by returning true.
			super.onBackPressed();
			break;
		default:
			break;
		}

		return true;

	}

}
