/*
 * Shows either the create section or the delete-and-change section, depending on whether password
 * protection is on. Create opens LoginCreateActivity for a result and refreshes the sections when
 * it returns. Delete switches protection off and refreshes at once.
 */
package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.preference.LoginPreference;

public class LoginSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to know the create screen has closed.
     */
    private final int ACTIVITY_LOGIN_CREATE = 1;

    /**
     * The two sections are kept mutually exclusive: exactly one is visible for the current flag.
     */
    private void hideViews() {
        if (LoginPreference.getIsUsingPassword(this)) {
            findViewById(R.id.llLoginSettingsCreate).setVisibility(View.GONE);
            findViewById(R.id.llLoginSettingsDeleteAndChange).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llLoginSettingsCreate).setVisibility(View.VISIBLE);
            findViewById(R.id.llLoginSettingsDeleteAndChange).setVisibility(View.GONE);
        }
    }

    private void prepareViews() {
        findViewById(R.id.btLoginSettingsCreate).setOnClickListener(this);
        findViewById(R.id.btLoginSettingsDelete).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The refresh runs for any result code, including cancel, because the flag is read again
        // from LoginPreference.
        switch (requestCode) {
            case ACTIVITY_LOGIN_CREATE:
                hideViews();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btLoginSettingsCreate:
                Intent newPassIntent = new Intent(this, LoginCreateActivity.class);
                startActivityForResult(newPassIntent, ACTIVITY_LOGIN_CREATE);
                break;
            case R.id.btLoginSettingsDelete:
                // Only the protection flag is switched here; the sections update in place without
                // leaving the screen.
                LoginPreference.setIsUsingPassword(this, false);
                hideViews();
                Toast.makeText(this, R.string.login_password_deleted, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        prepareViews();
        hideViews();
    }
}
