package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.adapters.CurrencyItemAdapter;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableStoreProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a currency and returns it to the caller with result code RESULT_FIRST_USER
 * plus CURRENCY_CODE and CURRENCY_ID extras. Picking the main currency returns at once; any other
 * currency first opens the rate screen, and only when that screen returns a CURRENCY_ID does this
 * activity look the currency up and return it.
 */
public class CurrencyActivity extends BaseActivity {

    /**
     * Request code used to recognise the rate screen's result.
     */
    final int ACTIVITY_CURRENCYRATE = 1;

    ArrayList<CurrencyItem> currencyItems = new ArrayList<>();
    CurrencyItemAdapter currencyItemAdapter;
    ListView lvMain;

    /**
     * Copies each stored currency into a new item so the adapter's list is rebuilt from the
     * database.
     */
    public void fillData(){

        currencyItems.clear();

        List<CurrencyItem> currencies = TableCurrencyProvider.getCurrency(this);
        for (CurrencyItem item: currencies) {
            currencyItems.add(new CurrencyItem(item.id, item.name, item.code, item.rate));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_CURRENCYRATE) {
            // Without returned data or a CURRENCY_ID extra the activity stays open and nothing is
            // returned.
            if (data == null || !data.getExtras().containsKey("CURRENCY_ID")) return;
            // -1 is only the default when the extra cannot be read as an int.
            CurrencyItem currencyItem = TableCurrencyProvider.getCurrencyByID(this, data.getIntExtra("CURRENCY_ID", -1));

            Intent intent = new Intent();
            intent.putExtra("CURRENCY_CODE", currencyItem.code);
            intent.putExtra("CURRENCY_ID", currencyItem.id);
            // Callers must check for RESULT_FIRST_USER rather than RESULT_OK.
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fillData();

        // создаем адаптер
        currencyItemAdapter = new CurrencyItemAdapter(this, currencyItems);

        // находим список
        lvMain = (ListView) findViewById(R.id.currencyListView);

        // присваиваем адаптер списку
        lvMain.setAdapter(currencyItemAdapter);

        // Created once and reused by every click; it is only filled and returned when the main
        // currency is picked.
        final Intent intent = new Intent();

        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CurrencyItem currencyItem = currencyItems.get(position);

                CurrencyItem mainCurrency = TableStoreProvider.getMainCurrency(view.getContext());

                // Matching by id: the main currency needs no rate, so it is returned directly.
                if (mainCurrency.id == currencyItem.id) {
                    intent.putExtra("CURRENCY_CODE", mainCurrency.code);
                    intent.putExtra("CURRENCY_ID", mainCurrency.id);
                    setResult(RESULT_FIRST_USER, intent);
                    finish();
                    return;
                }

                Intent newIntent = new Intent(view.getContext(), CurrencyRateActivity.class);
                newIntent.putExtra("CURRENCY_ID", currencyItem.id);
                // Its result is handled in onActivityResult under ACTIVITY_CURRENCYRATE.
                startActivityForResult(newIntent, ACTIVITY_CURRENCYRATE);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items; returning true still lets the menu be shown.
        return true;
    }

}
