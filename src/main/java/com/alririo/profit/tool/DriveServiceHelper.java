/*
 * Wraps a Drive client for backups. A static factory builds the client for a signed-in account.
 * The instance methods run their network and file work on one single-thread executor and return
 * Tasks, so calls made one after another finish in the same order. Folder and upload results are
 * turned into GoogleDriveFileHolder objects by holder, which copies only the fields named in
 * FILE_FIELDS. The picker intent and the copy method bring a document the user picks into a local
 * file.
 */
package com.alririo.profit.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Google Drive calls for the backups, each run off the main thread as a Task.
 */
public class DriveServiceHelper
{
    /**
     * The MIME type Drive gives folders, used both to search for a folder and to create one.
     */
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /**
     * The fields asked for in every list and create call. holder reads these, so a field left out
     * here comes back null.
     */
    private static final String FILE_FIELDS = "id, name, mimeType, size, createdTime, modifiedTime, starred";

    /**
     * With one thread, a folder lookup started before an upload completes before the upload
     * begins.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService)
    {
        mDriveService = driveService;
    }

    /**
     * A Drive client that acts for the signed-in account, limited to the files this app made.
     */
    public static Drive getGoogleDriveService(Context context, GoogleSignInAccount account, String appName)
    {
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(appName)
                .build();
    }

    public Intent createFilePickerIntent()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return intent;
    }

    /**
     * Copies the picked document into a local file; the pair holds its display name and that copy.
     */
    public Task<Pair<String, File>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri)
    {
        return Tasks.call(mExecutor, () -> {
            // The last path segment is kept as the name when the provider returns no display name.
            String name = uri.getLastPathSegment();
            try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
            // With a null suffix the temp file gets a .tmp ending in the default temp folder. It
            // is not deleted here, so the caller owns it.
            File copy = File.createTempFile("restore", null);
            try (InputStream in = contentResolver.openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                // openInputStream can return null, and throwing here fails the Task instead of
                // leaving an empty copy.
                if (in == null) throw new java.io.IOException("Unable to open " + uri);
                IOUtils.copy(in, out);
            }
            return Pair.create(name, copy);
        });
    }

    /**
     * The folder of that name (under the parent, or anywhere when the parent is null), created in
     * the parent, or the root, when there is none.
     */
    public Task<GoogleDriveFileHolder> createFolderIfNotExist(String name, String parentId)
    {
        return Tasks.call(mExecutor, () -> {
            // Single quotes in the name are escaped for the query string, so a'b is searched as
            // a\'b.
            String query = "mimeType = '" + FOLDER_MIME_TYPE + "' and name = '" + name.replace("'", "\\'")
                    + "' and trashed = false";
            if (parentId != null) {
                query += " and '" + parentId + "' in parents";
            }
            FileList found = mDriveService.files().list().setQ(query).setSpaces("drive")
                    .setFields("files(" + FILE_FIELDS + ")").execute();
            // When several folders match, the first in Drive's returned order is used.
            if (found.getFiles() != null && !found.getFiles().isEmpty()) {
                return holder(found.getFiles().get(0));
            }
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setName(name)
                    .setMimeType(FOLDER_MIME_TYPE)
                    .setParents(Collections.singletonList(parentId == null ? "root" : parentId));
            return holder(mDriveService.files().create(metadata).setFields(FILE_FIELDS).execute());
        });
    }

    /**
     * No search is made before creating, so uploading the same name twice leaves two files in the
     * folder.
     */
    public Task<GoogleDriveFileHolder> uploadFile(File file, String name, String mimeType, String folderId)
    {
        return Tasks.call(mExecutor, () -> {
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setName(name)
                    .setMimeType(mimeType)
                    .setParents(Collections.singletonList(folderId == null ? "root" : folderId));
            FileContent content = new FileContent(mimeType, file);
            // The local file's bytes are sent with the same MIME type as the metadata.
            return holder(mDriveService.files().create(metadata, content).setFields(FILE_FIELDS).execute());
        });
    }

    private static GoogleDriveFileHolder holder(com.google.api.services.drive.model.File file)
    {
        GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
        holder.setId(file.getId());
        holder.setName(file.getName());
        holder.setMimeType(file.getMimeType());
        holder.setCreatedTime(file.getCreatedTime());
        holder.setModifiedTime(file.getModifiedTime());
        // The size is left unset when Drive returns none, as it does for folders.
        if (file.getSize() != null) holder.setSize(file.getSize());
        holder.setStarred(file.getStarred());
        return holder;
    }
}
