/*
 * Backs up the app database to Google Drive and restores it from a picked file, once a Google
 * account is signed in. onStart reuses a cached account or launches sign-in; the sign-in result
 * comes back through onActivityResult and builds the Drive helper. The create button asks for a
 * name, then uploads the database file into a Drive folder. The restore button opens a picker
 * whose result is checked for the backup extension and copied over the database file. Tapping the
 * account chip signs out and starts sign-in again.
 */
package com.alririo.profit.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.alririo.profit.R;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.tool.DriveServiceHelper;
import com.alririo.profit.tool.FileTools;
import com.alririo.profit.ui.dialog.InputTextDialog;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * Activity for creating database backups on Google Drive and restoring them.
 */
public class BackupActivity extends BaseActivity {

    private static final String TAG = "BackupActivity";
    /**
     * Stored with its leading dot, because the restore check prepends "." to the extracted
     * extension before comparing.
     */
    private static String BACKUP_EXTENSION_JOURNAL_COSTS = ".jcbackup";
    /**
     * Drive folder that is looked up or created before every upload and used as the upload's
     * parent.
     */
    private static String BACKUP_FOLDER = "JournalCosts-Backups";

    /**
     * Request codes let onActivityResult tell a sign-in result from a picker result.
     */
    protected static final int REQUEST_CODE_SIGN_IN = 0;
    protected static final int REQUEST_CODE_OPEN_ITEM = 1;

    /**
     * Null until an account is known; upload, picker and restore all check it, so they do nothing
     * before sign-in completes.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Shows the signed-in account's display name; tapping it signs out.
     */
    private Button   chip;

    /**
     * Prompts for a base name prefilled with "backup"; only the positive button uploads, and the
     * extension is added in uploadFile, so entering "may" gives "may.jcbackup".
     */
    private void createFileInFolderEnterName() {

        InputTextDialog textDialog = new InputTextDialog();
        textDialog.setTitle(getString(R.string.backup_enter_name));
        textDialog.setText("backup");
        textDialog.setClickListener((dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    uploadFile(textDialog.getText());
                    break;
            }
        });

        textDialog.show(getFragmentManager(), "TextInput");
    }

    /**
     * Starts a sign-in activity using {@link #REQUEST_CODE_SIGN_IN}.
     */
    private void signIn() {
        mGoogleSignInClient = buildGoogleSignInClient();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Build a Google SignIn client.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        // The Drive file scope is what lets the Drive service built after sign-in create folders
        // and files; requestEmail supplies the email logged on success.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();
        return GoogleSignIn.getClient(getApplicationContext(), signInOptions);
    }

    /**
     * Opens the Storage Access Framework file picker using {@link #REQUEST_CODE_OPEN_ITEM}.
     */
    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening file picker.");

            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent();

            // The result of the SAF Intent is handled in onActivityResult.
            startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_ITEM);
        }
    }

    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #openFilePicker()}.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening " + uri.getPath());

            // On success the task yields the picked file's display name and a local File with its
            // content.
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(fileStringPair -> {
                        String fileName = fileStringPair.first;
                        File backup = fileStringPair.second;

                        // FilenameUtils.getExtension returns the text after the last dot without
                        // the dot, so "may.jcbackup" becomes ".jcbackup"; a name with no dot
                        // becomes "." and is rejected.
                        String extension = "." + FilenameUtils.getExtension(fileName);

                        if (!BACKUP_EXTENSION_JOURNAL_COSTS.equals(extension)) {
                            showMessage(getString(R.string.backup_file_extension));
                            return;
                        }

                        try {
                            // The shared database is closed before its file is overwritten by the
                            // copy.
                            SingletonDbHelper.INSTANCE.close();
                            // "profitDB" is the same database file that uploadFile sends, so a
                            // backup restores into the file it was taken from.
                            FileTools.copyFile(backup, getDatabasePath("profitDB"));
                            showMessage(getString(R.string.backup_compleated));
                        } catch (IOException e) {
                            e.printStackTrace();
                            showMessage(getString(R.string.backup_not_successful));
                        }

                    })
                    .addOnFailureListener(exception -> {
                        showMessage(getString(R.string.backup_unable_read_content));
                        // A read failure closes the screen, while a failed copy only shows a
                        // message and stays open.
                        finish();
                    });
        }
    }

    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(TAG, "Signed in as " + googleAccount.getEmail());

                    // Same setup as the cached-account branch in onStart, here after an
                    // interactive sign-in.
                    chip.setText(googleAccount.getDisplayName());

                    // Use the authenticated account to sign in to the Drive service.
                    mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(
                            getApplicationContext(), googleAccount, getString(R.string.app_name)));
                    Log.d(TAG, "handleSignInResult: " + mDriveServiceHelper);
                })
                .addOnFailureListener(exception -> Log.e(TAG, "Unable to sign in.", exception));
    }

    private void uploadFile(String fileName) {
        // Silently ignores the request when no account is signed in.
        if (mDriveServiceHelper == null) return;

        String backupFileName = fileName + BACKUP_EXTENSION_JOURNAL_COSTS;

        // Closes the shared database before its file is read for upload.
        SingletonDbHelper.INSTANCE.close();
        File backup = getDatabasePath("profitDB");

        // The folder step runs first and its id becomes the upload's parent; a failure in either
        // step shows the same message.
        mDriveServiceHelper.createFolderIfNotExist(BACKUP_FOLDER, null)
                .addOnSuccessListener(folder ->
                    mDriveServiceHelper.uploadFile(backup, backupFileName, "application/x-sqlite3", folder.getId())
                            .addOnSuccessListener(googleDriveFileHolder ->
                                    showMessage(getString(R.string.backup_created))
                            )
                            .addOnFailureListener(exception ->
                                    showMessage(getString(R.string.backup_unable_create_file))
                            ))
                .addOnFailureListener(exception ->
                        showMessage(getString(R.string.backup_unable_create_file))
                );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the onClick listeners for the button bar.
        findViewById(R.id.backupCreate).setOnClickListener((view) -> createFileInFolderEnterName());
        findViewById(R.id.backupRestore).setOnClickListener((view) -> openFilePicker());

        chip = findViewById(R.id.backupAccount);
        chip.setOnClickListener((view) -> signOut());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible; without a cached account it launches sign-in,
        // otherwise it builds the Drive helper directly with no result round trip.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (signInAccount == null) {
            signIn();
        } else {
            chip.setText(signInAccount.getDisplayName());

            mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(
                    getApplicationContext(), signInAccount, getString(R.string.app_name)));
        }
    }

    /**
     * addOnCompleteListener fires on success or failure, so sign-in always restarts; the old Drive
     * helper stays in the field until a new sign-in replaces it.
     */
    public void signOut() {
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN)
                .signOut()
                .addOnCompleteListener(this, task -> signIn());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Cancelled or empty results are ignored, leaving the Drive helper unchanged.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;

            case REQUEST_CODE_OPEN_ITEM:
                if (resultCode == RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }
}
