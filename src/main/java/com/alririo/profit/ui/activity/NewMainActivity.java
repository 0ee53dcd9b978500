/*
 * Main screen that shows today's, this week's and this month's expense and income totals, plus the
 * all-time balance, and reloads them from the database on every resume. onCreate binds the views,
 * wires the drawer to the toolbar and installs a process-wide uncaught-exception handler, which
 * onDestroy hands back. The drawer items and the top buttons each open another screen. The profit
 * summary button passes the transaction type to SummaryActivity under the "ITEM_TYPE" key that
 * SummaryActivity reads.
 */
package com.alririo.profit.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.alririo.profit.R;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.db.model.TransactionType;
import com.alririo.profit.tool.DateTimeTool;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.PlayMarket;
import com.alririo.profit.tool.Preferences;
import com.alririo.profit.tool.Tool;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class NewMainActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{
	final private static String TAG = NewMainActivity.class.getSimpleName();
	public Context context = this;
	/**
	 * The day and week income rows and their dividers are shown only while that period's income is
	 * above zero; fillDataAll toggles them.
	 */
	View incDayLayout, incDayLayoutDivider, incWeekLayout, incWeekLayoutDivider;
	TextView expDay, expWeek, expMonth, incDay, incWeek, incMonth, balanceAll;
	FrameLayout adLayout;
	NumberFormat mNumberFormat = Tool.numberFormat();
	/**
	 * defaultExceptionHandler is filled in onCreate with whatever default handler was installed
	 * before this one, so the two handlers form a chain.
	 */
	Thread.UncaughtExceptionHandler defaultExceptionHandler, uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Every uncaught exception is logged here first, whatever thread threw it.
			Logger.INSTANCE.warning("thread thrown an exception", ex);
			// Threads whose name starts with "AdWorker" stop here, so their exceptions are only
			// logged and never reach the previous handler.
			if (thread.getName().startsWith("AdWorker")) {
				Logger.INSTANCE.warning("ADMOB: AdWorker thread thrown an exception.", ex);
				return;
			}
			// If no handler was installed before this one, the exception is only logged and
			// nothing else happens.
			final Thread.UncaughtExceptionHandler handler = defaultExceptionHandler;
			if (handler != null) {
				handler.uncaughtException(thread, ex);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		initAds(this);

		expDay=findViewById(R.id.expDay);
		expWeek=findViewById(R.id.expWeek);
		expMonth=findViewById(R.id.expMonth);
		incDay=findViewById(R.id.incDay);
		incWeek=findViewById(R.id.incWeek);
		incMonth=findViewById(R.id.incMonth);
		incDayLayout =findViewById(R.id.incDayLayout);
		incDayLayoutDivider =findViewById(R.id.incDayLayoutDivider);
		incWeekLayout =findViewById(R.id.incWeekLayout);
		incWeekLayoutDivider =findViewById(R.id.incWeekLayoutDivider);
		balanceAll= findViewById(R.id.balanceAll);

		// set up catcher uncaught exception handler
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous default is read on the line above, before it is replaced, so exceptions not
		// swallowed above are still passed on to it.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

		//navigation drawer
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawer.setDrawerListener(toggle);
		// Makes the toolbar's drawer icon match the drawer's current open or closed state.
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		adLayout = (FrameLayout)findViewById(R.id.adView);

		// store the current version if it differs from the last stored one
		boolean isAction = 174 != Preferences.getInt(this, "infrastructure", "lastVersionIsAction", 0);
		// The stored int is overwritten only when it differs from 174, so on later launches
		// isAction is false until the compared value changes.
		if(isAction){
			Preferences.putInt(this, "infrastructure", "lastVersionIsAction", 174);
		}
	}

	private void initAds(Activity activity) {
	}

	@Override
	public void onDestroy() {
		// Gives back the handler read at create, so a later main screen does not chain to this one.
		if (Thread.getDefaultUncaughtExceptionHandler() == uncaughtExceptionHandler)
			Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		super.onDestroy();
	}


	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		switch (id) {
			case R.id.nav_backup:
				startActivity(new Intent(context, BackupActivity.class));
				break;
			case R.id.nav_report:
				startActivity(new Intent(context, ExportActivity.class));
				break;
			case R.id.nav_main_currency:
				startActivity(new Intent(context, CurrenciesActivity.class));
				break;
			case R.id.nav_password:
				startActivity(new Intent(context, LoginSettingsActivity.class));
				break;
			case R.id.nav_premium:
				startActivity(new Intent(this, PurchaseActivity.class));
				break;
			case R.id.nav_about:
				startActivity(new Intent(context, AboutActivity.class));
				break;
			case R.id.nav_email:
				PlayMarket.sendEmail(this, "support@mail.example", "Journal Costs", "");
				break;
		}

		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		// Returning true marks the tapped item as selected. The drawer is closed for every id,
		// including ids that match no case.
		return true;
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Totals are reloaded on each resume, so transactions added on the screens opened from
		// here appear when the user returns.
		fillData();
		findViewById(R.id.ibtTopSummryCost).setOnClickListener(this);
		findViewById(R.id.ibtTopSummryProfit).setOnClickListener(this);
		findViewById(R.id.btTopAddCost).setOnClickListener(this);
		findViewById(R.id.btTopAddProfit).setOnClickListener(this);
		findViewById(R.id.btTopBallanceMore).setOnClickListener(this);

		resetMainCurrencyView();
		super.onResume();
	}

	/**
	 * Day, week and month figures come first, then the all-time balance, then the currency labels.
	 */
	private void fillData(){
		fillDataAll();
		fillDataBalance();
		resetMainCurrencyView();
	}

	private void resetMainCurrencyView(){
		try {
			// If reading the main currency or setting any label throws, the exception is dropped
			// and the labels keep their previous text.
			String mainCurrencyCode = TableStoreProvider.getMainCurrency(this).code;
			((TextView) findViewById(R.id.tvMainCurrency)).setText(mainCurrencyCode);
			((TextView) findViewById(R.id.tvMainCurrency2)).setText(mainCurrencyCode);
			((TextView) findViewById(R.id.tvMainCurrency3)).setText(mainCurrencyCode);
		}catch (Exception e){}
	}

	public void fillDataAll(){
		Calendar calendar=Calendar.getInstance();
		Date today=calendar.getTime();
		// The helper's shared connection is opened once here, used for all six sums below, and
		// closed at the end of the method.
		SQLiteDatabase dbRO=SingletonDbHelper.INSTANCE.open(getApplicationContext());

		double sum=TableCostProvider.getCostSumFromDay(dbRO, today);
		expDay.setText(mNumberFormat.format(sum));

		sum=TableProfitProvider.getProfitSumFromDay(dbRO, today);
		incDay.setText(mNumberFormat.format(sum));
		// For example, an income of 0 for today hides the row, and 12.5 shows it.
		incDayLayout.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
		incDayLayoutDivider.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);

		Date rangeStart = DateTimeTool.getStartDayOfWeek(today);
		Date rangeEnd = DateTimeTool.getEndDayOfWeek(today);

		sum=TableCostProvider.getCostSumFrom2Day(dbRO, rangeStart, rangeEnd);
		expWeek.setText(mNumberFormat.format(sum));

		sum=TableProfitProvider.getProfitSumFrom2Day(dbRO, rangeStart, rangeEnd);
		incWeek.setText(mNumberFormat.format(sum));
		incWeekLayout.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
		incWeekLayoutDivider.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);

		// The month range is built on clones, so that today stays unchanged for the getDaysInMonth
		// call. For example, on 14 Feb of a non-leap year the range runs from 1 Feb to 28 Feb,
		// keeping today's time of day.
		rangeStart = (Date) today.clone();
		rangeStart.setDate(1);
		rangeEnd = (Date) today.clone();
		rangeEnd.setDate(DateTimeTool.getDaysInMonth(today));

		sum=TableCostProvider.getCostSumFrom2Day(dbRO, rangeStart, rangeEnd);
		expMonth.setText(mNumberFormat.format(sum));

		sum=TableProfitProvider.getProfitSumFrom2Day(dbRO, rangeStart, rangeEnd);
		incMonth.setText(mNumberFormat.format(sum));

		SingletonDbHelper.INSTANCE.close();
	}

	public void fillDataBalance() {
		// Both sums are read through this activity as the context rather than through the handle
		// opened in fillDataAll.
		double cost = TableCostProvider.getAllCostSum(this);
		double profit = TableProfitProvider.getAllProfitSum(this);
		// The balance can be negative. For example, income of 1500 and costs of 2000 show as -500
		// in the number format.
		double balance = profit - cost;
		balanceAll.setText(mNumberFormat.format(balance));
	}

	@Override
	public void onClick(View v) {
		// The two add buttons open the same transaction screen and differ only in the type extra.
		// The summary cost button sends no extra, so SummaryActivity falls back to its expense
		// default.
		switch (v.getId()) {
			case R.id.btTopAddCost:
				Intent intent = new Intent(this, TransactionActivity.class);
				intent.putExtra(TransactionActivity.EXTRA_TRANSACTION_TYPE, TransactionType.EXPENSE);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.freeze);
				break;
			case R.id.btTopAddProfit:
				intent = new Intent(this, TransactionActivity.class);
				intent.putExtra(TransactionActivity.EXTRA_TRANSACTION_TYPE, TransactionType.INCOME);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.freeze);
				break;
			case R.id.ibtTopSummryCost:
				startActivity(new Intent(this, SummaryActivity.class));
				break;
			case R.id.ibtTopSummryProfit:
				intent = new Intent(this, SummaryActivity.class);
				Bundle extras = new Bundle();
				// The key must match the "ITEM_TYPE" key that SummaryActivity reads in onCreate.
				extras.putInt("ITEM_TYPE", TransactionType.INCOME);
				intent.putExtras(extras);
				startActivity(intent);
				break;
			case R.id.btTopBallanceMore:
				startActivity(new Intent(this, BalanceMoreActivity.class));
				overridePendingTransition(R.anim.right_in, R.anim.freeze);
				break;
		}
	}

}
