/*
 * Acts as a gate before the main screen. When password protection is off, it opens NewMainActivity
 * and finishes at once. Otherwise a matching password or a successful fingerprint opens the main
 * screen the same way. After the third wrong password a button appears that starts a
 * forgot-password email.
 */
package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.alririo.profit.R;
import com.alririo.profit.preference.LoginPreference;
import com.alririo.profit.tool.PlayMarket;
import com.alririo.profit.tool.fingerprint.Fingerprint;
import com.alririo.profit.tool.fingerprint.FingerprintSensorState;

/**
 * Activity which displays a login screen to the user.
 */
public class LoginActivity extends BaseActivity {

    // UI references.
    private EditText mPasswordView;
    private Button mForgotPass;
    /**
     * Counts failed attempts for this instance only; a recreated activity starts again from zero.
     */
    private int mWrongPasswordCount = 0;

    private boolean attemptLogin(String password) {
        return LoginPreference.passwordIsCorrect(this, password);
    }

    private void showMain() {
        Intent showMain = new Intent(this, NewMainActivity.class);
        startActivity(showMain);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LoginPreference.getIsUsingPassword(this)) {
            showMain();
            // Returning before setContentView means the login layout is never shown, and the
            // listeners below are never set.
            return;
        }
        setContentView(R.layout.activity_login);

        ((TextView)findViewById(R.id.app_version)).setText("1.29.6");

        mPasswordView = findViewById(R.id.password);
        mForgotPass = findViewById(R.id.forgot_pass_button);
        View mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attemptLogin(mPasswordView.getText().toString())) {
                    showMain();
                } else {
                    Toast.makeText(view.getContext(), R.string.login_invalid_password, Toast.LENGTH_SHORT).show();
                    mWrongPasswordCount++;
                    // The check is greater than 2, so the first two failures keep the button
                    // hidden and the third shows it.
                    if (mWrongPasswordCount > 2) {
                        mForgotPass.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Composes a support email through PlayMarket, with the body text taken from
                // resources.
                PlayMarket.sendEmail(LoginActivity.this, "developer@mail.example", "Journal Costs", getString(R.string.forgot_pass_email_text));
            }
        });
        // A fingerprint success opens the main screen just as a correct password does. A failure
        // only shows a toast and does not add to the wrong-password count.
        new Fingerprint(this, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(LoginActivity.this, "Fingerprint Authentication failed!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                showMain();
            }
        });
        // Any sensor state other than READY hides the fingerprint view.
        if (Fingerprint.checkSensorState(this) != FingerprintSensorState.READY) {
            findViewById(R.id.sign_finger).setVisibility(View.GONE);
        }
    }
}
