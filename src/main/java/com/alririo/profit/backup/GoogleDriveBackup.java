/*
 * Implements Backup on Google Drive through a GoogleApiClient with the Drive API. Backups live in
 * one folder titled BACKUP_FOLDER in the Drive root: save finds or creates that folder and then
 * writes new contents into a new file, while getFilesList finds the folder and lists its
 * non-folder children. get and delete address a file by the encoded DriveId string that listings
 * put into each BackupItem. Every call is asynchronous and answers through mBackupListener. The
 * client has to be connected first; connect leads to onConnected or onConnectionFailed.
 */
package com.alririo.profit.backup;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.alririo.profit.adapters.BackupItem;
import com.alririo.profit.tool.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveBackup implements  GoogleApiClient.ConnectionCallbacks,
                                    GoogleApiClient.OnConnectionFailedListener,
                                    Backup {

    /**
     * Folder MIME type, used to tell the backup folder apart from files with the same title and to
     * keep folders out of listings.
     */
    private static           String             MIMETYPE_FOLDER = "application/vnd.google-apps.folder";
    /**
     * Title of the backup folder that is looked up in, or created in, the Drive root.
     */
    private static           String             BACKUP_FOLDER = "JournalCosts-Backups";
    private static final     String             TAG = "GoogleDriveBackup";
    /**
     * Request code for the resolution started in onConnectionFailed; the outcome comes back to
     * that activity's onActivityResult.
     */
    public static final     int                 RESOLVE_CONNECTION_REQUEST_CODE = 1001;
    private                  GoogleApiClient    mGoogleApiClient;
    /**
     * Host activity, needed to build the client and to show the resolution and error dialogs.
     */
    private                  Activity           mActivity;

    /**
     * Each callback checks this for null, so results that arrive while no listener is set are
     * dropped.
     */
    private                  BackupListener    mBackupListener = null;

    /**
     * Final step of a save: reports SaveFileError with the status code if creating the file
     * failed, otherwise calls onFileSaved.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
        public void onResult(DriveFolder.DriveFileResult result) {
            if (!result.getStatus().isSuccess()) {
                if(mBackupListener != null)mBackupListener.onError(BackupErrors.SaveFileError, result.getStatus().getStatusCode());
                Logger.INSTANCE.debug(TAG, "Error while trying to create the file" + " Code = " + result.getStatus().getStatusCode());
                return;
            }
            Logger.INSTANCE.debug(TAG, "Created a file with content: " + result.getDriveFile().getDriveId());
            if(mBackupListener != null)mBackupListener.onFileSaved();
        }
    };

    /**
     * Turns a listing of the backup folder into BackupItems that hold the encoded DriveId string,
     * the title passed through Tools.cutLast and the creation date; child folders are skipped, so
     * three children of which one is a folder give a list of two.
     */
    ResultCallback<DriveApi.MetadataBufferResult> childrenRetrievedCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        if(mBackupListener != null)mBackupListener.onError(BackupErrors.GetListOfFilesError, result.getStatus().getStatusCode());
                        Logger.INSTANCE.debug(TAG, "Problem while retrieving files");
                        return;
                    }
                    List<BackupItem> lst = new ArrayList<BackupItem>();
                    MetadataBuffer mb = result.getMetadataBuffer();
                    int count = mb.getCount();
                    for(int i = 0; i < count; i++) {
                        Metadata metadata = mb.get(i);
                        if(!MIMETYPE_FOLDER.equals(metadata.getMimeType())) {
                            lst.add(new BackupItem(metadata.getDriveId().toString(), Tools.cutLast(metadata.getTitle()), metadata.getCreatedDate()));
                        }
                    }
                    if(mBackupListener != null)mBackupListener.onFileListLoading(lst);
                    Logger.INSTANCE.debug(TAG, "Successfully listed files.");
                }
    };


    /**
     * Create a GoogleDriveBackup
     * @param    activity current Activity
     */
    public GoogleDriveBackup(Activity activity) {
        mActivity = activity;
        // The client asks for the file and app-folder scopes and sends its connection events back
        // to this object.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void connect() {
        // Drive calls in this class need a connected client; success is reported through
        // onConnected and failure is handled in onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void save(final String fileName, final File file) {
        // The stored title is the given name passed through Tools.addLast, while listings pass
        // titles through Tools.cutLast.
        final String saveFileName = Tools.addLast(fileName);

        // The title filter alone can also match plain files, so the loop below additionally
        // requires the folder MIME type and takes the first match.
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, BACKUP_FOLDER))
                .build();
        getRootFolder()
                .queryChildren(mGoogleApiClient, query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        if (result.getStatus().isSuccess()) {
                            MetadataBuffer mb = result.getMetadataBuffer();
                            int count = mb.getCount();
                            DriveId id = null;
                            for(int i = 0; i < count; i++) {
                                if(BACKUP_FOLDER.equals(mb.get(i).getTitle())) {
                                    if(MIMETYPE_FOLDER.equals(mb.get(i).getMimeType())) {
                                        id = mb.get(i).getDriveId();
                                        break;
                                    }
                                }
                            }
                            // An existing folder gets the file directly; otherwise the folder is
                            // created first and the file is saved into it from that callback.
                            if(id != null) {
                                DriveFolder driveFolder = Drive.DriveApi.getFolder(mGoogleApiClient, id);
                                saveBackupToDrive(saveFileName, driveFolder, file);
                            }
                            else {
                                MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(BACKUP_FOLDER).build();
                                getRootFolder().createFolder(mGoogleApiClient, changeSet).
                                        setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                                            @Override
                                            public void onResult(DriveFolder.DriveFolderResult result) {
                                                // A failed folder creation ends the save with
                                                // SaveFileError.
                                                if (!result.getStatus().isSuccess()) {
                                                    if(mBackupListener != null)mBackupListener.onError(BackupErrors.SaveFileError, result.getStatus().getStatusCode());
                                                    return;
                                                }
                                                saveBackupToDrive(saveFileName, result.getDriveFolder(), file);
                                            }
                                         });
                                }
                            }
                        else {
                            // A failed folder lookup is reported to the listener as a save error.
                            if(mBackupListener != null)mBackupListener.onError(BackupErrors.SaveFileError, result.getStatus().getStatusCode());
                        }
                    }
                });
    }

    @Override
    public void get(String fileName) {
        // The argument is the encoded DriveId string from a listing, not a title; decodeFromString
        // turns it back into an id.
        DriveFile driveFile = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(fileName));
        driveFile.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            if(mBackupListener != null)mBackupListener.onError(BackupErrors.GetFileError, result.getStatus().getStatusCode());
                            return;
                        }
                        
                        DriveContents driveContents = result.getDriveContents();
                        InputStream in = driveContents.getInputStream();

                        try {
	    					//read content to the local temporary file
    						File fileTemp = File.createTempFile("temp", null);
	    					// The contents are copied in 1024-byte chunks until read returns -1,
	    					// and the listener receives this local temporary copy rather than the
	    					// Drive file.
	    					OutputStream out = new FileOutputStream(fileTemp);
	    					try {
		    					    byte[] buf = new byte[1024];
		                            int len;
		                            while ((len = in.read(buf)) != -1){
		                            	out.write(buf, 0, len);
		                            }
	    					    in.close();
	    					    out.close();
	    					    if(mBackupListener != null)mBackupListener.onFileGet(fileTemp);
	    					    
    					    } catch (IOException e) {
    						    e.printStackTrace();
    						    // On a copy failure the detail passed is the status code of the
    						    // successful open, not an I/O code.
    						    if(mBackupListener != null)mBackupListener.onError(BackupErrors.GetFileError, result.getStatus().getStatusCode());
    					    }
    					} catch (IOException e1) {
    						e1.printStackTrace();
    						if(mBackupListener != null)mBackupListener.onError(BackupErrors.GetFileError, result.getStatus().getStatusCode());
    					}

                        
                    }
                });
    }

    @Override
    public void getFilesList() {
        // Same folder lookup as in save, but a missing folder yields an empty list through
        // onFileListLoading instead of an error, and no folder is created.
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, BACKUP_FOLDER))
                .build();
        getRootFolder()
                .queryChildren(mGoogleApiClient, query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(DriveApi.MetadataBufferResult result) {
                if (result.getStatus().isSuccess()) {
                    MetadataBuffer mb = result.getMetadataBuffer();
                    int count = mb.getCount();
                    DriveId id = null;
                    for(int i = 0; i < count; i++) {
                        if(BACKUP_FOLDER.equals(mb.get(i).getTitle())) {
                            if(MIMETYPE_FOLDER.equals(mb.get(i).getMimeType())) {
                                id = mb.get(i).getDriveId();
                                break;
                            }
                        }
                    }
                    if(id != null) {
                        DriveFolder folder = Drive.DriveApi.getFolder(mGoogleApiClient, id);
                        // The children are turned into BackupItems by childrenRetrievedCallback.
                        folder.listChildren(mGoogleApiClient).setResultCallback(childrenRetrievedCallback);
                    }
                    else{
                        List<BackupItem> lst = new ArrayList<BackupItem>();
                        if(mBackupListener != null)mBackupListener.onFileListLoading(lst);
                    }
                }
                else {
                    // A failed folder lookup during listing is reported as GetListOfFilesError.
                    if(mBackupListener != null)mBackupListener.onError(BackupErrors.GetListOfFilesError, result.getStatus().getStatusCode());
                }
            }
        });
    }

    @Override
    public void delete(final String fileName) {
        // As in get, the argument is an encoded DriveId string.
        DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(fileName));
        file.delete(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status result) {
             if(result.getStatus().isSuccess()) {
                if(mBackupListener != null)mBackupListener.onFileDeleted();
            }
            else {
                if(mBackupListener != null)mBackupListener.onError(BackupErrors.DeleteFileError, result.getStatus().getStatusCode());
            }

            }
        });
    }

    @Override
    public String getBackupFolder() {
    // Returns human-readable text naming the folder; nothing in this class uses it to find the
    // folder.
    return "/" + BACKUP_FOLDER + " in a Google Drive";
    }

    @Override
    public boolean isAccount() {
        // Always true for this implementation, since Drive access goes through a signed-in
        // account.
        return true;
    }

    @Override
    public void reconnectAccount() {
        // Only a connected client is reset: clearDefaultAccountAndReconnect drops the chosen
        // account and connects again, which leads back into onConnected or onConnectionFailed.
        if(null != mGoogleApiClient) {
            if(mGoogleApiClient.isConnected()) {
                mGoogleApiClient.clearDefaultAccountAndReconnect();
            }
        }
    }

    @Override
    public void setBackupListener(BackupListener listener) {
        mBackupListener = listener;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure that has a resolution starts the Play services resolution screen; otherwise
        // Play services shows its own error dialog, with request code 0.
        if (result.hasResolution()) {
        // show resolution
            try {
                result.startResolutionForResult(mActivity, RESOLVE_CONNECTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                // Unable to resolve
            }
        } else {
        //show error dialog
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivity, 0).show();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if(mBackupListener != null)mBackupListener.onConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Drive root of the connected account, where the backup folder is looked up and created.
     */
    private DriveFolder getRootFolder() {
        return Drive.DriveApi.getRootFolder(mGoogleApiClient);
    }

    /**
     * Second stage of a save: requests new Drive contents, copies the whole local file into them
     * in one write, then creates a file titled name in folder and finishes in fileCallback. A
     * failure at any step reports SaveFileError and stops the save.
     */
    private void saveBackupToDrive(final String name, final DriveFolder folder, final File file) {
        // create new contents resource
        Drive.DriveApi.newDriveContents(mGoogleApiClient)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            if(mBackupListener != null)mBackupListener.onError(BackupErrors.SaveFileError, result.getStatus().getStatusCode());
                            return;
                        }
                        DriveContents driveContents = result.getDriveContents();
                        OutputStream outputStream = driveContents.getOutputStream();
						try {
						    
						    // The buffer is sized from file.length() and filled by one read, so
						    // the whole backup is held in memory at once.
						    byte[] data = new byte[(int) file.length()];  
						    try (FileInputStream in = new FileInputStream(file)) {
						        in.read(data);
						    }
						    
	    					try {
	    					    outputStream.write(data);
	    					    outputStream.close();
    					    } catch (IOException e) {
    						    Logger.INSTANCE.debug(TAG, e.getMessage());
    						    if(mBackupListener != null)mBackupListener.onError(BackupErrors.SaveFileError, result.getStatus().getStatusCode());
    						    return;
    					    }
						} catch (IOException e) {
							Logger.INSTANCE.debug(TAG, e.getMessage());
							if(mBackupListener != null)mBackupListener.onError(BackupErrors.SaveFileError, result.getStatus().getStatusCode());
							return;
						}
                        
                        // Only the title is set; the MIME type is left null.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(name)
                                .setMimeType(null)
                                .build();
                        // This runs only when the copy above succeeded; a copy error is reported as
                        // SaveFileError.
                        folder.createFile(mGoogleApiClient, changeSet, driveContents)
                                .setResultCallback(fileCallback);
                    }
                });
        
    }
 
}
