/*
 * Sets a new password that the user types twice. When both entries match and are not blank, it
 * stores the password, turns protection on, and closes.
 */
package com.alririo.profit.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.preference.LoginPreference;

public class LoginCreateActivity extends BaseActivity implements View.OnClickListener {

    EditText etPassword1;
    EditText etPassword2;

    private void prepareView() {
        findViewById(R.id.btLoginCreateOk).setOnClickListener(this);
        etPassword1 = findViewById(R.id.etLoginCreatePassword1);
        etPassword2 = findViewById(R.id.etLoginCreatePassword2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btLoginCreateOk:
                String password1 = etPassword1.getText().toString().trim();
                String password2 = etPassword2.getText().toString().trim();
                // Both entries are trimmed before comparing, so " abc" and "abc " both become
                // "abc" and match. An entry that is only spaces becomes empty and is rejected.
                if (password1.length() > 0 && password1.equals(password2)) {
                    LoginPreference.setPassword(this, password1);
                    LoginPreference.setIsUsingPassword(this, true);
                    // Finishes without setResult. LoginSettingsActivity refreshes on any result
                    // for its request code, so it sees the new state either way.
                    finish();
                } else {
                    Toast.makeText(this, R.string.login_not_equals_password, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_create);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        prepareView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both typed texts are saved under "PASS1" and "PASS2" so they survive recreation.
        // onRestoreInstanceState puts them back after onCreate has found the fields.
        outState.putString("PASS1", etPassword1.getText().toString());
        outState.putString("PASS2", etPassword2.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        etPassword1.setText(savedInstanceState.getString("PASS1"));
        etPassword2.setText(savedInstanceState.getString("PASS2"));
    }

}
