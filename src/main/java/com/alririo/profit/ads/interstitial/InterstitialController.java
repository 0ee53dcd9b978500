/*
 * Limits interstitials to one in every four show(true) calls, using a counter kept in
 * AdsPreferences so it survives across screens. The counter is read, used to decide whether to
 * show, then advanced and saved. The actual ad comes from AppodealInterstitialAd or
 * AdMobInterstitialAd, picked per call by country.
 */
package com.alririo.profit.ads.interstitial;

import androidx.fragment.app.FragmentActivity;

import com.alririo.profit.ads.AdsPreferences;
import com.alririo.profit.ads.AdsTool;
import com.alririo.profit.ads.IInterstitialController;

public class InterstitialController implements IInterstitialController {
    FragmentActivity mActivity;

    public InterstitialController(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Builds a new controller on every call: Appodeal when AdsTool reports a sanctions country,
     * AdMob otherwise.
     */
    private IInterstitialController getInterstitial() {
        if (AdsTool.isSanctionsCountry(mActivity)) {
            return new AppodealInterstitialAd(mActivity);
        } else {
            return new AdMobInterstitialAd(mActivity);
        }
    }

    @Override
    public void show(boolean showAds) {
        if (!showAds) return;

        int counter = AdsPreferences.getInterstitialCount(mActivity);

        // Trace: stored 1, 2 and 3 save 2, 3 and 4 with no ad. Stored 4 shows an ad and saves 1,
        // so the cycle repeats every four calls. A stored value above 4 is reset without an ad.
        if (counter == 4) {
            IInterstitialController interstitial = getInterstitial();
            interstitial.show(showAds);
        }

        if (counter >= 4) counter = 0;
        counter++;

        AdsPreferences.setInterstitialCount(mActivity, counter);
    }
}
