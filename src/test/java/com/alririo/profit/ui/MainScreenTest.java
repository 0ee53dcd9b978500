/*
 * Robolectric tests that seed the cost and profit tables, start the login screen and check that it
 * forwards straight to the main screen and finishes, then read the main screen's totals and
 * currency label from the intent login started. A second test creates and destroys the main screen
 * twice and checks that the default uncaught-exception handler is left as it was. A third checks
 * that each navigation drawer item starts its own screen, and that the mail item starts a chooser.
 * Expected figures go through money, so they match the app's number format and not a fixed
 * pattern.
 */
package com.alririo.profit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.alririo.profit.R;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.AboutActivity;
import com.alririo.profit.ui.activity.BackupActivity;
import com.alririo.profit.ui.activity.CurrenciesActivity;
import com.alririo.profit.ui.activity.ExportActivity;
import com.alririo.profit.ui.activity.LoginActivity;
import com.alririo.profit.ui.activity.LoginSettingsActivity;
import com.alririo.profit.ui.activity.NewMainActivity;
import com.alririo.profit.ui.activity.PurchaseActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Start-up without a password, the main screen's figures and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static String money(double value) {
        return Tool.numberFormat().format(value);
    }

    @Test
    public void startReachesMainScreenWithTotals() {
        Date now = new Date();
        // The deprecated Date constructor takes years counted from 1900, as getYear returns them,
        // so this is 15 January of last year at noon. That date lies outside today's day, week and
        // month in every case.
        Date lastYear = new Date(now.getYear() - 1, 0, 15, 12, 0);
        // The fifth argument is the entry's currency id, the same value WidgetsTest passes for
        // EUR.
        TableCostProvider.addCost(RuntimeEnvironment.getApplication(), now, 1, 12.5, 1, "lunch");
        TableCostProvider.addCost(RuntimeEnvironment.getApplication(), lastYear, 1, 100, 1, "old");
        TableProfitProvider.addProfit(RuntimeEnvironment.getApplication(), now, 1, 300, 1, "salary");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        // With no password set, login starts NewMainActivity at once. The intent it started is
        // reused below, so the main screen gets exactly what login passed.
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        // The only cost dated now is 12.5, so day, week and month all show it. Last year's 100
        // falls into none of the three.
        assertEquals(money(12.5), ((TextView) main.findViewById(R.id.expDay)).getText().toString());
        assertEquals(money(12.5), ((TextView) main.findViewById(R.id.expWeek)).getText().toString());
        assertEquals(money(12.5), ((TextView) main.findViewById(R.id.expMonth)).getText().toString());
        assertEquals(money(300), ((TextView) main.findViewById(R.id.incDay)).getText().toString());
        // The balance counts entries of every date: 300 - 12.5 - 100 = 187.5.
        assertEquals(money(187.5), ((TextView) main.findViewById(R.id.balanceAll)).getText().toString());
        assertEquals("USD", ((TextView) main.findViewById(R.id.tvMainCurrency)).getText().toString());
    }

    @Test
    public void reopenedMainScreenDoesNotChainToTheClosedOne() {
        // Captured before any main screen exists. Each create-to-destroy cycle must leave this
        // same handler in place, not one installed by the screen.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Runs the cycle twice, so the check also covers a screen created after another one was
        // destroyed.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(NewMainActivity.class).setup().pause().stop().destroy();
            assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        }
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: the drawer item at index i must start the
        // activity at index i.
        int[] items = {R.id.nav_backup, R.id.nav_report, R.id.nav_main_currency, R.id.nav_password,
                R.id.nav_premium, R.id.nav_about};
        Class<?>[] screens = {BackupActivity.class, ExportActivity.class, CurrenciesActivity.class,
                LoginSettingsActivity.class, PurchaseActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            MenuItem item = nav.getMenu().findItem(items[i]);
            main.onNavigationItemSelected(item);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each started screen is also built and set up, so a screen that fails on the intent
            // it was given fails the test.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
        }
        // The mail item does not start a screen directly: it starts a chooser whose EXTRA_INTENT
        // carries the SENDTO intent checked below.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_email));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@mail.example", email.getDataString());
    }
}
