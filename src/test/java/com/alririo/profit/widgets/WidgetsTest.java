/*
 * Robolectric tests for the cost and profit home-screen widgets. They place widgets through the
 * shadow AppWidgetManager, change entries through the tables or the app's own screens, and read
 * the texts in the views each widget last received. The nested shadow turns an update sent by
 * provider ComponentName into updates of that provider's placed ids, so refreshes sent that way
 * show up in getViewFor. Other tests check that the add button starts TransactionActivity with the
 * widget's type, and that widgets of the older com.alririo.profitwidget package compute figures
 * only once the pro purchase is saved. unpaid clears that purchase after every test.
 */
package com.alririo.profit.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alririo.profit.AddCostData;
import com.alririo.profit.AddProfitData;
import com.alririo.profit.R;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.inapp.PreferencesHelper;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.SummaryByCategoryActivity;
import com.alririo.profit.ui.activity.TransactionActivity;
import com.alririo.profit.ui.activity.TransactionEditActivity;
import com.alririo.profit.ui.widget.MyWidgetCost;
import com.alririo.profit.ui.widget.MyWidgetProfit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Date;

/** The home-screen widgets: sums, add button, and refresh after the screens change entries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowProviderUpdates.class)
public class WidgetsTest {

    /** An update by provider reaches each of its placed widgets, as on a device. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the per-id overload with the ids placed for this provider, so the
            // rebuilt views land where getViewFor reads them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * createWidget places a widget and runs its provider's update. getViewFor returns the views
     * that widget last received.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String money(double value) {
        return Tool.numberFormat().format(value);
    }

    /**
     * Throws a NullPointerException when the view is absent from the widget's current views. This
     * is why the premium test checks for absence with findViewById instead.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Runs the tasks queued on the main looper, so work that clicks and saves post there is done
     * before the asserts read the widgets.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetsShowTodayWeekAndMonthInMainCurrency() {
        // Stays 0 when no currency has the code EUR.
        int eur = 0;
        for (CurrencyItem item : TableCurrencyProvider.getCurrency(app)) {
            if (item.code.equals("EUR")) eur = item.id;
        }
        // With rate 4.0, the 40 EUR taxi counts as 40 / 4 = 10 in the main currency.
        TableCurrencyProvider.setCurrencyRate(app, eur, 4.0);
        Date now = new Date();
        TableCostProvider.addCost(app, now, 1, 12.5, 1, "lunch");
        TableCostProvider.addCost(app, now, 1, 40, eur, "taxi");
        // A date last year, outside every period, so its 100 appears in none of the sums.
        TableCostProvider.addCost(app, new Date(now.getYear() - 1, 0, 15), 1, 100, 1, "old");
        TableProfitProvider.addProfit(app, now, 1, 300, 1, "salary");

        // createWidget runs the provider's update itself, so the sums are readable with no idle
        // call.
        int cost = widgets.createWidget(MyWidgetCost.class, R.layout.widget_cost);
        int profit = widgets.createWidget(MyWidgetProfit.class, R.layout.widget_profit);

        // Today's costs are 12.5 + 10 = 22.5, the same for day, week and month.
        for (int id : new int[]{R.id.tvWidgetCost_d, R.id.tvWidgetCost_w, R.id.tvWidgetCost_m}) {
            assertEquals(money(22.5), text(cost, id));
        }
        for (int id : new int[]{R.id.tvWidgetProfit_d, R.id.tvWidgetProfit_w, R.id.tvWidgetProfit_m}) {
            assertEquals(money(300), text(profit, id));
        }
    }

    @Test
    public void addButtonOpensTransactionOfItsType() {
        // Each widget shows only what its last update sent, as after the launcher redraws it.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int cost = widgets.createWidget(MyWidgetCost.class, R.layout.widget_cost);
        int profit = widgets.createWidget(MyWidgetProfit.class, R.layout.widget_profit);
        // Each row holds the widget id, its add button, and the transaction type the started
        // intent must carry: 0 for cost, 1 for profit.
        int[][] cases = {{cost, R.id.btWidgetAddCost, 0}, {profit, R.id.btWidgetAddProfit, 1}};
        for (int[] c : cases) {
            widgets.getViewFor(c[0]).findViewById(c[1]).performClick();
            idle();
            // Read only after idle, since the click's start of the activity goes through the main
            // looper.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(TransactionActivity.class.getName(), started.getComponent().getClassName());
            // The default of -1 marks a missing extra and never equals 0 or 1.
            assertEquals(c[2], started.getIntExtra(TransactionActivity.EXTRA_TRANSACTION_TYPE, -1));
            TransactionActivity screen =
                    Robolectric.buildActivity(TransactionActivity.class, started).setup().get();
            // The title follows the type: 0 picks the add-cost title, and any other value picks
            // the add-profit title.
            int title = c[2] == 0 ? R.string.title_activity_add_cost_data
                    : R.string.title_activity_add_profit_data;
            assertEquals(app.getString(title), screen.getSupportActionBar().getTitle().toString());
            // The widget rebuilt by the click keeps a working button.
            widgets.getViewFor(c[0]).findViewById(c[1]).performClick();
            idle();
            assertEquals(TransactionActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void saveEditAndDeleteRebuildPlacedWidgets() {
        int cost = widgets.createWidget(MyWidgetCost.class, R.layout.widget_cost);
        int profit = widgets.createWidget(MyWidgetProfit.class, R.layout.widget_profit);
        // With no entries yet, a freshly placed cost widget shows zero in the app's format.
        assertEquals(money(0), text(cost, R.id.tvWidgetCost_d));

        // Type 0 saves a cost and type 1 saves a profit, each of 25. Both types use the etCostCash
        // field and the menu_addCostItem_ok item.
        for (int type = 0; type < 2; type++) {
            Intent add = new Intent(app, TransactionActivity.class)
                    .putExtra(TransactionActivity.EXTRA_TRANSACTION_TYPE, type);
            TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, add).setup().get();
            ((EditText) screen.findViewById(R.id.etCostCash)).setText("25");
            shadowOf(screen).clickMenuItem(R.id.menu_addCostItem_ok);
            // Idle after each save, so the queued refresh runs before the next screen is built.
            idle();
        }
        // Nothing here updates the widgets directly, so these values show that the saves refreshed
        // the placed widgets.
        assertEquals(money(25), text(cost, R.id.tvWidgetCost_d));
        assertEquals(money(25), text(profit, R.id.tvWidgetProfit_m));

        // The cost's category list, as a summary screen opens it, with its row's popup menu.
        Date now = new Date();
        // Opens the list the way a summary screen does: ITEM_TYPE 0 for costs, the category of the
        // last saved cost, and begin and end both at now.
        Intent list = new Intent(app, SummaryByCategoryActivity.class)
                .putExtra("ITEM_TYPE", 0)
                .putExtra(SummaryByCategoryActivity.KEY_ID, TableStoreProvider.getLastCostCategory(app).id)
                .putExtra(SummaryByCategoryActivity.KEY_DATE_BEGIN, now.getTime())
                .putExtra(SummaryByCategoryActivity.KEY_DATE_END, now.getTime());
        SummaryByCategoryActivity summary =
                Robolectric.buildActivity(SummaryByCategoryActivity.class, list).setup().get();
        ListView rows = summary.findViewById(R.id.lvSummaryByCategory);
        // Row 0 is built straight from the adapter, with no layout pass. The view is kept and its
        // menu button is clicked again for the delete.
        View row = rows.getAdapter().getView(0, null, rows);

        row.findViewById(R.id.btSummaryByCategoryMenu).performClick();
        // The row's menu button shows a PopupMenu; picking edit starts TransactionEditActivity for
        // that entry.
        clickPopup(R.id.menu_popup_summary_by_category_edit);
        Intent edit = shadowOf(summary).getNextStartedActivity();
        TransactionEditActivity editor =
                Robolectric.buildActivity(TransactionEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.updateCash)).setText("30");
        shadowOf(editor).clickMenuItem(R.id.menu_updateItem_ok);
        idle();
        // The edit replaces the amount, so the week figure reads 30, not 25 + 30.
        assertEquals(money(30), text(cost, R.id.tvWidgetCost_w));

        row.findViewById(R.id.btSummaryByCategoryMenu).performClick();
        clickPopup(R.id.menu_popup_summary_by_category_delete);
        idle();
        // Deleting the only cost drops the month figure to 0. The profit widget keeps its 25, so
        // the delete touched costs only.
        assertEquals(money(0), text(cost, R.id.tvWidgetCost_m));
        assertEquals(money(25), text(profit, R.id.tvWidgetProfit_d));
    }

    @After
    public void unpaid() {
        // Clears the pro flag that oldWidgetsComputeOnlyWithPremium saves, after every test.
        PreferencesHelper.savePurchase(app, PreferencesHelper.Purchase.PRO_VERSION, false);
    }

    @Test
    public void oldWidgetsComputeOnlyWithPremium() {
        // Each update replaces the views wholesale, so after each onReceive the widget holds only
        // what that update sent.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        TableCostProvider.addCost(app, new Date(), 1, 12.5, 1, "lunch");
        TableProfitProvider.addProfit(app, new Date(), 1, 300, 1, "salary");
        // The older provider classes are placed with the same layouts as the new widgets.
        int cost = widgets.createWidget(com.alririo.profitwidget.MyWidgetCost.class, R.layout.widget_cost);
        int profit = widgets.createWidget(com.alririo.profitwidget.MyWidgetProfit.class, R.layout.widget_profit);
        // Without the pro purchase, the views the old widgets sent have no sum texts, so
        // findViewById gives null.
        assertNull(widgets.getViewFor(cost).findViewById(R.id.tvWidgetCost_d));
        assertNull(widgets.getViewFor(profit).findViewById(R.id.tvWidgetProfit_d));

        // Saving the purchase changes nothing on screen by itself. The SYNC update actions below
        // make each old widget send its views again.
        PreferencesHelper.savePurchase(app, PreferencesHelper.Purchase.PRO_VERSION, true);
        // Calls the provider's onReceive directly with the action, rather than sending a
        // broadcast.
        widgets.getAppWidgetProviderFor(cost).onReceive(app,
                new Intent(com.alririo.profitwidget.MyWidgetCost.SYNC_COST_UPDATE));
        widgets.getAppWidgetProviderFor(profit).onReceive(app,
                new Intent(com.alririo.profitwidget.MyWidgetProfit.SYNC_PROFIT_UPDATE));
        for (int id : new int[]{R.id.tvWidgetCost_d, R.id.tvWidgetCost_w, R.id.tvWidgetCost_m}) {
            assertEquals(money(12.5), text(cost, id));
        }
        for (int id : new int[]{R.id.tvWidgetProfit_d, R.id.tvWidgetProfit_w, R.id.tvWidgetProfit_m}) {
            assertEquals(money(300), text(profit, id));
        }

        widgets.getAppWidgetProviderFor(cost).onReceive(app,
                new Intent(com.alririo.profitwidget.MyWidgetCost.SYNC_COST_ADD));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCostData.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(AddCostData.class, started).setup();
        // Setting up AddCostData must leave the cost widget's figures as they were.
        assertEquals(money(12.5), text(cost, R.id.tvWidgetCost_d));
        widgets.getAppWidgetProviderFor(profit).onReceive(app,
                new Intent(com.alririo.profitwidget.MyWidgetProfit.SYNC_PROFIT_ADD));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddProfitData.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(AddProfitData.class, started).setup();
        assertEquals(money(300), text(profit, R.id.tvWidgetProfit_d));
    }

    private static void clickPopup(int itemId) {
        // Takes the PopupMenu shown most recently, so this must run right after the click that
        // showed it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }
}
