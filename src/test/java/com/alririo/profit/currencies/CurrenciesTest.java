/*
 * Tests the currency screens, current and older, against a database holding one USD cost, one EUR
 * cost and one EUR profit. Each test opens screens through the intents their predecessors started,
 * taps rows and menu items, and then checks the stored rates and the main screen's totals. Online
 * rates come from a URL stream handler that is installed once for the JVM and answers http and
 * https with whatever body the test last set. Totals follow the rule traced in the tests: an
 * amount in another currency is divided by its rate, and a rate is the selected field over the
 * main field.
 */
package com.alririo.profit.currencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alririo.profit.Currencies;
import com.alririo.profit.CurrencyRate;
import com.alririo.profit.MainCurrencySelect;
import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.CurrenciesActivity;
import com.alririo.profit.ui.activity.CurrencyRateActivity;
import com.alririo.profit.ui.activity.MainCurrencySelectActivity;
import com.alririo.profit.ui.activity.NewMainActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Date;

/** The currencies screen, the main currency, rates by hand and online, and the older screens. */
@RunWith(RobolectricTestRunner.class)
public class CurrenciesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Database ids of the two currencies, looked up by code before each test.
     */
    private int usd, eur;

    /** The rate services' part (the CDN, and Yahoo for the older screen): the body a test writes (null: the host can't be reached), and the URL asked for. */
    static String cdnBody;
    /**
     * The URL of the last connection attempt, set even when that attempt fails.
     */
    static String cdnRequested;
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
     * second call. The flag keeps later tests to just changing the body, which the installed
     * handler reads at connect time.
     */
    private static boolean handlerInstalled;

    private static void playCdn(String body) {
        cdnBody = body;
        cdnRequested = null;
        if (handlerInstalled) return;
        handlerInstalled = true;
        // Returning null for other protocols keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() throws IOException {
                        // The URL is recorded before the check, so a failed request still shows
                        // what was asked.
                        cdnRequested = url.toString();
                        // With no body set, or any host other than the two rate services, the
                        // connection fails with the same message a device gives for an unknown
                        // host, and the screen shows that message as its toast.
                        if (cdnBody == null || !url.getHost().matches("cdn\\.jsdelivr\\.net|query\\.yahooapis\\.com")) {
                            throw new IOException("Unable to resolve host \"" + url.getHost() + "\"");
                        }
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        // Reading connects first, so a failure surfaces when the response is read.
                        connect();
                        return new ByteArrayInputStream(cdnBody.getBytes("UTF-8"));
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    private int currencyId(String code) {
        for (CurrencyItem item : TableCurrencyProvider.getCurrency(context)) {
            if (item.code.equals(code)) return item.id;
        }
        // Fails naming the missing code, so a test never runs with a wrong id.
        throw new AssertionError(code);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row whose currency has this code. */
    private static void tapRow(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CurrencyItem) list.getAdapter().getItem(i)).code.equals(code)) {
                // getView builds a fresh row that is passed as the clicked view, with the position
                // doubling as the row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(code);
    }

    private <T extends Activity> T open(Class<T> screen, Intent started) {
        // Checks the started intent really targets the expected screen before building it with
        // that intent, so its extras arrive.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Before
    public void spendInTwoCurrencies() {
        usd = currencyId("USD");
        eur = currencyId("EUR");
        // With the EUR rate at 0.5, the 40 EUR taxi counts as 40 / 0.5 = 80 in USD, so today's
        // costs total 100 + 80 = 180.
        TableCurrencyProvider.setCurrencyRate(context, eur, 0.5);
        TableCostProvider.addCost(context, new Date(), 1, 100, usd, "lunch");
        TableCostProvider.addCost(context, new Date(), 1, 40, eur, "taxi");
        TableProfitProvider.addProfit(context, new Date(), 1, 300, eur, "salary");
    }

    private CurrenciesActivity openFromDrawer(NewMainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer's item handler is called directly with the main-currency item.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_main_currency));
        return open(CurrenciesActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void currenciesScreenListsCurrenciesInUseWithRatesAndMainCurrency() {
        CurrenciesActivity screen = openFromDrawer(Robolectric.buildActivity(NewMainActivity.class).setup().get());
        assertEquals("US Dollar", text(screen, R.id.tvMainCurrency));
        ListView list = screen.findViewById(R.id.lvCurrency);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String code = ((TextView) row.findViewById(R.id.tvCurrencyRateCode)).getText().toString();
            // EUR shows its rate 0.5, and USD, the main currency, shows 1.0.
            assertEquals(code.equals("EUR") ? "0.5" : "1.0",
                    ((TextView) row.findViewById(R.id.tvCurrencyRateValue)).getText().toString());
        }
    }

    @Test
    public void changingMainCurrencyResetsRatesAndTotalsFollow() {
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        assertEquals(Tool.numberFormat().format(180), text(main.get(), R.id.expDay));
        CurrenciesActivity currencies = openFromDrawer(main.get());
        // Pausing the main screen and resuming it after the change mirrors returning to it, and
        // the totals are checked after the resume.
        main.pause();
        currencies.findViewById(R.id.tvMainCurrencyClick).performClick();
        MainCurrencySelectActivity select = open(MainCurrencySelectActivity.class, shadowOf(currencies).getNextStartedActivity());
        ListView list = select.findViewById(R.id.currencyListView);

        tapRow(list, "USD");
        // Tapping the currency that is already main asks for nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tapRow(list, "EUR");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_main_currensy_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(select.isFinishing());
        assertEquals("EUR", TableStoreProvider.getMainCurrency(context).code);
        // Making EUR main resets every stored rate to 1.0.
        for (CurrencyItem item : TableCurrencyProvider.getCurrency(context)) assertEquals(1.0, item.rate, 0);
        main.resume();
        assertEquals("EUR", text(main.get(), R.id.tvMainCurrency));
        // With every rate at 1.0 the costs add plainly: 100 + 40 = 140.
        assertEquals(Tool.numberFormat().format(140), text(main.get(), R.id.expDay));
    }

    private CurrencyRateActivity openRateOf(CurrenciesActivity currencies, String code) {
        tapRow(currencies.findViewById(R.id.lvCurrency), code);
        Intent started = shadowOf(currencies).getNextStartedActivity();
        // The rate screen gets the currency through the CURRENCY_ID extra; this helper is used
        // only for EUR.
        assertEquals(eur, started.getIntExtra("CURRENCY_ID", 0));
        return open(CurrencyRateActivity.class, started);
    }

    private static void ok(Activity rateScreen) {
        // The OK menu item stores the rate, and only for valid input does it finish the screen.
        shadowOf(rateScreen).clickMenuItem(R.id.menu_currencyRateItem_ok);
    }

    @Test
    public void rateSetByHandIsSelectedOverMainAndTotalsFollow() {
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        CurrencyRateActivity rate = openRateOf(openFromDrawer(main.get()), "EUR");
        main.pause();
        assertEquals("EUR", text(rate, R.id.tvCurrencyRateSelected));
        assertEquals("USD", text(rate, R.id.tvCurrencyRateMain));
        assertEquals("0.5", text(rate, R.id.etCurrencyRateSelected));
        assertEquals("1", text(rate, R.id.etCurrencyRateMain));

        ((EditText) rate.findViewById(R.id.etCurrencyRateMain)).setText("2");
        ((EditText) rate.findViewById(R.id.etCurrencyRateSelected)).setText("5");
        ok(rate);
        // The stored rate is the selected field over the main field: 5 / 2 = 2.5.
        assertEquals(2.5, TableCurrencyProvider.getCurrencyByID(context, eur).rate, 1e-9);
        // The result code is 1, not Activity.RESULT_OK (-1), and the intent echoes the currency id
        // back.
        assertEquals(1, shadowOf(rate).getResultCode());
        assertEquals(eur, shadowOf(rate).getResultIntent().getIntExtra("CURRENCY_ID", 0));
        assertTrue(rate.isFinishing());
        main.resume();
        // 100 + 40 / 2.5 = 100 + 16 = 116.
        assertEquals(Tool.numberFormat().format(116), text(main.get(), R.id.expDay));

        // A zero in either field stores 1.0; an empty field or a lone "." stores nothing and keeps the screen.
        rate = openRateOf(openFromDrawer(main.get()), "EUR");
        ((EditText) rate.findViewById(R.id.etCurrencyRateSelected)).setText("");
        ok(rate);
        ((EditText) rate.findViewById(R.id.etCurrencyRateSelected)).setText(".");
        // Both the empty field and "." are refused, so the same screen stays open for the next
        // try.
        ok(rate);
        assertFalse(rate.isFinishing());
        ((EditText) rate.findViewById(R.id.etCurrencyRateSelected)).setText("0");
        ok(rate);
        assertEquals(1.0, TableCurrencyProvider.getCurrencyByID(context, eur).rate, 0);
        // The previous screen finished after the "0", so a new one is opened for the main-field
        // case.
        rate = openRateOf(openFromDrawer(main.get()), "EUR");
        ((EditText) rate.findViewById(R.id.etCurrencyRateMain)).setText("0");
        ok(rate);
        assertEquals(1.0, TableCurrencyProvider.getCurrencyByID(context, eur).rate, 0);
    }

    @Test
    public void onlineRateIsParsedForThePairAndStoredOnOk() {
        // Background tasks run at once on the calling thread, so each tap's result is in place
        // after one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CurrencyRateActivity rate = openRateOf(openFromDrawer(Robolectric.buildActivity(NewMainActivity.class).setup().get()), "EUR");
        View online = rate.findViewById(R.id.btCurrencyRateOnline);
        View progress = rate.findViewById(R.id.llCurrencyRateProgress);

        // The host can't be reached: its message is shown and the button comes back.
        playCdn(null);
        online.performClick();
        idle();
        assertEquals("Unable to resolve host \"cdn.jsdelivr.net\"", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, online.getVisibility());
        // On failure the progress row is hidden again and the button is restored.
        assertEquals(View.GONE, progress.getVisibility());

        // A body without the pair leaves the fields as they are.
        playCdn("{\"eur\":{\"gbp\":0.85}}");
        online.performClick();
        idle();
        assertEquals("0.5", text(rate, R.id.etCurrencyRateSelected));

        // The body has both "usd" and "usdc"; only the exact main-currency key is taken, so the
        // value read is 1.08, not 1.079.
        playCdn("{\"date\":\"2026-03-10\",\"eur\":{\"gbp\":0.85,\"usd\":1.08,\"usdc\":1.079}}");
        online.performClick();
        idle();
        // The request names the selected currency's code in lower case.
        assertEquals("https://cdn.jsdelivr.net/npm/@fawazahmed0/currency-api@latest/v1/currencies/eur.json", cdnRequested);
        assertEquals("1.08", text(rate, R.id.etCurrencyRateMain));
        assertEquals("1.0", text(rate, R.id.etCurrencyRateSelected));
        assertEquals(View.VISIBLE, online.getVisibility());
        ok(rate);
        // Stored as selected over main: 1.0 / 1.08, about 0.926.
        assertEquals(1 / 1.08, TableCurrencyProvider.getCurrencyByID(context, eur).rate, 1e-6);

        // Opened without a currency, the screen asks for nothing.
        cdnRequested = null;
        // Built with no intent extras, the screen has no currency and makes no request.
        Robolectric.buildActivity(CurrencyRateActivity.class).setup().get().findViewById(R.id.btCurrencyRateOnline).performClick();
        assertNull(cdnRequested);
    }

    @Test
    public void olderScreensOpenListAndStore() {
        Currencies currencies = Robolectric.buildActivity(Currencies.class).setup().get();
        assertEquals("US Dollar", text(currencies, R.id.tvMainCurrency));
        assertEquals(2, ((ListView) currencies.findViewById(R.id.lvCurrency)).getAdapter().getCount());

        tapRow(currencies.findViewById(R.id.lvCurrency), "EUR");
        CurrencyRate rate = open(CurrencyRate.class, shadowOf(currencies).getNextStartedActivity());
        assertEquals("EUR", text(rate, R.id.tvCurrencyRateSelected));
        ((EditText) rate.findViewById(R.id.etCurrencyRateSelected)).setText(".");
        ok(rate);
        // The older screen also refuses a lone "." and stays open.
        assertFalse(rate.isFinishing());
        ((EditText) rate.findViewById(R.id.etCurrencyRateSelected)).setText("4");
        ok(rate);
        // The value typed in the selected field, 4, is what is stored.
        assertEquals(4.0, TableCurrencyProvider.getCurrencyByID(context, eur).rate, 1e-9);
        assertTrue(rate.isFinishing());

        // Online, a rate under 0.01 without its reverse pair stays as read; a zero main value stores 1.0.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tapRow(currencies.findViewById(R.id.lvCurrency), "EUR");
        rate = open(CurrencyRate.class, shadowOf(currencies).getNextStartedActivity());
        // A body in the older service's format: the USDEUR pair is "N/A", and only the reverse
        // pair EURUSD gives 0.005.
        playCdn("{\"query\":{\"count\":2,\"results\":{\"rate\":[{\"id\":\"USDEUR\",\"Rate\":\"N/A\"},{\"id\":\"EURUSD\",\"Rate\":\"0.005\"}]}}}");
        rate.findViewById(R.id.btCurrencyRateOnline).performClick();
        idle();
        // The value under 0.01 is shown exactly as read, with no inversion from a missing reverse
        // pair.
        assertEquals("0.005", text(rate, R.id.etCurrencyRateMain));
        ((EditText) rate.findViewById(R.id.etCurrencyRateMain)).setText("0");
        ok(rate);
        assertEquals(1.0, TableCurrencyProvider.getCurrencyByID(context, eur).rate, 0);

        currencies.findViewById(R.id.tvMainCurrency).performClick();
        MainCurrencySelect select = open(MainCurrencySelect.class, shadowOf(currencies).getNextStartedActivity());
        tapRow(select.findViewById(R.id.currencyListView), "EUR");
        // Confirming the dialog makes EUR the main currency and finishes the older selection
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("EUR", TableStoreProvider.getMainCurrency(context).code);
        assertTrue(select.isFinishing());
    }
}
