/*
 * Follows a typed note from InputText through ActivitySelectSaveFolder into folder 3. It then
 * comes back out through BrowseFolders, FileDetails and BrowseText, which must show the same text.
 * A second InputText checks that its cancel button starts nothing. next() reads the intent each
 * screen started, so the test chains the screens by building each one from that intent.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTextTest {
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void typedNoteIsSavedAndOpensAgainInBrowseText() {
        TestSupport.mountSafe();
        Activity input = Robolectric.buildActivity(InputText.class).setup().get();
        ((EditText) input.findViewById(R.id.editinputtext)).setText("my note");
        // The save button finishes InputText and passes the text on in the intent that opens the
        // folder chooser.
        input.findViewById(R.id.inputButton01).performClick();
        assertTrue(input.isFinishing());
        Activity save = Robolectric.buildActivity(ActivitySelectSaveFolder.class, next(input)).setup().get();
        save.findViewById(R.id.Button01).performClick();

        Activity folder = Robolectric.buildActivity(BrowseFolders.class,
                new Intent().putExtra("mFolderID", 3)).setup().get();
        ListView list = folder.findViewById(R.id.mylistview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent open = next(folder);
        // DataType 2 marks a text item; NewFileSafeTest passes "0" for photos and "1" for
        // recordings.
        assertEquals(2, open.getIntExtra("DataType", -1));
        Activity details = Robolectric.buildActivity(FileDetails.class, open).setup().get();
        // Clicking the picture area of FileDetails opens the viewer for the item's type, which for
        // text is BrowseText.
        details.findViewById(R.id.filedetails_iamge_ll).performClick();
        Activity text = Robolectric.buildActivity(BrowseText.class, next(details)).setup().get();
        assertEquals("my note", ((EditText) text.findViewById(R.id.editinputtext)).getText().toString());

        Activity cancelled = Robolectric.buildActivity(InputText.class).setup().get();
        cancelled.findViewById(R.id.inputButton02).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes the screen without starting any other.
        assertNull(next(cancelled));
    }
}
