package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.adapters.CurrencyRateAdapter;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableStoreProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the currencies in use and the localized name of the main currency. Tapping the main
 * currency opens its selection screen; tapping a row opens the rate screen with that row's
 * CURRENCY_ID. onResume reloads both, so changes made on those screens show on return.
 */
public class CurrenciesActivity extends BaseActivity {

    private TextView mTvMainCurrency;
    private ListView mLvCurrency;
    private CurrencyRateAdapter mAdapter;
    List<CurrencyItem> currencyItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currencies);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currencyItems = TableCurrencyProvider.getUsingCurrencies(getApplicationContext());
        // The field and the adapter share this list, which is why onResume clears and refills it
        // instead of assigning a new one.
        mAdapter = new CurrencyRateAdapter(this, (ArrayList<CurrencyItem>) currencyItems);

        mTvMainCurrency = findViewById(R.id.tvMainCurrency);
        mLvCurrency = findViewById(R.id.lvCurrency);

        findViewById(R.id.tvMainCurrencyClick).setOnClickListener((view) -> startActivity(new Intent(this, MainCurrencySelectActivity.class)));

        mLvCurrency.setAdapter(mAdapter);
        mLvCurrency.setOnItemClickListener((parent, view, position, id) -> {
            CurrencyItem currencyItem = mAdapter.getItem(position);
            Intent intent = new Intent(view.getContext(), CurrencyRateActivity.class);
            intent.putExtra("CURRENCY_ID", currencyItem.id);
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        CurrencyItem mainCurrency = TableStoreProvider.getMainCurrency(getApplicationContext());
        HashMap<String, String> localeCurrency = TableCurrencyProvider.getLocaleCurrency(getApplicationContext());
        // The localized name is looked up by the main currency's code; a code missing from the map
        // shows empty text.
        mTvMainCurrency.setText(localeCurrency.containsKey(mainCurrency.code) ? localeCurrency.get(mainCurrency.code) : "");

        // Refilled in place and followed by notifyDataSetChanged so the shared adapter list picks
        // up the new rows.
        currencyItems.clear();
        currencyItems.addAll(TableCurrencyProvider.getUsingCurrencies(getApplicationContext()));
        mAdapter.notifyDataSetChanged();
    }
}
