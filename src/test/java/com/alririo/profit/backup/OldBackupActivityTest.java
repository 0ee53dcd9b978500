/*
 * Exercises the older backup screen against its two targets. The SD-card test creates a named
 * backup, restores it over newer data and deletes it, each through the screen's own list, menus
 * and confirmation dialogs. The Drive test selects the second target, waits for the client's
 * connection failure to come back from another thread, and checks that later requests fail with
 * their own messages. Helpers idle the main looper around each step so posted work and dialogs
 * take effect.
 */
package com.alririo.profit.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.alririo.profit.BackupActivity;
import com.alririo.profit.R;
import com.alririo.profit.adapters.BackupItem;
import com.alririo.profit.db.TableCostProvider;
import com.alririo.profit.tool.DataBaseBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

/** The older backup screen: its SD-card target, and its Google Drive target on the retired API. */
@RunWith(RobolectricTestRunner.class)
public class OldBackupActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Yes in the confirmation the screen has just asked for. */
    private static void confirm() {
        // Idling first lets the dialog requested by the last tap be shown before its button is
        // pressed; idling after runs what the press posts.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sdCardBackupIsListedRestoredAndDeleted() {
        TableCostProvider.addCost(app, new Date(), 1, 12.5, 1, "lunch");
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.lvBackup);
        // The folder label shows the backup directory path as it stands.
        assertEquals(DataBaseBackup.BACKUP_DIRECTORY.toString(),
                ((TextView) activity.findViewById(R.id.tvBackup_folder)).getText().toString());
        // The list starts empty, so any row afterwards is the backup this test made.
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.etBackupName)).setText("june-end");
        // The text in the name field becomes the backup's title, while its fileName is what is
        // stored in the backup directory.
        shadowOf(activity).clickMenuItem(R.id.menu_backup_create);
        assertEquals(app.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        BackupItem item = (BackupItem) list.getAdapter().getItem(0);
        assertEquals("june-end", item.title);
        assertTrue(new File(DataBaseBackup.BACKUP_DIRECTORY, item.fileName).isFile());

        TableCostProvider.addCost(app, new Date(), 1, 100, 1, "dinner");
        shadowOf(list).performItemClick(0);
        confirm();
        // Restoring drops the 100 dinner added after the backup, leaving 12.5.
        assertEquals(12.5, TableCostProvider.getCostSumFromDay(app, new Date()), 0.001);

        // Idling lets the list lay out its row, so getChildAt(0) returns a view whose menu button
        // can be tapped.
        idle();
        list.getChildAt(0).findViewById(R.id.btBackupMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the delete item, as a tap on that entry
        // would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_popup_backup_delete));
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        // Deletion removes the file itself, not only the row.
        assertEquals(0, DataBaseBackup.BACKUP_DIRECTORY.list().length);
    }

    @Test
    public void googleDriveTargetCannotConnectAndSaysSo() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        ((Spinner) activity.findViewById(R.id.spBackupTarget)).setSelection(1);
        // The client's failure comes back from the Play services' own thread.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // The logout button is shown for the Drive target even though it never connected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btBackupLogoutAccount).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Its failed requests reach the screen as failures of what was asked.
        shadowOf(activity).clickMenuItem(R.id.menu_backup_create);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error while trying to save the file."));
        // The private mBackup field holds the active target; reading it lets the test ask that
        // target for its file list directly.
        Field target = BackupActivity.class.getDeclaredField("mBackup");
        target.setAccessible(true);
        ((Backup) target.get(activity)).getFilesList();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Problem while retrieving files."));
    }
}
