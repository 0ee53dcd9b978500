/*
 * Drives the app's real activities under Robolectric. A password is either written into
 * LoginPreference directly or made through the settings and create screens. LoginActivity is then
 * launched to see whether it waits for the password or starts NewMainActivity at once. The helpers
 * keep no state of their own. Within a test, the stored preferences and the shadow application's
 * queue of started intents carry state from step to step, so launchAsksPassword empties that queue
 * before each launch. Screens reached from the drawer are built from the intent NewMainActivity
 * actually starts, so each test follows the path a user would take.
 */
package com.alririo.profit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririo.profit.R;
import com.alririo.profit.preference.LoginPreference;
import com.alririo.profit.tool.Preferences;
import com.alririo.profit.ui.activity.AboutActivity;
import com.alririo.profit.ui.activity.LoginActivity;
import com.alririo.profit.ui.activity.LoginCreateActivity;
import com.alririo.profit.ui.activity.LoginSettingsActivity;
import com.alririo.profit.ui.activity.NewMainActivity;
import com.alririo.profit.ui.activity.PurchaseActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The password gate, setting, removing and changing the password, and the drawer's other screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Stores the password and turns the gate on through LoginPreference. A plain unstarted
     * Activity serves only as a Context, so setting up a password opens no app screen.
     */
    private static void setPassword(String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LoginPreference.setPassword(activity, password);
        LoginPreference.setIsUsingPassword(activity, true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Picks a drawer item by calling the activity's item handler directly with the item found in
     * the navigation view's menu. It returns the intent that handler started, or null if it
     * started none; the shadow hands each started intent out once, so callers must use this return
     * value.
     */
    private static Intent fromDrawer(NewMainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Whether the next launch asks for the password, or goes on to the main screen. */
    private static boolean launchAsksPassword() {
        // The application-wide queue of started intents is emptied first, so an intent left over
        // from an earlier step cannot be taken for this launch's outcome.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        // No started intent means the login screen stayed up waiting for input, and it must then
        // not be finishing either.
        if (next == null) {
            assertFalse(login.isFinishing());
            return true;
        }
        // Otherwise the only accepted outcome is a direct start of the main screen.
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        return false;
    }

    @Test
    public void wrongPasswordsShowForgotButtonThatMailsAndRightOneOpensMain() {
        setPassword("secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No fingerprint hardware is set up on the shadows here, so the fingerprint control stays
        // hidden.
        assertEquals(View.GONE, login.findViewById(R.id.sign_finger).getVisibility());
        View forgot = login.findViewById(R.id.forgot_pass_button);
        // Three wrong entries are made. Before each one the forgot button is still hidden, and
        // each adds exactly one toast, so after attempt i the toast count is i. The button only
        // appears after the third failure.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, forgot.getVisibility());
            type(login, R.id.password, "wrong");
            login.findViewById(R.id.sign_in_button).performClick();
            assertEquals(i, ShadowToast.shownToastCount());
            assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, forgot.getVisibility());
        // Wrong entries never start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        forgot.performClick();
        // The forgot button starts an intent whose EXTRA_INTENT extra holds the email: a SENDTO
        // action with a mailto address and the app's preset body text.
        Intent email = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:developer@mail.example", email.getDataString());
        assertEquals(login.getString(R.string.forgot_pass_email_text), email.getStringExtra(Intent.EXTRA_TEXT));

        // The right password still works after the failures. It starts the main screen and
        // finishes the login screen.
        type(login, R.id.password, "secret");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordIsStoredSaltedAndAnEarlierMd5OneStillOpensOnlyWithItsPassword() {
        // Opens the same "login" preferences file that LoginPreference writes, to read the raw
        // value stored under "password".
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        setPassword("abc");
        String first = stored.getString("password", null);
        // Saving the same password twice must give two different stored strings. That shows each
        // save mixes in a value that changes per save, rather than storing a fixed digest of the
        // password.
        setPassword("abc");
        assertNotEquals(first, stored.getString("password", null));

        // Writes an unsalted 32-digit hex digest straight into the preference, bypassing
        // setPassword. The gate flag set just above stays on.
        stored.edit().putString("password", "9098b617171e5464c43a69093fed6963").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Neither wrong entry may open the screen; each gives the wrong-password toast and starts
        // nothing.
        for (String wrong : new String[] {"MASTER_PASSWORD_PLACEHOLDER", "abd"}) {
            type(login, R.id.password, wrong);
            login.findViewById(R.id.sign_in_button).performClick();
            assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        type(login, R.id.password, "abc");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful entry against the unsalted value rewrites the stored string, and the
        // rewritten value still accepts "abc".
        assertNotEquals("9098b617171e5464c43a69093fed6963", stored.getString("password", null));
        assertTrue(LoginPreference.passwordIsCorrect(login, "abc"));
    }

    @Test
    public void recognisedFingerOpensMain() {
        setPassword("secret");
        // The test turns on every condition it supplies for fingerprint sign-in: the system
        // feature, detected hardware, one enrolled fingerprint and a secure keyguard.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_finger).getVisibility());
        // The screen waits: nothing starts until the shadow reports a successful authentication.
        assertNull(shadowOf(login).getNextStartedActivity());
        fingerprints.authenticationSucceeds();
        // The main looper is idled so any work posted from the success callback has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setPasswordFromDrawerThenRemoveIt() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Settings are opened through the drawer item. With no password yet, only the create
        // section is shown.
        LoginSettingsActivity settings = Robolectric.buildActivity(LoginSettingsActivity.class,
                fromDrawer(main, R.id.nav_password)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llLoginSettingsCreate).getVisibility());
        settings.findViewById(R.id.btLoginSettingsCreate).performClick();
        // The create screen is started for a result, so the request is kept to hand a result back
        // to settings later.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        LoginCreateActivity create = Robolectric.buildActivity(LoginCreateActivity.class, request.intent).setup().get();

        // Both a mismatched pair and a pair of blanks are refused with the same mismatch toast,
        // and the screen stays open.
        String[][] refused = {{"abc", "abd"}, {"  ", "  "}};
        for (String[] entries : refused) {
            type(create, R.id.etLoginCreatePassword1, entries[0]);
            type(create, R.id.etLoginCreatePassword2, entries[1]);
            create.findViewById(R.id.btLoginCreateOk).performClick();
            assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
            assertFalse(create.isFinishing());
        }
        // The refused attempts leave the gate off, so a launch still goes straight to the main
        // screen.
        assertFalse(launchAsksPassword());

        type(create, R.id.etLoginCreatePassword1, "abc");
        type(create, R.id.etLoginCreatePassword2, "abc");
        create.findViewById(R.id.btLoginCreateOk).performClick();
        assertTrue(create.isFinishing());
        // The result is delivered as RESULT_CANCELED, yet settings still swaps to the
        // delete-and-change section, so its refresh does not depend on the result code.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, settings.findViewById(R.id.llLoginSettingsCreate).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llLoginSettingsDeleteAndChange).getVisibility());
        assertTrue(launchAsksPassword());
        assertTrue(LoginPreference.passwordIsCorrect(settings, "abc"));

        // Removing the password swaps the sections back and turns the gate off for the next
        // launch.
        settings.findViewById(R.id.btLoginSettingsDelete).performClick();
        assertEquals("Password removed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llLoginSettingsCreate).getVisibility());
        assertFalse(launchAsksPassword());
    }

    @Test
    public void changePasswordChecksOldOneAndNewOneTwice() {
        setPassword("old");
        // LoginChange lives in this test's package and is built directly rather than reached from
        // settings.
        LoginChange change = Robolectric.buildActivity(LoginChange.class).setup().get();
        assertTrue(change.getActionBar().isShowing());

        // With a wrong old password the change is refused, even though both new entries match.
        type(change, R.id.etLoginChangeLastPass, "bad");
        type(change, R.id.etLoginChangePassword1, "new");
        type(change, R.id.etLoginChangePassword2, "new");
        change.findViewById(R.id.btLoginChangeOk).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        type(change, R.id.etLoginChangeLastPass, "old");
        // The old password is now right but the new entries differ: the change is refused and
        // "old" still checks out, so nothing was saved. The first new field keeps "new" from the
        // step before.
        type(change, R.id.etLoginChangePassword2, "newer");
        change.findViewById(R.id.btLoginChangeOk).performClick();
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertTrue(LoginPreference.passwordIsCorrect(change, "old"));

        // Fixing only the second field makes both read "new". The change is saved, "old" stops
        // working and the gate stays on.
        type(change, R.id.etLoginChangePassword2, "new");
        change.findViewById(R.id.btLoginChangeOk).performClick();
        assertTrue(change.isFinishing());
        assertTrue(LoginPreference.passwordIsCorrect(change, "new"));
        assertFalse(LoginPreference.passwordIsCorrect(change, "old"));
        assertTrue(launchAsksPassword());
    }

    @Test
    public void aboutAndPurchaseScreensFromDrawerAndVersionMarkerStored() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Starting the main screen writes 174 under "lastVersionIsAction" in the "infrastructure"
        // preferences; the default 0 would come back if nothing had been written.
        assertEquals(174, Preferences.getInt(main, "infrastructure", "lastVersionIsAction", 0));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromDrawer(main, R.id.nav_about)).setup().get();
        assertEquals("Profit", ((TextView) about.findViewById(R.id.tvAboutName)).getText().toString());
        assertEquals("Version 1.29.6", ((TextView) about.findViewById(R.id.tvAboutVersion)).getText().toString());

        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class,
                fromDrawer(main, R.id.nav_premium)).setup().get();
        // The purchase screen's product list starts with no items.
        assertEquals(0, ((RecyclerView) purchase.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // A second main-screen launch leaves the marker at the same value.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        assertEquals(174, Preferences.getInt(main, "infrastructure", "lastVersionIsAction", 0));
    }
}
