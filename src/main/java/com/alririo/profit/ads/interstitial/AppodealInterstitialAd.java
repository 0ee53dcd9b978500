/*
 * Requests an Appodeal interstitial and decides only when it finishes loading whether to display
 * it. show(true) records the request time, asks Appodeal to cache an interstitial and registers
 * callbacks. The loaded callback reads the current screen name from AppLifecycleTracker and shows
 * the ad only on the two summary screens. In both cases it sends a Firebase Analytics event
 * carrying the network, the screen name and the milliseconds since the request. Every other
 * callback is empty, so failures, clicks and closes are not handled.
 */
package com.alririo.profit.ads.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alririo.profit.ads.IInterstitialController;
import com.alririo.profit.analytics.AppLifecycleTracker;

public class AppodealInterstitialAd implements IInterstitialController {
    private Activity activity;
    /**
     * Set only in show(), and read by both analytics methods to compute ad_interstitial_delay_ms.
     * Before the first show() it is 0, so the delay would equal the current epoch time.
     */
    private long adRequestTime;

    public AppodealInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * Logs ad_interstitial_bad_screen when a loaded ad is withheld. Any exception is swallowed, so
     * an analytics failure cannot break the ad callback that called it.
     */
    public void analyticsAdBadScreen(String fragmentName) {
        try {
            long delayTime = System.currentTimeMillis() - adRequestTime;

            Bundle params = new Bundle();
                params.putString("ad_interstitial_network", "Appodeal");
                params.putString("ad_interstitial_screen", fragmentName);
                params.putLong("ad_interstitial_delay_ms", delayTime);

            FirebaseAnalytics.getInstance(activity)
                .logEvent("ad_interstitial_bad_screen", params);
        } catch (Exception exception) {}
    }

    /**
     * Logs ad_interstitial_started just before the ad is shown, with the same parameters as the
     * bad-screen event. Exceptions are swallowed here as well.
     */
    public void analyticsAdStarted(String fragmentName) {
        try {
            long delayTime = System.currentTimeMillis() - adRequestTime;

            Bundle params = new Bundle();
                params.putString("ad_interstitial_network", "Appodeal");
                params.putString("ad_interstitial_screen", fragmentName);
                params.putLong("ad_interstitial_delay_ms", delayTime);

            FirebaseAnalytics.getInstance(activity)
                .logEvent("ad_interstitial_started", params);
        } catch (Exception exception) {}
    }

    @Override
    public void show(boolean showAds) {
        if (!showAds) return;

        // Taken before caching starts, so the logged delay covers the whole load. For example, a
        // load that finishes 1500 ms later logs 1500.
        adRequestTime = System.currentTimeMillis();

        Appodeal.cache(activity, Appodeal.INTERSTITIAL);

        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                String fragmentName = AppLifecycleTracker.getCurrentScreenName();
                boolean isFragmentCorrect = false;

                // Only these two screen names allow display. A load that finishes while any other
                // screen is current logs a bad-screen event, and the cached ad is not shown.
                if (fragmentName.equals("ui.activity.SummaryActivity")) isFragmentCorrect = true;
                else if (fragmentName.equals("ui.activity.SummaryByCategoryActivity")) isFragmentCorrect = true;

                if (isFragmentCorrect) {
                    analyticsAdStarted(fragmentName);
                    Appodeal.muteVideosIfCallsMuted(true);
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                } else {
                    analyticsAdBadScreen(fragmentName);
                }
            }

            @Override
            public void onInterstitialFailedToLoad() {}

            @Override
            public void onInterstitialShown() {}

            @Override
            public void onInterstitialShowFailed() {}

            @Override
            public void onInterstitialClicked() {}

            @Override
            public void onInterstitialClosed() {}

            @Override
            public void onInterstitialExpired() {}
        });
    }
}
