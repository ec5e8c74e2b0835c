/*
 * Tests the six rows of ActivitySetting and the two rows of BackupAndRestore: their labels, the
 * screen each row starts, the clear-all confirmation and the about dialog. A second test confirms
 * clear-all and checks that stored items, the custom folder and the safe's files are gone. click()
 * performs a list item click, idles the main looper so posted dialogs appear, and returns the
 * started intent, or null if there is none.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
	@Before
	public void setUp() {
		TestSupport.mountSafe();
	}

	private static Intent click(Activity a, int row) {
		((ListView) a.findViewById(R.id.mylistview)).performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String started(Activity a, int row) {
		return click(a, row).getComponent().getClassName();
	}

	private static String alertText() {
		return String.valueOf(shadowOf(TestSupport.latestAlert()).getMessage());
	}

	@Test
	public void rowsOpenTheirScreens() {
		Activity a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		ListView list = a.findViewById(R.id.mylistview);
		int[] rows = {R.string.SETTING_PASSWORD, R.string.BACKUP_AND_RESTORE, R.string.EXPORT_FILES,
				R.string.ONE_KEY_TO_CLEAR, R.string.ABOUT, R.string.KILL_AD};
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.txtFunc);
			assertEquals(a.getString(rows[i]), text.getText().toString());
		}
		assertEquals(ActivityModifyPSD.class.getName(), started(a, 0));
		assertEquals(BackupAndRestore.class.getName(), started(a, 1));
		Intent export = click(a, 2);
		assertEquals(ExportFiles.class.getName(), export.getComponent().getClassName());
		// The export path is the card's MobiSafe path followed directly by 14 digits.
		assertTrue(export.getStringExtra("filepath").matches(
				java.util.regex.Pattern.quote(TestSupport.sd("MobiSafe").getPath()) + "\\d{14}"));
		// Row 3 asks for confirmation instead of starting a screen, and the negative button
		// dismisses it.
		click(a, 3);
		assertEquals(a.getString(R.string.ONE_KEY_TO_CLEAR_TEXT), alertText());
		TestSupport.pressAlert(DialogInterface.BUTTON_NEGATIVE);
		click(a, 4);
		// Row 4 shows dialog id 1, titled with the app name.
		assertTrue(shadowOf(a).getDialogById(1).isShowing());
		assertEquals(a.getString(R.string.MobiInfoSafe),
				String.valueOf(shadowOf(TestSupport.latestAlert()).getTitle()));

		Activity br = Robolectric.buildActivity(BackupAndRestore.class).setup().get();
		Intent backup = click(br, 0);
		assertEquals(ActivityBackup.class.getName(), backup.getComponent().getClassName());
		assertTrue(backup.getStringExtra("filepath").startsWith(TestSupport.sd("MobiSafe").getPath()));
		assertEquals(ChooseRestoreFile.class.getName(), started(br, 1));
	}

	@Test
	public void oneKeyClearEmptiesTheSafe() throws Exception {
		// Puts a stored photo, an empty .mob file in REC and one custom folder into the safe. Four
		// folders exist before the clear and three after it.
		TestSupport.savePhoto("1.jpg", "r");
		new FileOutputStream(TestSupport.sd("mobisafe/REC/2.mob")).close();
		DBAdapter db = TestSupport.db();
		FolderItem folder = new FolderItem();
		folder.m_strFolderName = "mine";
		db.AddCustomFolder(folder);
		assertNotNull(db.GetSafeDataByFolderID(1));
		assertEquals(4, db.GetAllFolder().length);
		assertTrue(TestSupport.sd("mobisafe/image/1.jpg.mob").exists());

		Activity a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(a, 3);
		// Confirming starts the clear, and waitFor polls until the alert shows the success text
		// before the database and folders are checked.
		TestSupport.pressOk();
		String done = a.getString(R.string.ONE_KEY_TO_CLEAR_SUCESS);
		TestSupport.waitFor(() -> done.equals(alertText()));
		assertNull(db.GetSafeDataByFolderID(1));
		assertEquals(3, db.GetAllFolder().length);
		assertEquals(0, TestSupport.sd("mobisafe/image").list().length);
		assertEquals(0, TestSupport.sd("mobisafe/REC").list().length);
	}
}
