/*
 * Fullscreen screen where one button closes it and two images and a second button open a store's
 * Instagram profile. The profile is tried in the Instagram app first, then in a browser, and the
 * screen then closes.
 */
package com.alririo.profit.ui.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.alririo.profit.R;

public class BestGiftFullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_gift_fullscreen);
        findViewById(R.id.button).setOnClickListener(view -> finish());
        findViewById(R.id.imageView3).setOnClickListener(view -> goToBestGift());
        findViewById(R.id.imageView4).setOnClickListener(view -> goToBestGift());
        findViewById(R.id.button2).setOnClickListener(view -> goToBestGift());
    }

    private void goToBestGift() {
        Uri uri = Uri.parse("http://instagram.com/_u/" + "sample_store");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to the Instagram package makes startActivity throw
        // ActivityNotFoundException when that app is missing, which triggers the browser fallback
        // below.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            // Instagram app not installed: open the profile in a browser instead
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + "sample_store")));
        }
        finish();
    }

}
