/*
 * Lists every known currency so the user can choose a new main currency. Tapping a currency other
 * than the current main one opens a yes/no dialog and locks the screen orientation. A yes answer
 * stores the choice through TableStoreProvider.setMainCurrency. Either answer unlocks the
 * orientation and closes the screen. selectedCur carries the tapped item from the list click to
 * the dialog listener.
 */
package com.alririo.profit;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.adapters.CurrencyItemAdapter;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.ui.dialog.YesNoDialog;
import com.alririo.profit.tool.ScreenOrientation;

import java.util.ArrayList;
import java.util.List;

public class MainCurrencySelect extends BaseActivity {
	
	ArrayList<CurrencyItem> currencyItems = new ArrayList<CurrencyItem>();
	CurrencyItemAdapter currencyItemAdapter;
	ListView lvMain;
	
	CurrencyItem selectedCur;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_currency);
		
		fillData();
	    currencyItemAdapter = new CurrencyItemAdapter(this, currencyItems);
		lvMain = (ListView)findViewById(R.id.currencyListView);
		lvMain.setAdapter(currencyItemAdapter);
		
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
				selectedCur  = currencyItems.get(position);		
				
				CurrencyItem mainCur = TableStoreProvider.getMainCurrency(getApplicationContext());
				// Items are compared by id; tapping the current main currency does nothing, and
				// getMainCurrency must return non-null here or this line throws.
				if (mainCur.id != selectedCur.id) {
					showDialog();
				}
				
			}
		});
		
	}
	
	void fillData() {
		// Cleared first so that a repeated call does not append duplicates.
		currencyItems.clear();
		
		List<CurrencyItem> curObjList = TableCurrencyProvider.getCurrency(this);
		
		for (CurrencyItem ci : curObjList) {			
			// The adapter gets new CurrencyItem objects built from the id, name, code and rate of
			// each query result.
			CurrencyItem c = new CurrencyItem(ci.id, ci.name, ci.code, ci.rate);			
			currencyItems.add(c);			
		}
	}
	
	private void showDialog() {
		DialogFragment newFragment = new YesNoDialog();
		((YesNoDialog)newFragment).setDialogMessage(getResources().getString(R.string.dialog_main_currensy_message));
		((YesNoDialog)newFragment).setClickListener(mMainCurrencyDialogListener);
		newFragment.show(getFragmentManager(), "dialog");
		
		// Orientation stays locked while the dialog is open, so the activity holding selectedCur
		// is not recreated before an answer. mMainCurrencyDialogListener unlocks it.
		ScreenOrientation.lockScreenOrientation(this);
	}
	
	
	private DialogInterface.OnClickListener mMainCurrencyDialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// Whatever button is pressed, the code after the switch unlocks orientation and
			// finishes, so only BUTTON_POSITIVE changes any stored data.
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				TableStoreProvider.setMainCurrency(getApplicationContext(), selectedCur.id);
				
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			default:
				break;
				
			}
			
			ScreenOrientation.unlockScreenOrientation(MainCurrencySelect.this);
			finish();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			break;
		}
		
		return true;
	}
	
	
	
	
}
