/*
 * Drives ActivityFileSafe's folder list: the three default folders, adding one through the
 * options-menu dialog, opening a folder, refreshing counts on resume, and the long-press manage
 * menu. start builds a fresh activity over a mounted safe before each test. row, newFolder and
 * longPress then act on it the way a user would, and results are checked against TestSupport.db.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The file safe tab: folders with their counts; new, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFileSafeTest {
    /**
     * Kept so a test can pause and resume the activity, which is when the counts are read again.
     */
    private ActivityController<ActivityFileSafe> controller;
    private ActivityFileSafe act;
    private ListView list;

    @Before
    public void start() {
        TestSupport.mountSafe();
        controller = Robolectric.buildActivity(ActivityFileSafe.class).setup();
        act = controller.get();
        list = act.findViewById(R.id.mylistview);
    }

    /** Name and caption of a row, as the list shows them. */
    private String row(int i) {
        // getView with no recycled view builds a fresh row, so the text is what the adapter gives
        // for position i right now.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.txtFunc)).getText() + "/"
                + ((TextView) v.findViewById(R.id.txtCaption)).getText();
    }

    /** Opens NEW_FOLDER from the options menu, types the name and presses OK. */
    private Dialog newFolder(String name) {
        RoboMenu menu = new RoboMenu(act);
        act.onCreateOptionsMenu(menu);
        // The first options item is the new-folder command; its dialog is the latest one shown.
        act.onOptionsItemSelected(menu.getItem(0));
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.newfoldereditname)).setText(name);
        d.findViewById(R.id.newfolderButton01).performClick();
        return d;
    }

    private void longPress(int i) {
        // Only the position matters here; no row view is passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
    }

    @Test
    public void listsFoldersOpensThemAndCountsSaves() throws Exception {
        assertEquals(3, list.getCount());
        newFolder("Work");
        assertEquals(4, list.getCount());
        // A new folder is listed after the three defaults, with a count of 0.
        assertEquals("Work/0", row(3));
        int id = TestSupport.db().GetCustomFolderByName("Work").m_iFolderID;

        // The folder id goes in as the row id, and BrowseFolders must receive it as mFolderID.
        list.performItemClick(null, 3, id);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(BrowseFolders.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("mFolderID", -1));

        String photos = row(0);
        TestSupport.savePhoto("1.jpg", "a photo");
        // Counts refresh on pause and resume: after one saved photo, row 0's caption goes from 0
        // to 1 and nothing else in the row changes.
        controller.pause().resume();
        assertEquals(photos.replace("/0", "/1"), row(0));
    }

    @Test
    public void refusesEmptyNameAndDefaultFoldersAndDeletesAll() throws Exception {
        // A name of only spaces counts as empty: a NAME_CANT_NULL toast, the dialog stays open,
        // and no folder is added.
        Dialog d = newFolder("  ");
        assertEquals(act.getString(R.string.NAME_CANT_NULL), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(3, list.getCount());

        // A default folder refuses a long press with CAN_NOT_EDIT.
        longPress(0);
        assertEquals(act.getString(R.string.CAN_NOT_EDIT),
                shadowOf(TestSupport.latestAlert()).getMessage().toString());

        d.findViewById(R.id.newfolderButton02).performClick();
        newFolder("Old");
        DBAdapter db = TestSupport.db();
        FolderItem old = db.GetCustomFolderByName("Old");
        SafeDataItem item = new SafeDataItem();
        item.m_strDataType = "0";
        item.m_iFolderID = old.m_iFolderID;
        // SavePath holds the plain name; the stored file is that path plus .mob, and a shown copy
        // sits in mobisafe/temp under the bare file name.
        item.m_strSavePath = TestSupport.sd("mobisafe/image/2.jpg").getPath();
        db.AddSafeData(item);
        File mob = TestSupport.sd("mobisafe/image/2.jpg.mob");
        assertTrue(mob.createNewFile());
        File shown = TestSupport.sd("mobisafe/temp/2.jpg");
        assertTrue(shown.createNewFile());
        controller.pause().resume();
        assertEquals("Old/1", row(3));

        longPress(3);
        assertEquals(act.getString(R.string.FOLDER_MANAGE),
                shadowOf(TestSupport.latestAlert()).getTitle().toString());
        // Item 1 of the FOLDER_MANAGE list deletes, and it asks with DELETE_TEXT_LONG before
        // acting.
        shadowOf(TestSupport.latestAlert()).clickOnItem(1);
        assertEquals(act.getString(R.string.DELETE_TEXT_LONG),
                shadowOf(TestSupport.latestAlert()).getMessage().toString());
        TestSupport.pressOk();

        // Confirming removes the folder and its row, and the row's .mob file and temp copy with
        // them.
        assertEquals(3, list.getCount());
        assertEquals(3, db.GetAllFolder().length);
        assertNull(db.GetSafeDataByFolderID(old.m_iFolderID));
        assertFalse(mob.exists());
        assertFalse(shown.exists());
    }
}
