/*
 * Lets the user choose a text encoding, a regional format and whether to export costs or profit.
 * It then writes a CSV through CsvExport and offers the file through a share chooser. Spinner
 * listeners keep curEncode and curLocaleFormat current, and export reads them when the send menu
 * item is tapped. Each entry of the export_csv_locale_formats array is split on "@" into date
 * format, decimal separator and column separator, in that order.
 */
package com.alririo.profit;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.export.csv.CsvExport;
import com.alririo.export.csv.CsvExportOptions;
import com.alririo.profit.tool.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExportActivity extends BaseActivity {

	RadioGroup radiogroup;
	String exportFileName = "ExportExcel.csv";
	/**
	 * The encoding spinner shows these names, and its selected position indexes straight back into
	 * this array.
	 */
	private String[] encode = new String[] {"utf-8", "windows-1251"};
	private String[] localeNames;
	private String[] localeFormat;
	private String curEncode;
	private String[] curLocaleFormat = null;
	TextView tvExportLocaleInfo;

	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_old);
		
		tvExportLocaleInfo = (TextView)findViewById(R.id.tvExportLocaleInfo);
		
		curEncode = encode[0];
		localeNames = context.getResources().getStringArray(R.array.export_csv_locale_name);
		localeFormat = context.getResources().getStringArray(R.array.export_csv_locale_formats);
		// Seeded from the first entry so an export works before the spinner reports a selection;
		// each entry needs at least three "@"-separated parts or the [2] index in export throws
		// ArrayIndexOutOfBoundsException.
		curLocaleFormat = localeFormat[0].split("@");
		
		
		//Display Spinner for Encoding
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, encode);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerEncode = (Spinner)findViewById(R.id.spnExportEncode);
		spinnerEncode.setAdapter(adapter);
		spinnerEncode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				curEncode = encode[position];				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		//Display Spinner for Locale
		ArrayAdapter<String> adapterSep = new ArrayAdapter<String>(this, R.layout.spinner_item, localeNames);
		adapterSep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerLocale = (Spinner)findViewById(R.id.spnExportLocale);
		spinnerLocale.setAdapter(adapterSep);
		spinnerLocale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// An entry of the form "a@b@c" yields {"a", "b", "c"}, and the info text below
				// shows each part next to its label.
				curLocaleFormat = localeFormat[position].split("@");

				Resources res = getResources();
				String infoStr = res.getString(R.string.export_csv_text_format) + ":" + "\n" 
								+ res.getString(R.string.export_csv_text_datetime) + " - " + curLocaleFormat[0] + "\n" 
								+ res.getString(R.string.export_csv_text_decimal_sep) + " - " + curLocaleFormat[1] + "\n" 
								+ res.getString(R.string.export_csv_text_columnl_sep) + " - " + curLocaleFormat[2];
				tvExportLocaleInfo.setText(infoStr);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		radiogroup= (RadioGroup) findViewById(R.id.rGrpExport);


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_export, menu);
		
		// The up arrow is enabled here, when the menu is built, rather than in onCreate.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.menu_export_send_mail:
			// When neither radio button is checked, nothing is exported, but the screen still
			// closes.
			int id = radiogroup.getCheckedRadioButtonId();

			if (id==R.id.rBtExportCost)
				export(CsvExport.ExportItem.Cost);
			else if (id==R.id.rBtExportProfit)
				export(CsvExport.ExportItem.Profit);
			// The chooser started inside export is a separate activity, so it still appears after
			// this screen finishes.
			finish();
			break;
		default:
			break;
		}

		return true;
	}

	private void export(CsvExport.ExportItem ei) {
		CsvExport csvExport = new CsvExport(
				context, 
				new CsvExportOptions(
						curEncode,		// 0-"encode"
						curLocaleFormat[0],	// 1-"dateFormat"
						curLocaleFormat[1],	// 2-"decimalSeparator"
						curLocaleFormat[2],	// 3-"columnlSeparator"
						true, 	// 4-"isGroupHead"
						true,	// 5-"isCategoryHead"
						true));	// 6-"isVirtualStartEnd"
		
		
		// A false result from exportDataToCSV skips the sharing step entirely.
		if(csvExport.exportDataToCSV(exportFileName, ei)){
			String fileName;
			try {
				// The fixed name contains no characters that URL encoding changes, so the path
				// ends in "/ExportExcel.csv".
				fileName = URLEncoder.encode(exportFileName,"UTF-8");
				String PATH = CsvExport.DATABASE_DIRECTORY + "/" + fileName.trim().toString();

				// A file:// Uri would throw FileUriExposedException from API 24; the provider shares the folder.
				Uri uri = FileProvider.getUriForFile(context, "com.alririo.profit", new File(PATH));
				Intent i = new Intent(Intent.ACTION_SEND);
				// Without this flag the receiving app could not read the content Uri.
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.setType("text/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL , "");
				i.putExtra(Intent.EXTRA_SUBJECT, "journal costs - csv");
				i.putExtra(Intent.EXTRA_TEXT   , "");
				i.putExtra(Intent.EXTRA_STREAM, uri);

				context.startActivity(Intent.createChooser(i, "Select application"));
			} catch (UnsupportedEncodingException e) {
				Logger.INSTANCE.error("ExportActivity_export()", e);
			}
		}

	}

}
