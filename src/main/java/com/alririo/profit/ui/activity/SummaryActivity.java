/*
 * Summary screen that hosts one range fragment (day, week, month, year, period or all) chosen from
 * a toolbar spinner. The transaction type comes from the intent's "ITEM_TYPE" extra, defaults to
 * expense, is handed to each fragment, and selects which preference stores the last chosen range.
 * On creation the stored position is selected and its fragment shown directly. After that, only
 * user selections in the spinner replace the fragment and save the new position.
 */
package com.alririo.profit.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alririo.profit.R;
import com.alririo.profit.db.model.TransactionType;
import com.alririo.profit.preference.RangePreference;
import com.alririo.profit.ui.fragment.SummaryAllFragment;
import com.alririo.profit.ui.fragment.SummaryDayFragment;
import com.alririo.profit.ui.fragment.SummaryMonthFragment;
import com.alririo.profit.ui.fragment.SummaryPeriodFragment;
import com.alririo.profit.ui.fragment.SummaryWeekFragment;
import com.alririo.profit.ui.fragment.SummaryYearFragment;

/**
 * SummaryActivity
 * <p/>
 * Responsibility: Display the summary for the range selected in the navigation spinner.
 */
public class SummaryActivity extends BaseActivity {
    // 0 - cost, 1 - profit
    private int itemType=TransactionType.EXPENSE;
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    private Spinner spinner;
    /**
     * Stays true until the spinner delivers its first selection callback. That callback reports
     * the position already shown by loadLastNavigationTab, so it is skipped.
     */
    private boolean firstSelection = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);


		spinner = findViewById(R.id.spinner_navigation);
		String[] navArray = new String[]{
				getString(R.string.summary_section_day),
				getString(R.string.summary_section_week),
				getString(R.string.summary_section_month),
				getString(R.string.summary_section_year),
				getString(R.string.summary_section_period),
				getString(R.string.summary_section_all)
		};

		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, navArray);
		spinner.setAdapter(adapter);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // A missing key also falls back to expense, the same as having no extras.
            itemType = extras.getInt("ITEM_TYPE",TransactionType.EXPENSE);
        }

        // This runs before the listener is attached, so the fragment is shown here directly rather
        // than through onItemSelected.
        loadLastNavigationTab();

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Without this check, the first callback would create and commit a second copy of
				// the fragment that is already shown and write back the position it was just
				// loaded from.
				if (firstSelection) {
					// no need to handle the initial selection event. Because it's nothing new.
					firstSelection = false;
					return;
				}

				saveLastNavigationPosition(position);
				showFragment(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
    }

    /**
     * Get the last position for the type of transaction from preferences and select it.
     */
    private void loadLastNavigationTab() {
        // A type that is neither expense nor income keeps position 0, the day view.
        int itemPosition = 0;
        if (itemType == TransactionType.EXPENSE) {
            itemPosition = RangePreference.getCostNavigationPosition(this);
        } else if (itemType == TransactionType.INCOME){
            itemPosition = RangePreference.getProfitNavigationPosition(this);
        }

        // A stored position past the six entries falls back to 0, so a stale preference never
        // selects a missing item.
        if(itemPosition >= spinner.getCount()) {
            itemPosition = 0;
        }

        spinner.setSelection(itemPosition);
        showFragment(itemPosition);
    }

    private void saveLastNavigationPosition(int position) {
        // Positions outside the spinner's range are not stored. A type that is neither expense nor
        // income stores nothing.
        if(position >= spinner.getCount()) {
            return;
        }

        if (itemType == TransactionType.EXPENSE) {
            RangePreference.setCostNavigationPosition(this, position);
        } else if (itemType == TransactionType.INCOME){
            RangePreference.setProfitNavigationPosition(this, position);
        }
    }

    /**
     * Show the fragment identified by the position.
     */
    private void showFragment(int position) {
        Fragment fragment;
        // Cases 0–5 follow the order of navArray in onCreate, so both lists must change together.
        // Any other position shows the all-time view.
        switch (position) {
            case 0: // day
                fragment = new SummaryDayFragment();
                break;
            case 1: // week
                fragment = new SummaryWeekFragment();
                break;
            case 2:
                fragment = new SummaryMonthFragment();
                break;
            case 3: // year
                fragment = new SummaryYearFragment();
                break;
            case 4:
                fragment = new SummaryPeriodFragment();
                break;
            case 5:
                fragment = new SummaryAllFragment();
                break;
            default:
                fragment = new SummaryAllFragment();
                break;
        }

        // Bring parameterized arguments
        Bundle extras = new Bundle();
        // Each fragment reads the transaction type from this "ITEM_TYPE" argument.
        extras.putInt( "ITEM_TYPE", itemType );
        fragment.setArguments( extras );

        // The transaction may commit after the state has been saved, at the cost that this change
        // can be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace( R.id.container, fragment )
                .commitAllowingStateLoss();
    }

    @Override
	public void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Index 0, the day view, is used if no position was saved.
		int index = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM, 0);
		spinner.setSelection(index);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
				spinner.getSelectedItemPosition());
	}
}
