/*
 * Tests FileDetails, EditFiles and BrowseText over rows saved through TestSupport,
 * ActivitySelectSaveFolderTest.saveRec or addText. start turns name-value pairs into intent
 * extras, click presses a view and returns whatever activity it started, and row reads a row back
 * by its save path. Together they check playing a recording from its temp copy, opening a note's
 * text, moving and renaming an item, cancelling without change, and deleting an item with its
 * files.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** FileDetails, EditFiles and BrowseText: an item's details, its remark and folder, a note's text. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailsTest {

	private static <T extends Activity> T start(Class<T> c, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras alternate name and value, so k steps by 2; an Integer goes in as an int extra and
		// anything else is cast to String.
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			else i.putExtra((String) extras[k], (String) extras[k + 1]);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Null when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String addText(String text) {
		SafeDataItem t = new SafeDataItem();
		t.m_strDataType = "2";
		// DataType "2" is a text note, filed in folder 3 with remark "note"; its text is kept in
		// m_strTextContent.
		t.m_iFolderID = 3;
		t.m_strSavePath = TestSupport.sd("mobisafe/text/n.txt").getPath();
		t.m_strTextContent = text;
		t.m_strReserved1 = "note";
		TestSupport.db().AddSafeData(t);
		return t.m_strSavePath;
	}

	private static SafeDataItem row(String path) {
		return TestSupport.db().GetSafeDataBySavepath(path);
	}

	@Test
	public void recordingPlaysOpensEditAndDeletes() throws Exception {
		TestSupport.mountSafe();
		// The recording is filed at spinner position 1; only its path is used later.
		byte[] sound = ActivitySelectSaveFolderTest.saveRec("d.amr", "song", 1);
		String path = TestSupport.sd("mobisafe/REC/d.amr").getPath();
		Activity a = start(FileDetails.class, "path", path, "DataType", 1);
		File temp = TestSupport.sd("mobisafe/temp/d.amr");
		// Opening the details writes a temp copy whose bytes must equal the original recording
		// exactly.
		assertArrayEquals(sound, Files.readAllBytes(temp.toPath()));
		Intent play = click(a, R.id.filedetails_iamge_ll);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(temp), play.getData());
		assertEquals("audio/*", play.getType());
		Intent edit = click(a, R.id.filedetailsButton01);
		assertEquals(EditFiles.class.getName(), edit.getComponent().getClassName());
		assertEquals("rec", edit.getStringExtra("type"));
		assertEquals(path, edit.getStringExtra("path"));
		// The title bar's second button deletes after a confirm: the .mob file, the temp copy and
		// the row all go, and the screen finishes.
		click(a, R.id.btn2Titlebar);
		TestSupport.pressOk();
		assertFalse(new File(path + ".mob").exists());
		assertFalse(temp.exists());
		assertEquals(0, TestSupport.db().GetSafeDataByType(1).length);
		assertTrue(a.isFinishing());
	}

	@Test
	public void textOpensBrowseText() {
		TestSupport.mountSafe();
		String path = addText("hello");
		// For a note the picture area opens BrowseText with the text and the save path as mPath.
		Intent open = click(start(FileDetails.class, "path", path, "DataType", 2), R.id.filedetails_iamge_ll);
		assertEquals(BrowseText.class.getName(), open.getComponent().getClassName());
		assertEquals("hello", open.getStringExtra("text"));
		assertEquals(path, open.getStringExtra("mPath"));
	}

	@Test
	public void editFilesChangesRemarkAndFolder() throws Exception {
		TestSupport.mountSafe();
		TestSupport.savePhoto("e.jpg", "old");
		String path = TestSupport.sd("mobisafe/image/e.jpg").getPath();
		Activity a = start(EditFiles.class, "type", "photo", "path", path);
		assertEquals("old", ((EditText) a.findViewById(R.id.RemarksEdittext)).getText().toString());
		// Spinner position 2 puts the item in folder 3; the row is updated in place, so type 0
		// still has one row.
		ActivitySelectSaveFolderTest.fill(a, R.id.Button01, "new", 2);
		assertEquals("new", row(path).m_strReserved1);
		assertEquals(3, row(path).m_iFolderID);
		assertEquals(1, TestSupport.db().GetSafeDataByType(0).length);
	}

	@Test
	public void editedNoteKeepsTextAndCancelKeepsAll() {
		TestSupport.mountSafe();
		String path = addText("hello");
		// With no type extra, EditFiles still edits the note: position 0 moves it to folder 1 and
		// its text stays.
		ActivitySelectSaveFolderTest.fill(start(EditFiles.class, "path", path), R.id.Button01, "memo", 0);
		assertEquals("hello", row(path).m_strTextContent);
		assertEquals(1, row(path).m_iFolderID);
		// Button02 cancels, so neither the remark nor the folder changes.
		ActivitySelectSaveFolderTest.fill(start(EditFiles.class, "path", path), R.id.Button02, "gone", 2);
		assertEquals("memo", row(path).m_strReserved1);
		assertEquals(1, row(path).m_iFolderID);
	}

	@Test
	public void browseTextOkStoresCancelKeeps() {
		TestSupport.mountSafe();
		String path = addText("old");
		// The first pass saves "new" with OK; the second starts from the stored "new", types
		// "other" and cancels, so "new" stays.
		for (boolean ok : new boolean[] {true, false}) {
			Activity a = start(BrowseText.class, "text", row(path).m_strTextContent, "mPath", path);
			EditText edit = a.findViewById(R.id.editinputtext);
			assertEquals(ok ? "old" : "new", edit.getText().toString());
			edit.setText(ok ? "new" : "other");
			a.findViewById(ok ? R.id.inputButton01 : R.id.inputButton02).performClick();
			assertTrue(a.isFinishing());
			assertEquals("new", row(path).m_strTextContent);
		}
	}
}
