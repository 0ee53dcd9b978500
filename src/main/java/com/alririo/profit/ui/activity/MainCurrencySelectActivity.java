/*
 * Lists every currency from the currency table and lets the user choose a new main currency.
 * Tapping a currency other than the current main one opens a yes/no dialog and locks the screen
 * orientation. The dialog listener saves the choice on yes, unlocks the orientation, and finishes
 * on either answer. Tapping the current main currency does nothing.
 */
package com.alririo.profit.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.adapters.CurrencyItemAdapter;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.tool.ScreenOrientation;
import com.alririo.profit.ui.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class MainCurrencySelectActivity extends BaseActivity {

    ListView lvMain;
    ArrayList<CurrencyItem> currencyItems = new ArrayList<>();
    CurrencyItemAdapter currencyItemAdapter;
    /**
     * Set by the item click before the dialog opens, and read by the dialog listener when the user
     * answers.
     */
    CurrencyItem selectedCur;

    /**
     * Listener of the main currency confirmation dialog
     */
    private DialogInterface.OnClickListener mMainCurrencyDialogListener =
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // Only the positive button saves the choice; any other button just closes the
                    // screen.
                    switch (which) {

                        case DialogInterface.BUTTON_POSITIVE:
                            TableStoreProvider.setMainCurrency(getApplicationContext(), selectedCur.id);
                            break;
                    }
                    ScreenOrientation.unlockScreenOrientation(MainCurrencySelectActivity.this);
                    // Finishes on every answer, so the screen closes after one decision.
                    finish();
                }
            };

    /**
     * Orientation is locked while the dialog is open and unlocked in mMainCurrencyDialogListener.
     */
    private void showDialog() {
        YesNoDialog dialog = new YesNoDialog();
        dialog.setDialogMessage(getResources().getString(R.string.dialog_main_currensy_message));
        dialog.setClickListener(mMainCurrencyDialogListener);
        dialog.show(getFragmentManager(), "dialog");
        // The lock is taken after show, and the dialog listener releases it.
        ScreenOrientation.lockScreenOrientation(this);
    }

    /**
     * Loads the currency list from the database
     */
    public void fillData() {
        // Clears the list first so a repeated call does not duplicate entries, then copies each
        // row into a new CurrencyItem.
        List<CurrencyItem> currencies = TableCurrencyProvider.getCurrency(this);
        currencyItems.clear();
        for (CurrencyItem currency: currencies) {
            currencyItems.add(new CurrencyItem(currency.id, currency.name, currency.code, currency.rate));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        fillData();
        // The adapter shares currencyItems, so a clicked position indexes that same list.
        currencyItemAdapter = new CurrencyItemAdapter(this, currencyItems);
        lvMain = findViewById(R.id.currencyListView);
        lvMain.setAdapter(currencyItemAdapter);
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCur = currencyItems.get(i);
                // The current main currency is read from the store on every click, so the
                // comparison uses the saved value.
                int idCur = TableStoreProvider.getMainCurrency(getApplicationContext()).id;
                if (idCur != selectedCur.id) showDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Home acts as Back. Every item returns true, so all items count as handled here.
        if (itemId == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }
}
