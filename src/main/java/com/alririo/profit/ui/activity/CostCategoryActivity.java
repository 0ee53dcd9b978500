/*
 * Lists cost categories for choosing one: tapping a row or creating a new name saves that category
 * id as the last cost category and closes the screen. The name field also filters the list as the
 * user types. Each row's popup menu deletes a category after confirmation, refusing when only one
 * remains, or renames it, rejecting a name that already exists. Both actions find the row through
 * the adapter's mPosition and update the in-memory list, locking the screen orientation while
 * their dialog is open.
 */
package com.alririo.profit.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CategoryItemAdapter;
import com.alririo.profit.db.TableCostCategoryProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.tool.ScreenOrientation;
import com.alririo.profit.ui.dialog.InputTextDialog;
import com.alririo.profit.ui.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class CostCategoryActivity extends BaseActivity {

    // Members
    ListView lvMain;
    CategoryItemAdapter categoryItemAdapter;
    /**
     * Shared with the adapter; removals and renames change it directly, followed by a
     * notifyDataSetChanged.
     */
    ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    ImageButton ibtCreateCategory;
    EditText etCategoryName;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cost_category);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the adapter is built so it starts with the loaded categories.
        fillData();  // prepare data for adapter
        categoryItemAdapter = new CategoryItemAdapter(this, categoryItems, popupMenuClickListener);
        lvMain = (ListView) findViewById(R.id.costCategoryListView); // find ListView
        lvMain.setItemsCanFocus(false);
        lvMain.setAdapter(categoryItemAdapter); // set adapter
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem item = categoryItems.get(position);
                // store last category
                TableStoreProvider.setLastCostCategory(view.getContext(), item.id);
                finish();
            }
        });

        ibtCreateCategory = (ImageButton) findViewById(R.id.ibtCostCategoryAdd);
        ibtCreateCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewCategory();
            }
        });

        etCategoryName = (EditText) findViewById(R.id.etCostCategoryNewCategory);
        etCategoryName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change in the field re-filters the list; the same text becomes the new
                // category name when the add button is pressed.
                String text = etCategoryName.getText().toString();
                categoryItemAdapter.filter(text);
            }
        });
    }

    void createNewCategory(){
        // Trimmed and checked first, because firstCharToUpperCase needs at least one character.
        String categoryName = etCategoryName.getText().toString().trim();
        if(!TextUtils.isEmpty(categoryName)) {
            // Example: "food" becomes "Food".
            categoryName = firstCharToUpperCase(categoryName);
            final long id = TableCostCategoryProvider.addCostCategory(this, categoryName);
            // -1 is taken as a failed insert, and the screen stays open.
            if (id != -1L) {
                // store last category
                TableStoreProvider.setLastCostCategory(this, (int) id);
                finish();
            }
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged ("fOOD" gives "FOOD"); an
     * empty string would throw, so callers pass only non-empty text.
     */
    static String firstCharToUpperCase(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    // Prepare data for adapter
    void fillData(){
        // Clearing first keeps repeated calls from duplicating rows.
        categoryItems.clear();
        List<CategoryItem> categories = TableCostCategoryProvider.getCostCategory(this);
        for (CategoryItem item : categories){
            categoryItems.add(new CategoryItem(item.id, item.name));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the up arrow comes from setDisplayHomeAsUpEnabled in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return true;
    }

    /**
     * alert to user
     * @param text - message
     */
    public void showToast(String text){
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    PopupMenu.OnMenuItemClickListener popupMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_popup_category_delete:
                    final YesNoDialog dialog = new YesNoDialog();
                    //noinspection ConstantConditions
                    dialog.setDialogMessage(getResources().getString(R.string.dialog_category_delete_message));
                    dialog.setClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The last remaining category cannot be deleted; the break
                                    // still reaches the unlock below.
                                    if(categoryItems.size() == 1){
                                        showToast(getResources().getString(R.string.toast_category_deteted_accesse));
                                        break;
                                    }
                                    int position = categoryItemAdapter.mPosition;
                                    CategoryItem ci = categoryItems.get(position);
                                    long categoryId = ci.id;
                                    // The row leaves the list only when the database removal
                                    // reports success.
                                    if (TableCostCategoryProvider.remove(getApplicationContext(), categoryId)) {
                                        showToast(getResources().getString(R.string.toast_category_deteted));
                                        categoryItems.remove(ci);
                                        categoryItemAdapter.notifyDataSetChanged();
                                    } else
                                        showToast(getResources().getString(R.string.toast_category_deteted_error));
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                            ScreenOrientation.unlockScreenOrientation(CostCategoryActivity.this);
                        }
                    });
                    // Keeps the orientation fixed while the dialog is shown; the click handler
                    // unlocks it.
                    ScreenOrientation.lockScreenOrientation(CostCategoryActivity.this);
                    dialog.show(getFragmentManager(), "dialog");

                    break;
                case R.id.menu_popup_category_rename:
                    int position = categoryItemAdapter.mPosition;
                    // Used only to put the current name into the dialog.
                    CategoryItem ci = categoryItems.get(position);
                    final InputTextDialog inDialog = new InputTextDialog();
                    inDialog.setText(ci.name);
                    inDialog.setClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    String name = inDialog.getText().trim();
                                    if(!TextUtils.isEmpty(name)) {
                                        name = firstCharToUpperCase(name);
                                        // The check runs on the capitalized name, so typing "food"
                                        // is tested as "Food".
                                        if(TableCostCategoryProvider.existName(getApplicationContext(),name)){
                                            showToast(getResources().getString(R.string.toast_category_is_exist));
                                            break;
                                        }
                                        // The position is read again when the dialog is confirmed.
                                        int position = categoryItemAdapter.mPosition;
                                        CategoryItem ci = categoryItems.get(position);
                                        long categoryId = ci.id;
                                        TableCostCategoryProvider.rename(getApplicationContext(), categoryId, name);
                                        // Updating the in-memory item lets the list show the new
                                        // name without reloading from the database.
                                        ci.name = name;
                                        categoryItemAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                            ScreenOrientation.unlockScreenOrientation(CostCategoryActivity.this);
                        }
                    });
                    inDialog.show(getFragmentManager(), "dialog");
                    ScreenOrientation.lockScreenOrientation(CostCategoryActivity.this);
                    break;

            }
            // Every popup item is reported as handled.
            return true;
        }
    };
}
