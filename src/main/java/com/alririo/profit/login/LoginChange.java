/*
 * Screen for changing the login password. The OK button first checks the old password through
 * LoginPreference. It then requires two equal, non-empty new entries, stores the new one, turns
 * password use on and closes the screen. The two new-password fields are put into the saved-state
 * bundle and written back when the activity is recreated.
 */
package com.alririo.profit.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alririo.profit.R;
import com.alririo.profit.preference.LoginPreference;

public class LoginChange extends Activity implements View.OnClickListener {

    EditText etLastPassword;
    EditText etPassword1;
    EditText etPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the action bar up arrow; onMenuItemSelected treats its click as a back press.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_login_change);
        prepareView();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                break;
        }
        // Every item is reported as handled, including ids that fall through to default.
        return true;
    }

    /**
     * Must run after setContentView, because findViewById searches the layout inflated there.
     */
    private void prepareView() {
        findViewById(R.id.btLoginChangeOk).setOnClickListener(this);
        etLastPassword = (EditText) findViewById(R.id.etLoginChangeLastPass);
        etPassword1 = (EditText) findViewById(R.id.etLoginChangePassword1);
        etPassword2 = (EditText) findViewById(R.id.etLoginChangePassword2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLoginChangeOk:
                // The old password is passed as typed, untrimmed, while the new entries below are
                // trimmed.
                if (!LoginPreference.passwordIsCorrect(this, etLastPassword.getText().toString())) {
                    Toast.makeText(this, R.string.login_invalid_password, Toast.LENGTH_SHORT).show();
                    break;
                }
                String p1 = etPassword1.getText().toString().trim();
                String p2 = etPassword2.getText().toString().trim();
                // For example, " abc" and "abc " both trim to "abc" and are accepted. Empty or
                // whitespace-only input fails and shows the same not-equal message as a mismatch.
                if (p1.length() > 0 && p1.equals(p2)) {
                    LoginPreference.setPassword(this, p1);
                    // Password use is switched on even if it was off before.
                    LoginPreference.setIsUsingPassword(this, true);
                    finish();
                } else {
                    Toast.makeText(this, R.string.login_not_equals_password, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two new-password fields are stored; the old-password field gets no entry here.
        outState.putString("PASS1", etPassword1.getText().toString());
        outState.putString("PASS2", etPassword2.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        etPassword1.setText(savedInstanceState.getString("PASS1"));
        etPassword2.setText(savedInstanceState.getString("PASS2"));
    }
}
