/*
 * Lets the user pick a backup target, list the backups it holds, save the app database under a
 * typed name, restore a tapped backup and delete one from a row's popup menu. Choosing a spinner
 * entry builds an SD card or Google Drive Backup into mBackup, attaches backupListener and
 * connects. Results come back through the listener: connecting, saving and deleting each end by
 * asking for the file list again, and onFileListLoading refills backupItems, which
 * backupItemAdapter shares. While a confirmation dialog is open the screen orientation is locked,
 * and the dialog's click handler unlocks it.
 */
package com.alririo.profit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alririo.profit.ui.activity.BaseActivity;
import com.alririo.profit.adapters.BackupItem;
import com.alririo.profit.adapters.BackupItemAdapter;
import com.alririo.profit.backup.Backup;
import com.alririo.profit.backup.BackupErrors;
import com.alririo.profit.backup.BackupListener;
import com.alririo.profit.backup.GoogleDriveBackup;
import com.alririo.profit.backup.SDCardBackup;
import com.alririo.profit.ui.dialog.YesNoDialog;
import com.alririo.profit.ui.widget.MyWidgetCost;
import com.alririo.profit.ui.widget.WidgetTool;
import com.alririo.profit.tool.DataBaseBackup;
import com.alririo.profit.tool.ScreenOrientation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupActivity extends BaseActivity {

    // Member
    private ListView lvBackups;
    private TextView mBackupDirectory;
    /**
     * The order must match the switch in onItemSelected, where index 0 builds SDCardBackup and
     * index 1 builds GoogleDriveBackup.
     */
    private String[] targets = {"SD card", "Google Drive"};
    private Spinner spBackupTargets;
    private ImageButton btBackupLogoutAccount;
    private ArrayAdapter<String> backupTargetAdapter;
    private ProgressBar mProgress;
    private BackupItemAdapter backupItemAdapter;
    /**
     * Default text put into the backup name field by prepareViews.
     */
    private String FILE_NAME = "backup";    // base name of file
    /**
     * Row tapped for restore, or -1 before any tap; it is stored so the dialog callback, which
     * runs later, can read it.
     */
    private int backupListPosition = -1;
    /**
     * Current target; it stays null until the spinner first reports a selection, and
     * onItemSelected replaces it each time.
     */
    private Backup mBackup;
    /**
     * Same list instance as the adapter's; it is refilled in place and never reassigned, so the
     * adapter keeps seeing its contents.
     */
    private ArrayList<BackupItem> backupItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_old);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ScreenOrientation.lockScreenOrientation(this);
        // Must run before the lines below, which use lvBackups, spBackupTargets and
        // btBackupLogoutAccount.
        prepareViews();

        // popupMenuClickListener is declared further down, but field initializers run before
        // onCreate, so it is already set here.
        backupItemAdapter = new BackupItemAdapter(this, backupItems, popupMenuClickListener);

        lvBackups.setAdapter(backupItemAdapter);

        lvBackups.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                backupListPosition = position;
                YesNoDialog dialog = new YesNoDialog();
                //noinspection ConstantConditions
                dialog.setDialogMessage(getResources().getString(R.string.dialog_import_from_sd));
                dialog.setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only asks the target for the file; the database is restored
                                // later in backupListener.onFileGet.
                                BackupItem item = backupItems.get(backupListPosition);
                                mBackup.get(item.fileName);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                        // Runs for both buttons, so every answer undoes the lock taken before
                        // show().
                        ScreenOrientation.unlockScreenOrientation(BackupActivity.this);
                    }
                });
                // Keeps the orientation fixed while the dialog is showing.
                ScreenOrientation.lockScreenOrientation(BackupActivity.this);
                dialog.show(getFragmentManager(), "dialog");
            }
        });

        backupTargetAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, targets);
        backupTargetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBackupTargets.setAdapter(backupTargetAdapter);
        // A Spinner reports its initial selection (position 0, SD card) after layout, so this is
        // also where the first mBackup is created.
        spBackupTargets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(mBackup != null) {
                    // The old target loses its listener before disconnecting, so its late
                    // callbacks cannot reach this screen's UI.
                    mBackup.setBackupListener(null);
                    mBackup.disconnect();
                }
                switch (position){
                    case 0:
                        mBackup = new SDCardBackup(BackupActivity.this);
                        break;
                    case 1:
                        mBackup = new GoogleDriveBackup(BackupActivity.this);
                        break;
                }
                if(mBackup != null) {
                    mBackupDirectory.setText(mBackup.getBackupFolder());
                    // The account button appears only for targets that report an account.
                    btBackupLogoutAccount.setVisibility(mBackup.isAccount() ? View.VISIBLE : View.GONE);
                    // Set before connect() so the onConnected callback reaches backupListener.
                    mBackup.setBackupListener(backupListener);
                    mBackup.connect();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btBackupLogoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBackup != null){
                    // Goes back to the target so the user can choose another account.
                    mBackup.reconnectAccount();
                }
            }
        });
    }

    /**
     * Shows either the progress bar or the list, never both.
     */
    private void waiting(boolean isWait){
        mProgress.setVisibility(isWait ? View.VISIBLE : View.GONE);
        lvBackups.setVisibility(isWait ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The Google Drive target returns here after the user resolves a connection problem;
            // only RESULT_OK triggers a new connect.
            case GoogleDriveBackup.RESOLVE_CONNECTION_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    mBackup.connect();
                }
                break;
        }
    }

    /**
     * On success, each callback except onFileGet either requests a fresh list (progress on) or
     * shows one (progress off); onError also turns the progress off.
     */
    private BackupListener backupListener = new BackupListener() {
        @Override
        public void onConnected() {
            // Progress stays visible until onFileListLoading or onError arrives.
            waiting(true);
            mBackup.getFilesList();
        }

        @Override
        public void onFileSaved() {
            //noinspection ConstantConditions
            Toast.makeText(BackupActivity.this, getString(R.string.backup_successful), Toast.LENGTH_LONG).show();
            waiting(true);
            mBackup.getFilesList();
        }

        @Override
        public void onFileGet(File file) {
            // Replaces the database with the fetched file, then broadcasts a cost widget update so
            // the widget shows the restored data.
            DataBaseBackup.restoreDatabase(getApplicationContext(), file);
            WidgetTool.sendBroadcast(BackupActivity.this, MyWidgetCost.class, "com.alririo.profit.WIDGET_COST_UPDATE");
        }

        @Override
        public void onFileDeleted() {
            //noinspection ConstantConditions
            Toast.makeText(BackupActivity.this, getString(R.string.backup_successful), Toast.LENGTH_LONG).show();
            waiting(true);
            mBackup.getFilesList();
        }

        @Override
        public void onFileListLoading(List<BackupItem> items) {
            // Cleared and refilled rather than replaced, because the adapter holds this same list.
            backupItems.clear();
            for (BackupItem i : items){
                backupItems.add(i);
            }
            backupItemAdapter.notifyDataSetInvalidated();
            waiting(false);
        }

        @Override
        public void onError(BackupErrors error, int errorCode) {
            String errorText = null;
            switch (error){
                case SaveFileError:
                    errorText = "Error while trying to save the file. Error code: " + errorCode;
                    break;
                case GetListOfFilesError:
                    errorText = "Problem while retrieving files. Error code: " + errorCode;
                    break;
                case GetFileError:
                    errorText = "Error while trying to open file contents. Error code: " + errorCode;
                    break;
                case DeleteFileError:
                    errorText= "Error while trying to delete the file. Error code: " + errorCode;
                    break;
            }
            Toast.makeText(BackupActivity.this, errorText, Toast.LENGTH_LONG).show();
            // Shows the list again so the screen is usable after a failure.
            waiting(false);
        }
    };

    @Override
    public void onStart(){
        super.onStart();
        // mBackup may still be null on the first start; the spinner selection then creates it and
        // connects.
        if(mBackup != null) {
            mBackup.connect();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if(mBackup != null) {
            // Paired with connect() in onStart; reconnecting fires onConnected, which reloads the
            // list.
            mBackup.disconnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backup, menu);
        // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.menu_backup_create:
                // The name is trimmed, so "  backup " becomes "backup" and a name of only spaces
                // saves nothing.
                String name = ((EditText) findViewById(R.id.etBackupName)).getText().toString().trim();
                if (name != null && !name.isEmpty()) {
                    // Saves the app database file "profitDB"; success is reported through
                    // onFileSaved, which reloads the list.
                    mBackup.save(name, getDatabasePath("profitDB"));
                }
                break;
        }
        return true;
    }

    private void prepareViews() {
        ((EditText) findViewById(R.id.etBackupName)).setText(FILE_NAME);
        lvBackups = ((ListView) findViewById(R.id.lvBackup));
        lvBackups.setItemsCanFocus(false);
        mProgress = ((ProgressBar) findViewById(R.id.pbBackupWaiting));
        mBackupDirectory = ((TextView) findViewById(R.id.tvBackup_folder));
        spBackupTargets = ((Spinner) findViewById(R.id.spBackupTarget));
        btBackupLogoutAccount = ((ImageButton) findViewById(R.id.btBackupLogoutAccount));
    }

    PopupMenu.OnMenuItemClickListener popupMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_popup_backup_delete:
                    final YesNoDialog dialog = new YesNoDialog();
                    //noinspection ConstantConditions
                    dialog.setDialogMessage(getResources().getString(R.string.dialog_backup_delete_message));
                    dialog.setClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Row whose popup was opened, as kept by the adapter; -1 means
                                    // no row.
                                    int position = backupItemAdapter.mPosition;
                                    if(position != -1) {
                                        BackupItem b = backupItems.get(position);
                                        // The list is reloaded once onFileDeleted arrives.
                                        mBackup.delete(b.fileName);
                                    } else {
                                        // no item selected: leave without unlocking the orientation
                                        return;
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                            ScreenOrientation.unlockScreenOrientation(BackupActivity.this);
                        }
                    });
                    ScreenOrientation.lockScreenOrientation(BackupActivity.this);
                    dialog.show(getFragmentManager(), "dialog");
                    break;
            }
            // Every popup item is reported as handled.
            return true;
        }
    };
}
