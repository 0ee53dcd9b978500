/*
 * Opens the two pro-version billing activities and the gift promotion screen under Robolectric.
 * IabHelper.setTestPurchase decides which purchase, if any, the billing helper reports, and the
 * @After method resets it between tests. Results are read from the screen and also from
 * PreferencesHelper, both its in-memory flag and the stored purchases preference. Each billing tap
 * is followed by idling the main looper, so work the helper posts has run before anything is
 * checked.
 */
package com.alririo.profit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alririo.inappbilling.util.IabHelper;
import com.alririo.inappbilling.util.Purchase;
import com.alririo.profit.R;
import com.alririo.profit.inapp.PreferencesHelper;
import com.alririo.profit.inappbilling.PremiumVersionBilling;
import com.alririo.profit.inappbilling.ProVersionBilling;
import com.alririo.profit.tool.Preferences;
import com.alririo.profit.ui.ad.BestGiftFullscreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The old pro-version billing screens against the billing stand-in, and the gift promo screen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The product id the test purchases are made for.
     */
    private static final String SKU = "com.alririo.purchase.premium";

    @After
    public void noPurchase() {
        // setTestPurchase holds static state that outlives a single test, so it is cleared after
        // each one.
        IabHelper.setTestPurchase(null);
    }

    /**
     * Reads the stored pro flag from the purchases preferences, keyed by the PRO_VERSION enum
     * name, and falls back to false when it is absent.
     */
    private static boolean storedPro() {
        return Preferences.getBoolean(RuntimeEnvironment.getApplication(), Preferences.PREF_PURCHASES,
                PreferencesHelper.Purchase.PRO_VERSION.name(), false);
    }

    /**
     * Checks the unpaid state on either billing screen: progress hidden, buy button shown and
     * enabled, and pro off in both PreferencesHelper's flag and storage.
     */
    private static void assertUnpaid(Activity screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.llProVersionBillingProgress).getVisibility());
        Button buy = screen.findViewById(R.id.btInAppProVersion);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertTrue(buy.isEnabled());
        assertFalse(PreferencesHelper.isProVersion());
        assertFalse(storedPro());
    }

    @Test
    public void screensOpenUnpaidAndBuyingEndsUnpaid() {
        PremiumVersionBilling premium = Robolectric.buildActivity(PremiumVersionBilling.class).setup().get();
        assertUnpaid(premium);
        // With no test purchase set, a buy tap ends back in the unpaid state and shows no toast.
        premium.findViewById(R.id.btInAppProVersion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertUnpaid(premium);
        assertNull(ShadowToast.getLatestToast());
        // The home menu item is reported as handled and closes the screen.
        assertTrue(premium.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(premium.isFinishing());

        ProVersionBilling pro = Robolectric.buildActivity(ProVersionBilling.class).setup().get();
        assertTrue(pro.getActionBar().isShowing());
        assertUnpaid(pro);
        // The second screen behaves the same way on a failed buy, and its buy label is unchanged
        // afterwards.
        pro.findViewById(R.id.btInAppProVersion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertUnpaid(pro);
        assertEquals("Купить", ((Button) pro.findViewById(R.id.btInAppProVersion)).getText().toString());
    }

    @Test
    public void purchaseWithSentPayloadMakesPro() {
        PremiumVersionBilling premium = Robolectric.buildActivity(PremiumVersionBilling.class).setup().get();
        assertUnpaid(premium);
        // A purchase carrying the payload the screen sends is accepted. The test expects a toast,
        // a hidden buy button, the pro text and the stored flag set.
        IabHelper.setTestPurchase(new Purchase(SKU, "mypurchasetoken", 0));
        premium.findViewById(R.id.btInAppProVersion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchase for disabling ads done.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, premium.findViewById(R.id.btInAppProVersion).getVisibility());
        assertEquals("You have the pro version", ((TextView) premium.findViewById(R.id.tvBillingText)).getText().toString());
        assertTrue(storedPro());

        // the purchase is in the inventory when the screens open again
        PreferencesHelper.savePurchase(RuntimeEnvironment.getApplication(), PreferencesHelper.Purchase.PRO_VERSION, false);
        // The stored flag was just cleared, so reopening shows it is restored from the purchase
        // the helper still reports. The buy button is disabled and given its bought label.
        ProVersionBilling pro = Robolectric.buildActivity(ProVersionBilling.class).setup().get();
        Button buy = pro.findViewById(R.id.btInAppProVersion);
        assertFalse(buy.isEnabled());
        assertEquals("Уже куплено", buy.getText().toString());
        assertTrue(PreferencesHelper.isProVersion());
        assertTrue(storedPro());
    }

    @Test
    public void purchaseWithOtherPayloadStaysUnpaid() {
        // The purchase is set before the screen opens, so the wrong payload is refused at
        // start-up, on a buy tap and on the other billing screen too.
        IabHelper.setTestPurchase(new Purchase(SKU, "other", 0));
        PremiumVersionBilling premium = Robolectric.buildActivity(PremiumVersionBilling.class).setup().get();
        assertUnpaid(premium);
        premium.findViewById(R.id.btInAppProVersion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertUnpaid(premium);
        assertUnpaid(Robolectric.buildActivity(ProVersionBilling.class).setup().get());
    }

    @Test
    public void giftScreenButtonsOpenInstagramOrClose() {
        BestGiftFullscreenActivity gift = Robolectric.buildActivity(BestGiftFullscreenActivity.class).setup().get();
        // The close button finishes the screen without starting anything.
        gift.findViewById(R.id.button).performClick();
        assertTrue(gift.isFinishing());
        assertNull(shadowOf(gift).getNextStartedActivity());

        // with the Instagram app
        gift = Robolectric.buildActivity(BestGiftFullscreenActivity.class).setup().get();
        // The app button targets the Instagram package. Activity checking is not on yet, so this
        // start is recorded even though no such app is installed.
        gift.findViewById(R.id.button2).performClick();
        Intent app = shadowOf(gift).getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals("http://instagram.com/_u/sample_store", app.getDataString());
        assertTrue(gift.isFinishing());

        // without it, in a browser
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample_store"));
        // Registers one browser activity for the plain web address. checkActivities(true) then
        // makes starting an intent that resolves to no activity fail, so the app-package intent
        // can no longer go through.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, info);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Both image buttons then end with the browser intent: no package, the plain web address,
        // and the screen finishing.
        for (int id : new int[] {R.id.imageView3, R.id.imageView4}) {
            gift = Robolectric.buildActivity(BestGiftFullscreenActivity.class).setup().get();
            gift.findViewById(id).performClick();
            Intent started = shadowOf(gift).getNextStartedActivity();
            assertNull(started.getPackage());
            assertEquals("http://instagram.com/sample_store", started.getDataString());
            assertTrue(gift.isFinishing());
        }
    }
}
