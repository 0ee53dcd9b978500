/*
 * Screen showing the app name and the installed version name. Its Up arrow closes it through
 * BaseActivity.
 */
package com.alririo.profit.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The version stays empty if the package lookup fails, so the version line is still shown,
        // without a number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvAboutName)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.about_version, version));
    }
}
