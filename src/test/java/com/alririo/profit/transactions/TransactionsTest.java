/*
 * Robolectric tests that add, edit and delete costs and profits through the main screen, the
 * profit widget, the category entry list and both the current and the older add and edit screens.
 * Screens are chained as Android would chain them: opened() reads the intent the caller just
 * started and builds that activity from it, and back() hands the finished screen's result to the
 * caller. The static helpers each click, type, tap or pick and then idle the main looper;
 * CategoriesTest reuses them. Every test ends by reading the saved row through the table providers
 * and, where one is sent, checks the widget update broadcast.
 */
package com.alririo.profit.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alririo.profit.AddCostData;
import com.alririo.profit.AddProfitData;
import com.alririo.profit.R;
import com.alririo.profit.UpdateCostOrProfit;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CurrencyItem;
import com.alririo.profit.adapters.SummaryCategoryItem;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableCurrencyProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.db.model.Amount;
import com.alririo.profit.ui.activity.CalculatorActivity;
import com.alririo.profit.ui.activity.CostCategoryActivity;
import com.alririo.profit.ui.activity.CurrencyActivity;
import com.alririo.profit.ui.activity.CurrencyRateActivity;
import com.alririo.profit.ui.activity.NewMainActivity;
import com.alririo.profit.ui.activity.ProfitCategoryActivity;
import com.alririo.profit.ui.activity.SummaryByCategoryActivity;
import com.alririo.profit.ui.activity.TransactionActivity;
import com.alririo.profit.ui.activity.TransactionEditActivity;
import com.alririo.profit.ui.activity.UpdateCostOrProfitActivity;
import com.alririo.profit.ui.widget.MyWidgetCost;
import com.alririo.profit.ui.widget.MyWidgetProfit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Date;

