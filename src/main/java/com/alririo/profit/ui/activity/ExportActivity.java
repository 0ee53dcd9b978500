/*
 * Exports costs or profits for a chosen date range to a spreadsheet file and offers it to other
 * apps, or imports that kind of data from the same file. A spinner chooses the range variant for
 * the Range view and saves its position in RangePreference, which restores it on the next launch.
 * The radio group chooses Cost or Profit for both export and import, and both use the file path
 * from UrlsUtils.
 */
package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alririo.profit.R;
import com.alririo.profit.export.csv.CsvExport;
import com.alririo.profit.export.csv.CsvExport.ExportItem;
import com.alririo.profit.preference.RangePreference;
import com.alririo.profit.tool.UrlsUtils;
import com.alririo.profit.ui.view.Range;

import java.util.Date;

public class ExportActivity extends BaseActivity {

    RadioGroup radiogroup;

    private Range mRange;

    /**
     * The file is shared only when exportDataToExcel reports success; a failed export shows
     * nothing here. The URI comes from FileProvider with authority "com.alririo.profit", which has
     * to match a provider the app declares. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app
     * read the file.
     */
    private void export(ExportItem item, Date from, Date to) {
        boolean exported = CsvExport.exportDataToExcel(this, UrlsUtils.getXlsFile(getApplicationContext()), item, from, to);
        if (exported) {
            Uri fileUri = FileProvider.getUriForFile(this, "com.alririo.profit", UrlsUtils.getXlsFile(getApplicationContext()));
            Intent email = new Intent(Intent.ACTION_SEND);
            // set the type to 'email'
            email.setType("text/rfc822");
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            email.putExtra(Intent.EXTRA_EMAIL, "");
            // the mail subject
            email.putExtra(Intent.EXTRA_SUBJECT, "journal costs - Excel");
            email.putExtra(Intent.EXTRA_TEXT, "");
            email.putExtra(Intent.EXTRA_STREAM, fileUri);
            // The chooser lists every app that accepts this send intent with an attached stream.
            startActivity(Intent.createChooser(email, "Select application"));
        }
    }

    /**
     * The dates are read from the Range view at click time. When no radio button is checked,
     * getCheckedRadioButtonId returns -1 and nothing is exported.
     */
    private void exportToXls() {
        Date dStart = mRange.getFirstDate();
        Date dFinish = mRange.getLastDate();
        int checkedId = radiogroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rBtExportCost) {
            export(ExportItem.Cost, dStart, dFinish);
        } else if (checkedId == R.id.rBtExportProfit) {
            export(ExportItem.Profit, dStart, dFinish);
        }
    }

    /**
     * Reads from the same path that export writes to. A file or row that cannot be read is reported.
     */
    private void importFromExcel(ExportItem item) {
        if (!CsvExport.importDataFromExcel(this, UrlsUtils.getXlsFile(getApplicationContext()), item))
            showMessage(getString(R.string.csv_import_unable_read_file));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        radiogroup = findViewById(R.id.rGrpExport);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.statistics_variants_array, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mRange = findViewById(R.id.csv_range);
        Spinner mSpinnerVariants = findViewById(R.id.csv_variants);
        mSpinnerVariants.setAdapter(spinnerAdapter);

        mSpinnerVariants.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes RangeVariants.values(), so the string array has to
                // list the variants in enum order.
                mRange.setRangeVariants(Range.RangeVariants.values()[i]);
                RangePreference.setReportNavigationPosition(ExportActivity.this, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Restores the saved position. The selection callback then applies that variant to the
        // Range view and writes the position back.
        mSpinnerVariants.setSelection(RangePreference.getReportNavigationPosition(this));

        findViewById(R.id.csvCreateReport).setOnClickListener((view) ->{
            boolean isShowFreeExportMessage = false;
            // With the flag false the click exports at once; the dialog branch exports only after
            // OK.
            if (isShowFreeExportMessage) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(getString(R.string.csv_create_report_freemessage))
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> exportToXls());
                final AlertDialog alert = builder.create();
                alert.show();
            } else {
                exportToXls();
            }
        });

        findViewById(R.id.btImport).setOnClickListener((view) -> {
            // The same radio choice picks what to import, and with nothing checked no import runs.
            int checkedId = radiogroup.getCheckedRadioButtonId();
            if (checkedId == R.id.rBtExportCost) {
                importFromExcel(ExportItem.Cost);
            } else if (checkedId == R.id.rBtExportProfit) {
                importFromExcel(ExportItem.Profit);
            }
        });
    }
}
