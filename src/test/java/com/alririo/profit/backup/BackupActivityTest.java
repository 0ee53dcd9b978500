/*
 * Drives the backup screen end to end, with Google's services replaced by Robolectric shadows. The
 * token shadow hands back a token built from the account name, and the sign-out shadow completes
 * at once. The Drive shadow turns every HTTP connection into a Call that records the request and
 * answers with the next queued reply. Each test queues its replies in the order the requests will
 * be made, signs in by answering the screen's sign-in request, and then taps buttons and waits for
 * the toast. Assertions then check both the requests Drive received and what became of the local
 * database.
 */
package com.alririo.profit.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alririo.profit.R;
import com.alririo.profit.db.SingletonDbHelper;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.tool.FileTools;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.activity.BackupActivity;
import com.alririo.profit.ui.activity.NewMainActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

/**
 * The current backup screen: Google sign-in, backup to Drive and restore from a picked file. The
 * tests play the sign-in screen, Play services' token and Google Drive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BackupActivityTest.PlayServicesToken.class, BackupActivityTest.PlayServicesSignOut.class,
        BackupActivityTest.Drive.class})
public class BackupActivityTest {

    private static final String EMAIL = "ann@example.com";

    /** Play services' token call: a token for the account, for the scope asked. */
    @Implements(className = "com.google.android.gms.auth.GoogleAuthUtil")
    public static class PlayServicesToken {
        /**
         * volatile because the token may be fetched on a worker thread while the test reads it. It
         * holds the scope of the last call and is not reset between tests.
         */
        static volatile String scope;

        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            PlayServicesToken.scope = scope;
            // The token is derived from the account name, so every request's Authorization header
            // can be checked against the account that signed in.
            return "token-" + accountName;
        }
    }

    /** Play services' sign-out: it is done. */
    @Implements(GoogleSignInClient.class)
    public static class PlayServicesSignOut {
        @Implementation
        protected Task<Void> signOut() {
            // An already completed task lets sign-out listeners run without Play services.
            return Tasks.forResult(null);
        }
    }

    /** Google Drive: each connection the HTTP client opens is recorded and answered in turn. */
    @Implements(className = "com.google.api.client.http.javanet.DefaultConnectionFactory")
    public static class Drive {
        /**
         * Replies are consumed first in, first out, and each Call takes exactly one. A test that
         * queues too few makes remove() throw NoSuchElementException inside the client.
         */
        static final Queue<Object[]> replies = new ConcurrentLinkedQueue<>();
        /**
         * The client adds calls from a background thread while the test thread reads them, hence
         * the concurrent list.
         */
        static final List<Call> calls = new CopyOnWriteArrayList<>();

        /**
         * header is either empty or one name and value pair; only its first two entries are ever
         * used.
         */
        static void reply(int code, String json, String... header) {
            replies.add(new Object[]{code, json, header});
        }

        @Implementation
        protected HttpURLConnection openConnection(URL url) {
            // Every URL is answered here, so no request can leave the test.
            Call call = new Call(url);
            calls.add(call);
            return call;
        }
    }

    static class Call extends HttpURLConnection {
        /**
         * Collects every byte the client writes, so the request body can be read back after the
         * upload.
         */
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private Object[] reply;

        Call(URL url) {
            super(url);
        }

        byte[] bytes() throws IOException {
            InputStream in = new ByteArrayInputStream(body.toByteArray());
            // Requests marked with gzip Content-Encoding are inflated, so tests compare the plain
            // metadata JSON or file bytes.
            return IOUtils.toByteArray("gzip".equals(getRequestProperty("Content-Encoding")) ? new GZIPInputStream(in) : in);
        }

        String body() throws IOException {
            return new String(bytes(), "UTF-8");
        }

        private Object[] reply() {
            // The reply is taken on first use and cached. The status, headers and body of one call
            // therefore all come from the same queued entry, whichever the client reads first.
            if (reply == null) reply = Drive.replies.remove();
            return reply;
        }

        @Override public void connect() {}
        @Override public void disconnect() {}
        @Override public boolean usingProxy() { return false; }
        @Override public OutputStream getOutputStream() { return body; }
        @Override public int getResponseCode() { return (int) reply()[0]; }
        @Override public String getHeaderField(String name) {
            // Every response claims JSON, which is what the Drive client expects to parse.
            return "Content-Type".equalsIgnoreCase(name) ? "application/json; charset=UTF-8" : null;
        }
        @Override public Map<String, List<String>> getHeaderFields() {
            String[] header = (String[]) reply()[2];
            // A reply such as the upload start, with "Location" and a session URL, yields a
            // one-entry map; the client reads it to know where the file bytes go.
            return header.length == 0 ? Collections.emptyMap()
                    : Collections.singletonMap(header[0], Collections.singletonList(header[1]));
        }
        @Override public InputStream getInputStream() throws IOException {
            // As with a real connection, a code of 400 or above throws here, so the client falls
            // back to getErrorStream for the error JSON. A 403 reply is read that way.
            if (getResponseCode() >= 400) throw new IOException("HTTP " + getResponseCode());
            return getErrorStream();
        }
        @Override public InputStream getErrorStream() {
            return new ByteArrayInputStream(((String) reply()[1]).getBytes());
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearDrive() {
        // The queues are static and outlive each test, so leftover replies or calls would shift
        // the next test's answers.
        Drive.replies.clear();
        Drive.calls.clear();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 2000 times, 10 ms apart, about 20 seconds in all, and idles the main looper
        // each round so callbacks posted from worker threads run. It returns quietly on timeout
        // and leaves the failure to the caller's assertion.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // If no toast appeared in time this returns null, and the caller's assertEquals reports
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Plays the sign-in screen: it answers the screen's request with a signed-in account. */
    private static void answerSignIn(BackupActivity activity) throws Exception {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The screen asks for sign-in with request code 0.
        assertEquals(0, asked.requestCode);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"" + EMAIL + "\",\"displayName\":\"Ann\","
                + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"ann\","
                + "\"grantedScopes\":[\"https://www.googleapis.com/auth/drive.file\"]}");
        // The account is delivered under the extra key "googleSignInAccount", where the sign-in
        // result is read from.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // Idling lets the screen finish handling the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BackupActivity signedIn() throws Exception {
        // Setting the screen up already starts the sign-in request, which answerSignIn then
        // consumes.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        answerSignIn(activity);
        return activity;
    }

    @Test
    public void signInResultShowsAccountAndSignOutAsksAgain() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // peek leaves the request queued, so answerSignIn below still finds it; the intent is kept
        // to compare with the one asked after sign-out.
        Intent signIn = shadowOf(activity).peekNextStartedActivityForResult().intent;
        activity.findViewById(R.id.backupRestore).performClick();
        answerSignIn(activity);
        // The restore tap made before sign-in started nothing else: after the sign-in request is
        // consumed, the queue is empty.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        assertEquals("Ann", ((Button) activity.findViewById(R.id.backupAccount)).getText().toString());
        activity.findViewById(R.id.backupRestore).performClick();
        // Once signed in, restore opens the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        activity.findViewById(R.id.backupAccount).performClick();
        // Sign-out completes through a task listener, so the new sign-in request appears only
        // after the looper has run.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, again.requestCode);
        // filterEquals compares action, data, type, class and categories but not extras, so this
        // proves the same sign-in screen is asked for again.
        assertTrue(signIn.filterEquals(again.intent));
    }

    @Test
    public void backupUploadsDatabaseAsNamedFileIntoCreatedFolder() throws Exception {
        // A cost is added so the database file exists and has content to upload.
        TableCostProvider.addCost(app, new Date(), 1, 12.5, 1, "lunch");
        // Four replies in request order: the folder lookup finds nothing, the folder is created as
        // folder1, the upload session is opened with its Location, and the file upload succeeds.
        Drive.reply(200, "{\"files\":[]}");
        Drive.reply(200, "{\"id\":\"folder1\",\"name\":\"JournalCosts-Backups\"}");
        Drive.reply(200, "{}", "Location", "https://www.googleapis.com/upload/drive/v3/files?upload_id=u1");
        Drive.reply(200, "{\"id\":\"file1\",\"name\":\"june.jcbackup\"}");
        BackupActivity activity = signedIn();

        activity.findViewById(R.id.backupCreate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editTextDialogUserInput);
        // The name dialog is prefilled with "backup"; renaming it to "june" makes the uploaded
        // file "june.jcbackup".
        assertEquals("backup", name.getText().toString());
        name.setText("june");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(app.getString(R.string.backup_created), waitForToast());
        // Exactly four requests, one per queued reply, each carrying the bearer token for the
        // signed-in account.
        assertEquals(4, Drive.calls.size());
        for (Call call : Drive.calls) {
            assertEquals("Bearer token-" + EMAIL, call.getRequestProperty("Authorization"));
        }
        // The token is asked for with the "oauth2: " prefix in front of the drive.file scope.
        assertEquals("oauth2: https://www.googleapis.com/auth/drive.file", PlayServicesToken.scope);
        Call lookup = Drive.calls.get(0);
        assertEquals("GET", lookup.getRequestMethod());
        // The search query travels percent-encoded in the URL, so it is decoded before matching.
        assertTrue(URLDecoder.decode(lookup.getURL().toString(), "UTF-8").contains(
                "mimeType = 'application/vnd.google-apps.folder' and name = 'JournalCosts-Backups'"));
        Call folder = Drive.calls.get(1);
        assertEquals("POST", folder.getRequestMethod());
        assertTrue(folder.body(), folder.body().contains("\"name\":\"JournalCosts-Backups\""));
        assertTrue(folder.body().contains("\"mimeType\":\"application/vnd.google-apps.folder\""));
        Call upload = Drive.calls.get(2);
        assertTrue(upload.getURL().toString().startsWith("https://www.googleapis.com/upload/drive/v3/files"));
        assertTrue(upload.body(), upload.body().contains("\"name\":\"june.jcbackup\""));
        // The parent id is the "folder1" returned by the create reply, which shows the created
        // folder's id is carried into the upload.
        assertTrue(upload.body().contains("\"parents\":[\"folder1\"]"));
        assertTrue(upload.body().contains("\"mimeType\":\"application/x-sqlite3\""));
        assertEquals("PUT", Drive.calls.get(3).getRequestMethod());
        // The final PUT carries the database file byte for byte, after bytes() undoes any gzip.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("profitDB").toPath()),
                Drive.calls.get(3).bytes());
    }

    @Test
    public void backupRefusedByDriveSaysSo() throws Exception {
        // The lookup finds folder7, so no folder is created, and the upload start is refused with
        // 403.
        Drive.reply(200, "{\"files\":[{\"id\":\"folder7\",\"name\":\"JournalCosts-Backups\"}]}");
        Drive.reply(403, "{\"error\":{\"code\":403,\"message\":\"The user's Drive storage quota has been exceeded.\"}}");
        BackupActivity activity = signedIn();

        activity.findViewById(R.id.backupCreate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(app.getString(R.string.backup_unable_create_file), waitForToast());
        // Two calls only: after the refusal no PUT or further request is made.
        assertEquals(2, Drive.calls.size());
        assertTrue(Drive.calls.get(1).body().contains("\"parents\":[\"folder7\"]"));
    }

    /** Answers the file picker with a file the test wrote; returns the toast that follows. */
    private String restore(BackupActivity activity, File picked) throws Exception {
        // Resetting makes waitForToast wait for this restore's toast instead of returning an
        // earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.backupRestore).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // getUriForFile throws unless the authority and the file's folder match a FileProvider
        // configured in the app.
        Uri uri = FileProvider.getUriForFile(app, "com.alririo.profit", picked);
        // The provider names the file; its bytes are handed out as the picker's provider would.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
        // The picker's answer carries only the URI; the screen reads the bytes through the content
        // resolver.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return waitForToast();
    }

    @Test
    public void restoreReplacesDataWithBackupsAndRefusesOtherFiles() throws Exception {
        TableCostProvider.addCost(app, new Date(), 1, 12.5, 1, "lunch");
        // Closing the helper before copying lets the copied file hold the lunch row; the .txt copy
        // has the same bytes under another extension.
        SingletonDbHelper.INSTANCE.close();
        File folder = new File(app.getExternalFilesDir(null), "JournalCosts");
        folder.mkdirs();
        File backup = new File(folder, "saved.jcbackup");
        File notes = new File(folder, "saved.txt");
        FileTools.copyFile(app.getDatabasePath("profitDB"), backup);
        FileTools.copyFile(backup, notes);
        // After the dinner the live total for today is 12.5 + 100 = 112.5, while both copies still
        // hold only 12.5.
        TableCostProvider.addCost(app, new Date(), 1, 100, 1, "dinner");
        BackupActivity activity = signedIn();

        assertEquals(app.getString(R.string.backup_file_extension), restore(activity, notes));
        // The refused .txt leaves the data untouched at 112.5, even though its bytes are a valid
        // backup.
        assertEquals(112.5, TableCostProvider.getCostSumFromDay(app, new Date()), 0.001);

        assertEquals(app.getString(R.string.backup_compleated), restore(activity, backup));
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // A freshly built main screen reads the restored database, so it shows 12.5 again.
        assertEquals(Tool.numberFormat().format(12.5),
                ((TextView) main.findViewById(R.id.expDay)).getText().toString());

        // A database file that cannot be written over ends the restore with a message.
        SingletonDbHelper.INSTANCE.close();
        File database = app.getDatabasePath("profitDB");
        // Both steps are asserted so a setup failure is reported here, not as a wrong message.
        assertTrue(database.delete() && database.mkdir());
        assertEquals(app.getString(R.string.backup_not_successful), restore(activity, backup));
    }
}
