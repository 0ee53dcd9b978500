package com.alririo.profit.ui.activity;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: the Up arrow closes the screen, other menu items go to
 * {@link #onOneOptionsItemSelected(MenuItem)}, and what that leaves unhandled goes on to the
 * fragments.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return onOneOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * A screen's own menu items; returns false for an item it does not handle.
     */
    public boolean onOneOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
