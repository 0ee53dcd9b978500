/*
 * Each show(true) call starts a fresh AdMob interstitial load and displays the ad from the load
 * callback as soon as it arrives, while show(false) does nothing.
 */
package com.alririo.profit.ads.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.alririo.profit.ads.IInterstitialController;

public class AdMobInterstitialAd implements IInterstitialController {
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private Activity mActivity;
    /**
     * Holds the most recently loaded ad and is reset to null when a load fails; show() never reads
     * it, because every call loads anew.
     */
    private InterstitialAd mAd;

    public AdMobInterstitialAd(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void show(boolean showAds) {
        if (!showAds) return;

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(mActivity, AD_UNIT_ID, adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mAd = interstitialAd;
                    // Shown on the activity given to the constructor at whatever moment the load
                    // completes, with no check of which screen is visible.
                    mAd.show(mActivity);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mAd = null;
                }
            });

    }
}
