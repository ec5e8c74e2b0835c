/*
 * Drives the picture import flow end to end. browser() mounts the safe and writes a red and a blue
 * JPEG into a card folder. It then starts ActivityImportPic, follows its button to
 * ActivityBrowserPic and enters that folder. importWith() selects both files, confirms through
 * ImportPicAlert and waits for the success text. The pics field is set by browser() and read by
 * the tests, which compare the originals with the encrypted copies in folder 1. The chosen alert
 * button decides whether the original pictures remain on the card.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.RC4;
import com.dortarex.MobiInfoSafe.SafeDataItem;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportPicTest {
    /**
     * Filled by browser(): index 0 is a.jpg (red) and index 1 is b.jpg (blue).
     */
    private File[] pics;

    /** Two pictures on the card; ActivityImportPic opens ActivityBrowserPic, which goes into their folder. */
    private Activity browser() throws Exception {
        TestSupport.mountSafe();
        File dir = TestSupport.sd("pics");
        dir.mkdirs();
        pics = new File[] {TestSupport.writeJpeg(new File(dir, "a.jpg"), Color.RED),
                TestSupport.writeJpeg(new File(dir, "b.jpg"), Color.BLUE)};
        Activity start = Robolectric.buildActivity(ActivityImportPic.class).setup().get();
        start.findViewById(R.id.chooseimagetosafebutton).performClick();
        Activity browser = Robolectric.buildActivity(ActivityBrowserPic.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        pick(browser, "pics");
        return browser;
    }

    private static void pick(Activity browser, String... names) {
        ListView list = browser.findViewById(R.id.filebrowser_listview);
        for (String name : names) {
            // The scan starts at position 1, so item 0 is never compared. A name that is not
            // listed makes the loop run past the adapter's end and fail.
            int p = 1;
            while (!((ImageFileInfo) list.getAdapter().getItem(p)).Name.equals(name)) p++;
            // The same click enters the folder when browser() calls this and selects a picture
            // when importWith() does.
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        }
    }

    private static void importWith(Activity browser, int button) throws Exception {
        pick(browser, "a.jpg", "b.jpg");
        browser.findViewById(R.id.filebrowser_button1).performClick();
        Activity alert = Robolectric.buildActivity(ImportPicAlert.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        TextView count = alert.findViewById(R.id.import_alert_count);
        // The alert's count text ends with the number of chosen pictures, here 2.
        assertTrue(count.getText().toString().endsWith("2"));
        alert.findViewById(button).performClick();
        String succ = alert.getString(R.string.IMPORT_IMAGE_SUCC);
        // waitFor polls until the count view shows the success string, so the stored rows are only
        // read after the import has finished.
        TestSupport.waitFor(() -> succ.equals(count.getText().toString()));
    }

    @Test
    public void chosenPicturesAreImportedEncryptedIntoThePhotoFolder() throws Exception {
        importWith(browser(), R.id.SaveBeforeButton);
        SafeDataItem[] items = TestSupport.db().GetSafeDataByFolderID(1);
        assertEquals(2, items.length);
        Activity folder = Robolectric.buildActivity(BrowseFolders.class,
                new Intent().putExtra("mFolderID", 1)).setup().get();
        assertEquals(2, ((ListView) folder.findViewById(R.id.mylistview)).getAdapter().getCount());
        for (SafeDataItem item : items) {
            // m_strReserved1 holds the source file name, which maps each stored row back to its
            // original picture.
            File pic = pics[item.m_strReserved1.equals("a.jpg") ? 0 : 1];
            File mob = new File(item.m_strSavePath + ".mob");
            // Each .mob file is 16 bytes longer than its source, the size of the header that
            // RC4Test expects encryptFile to write.
            assertEquals(pic.length() + 16, mob.length());
            File copy = TestSupport.sd("copy");
            // decryptFile rewrites the given path in place, so a copy is decrypted and the stored
            // .mob file keeps its encrypted form.
            CommonFunc.copyFile(mob, copy);
            RC4.decryptFile(copy.getPath(), "RC4_KEY_PLACEHOLDER".getBytes());
            assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(copy.toPath()));
        }
        // SaveBeforeButton keeps the originals on the card.
        assertTrue(pics[0].exists() && pics[1].exists());
    }

    @Test
    public void nothingChosenIsRefusedAndDeleteRemovesTheOriginals() throws Exception {
        Activity browser = browser();
        browser.findViewById(R.id.filebrowser_button1).performClick();
        // With nothing selected the button only shows a toast, and no alert screen is started.
        assertEquals(browser.getString(R.string.IMPORT_IMAGE_NULL), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser).getNextStartedActivity());

        // The same browser is reused, and importWith now selects both files before confirming.
        importWith(browser, R.id.DeleteBeforeButton);
        assertEquals(2, TestSupport.db().GetSafeDataByFolderID(1).length);
        // DeleteBeforeButton removes both originals once they are stored in the safe.
        assertFalse(pics[0].exists() || pics[1].exists());
    }
}
