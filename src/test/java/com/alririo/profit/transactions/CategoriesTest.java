/*
 * Robolectric tests driving the cost and profit category screens through their own widgets, then
 * checking both the adapter rows and the stored tables. Each test runs once for cost and once for
 * profit; the inner Screen helper hides which layout ids and provider calls apply. Screens are
 * built fresh for each step, because picking or adding a category finishes the activity. The
 * click, type, tap and dialog helpers come from TransactionsTest, and each of them idles the main
 * looper so that posted work has run before any assertion.
 */
package com.alririo.profit.transactions;

import static com.alririo.profit.transactions.TransactionsTest.click;
import static com.alririo.profit.transactions.TransactionsTest.idle;
import static com.alririo.profit.transactions.TransactionsTest.pressPositive;
import static com.alririo.profit.transactions.TransactionsTest.tapRow;
import static com.alririo.profit.transactions.TransactionsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableProfitProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.ui.activity.CostCategoryActivity;
import com.alririo.profit.ui.activity.ProfitCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/** The cost and profit category screens: pick, search, add, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Shared with the providers, so that what the screen writes can be read back directly from the
     * database.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** One of the two category screens, with its ids and tables. */
    class Screen {
        /**
         * Chooses every id and table below: true means the cost screen, false the profit screen.
         */
        final boolean cost;
        final Activity activity;
        final ListView list;

        Screen(boolean cost) {
            this.cost = cost;
            // setup() runs the activity through create, start and resume, so the list is already
            // filled when the constructor returns.
            activity = cost ? Robolectric.buildActivity(CostCategoryActivity.class).setup().get()
                    : Robolectric.buildActivity(ProfitCategoryActivity.class).setup().get();
            list = activity.findViewById(cost ? R.id.costCategoryListView : R.id.profitCategoryListView);
        }

        /**
         * Reads the category table directly, bypassing the adapter, so tests can compare what is
         * stored with what is shown.
         */
        List<CategoryItem> stored() {
            return cost ? TableCostCategoryProvider.getCostCategory(app) : TableProfitCategoryProvider.getProfitCategory(app);
        }

        /**
         * The category the store records as last chosen, which is how a pick or an add reports its
         * choice.
         */
        CategoryItem last() {
            return cost ? TableStoreProvider.getLastCostCategory(app) : TableStoreProvider.getLastProfitCategory(app);
        }

        /**
         * The same text field serves as the search box and the name of a new category; the button
         * then either adds the name or picks an existing one.
         */
        void add(String name) {
            type(activity, cost ? R.id.etCostCategoryNewCategory : R.id.etProfitCategoryNewCategory, name);
            click(activity, cost ? R.id.ibtCostCategoryAdd : R.id.ibtProfitCategoryAdd);
        }

        CategoryItem row(int position) {
            return (CategoryItem) list.getAdapter().getItem(position);
        }

        /** Chooses an item of the row's popup menu. */
        void rowMenu(int position, int itemId) {
            // Passing a null convertView makes the adapter build a fresh row, whose menu button is
            // then clicked to open the popup.
            list.getAdapter().getView(position, null, list).findViewById(R.id.btCategoryMenu).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // Calls the popup's listener directly, since the shadow does not render the menu for a
            // real tap.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
            // The chosen item may show its dialog as a fragment; running the pending transactions
            // makes it the latest dialog before the caller looks it up.
            activity.getFragmentManager().executePendingTransactions();
            idle();
        }

        void rename(int position, String name) {
            rowMenu(position, R.id.menu_popup_category_rename);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText(name);
            pressPositive(ShadowDialog.getLatestDialog());
        }

        void delete(int position) {
            rowMenu(position, R.id.menu_popup_category_delete);
            pressPositive(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void pickSearchAndAdd() {
        // Runs the same steps on both screens; each pass starts from whatever the earlier passes
        // left in the tables.
        for (boolean cost : new boolean[]{true, false}) {
            Screen pick = new Screen(cost);
            int count = pick.stored().size();
            assertEquals(count, pick.list.getAdapter().getCount());
            // Tapping row 1 must record the second stored category as the last one and close the
            // screen, so rows follow the stored order.
            tapRow(pick.list, 1);
            assertEquals(pick.stored().get(1).id, pick.last().id);
            assertTrue(pick.activity.isFinishing());

            Screen search = new Screen(cost);
            String name = search.row(2).name;
            // Types three middle letters of the third row's name in upper case, so the filter has
            // to ignore case; for example "Food" gives "OOD". The name needs at least four
            // characters.
            type(search.activity, cost ? R.id.etCostCategoryNewCategory : R.id.etProfitCategoryNewCategory,
                    name.substring(1, 4).toUpperCase());
            // Filtering has to drop at least one row, and every remaining row must contain the
            // fragment, compared in lower case.
            assertTrue(search.list.getAdapter().getCount() < count);
            for (int i = 0; i < search.list.getAdapter().getCount(); i++) {
                assertTrue(search.row(i).name.toLowerCase().contains(name.substring(1, 4).toLowerCase()));
            }

            Screen add = new Screen(cost);
            add.add("Taxi");
            assertTrue(add.activity.isFinishing());
            // The new name adds one stored row and becomes the last category.
            assertEquals(count + 1, add.stored().size());
            assertEquals("Taxi", add.last().name);

            // An existing name is picked, not added again.
            Screen again = new Screen(cost);
            again.add(name);
            assertTrue(again.activity.isFinishing());
            assertEquals(count + 1, again.stored().size());
            assertEquals(name, again.last().name);
        }
    }

    @Test
    public void renameRefusesAnExistingName() {
        for (boolean cost : new boolean[]{true, false}) {
            Screen screen = new Screen(cost);
            CategoryItem first = screen.stored().get(0);
            // Renaming row 0 to row 1's name must show the duplicate toast and leave both the row
            // and the stored name unchanged.
            screen.rename(0, screen.row(1).name);
            assertEquals(app.getString(R.string.toast_category_is_exist), ShadowToast.getTextOfLatestToast());
            assertEquals(first.name, screen.row(0).name);
            assertEquals(first.name, screen.stored().get(0).name);
            int id = first.id;

            screen.rename(0, "Zoo");
            assertEquals("Zoo", screen.row(0).name);
            List<CategoryItem> stored = screen.stored();
            // After the rename the stored list ends with "Zoo" and keeps the same id, so the row
            // is renamed in place rather than replaced.
            assertEquals("Zoo", stored.get(stored.size() - 1).name);
            assertEquals(id, stored.get(stored.size() - 1).id);
        }
    }

    @Test
    public void deleteTakesItsEntriesButNeverTheLastCategory() {
        for (boolean cost : new boolean[]{true, false}) {
            Screen screen = new Screen(cost);
            int count = screen.stored().size();
            // Entries are attached to the first two categories so the test can show that only the
            // deleted category's entries go.
            int doomed = screen.row(0).id, kept = screen.row(1).id;
            if (cost) {
                TableCostProvider.addCost(app, new Date(), doomed, 5, 1, "gone");
                TableCostProvider.addCost(app, new Date(), kept, 6, 1, "stays");
            } else {
                TableProfitProvider.addProfit(app, new Date(), doomed, 5, 1, "gone");
                TableProfitProvider.addProfit(app, new Date(), kept, 6, 1, "stays");
            }
            screen.delete(0);
            assertEquals(app.getString(R.string.toast_category_deteted), ShadowToast.getTextOfLatestToast());
            assertEquals(count - 1, screen.stored().size());
            assertEquals(count - 1, screen.list.getAdapter().getCount());
            assertEquals(kept, screen.row(0).id);
            // Relies on the two entries added above getting ids 1 and 2; the one in the deleted
            // category is removed and the other keeps its sum of 6.
            assertNull(cost ? TableCostProvider.getCostFromId(app, 1) : TableProfitProvider.getProfitFromId(app, 1));
            assertEquals(6, (cost ? TableCostProvider.getCostFromId(app, 2) : TableProfitProvider.getProfitFromId(app, 2)).sum, 0);

            while (screen.list.getAdapter().getCount() > 1) screen.delete(0);
            screen.delete(0);
            assertEquals(app.getString(R.string.toast_category_deteted_accesse), ShadowToast.getTextOfLatestToast());
            assertEquals(1, screen.stored().size());
        }
    }
}
