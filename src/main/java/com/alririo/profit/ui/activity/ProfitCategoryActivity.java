/*
 * Shows the stored profit categories so the user can pick, filter, create, rename or delete one,
 * and records the chosen or newly created category id through TableStoreProvider before closing.
 * onCreate loads categoryItems from the provider and hands that list to the adapter, which filters
 * rows as the name field changes. Tapping a row or adding a name stores that category as the last
 * one and finishes. Rename and delete come from a per-row popup menu that finds its target through
 * the adapter's mPosition, locks screen orientation while a dialog is open, and unlocks it in the
 * dialog's click handler.
 */
package com.alririo.profit.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.CategoryItem;
import com.alririo.profit.adapters.CategoryItemAdapter;
import com.alririo.profit.db.TableProfitCategoryProvider;
import com.alririo.profit.db.TableStoreProvider;
import com.alririo.profit.tool.ScreenOrientation;
import com.alririo.profit.ui.dialog.InputTextDialog;
import com.alririo.profit.ui.dialog.YesNoDialog;

import java.util.ArrayList;

public class ProfitCategoryActivity extends BaseActivity {

    /**
     * Row positions from both the list click handler and the popup actions are used as indexes
     * into this list.
     */
    ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    CategoryItemAdapter categoryItemAdapter;
    ListView lvMain;
    ImageButton ibtCreateCategory;
    EditText etCategoryName;

    /**
     * Whitespace-only input trims to empty and does nothing; if the insert returns -1 the activity
     * stays open with no message. The long id is narrowed to int for storage.
     */
    public void createNewCategory() {
        String newCategoryName = etCategoryName.getText().toString().trim();
        if (!TextUtils.isEmpty(newCategoryName)) {
            long categoryId = TableProfitCategoryProvider.addProfitCategory(this, newCategoryName);
            if (categoryId != -1) {
                TableStoreProvider.setLastProfitCategory(this, (int) categoryId);
                finish();
            }
        }
    }

    /**
     * Clearing first keeps a repeated call from duplicating rows; each provider row's id and name
     * are copied into a new CategoryItem.
     */
    public void fillData() {
        categoryItems.clear();
        for (CategoryItem categoryItem : TableProfitCategoryProvider.getProfitCategory(this)) {
            categoryItems.add(new CategoryItem(categoryItem.id, categoryItem.name));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_category);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Loads the rows before the adapter is built around the same list.
        fillData();

        categoryItemAdapter = new CategoryItemAdapter(this, categoryItems, popupMenuClickListener);
        lvMain = (ListView) findViewById(R.id.profitCategoryListView);
        lvMain.setAdapter(categoryItemAdapter);
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem ci = categoryItems.get(position);
                TableStoreProvider.setLastProfitCategory(view.getContext(), ci.id);
                finish();
            }
        });
        ibtCreateCategory = (ImageButton) findViewById(R.id.ibtProfitCategoryAdd);
        ibtCreateCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewCategory();
            }
        });
        // Assigned after the button listener is set, but only read when the button is clicked, by
        // which point it is set.
        etCategoryName = (EditText) findViewById(R.id.etProfitCategoryNewCategory);
        etCategoryName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The text is passed to the filter untrimmed, whereas createNewCategory trims
                // before inserting.
                String text = etCategoryName.getText().toString();
                categoryItemAdapter.filter(text);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * As a field initializer this runs before onCreate, so it is already set when passed to the
     * adapter constructor.
     */
    PopupMenu.OnMenuItemClickListener popupMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_popup_category_delete: {
                    final YesNoDialog dialog = new YesNoDialog();
                    dialog.setDialogMessage(getResources().getString(R.string.dialog_category_delete_message));
                    dialog.setClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == Dialog.BUTTON_POSITIVE) {
                                // Refuses to delete the only remaining category, so at least one
                                // always stays; with two rows the delete goes ahead and one
                                // remains.
                                if (categoryItems.size() == 1) {
                                    showToast(getResources().getString(R.string.toast_category_deteted_accesse));
                                } else {
                                    // The position is read when the user confirms, not when the
                                    // menu was opened.
                                    int pos = categoryItemAdapter.mPosition;
                                    final CategoryItem item = categoryItems.get(pos);
                                    final long categoryItemId = item.id;
                                    // The local row is removed and the list refreshed only when
                                    // the database delete reports success; otherwise an error
                                    // toast is shown and the row stays.
                                    if (TableProfitCategoryProvider.remove(getApplicationContext(), categoryItemId)) {
                                        showToast(getResources().getString(R.string.toast_category_deteted));
                                        categoryItems.remove(item);
                                        categoryItemAdapter.notifyDataSetChanged();
                                    } else {
                                        showToast(getResources().getString(R.string.toast_category_deteted_error));
                                    }
                                }
                            }
                            // Runs for every button, including cancel, so it always undoes the
                            // lock taken before the dialog is shown.
                            ScreenOrientation.unlockScreenOrientation(ProfitCategoryActivity.this);
                        }
                    });
                    // Keeps the screen from rotating while the confirmation dialog is open.
                    ScreenOrientation.lockScreenOrientation(ProfitCategoryActivity.this);
                    dialog.show(getFragmentManager(), "dialog");
                }
                break;
                case R.id.menu_popup_category_rename: {
                    final int pos = categoryItemAdapter.mPosition;
                    final CategoryItem selectedItem = categoryItems.get(pos);
                    final InputTextDialog inDialog = new InputTextDialog();
                    inDialog.setText(selectedItem.name);
                    inDialog.setClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                // An empty name after trimming skips the rename, but orientation
                                // is still unlocked below.
                                final String newName = inDialog.getText().trim();
                                if (!TextUtils.isEmpty(newName)) {
                                    // A name that already exists is rejected with a toast and the
                                    // dialog's change is dropped.
                                    if (TableProfitCategoryProvider.existName(getApplicationContext(), newName)) {
                                        showToast(getResources().getString(R.string.toast_category_is_exist));
                                    } else {
                                        // This shadows the pos captured when the menu was opened
                                        // and re-reads the adapter's current position.
                                        int pos = categoryItemAdapter.mPosition;
                                        final CategoryItem item = categoryItems.get(pos);
                                        final long categoryItemId = item.id;
                                        TableProfitCategoryProvider.rename(getApplicationContext(), categoryItemId, newName);
                                        // Updating the in-memory item shows the new name after
                                        // notifyDataSetChanged without reloading through fillData.
                                        item.name = newName;
                                        categoryItemAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            ScreenOrientation.unlockScreenOrientation(ProfitCategoryActivity.this);
                        }
                    });
                    inDialog.show(getFragmentManager(), "dialog");
                    ScreenOrientation.lockScreenOrientation(ProfitCategoryActivity.this);
                }
                break;
            }
            // Returning true marks the click as handled for any menu id, including ones neither
            // case matches.
            return true;
        }
    };

    /**
     * Shown with the long duration for every message on this screen.
     */
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
