/*
 * Tests ActivitySelectSaveFolder, which files a photo or recording left unprotected in its folder.
 * open passes the file name, capture time and data type. fill types a remark, picks a folder by
 * spinner position and presses a button, and saveRec chains both for a recording so other tests
 * can reuse it. Saving must replace the plain file with a .mob file whose bytes differ and add a
 * row with remark, folder and type. Cancelling must delete the plain file after a confirm.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;

import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectSaveFolderTest {

	static Activity open(String fileName, String dataType) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectSaveFolder.class)
				.putExtra("fileName", fileName).putExtra("fileTime", System.currentTimeMillis())
				.putExtra("DataType", dataType);
		return Robolectric.buildActivity(ActivitySelectSaveFolder.class, i).setup().get();
	}

	/** Fills in remark and folder (spinner position) and presses OK. */
	static void fill(Activity a, int id, String remark, int folder) {
		((EditText) a.findViewById(R.id.RemarksEdittext)).setText(remark);
		((Spinner) a.findViewById(R.id.spinner)).setSelection(folder);
		// The spinner reports its new selection through the main looper, so it is idled before the
		// click; idling after runs what the click posted.
		ShadowLooper.idleMainLooper();
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Saves a recording of 300 bytes, as the microphone left it, through the save screen. */
	public static byte[] saveRec(String name, String remark, int folder) throws Exception {
		byte[] sound = new byte[300];
		// The cast keeps the low eight bits, so i = 256 becomes 0 again and the 300 bytes are not
		// all distinct.
		for (int i = 0; i < sound.length; i++) sound[i] = (byte) i;
		Files.write(TestSupport.sd("mobisafe/REC/" + name).toPath(), sound);
		// DataType "1" marks a recording, and Button01 is the OK button.
		fill(open(name, "1"), R.id.Button01, remark, folder);
		return sound;
	}

	@Test
	public void savesRecordingEncryptedIntoChosenFolder() throws Exception {
		TestSupport.mountSafe();
		FolderItem mine = new FolderItem();
		mine.m_strFolderName = "Mine";
		long id = TestSupport.db().AddCustomFolder(mine);
		// Spinner position 3 is the fourth folder after the three defaults, the custom one just
		// added, so its id must end up in the row.
		byte[] sound = saveRec("r.amr", "talk", 3);
		File plain = TestSupport.sd("mobisafe/REC/r.amr");
		assertFalse(plain.exists());
		File mob = new File(plain + ".mob");
		// The .mob file must not hold the recorded bytes as they were.
		assertFalse(Arrays.equals(sound, Files.readAllBytes(mob.toPath())));
		SafeDataItem row = TestSupport.db().GetSafeDataBySavepath(plain.getPath());
		assertEquals("talk", row.m_strReserved1);
		assertEquals(id, row.m_iFolderID);
		assertEquals("1", row.m_strDataType);
	}

	@Test
	public void afternoonTimeKeepsItsHour() throws Exception {
		TestSupport.mountSafe();
		TestSupport.writeJpeg(TestSupport.sd("mobisafe/image/t.jpg"), Color.GREEN);
		// Hour 13 must stay 13 in both the label and the saved time, not turn into a 12-hour 01.
		java.util.Calendar c = new java.util.GregorianCalendar(2026, 11, 16, 13, 44, 5);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectSaveFolder.class)
				.putExtra("fileName", "t.jpg").putExtra("fileTime", c.getTimeInMillis()).putExtra("DataType", "0");
		Activity a = Robolectric.buildActivity(ActivitySelectSaveFolder.class, i).setup().get();
		assertEquals(a.getString(R.string.TAKE_PHOTO_TIME) + "2026-12-16 13:44:05",
				((android.widget.TextView) a.findViewById(R.id.TimeTextView)).getText().toString());
		fill(a, R.id.Button01, "noon", 0);
		// m_strReserved2 holds the same time text as the label, without the TAKE_PHOTO_TIME
		// prefix.
		assertEquals("2026-12-16 13:44:05", TestSupport.db()
				.GetSafeDataBySavepath(TestSupport.sd("mobisafe/image/t.jpg").getPath()).m_strReserved2);
	}

	@Test
	public void cancelDeletesPlainFileAndAddsNoRow() throws Exception {
		TestSupport.mountSafe();
		File photo = TestSupport.writeJpeg(TestSupport.sd("mobisafe/image/c.jpg"), Color.GREEN);
		Activity a = open("c.jpg", "0");
		// Button02 cancels; the confirm's positive button reads DELETE and removes the plain photo
		// without adding any row.
		fill(a, R.id.Button02, "x", 0);
		assertEquals(a.getString(R.string.DELETE), TestSupport.latestAlert()
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
		TestSupport.pressOk();
		assertFalse(photo.exists());
		assertEquals(0, TestSupport.db().GetSafeDataByType(0).length);
		assertTrue(a.isFinishing());
	}
}