/** Adding, editing and deleting costs and profits through their screens, old and current. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * The application the providers read from and whose sent broadcasts and started activities the
     * shadows record.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the main looper, so clicks that post work or start activities have
     * finished before anything is checked.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that caller has just started, as Android would. */
    static <T extends Activity> T opened(Activity caller, Class<T> screen) {
        // Takes the next started intent from the shadow's queue, so each call consumes one start;
        // a second call for the same start would find nothing.
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the caller's intent passes its extras on, as a real launch would.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The finished screen hands its result back to the screen that started it. */
    static void back(Activity caller, Activity screen) {
        // The screen must already be finishing, which is what saving or picking in it is expected
        // to do.
        assertTrue(screen.isFinishing());
        // Delivers the result to the caller's onActivityResult with the original request intent,
        // the result code and the result data.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view and clicks it at the given position, passing the position as the row
     * id too.
     */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Presses OK and idles so that whatever the dialog's listener posts has run.
     */
    static void pressPositive(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a date and a time through the screen's own dialogs. */
    static void pickDateAndTime(Activity activity, int dateId, int timeId) {
        // Opens the date dialog through the screen's own control, so the screen's listener is the
        // one that receives the chosen date.
        click(activity, dateId);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 2 is March; the screen is expected to show "04 Mar 2025" and
        // save 2025-03-04 09:30.
        date.updateDate(2025, 2, 4);
        pressPositive(date);
        click(activity, timeId);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        pressPositive(time);
    }

    static void tapCurrency(Activity currencies, String code) {
        ListView list = currencies.findViewById(R.id.currencyListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Taps every row whose code matches; if none matches, nothing is tapped and the
            // following opened() call fails.
            if (((CurrencyItem) list.getAdapter().getItem(i)).code.equals(code)) tapRow(list, i);
        }
    }

    /**
     * True if any recorded broadcast was explicitly addressed to the widget class with the given
     * action; broadcasts without a component are skipped.
     */
    boolean broadcastTo(Class<?> widget, String action) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(widget.getName())
                    && action.equals(sent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void addCostFromMainScreenWithEveryField() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(main, R.id.btTopAddCost);
        TransactionActivity add = opened(main, TransactionActivity.class);
        assertEquals(app.getString(R.string.title_activity_add_cost_data), add.getSupportActionBar().getTitle());

        click(add, R.id.ibtCostCalc);
        CalculatorActivity calc = opened(add, CalculatorActivity.class);
        // Presses 1, 2, + and 3 and then OK, so 12 + 3 returns 15, shown in the amount field as
        // "15.0".
        for (int id : new int[]{R.id.btCalc1, R.id.btCalc2, R.id.btCalcPlus, R.id.btCalc3, R.id.btCalcOk}) {
            click(calc, id);
        }
        back(add, calc);
        assertEquals("15.0", text(add, R.id.etCostCash));

        type(add, R.id.etCostComment, "taxi home");
        pickDateAndTime(add, R.id.transactionDateClick, R.id.transactionTimeClick);
        assertEquals("04 Mar 2025", text(add, R.id.transactionDate));
        assertEquals("09:30", text(add, R.id.transactionTime));

        click(add, R.id.transactionCategory);
        CostCategoryActivity categories = opened(add, CostCategoryActivity.class);
        ListView list = categories.findViewById(R.id.costCategoryListView);
        // Reads the third row's name and id before tapping it, for comparing with the label and
        // the saved category.
        String name = ((CategoryItem) list.getAdapter().getItem(2)).name;
        int categoryId = ((CategoryItem) list.getAdapter().getItem(2)).id;
        tapRow(list, 2);
        back(add, categories);
        assertEquals(name, text(add, R.id.transactionCategoryText));

        // A currency other than the main one goes through its rate screen first.
        click(add, R.id.transactionCurrency);
        CurrencyActivity currencies = opened(add, CurrencyActivity.class);
        tapCurrency(currencies, "EUR");
        // Picking EUR opens the rate screen from the currency screen; the two results then return
        // in order, rate to currencies and currencies to the add screen.
        CurrencyRateActivity rate = opened(currencies, CurrencyRateActivity.class);
        type(rate, R.id.etCurrencyRateSelected, "0.5");
        shadowOf(rate).clickMenuItem(R.id.menu_currencyRateItem_ok);
        back(currencies, rate);
        back(add, currencies);
        assertEquals("EUR", text(add, R.id.transactionCurrencyText));

        shadowOf(add).clickMenuItem(R.id.menu_addCostItem_ok);
        assertTrue(add.isFinishing());
        // The first saved cost is expected to get id 1.
        Amount saved = TableCostProvider.getCostFromId(app, 1);
        assertEquals(15.0, saved.sum, 0);
        assertEquals("taxi home", saved.comment);
        // The deprecated Date constructor counts years from 1900 and months from zero, so this is
        // 2025-03-04 09:30.
        assertEquals(new Date(125, 2, 4, 9, 30), saved.datetime);
        assertEquals(categoryId, saved.category);
        assertEquals(TableCurrencyProvider.getCurrencyByID(app, saved.currency).code, "EUR");
        assertTrue(broadcastTo(MyWidgetCost.class, MyWidgetCost.SYNC_COST_UPDATE));
    }

    @Test
    public void addProfitFromWidgetInMainCurrency() {
        // Sends the add action to the profit widget, which is expected to start the add screen
        // from the application context; that is why the start is read from the application's
        // shadow.
        app.sendBroadcast(new Intent(app, MyWidgetProfit.class).setAction("com.alririo.profit.WIDGET_PROFIT_ADD"));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        TransactionActivity add = Robolectric.buildActivity(TransactionActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.title_activity_add_profit_data), add.getSupportActionBar().getTitle());

        click(add, R.id.transactionCategory);
        ProfitCategoryActivity categories = opened(add, ProfitCategoryActivity.class);
        // Adding a new category on the category screen also picks it and finishes the screen.
        type(categories, R.id.etProfitCategoryNewCategory, "Lottery");
        click(categories, R.id.ibtProfitCategoryAdd);
        back(add, categories);
        assertEquals("Lottery", text(add, R.id.transactionCategoryText));

        click(add, R.id.transactionCurrency);
        CurrencyActivity currencies = opened(add, CurrencyActivity.class);
        CurrencyItem main = TableStoreProvider.getMainCurrency(app);
        // Choosing the main currency returns straight to the add screen without the rate screen.
        tapCurrency(currencies, main.code);
        back(add, currencies);

        // An amount that is not a number saves nothing and the screen stays open.
        type(add, R.id.etCostCash, "");
        shadowOf(add).clickMenuItem(R.id.menu_addCostItem_ok);
        assertFalse(add.isFinishing());
        assertNull(TableProfitProvider.getProfitFromId(app, 1));

        type(add, R.id.etCostCash, "250.75");
        shadowOf(add).clickMenuItem(R.id.menu_addCostItem_ok);
        assertTrue(add.isFinishing());
        Amount saved = TableProfitProvider.getProfitFromId(app, 1);
        assertEquals(250.75, saved.sum, 0);
        assertEquals("Lottery", TableStoreProvider.getLastProfitCategory(app).name);
        assertEquals(TableStoreProvider.getLastProfitCategory(app).id, saved.category);
        assertEquals(main.id, saved.currency);
        assertTrue(broadcastTo(MyWidgetProfit.class, MyWidgetProfit.SYNC_PROFIT_UPDATE));
    }

    /**
     * Empties both category tables through the providers directly, since the category screen
     * refuses to delete the last one.
     */
    @Test
    public void addScreensOpenWithoutAnyCategory() {
        for (CategoryItem c : TableCostCategoryProvider.getCostCategory(app)) TableCostCategoryProvider.remove(app, c.id);
        for (CategoryItem c : TableProfitCategoryProvider.getProfitCategory(app)) TableProfitCategoryProvider.remove(app, c.id);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(main, R.id.btTopAddCost);
        // With no category the current add screen and both older add screens must still open and
        // show an empty category label.
        assertEquals("", text(opened(main, TransactionActivity.class), R.id.transactionCategoryText));
        assertEquals("", text(Robolectric.buildActivity(AddCostData.class).setup().get(), R.id.tvCostCategory));
        assertEquals("", text(Robolectric.buildActivity(AddProfitData.class).setup().get(), R.id.tvProfitCategory));
    }

    /** The row's popup menu in the list of one category's entries. */
    static void rowMenu(SummaryByCategoryActivity screen, int position, int itemId) {
        // Same approach as the category screen's row menu: a fresh row, its menu button, then the
        // popup listener called directly.
        ListView list = screen.findViewById(R.id.lvSummaryByCategory);
        list.getAdapter().getView(position, null, list).findViewById(R.id.btSummaryByCategoryMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Finds a row by its amount id, because the list order is not fixed; returns -1 when no row
     * has that id.
     */
    static int rowOf(ListView list, int amountId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SummaryCategoryItem) list.getAdapter().getItem(i)).id == amountId) return i;
        }
        return -1;
    }

    @Test
    public void editAndDeleteFromCategoryEntries() {
        Date now = new Date();
        TableCostProvider.addCost(app, now, 1, 10, 1, "first");
        TableCostProvider.addCost(app, now, 1, 20, 1, "second");
        Bundle extras = new Bundle();
        // Type 0 selects costs; the date range runs from 1 Feb 1900 to a year past 11899 once the
        // overflowing month 12 rolls over, so it covers entries added now.
        extras.putInt("ITEM_TYPE", 0);
        extras.putInt("CATEGORY_ID", 1);
        extras.putString("CATEGORY_NAME", "food");
        extras.putLong("DATE_BEGIN", new Date(0, 1, 1, 0, 0, 0).getTime());
        extras.putLong("DATE_END", new Date(9999, 12, 31, 23, 59, 59).getTime());
        SummaryByCategoryActivity entries = Robolectric.buildActivity(SummaryByCategoryActivity.class,
                new Intent(app, SummaryByCategoryActivity.class).putExtras(extras)).setup().get();
        ListView list = entries.findViewById(R.id.lvSummaryByCategory);
        assertEquals(2, list.getAdapter().getCount());

        // Editing opens the edit screen for the entry with id 1, whose amount field shows the
        // stored 10.0.
        rowMenu(entries, rowOf(list, 1), R.id.menu_popup_summary_by_category_edit);
        TransactionEditActivity edit = opened(entries, TransactionEditActivity.class);
        assertEquals("10.0", text(edit, R.id.updateCash));
        type(edit, R.id.updateCash, "12.5");
        type(edit, R.id.updateComment, "edited");
        shadowOf(edit).clickMenuItem(R.id.menu_updateItem_ok);
        back(entries, edit);
        assertEquals(12.5, TableCostProvider.getCostFromId(app, 1).sum, 0);
        // After the result comes back, the row for id 1 in the same adapter must show the new
        // value and comment.
        SummaryCategoryItem row = (SummaryCategoryItem) list.getAdapter().getItem(rowOf(list, 1));
        assertEquals(12.5, row.value, 0);
        assertEquals("edited", row.description);

        // Deleting acts at once, with no dialog: the entry leaves the table and the list, and the
        // cost widget is told to update.
        rowMenu(entries, rowOf(list, 2), R.id.menu_popup_summary_by_category_delete);
        assertNull(TableCostProvider.getCostFromId(app, 2));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(-1, rowOf(list, 2));
        assertTrue(broadcastTo(MyWidgetCost.class, MyWidgetCost.SYNC_COST_UPDATE));
    }

    /**
     * Builds the edit intent both edit screens read: the item type and the amount id.
     */
    static Intent editIntent(Class<?> screen, int type, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ITEM_TYPE", type).putExtra("AMOUNT_ID", id);
    }

    @Test
    public void editTwinsOpenAnEntryAndSaveIt() {
        TableProfitProvider.addProfit(app, new Date(), 1, 100, 1, "salary");
        // Type 1 with id 1 opens the profit just added.
        UpdateCostOrProfitActivity twin = Robolectric.buildActivity(UpdateCostOrProfitActivity.class,
                editIntent(UpdateCostOrProfitActivity.class, 1, 1)).setup().get();
        assertEquals("salary", text(twin, R.id.updateComment));
        type(twin, R.id.updateCash, "120");
        shadowOf(twin).clickMenuItem(R.id.menu_updateItem_ok);
        assertTrue(twin.isFinishing());
        assertEquals(120, TableProfitProvider.getProfitFromId(app, 1).sum, 0);

        // The older edit screen, with its own layout, a picked date, time and category.
        TableCostProvider.addCost(app, new Date(), 1, 5, 1, "bread");
        UpdateCostOrProfit old = Robolectric.buildActivity(UpdateCostOrProfit.class,
                editIntent(UpdateCostOrProfit.class, 0, 1)).setup().get();
        assertEquals("bread", text(old, R.id.etUpdateComment));
        // The older edit screen has its own ids but uses the same date and time dialogs, so the
        // saved time is 2025-03-04 09:30.
        pickDateAndTime(old, R.id.tvUpdateDate, R.id.tvUpdateTime);
        click(old, R.id.tvUpdateCategory);
        CostCategoryActivity categories = opened(old, CostCategoryActivity.class);
        tapRow((ListView) categories.findViewById(R.id.costCategoryListView), 0);
        back(old, categories);
        // Picking a category on the category screen records it as the last cost category, which
        // the older screen shows and then saves.
        int picked = TableStoreProvider.getLastCostCategory(app).id;
        assertEquals(TableStoreProvider.getLastCostCategory(app).name, text(old, R.id.tvUpdateCategory));
        type(old, R.id.etUpdateCash, "6");
        shadowOf(old).clickMenuItem(R.id.menu_updateItem_ok);
        assertTrue(old.isFinishing());
        Amount saved = TableCostProvider.getCostFromId(app, 1);
        assertEquals(6, saved.sum, 0);
        assertEquals(new Date(125, 2, 4, 9, 30), saved.datetime);
        assertEquals(picked, saved.category);
    }

    @Test
    public void olderAddScreensOpenAndSave() {
        AddCostData cost = Robolectric.buildActivity(AddCostData.class).setup().get();
        click(cost, R.id.tvCostCategory);
        CostCategoryActivity categories = opened(cost, CostCategoryActivity.class);
        type(categories, R.id.etCostCategoryNewCategory, "rent");
        click(categories, R.id.ibtCostCategoryAdd);
        back(cost, categories);
        // The screen shows the typed "rent" as "Rent", so the stored name is expected to be
        // capitalised.
        assertEquals("Rent", text(cost, R.id.tvCostCategory));
        type(cost, R.id.etCostCash, "700");
        shadowOf(cost).clickMenuItem(R.id.menu_addCostItem_ok);
        assertTrue(cost.isFinishing());
        Amount saved = TableCostProvider.getCostFromId(app, 1);
        assertEquals(700, saved.sum, 0);
        assertEquals(TableStoreProvider.getLastCostCategory(app).id, saved.category);

        AddProfitData profit = Robolectric.buildActivity(AddProfitData.class).setup().get();
        click(profit, R.id.ibtProfitCalc);
        CalculatorActivity calc = opened(profit, CalculatorActivity.class);
        // Pressing 9 and then OK returns an amount of 9.
        click(calc, R.id.btCalc9);
        click(calc, R.id.btCalcOk);
        back(profit, calc);
        click(profit, R.id.tvProfitCurrency);
        // Only checks that the currency screen is started; its result is never delivered, so the
        // profit keeps the main currency.
        assertEquals(CurrencyActivity.class.getName(), shadowOf(profit).getNextStartedActivity().getComponent().getClassName());
        type(profit, R.id.etProfitComment, "gift");
        shadowOf(profit).clickMenuItem(R.id.menu_addProfitItem_ok);
        assertTrue(profit.isFinishing());
        Amount gift = TableProfitProvider.getProfitFromId(app, 1);
        assertEquals(9, gift.sum, 0);
        assertEquals("gift", gift.comment);
        assertEquals(TableStoreProvider.getMainCurrency(app).id, gift.currency);
    }
}
