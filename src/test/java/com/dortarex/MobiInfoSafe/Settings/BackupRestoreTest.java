/*
 * Robolectric tests of backing the safe up to a .msb zip, clearing it, and restoring it from that
 * zip, along with the backup and restore cases that are refused or fail. Every test starts from
 * mountSafe. The helpers drive the screens the way a user would: clickRow picks a list row and
 * returns the screen it opens, restore picks an archive and confirms the dialog, and shows reads
 * the latest alert. Backup, clear and restore report back through the main looper, so results are
 * awaited with waitFor rather than checked right after the click.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.FileSafe.ActivityFileSafe;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.dortarex.MobiInfoSafe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	@Before
	public void setUp() {
		mountSafe();
	}

	/**
	 * This is true only when an alert exists and its message text equals the given string
	 * resource. String.valueOf turns a null message into the text "null", so a dialog without a
	 * message gives false instead of throwing.
	 */
	static boolean shows(Activity a, int message) {
		return latestAlert() != null && a.getString(message).equals(String.valueOf(shadowOf(latestAlert()).getMessage()));
	}

	/**
	 * The row's position is also passed as its id. The result is null when the row starts no
	 * activity, so callers that only want the row's confirmation dialog ignore it.
	 */
	static Intent clickRow(Activity a, int row) {
		((ListView) a.findViewById(R.id.mylistview)).performItemClick(null, row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	static ChooseRestoreFile restore(String name) throws Exception {
		ChooseRestoreFile restore = Robolectric.buildActivity(ChooseRestoreFile.class).setup().get();
		ListView list = restore.findViewById(R.id.filebrowser_listview);
		// The loop starts at 1, so row 0 is never matched, and every later row whose Name equals
		// the given name gets clicked.
		for (int i = 1; i < list.getCount(); i++) {
			if (((FileInfo) list.getItemAtPosition(i)).Name.equals(name)) {
				list.performItemClick(null, i, i);
			}
		}
		// This expects the click to have opened a confirmation alert; pressOk would fail on a
		// missing one.
		pressOk();
		return restore;
	}

	@Test
	public void backupThenClearThenRestoreBringsItemBack() throws Exception {
		savePhoto("b1.jpg", "dog");
		File mob = sd("mobisafe/image/b1.jpg.mob");
		byte[] scrambled = Files.readAllBytes(mob.toPath());
		// The two tabs stay open under the backup and restore screens.
		ActivityController<ActivityFileSafe> safeTab = Robolectric.buildActivity(ActivityFileSafe.class).setup();
		ActivityController<ActivitySetting> settingTab = Robolectric.buildActivity(ActivitySetting.class).setup();
		Activity setting = settingTab.get();
		Activity menu = Robolectric.buildActivity(BackupAndRestore.class).setup().get();
		Intent intent = clickRow(menu, 0);
		String path = intent.getStringExtra("filepath");
		// The path must be the SD root's "MobiSafe" with exactly 14 digits appended and no
		// separator, as in /sdcard/MobiSafe20260101000000. Pattern.quote makes the path's own
		// characters match literally.
		assertTrue(path, path.matches(Pattern.quote(sd("MobiSafe").getPath()) + "\\d{14}"));
		ActivityBackup backup = Robolectric.buildActivity(ActivityBackup.class, intent).setup().get();
		backup.findViewById(R.id.filebrowser_button1).performClick();
		waitFor(() -> shows(backup, R.string.BACKUP_SUCESS));
		// The archive is the path plus ".msb". Its first entry must be a folder named after the
		// path's last part, for example "MobiSafe20260101000000/".
		try (ZipFile zip = new ZipFile(path + ".msb")) {
			ZipEntry first = zip.entries().nextElement();
			assertEquals(new File(path).getName() + "/", first.getName());
			assertTrue(first.isDirectory());
		}

		// Row 3 of the settings list asks before clearing, and pressOk accepts. After that, both
		// the .mob file and every type-0 row must be gone.
		clickRow(setting, 3);
		pressOk();
		waitFor(() -> shows(setting, R.string.ONE_KEY_TO_CLEAR_SUCESS));
		assertFalse(mob.exists());
		assertEquals(0, db().GetSafeDataByType(0).length);

		// Both tabs are paused and stopped during restore and restarted afterwards, the way they
		// sit under the restore screen.
		safeTab.pause().stop();
		settingTab.pause().stop();
		assertEquals(ChooseRestoreFile.class.getName(), clickRow(menu, 1).getComponent().getClassName());
		ChooseRestoreFile restore = restore(new File(path).getName() + ".msb");
		waitFor(() -> shows(restore, R.string.RESTORE_SUCESS));
		// The restored .mob must be byte-for-byte the file that was backed up.
		assertArrayEquals(scrambled, Files.readAllBytes(mob.toPath()));
		SafeDataItem[] items = db().GetSafeDataByType(0);
		assertEquals(1, items.length);
		// The database keeps the plain path without ".mob", and the remark comes back as
		// m_strReserved1.
		assertEquals(sd("mobisafe/image/b1.jpg").getPath(), items[0].m_strSavePath);
		assertEquals("dog", items[0].m_strReserved1);

		// Back on the tabs: they work on the restored database.
		safeTab.restart().resume();
		settingTab.restart().resume();
		// The tab's list is built again after restart, so its first row must show the restored
		// data.
		View photos = ((ListView) safeTab.get().findViewById(R.id.mylistview)).getAdapter().getView(0, null, null);
		assertEquals("1", ((TextView) photos.findViewById(R.id.txtCaption)).getText().toString());
		// A second clear checks that the settings tab works on the restored database.
		clickRow(setting, 3);
		pressOk();
		waitFor(() -> shows(setting, R.string.ONE_KEY_TO_CLEAR_SUCESS));
		assertFalse(mob.exists());
		assertEquals(0, db().GetSafeDataByType(0).length);
	}

	@Test
	public void refusedBackupPathsAndNonBackupArchive() throws Exception {
		ActivityBackup backup = Robolectric.buildActivity(ActivityBackup.class,
				new Intent().putExtra("filepath", "")).setup().get();
		EditText edit = backup.findViewById(R.id.backup_pathedit);
		new File(sd("old") + ".msb").createNewFile();
		// The paths and toasts arrays pair up by index: a path inside mobisafe gives CANT_MOBI,
		// and "old", whose .msb was just created, gives FILE_HAVE. The toasts are read right after
		// the click, with no waitFor.
		String[] paths = { "mobisafe/x", "old" };
		int[] toasts = { R.string.CANT_MOBI, R.string.FILE_HAVE };
		for (int i = 0; i < paths.length; i++) {
			edit.setText(sd(paths[i]).getPath());
			backup.findViewById(R.id.filebrowser_button1).performClick();
			assertEquals(backup.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(sd("mobisafe/x.msb").exists());

		// A .msb file that is not a zip is refused with NOT_MSB and left in place.
		Files.write(sd("junk.msb").toPath(), "not a zip".getBytes());
		ChooseRestoreFile restore = restore("junk.msb");
		waitFor(() -> shows(restore, R.string.NOT_MSB));
		assertTrue(sd("junk.msb").exists());
	}

	@Test
	public void failedBackupsShowAnError() throws Exception {
		savePhoto("c.jpg", "");
		// "taken" is a plain file, and bk holds a plain file named mobisafe. Backing up to either
		// path must toast ERROR and leave no .msb behind.
		Files.write(sd("taken").toPath(), new byte[1]);
		sd("bk").mkdirs();
		Files.write(sd("bk/mobisafe").toPath(), new byte[1]);
		for (String path : new String[] { "taken", "bk" }) {
			ActivityBackup backup = Robolectric.buildActivity(ActivityBackup.class,
					new Intent().putExtra("filepath", sd(path).getPath())).setup().get();
			// The toast is reset so that an earlier ERROR toast cannot satisfy this wait.
			ShadowToast.reset();
			backup.findViewById(R.id.filebrowser_button1).performClick();
			waitFor(() -> backup.getString(R.string.ERROR).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(new File(sd(path) + ".msb").exists());
		}
	}

	@Test
	public void brokenBackupsWarnAndKeepTheDatabase() throws Exception {
		savePhoto("k.jpg", "");
		// Neither archive is accepted even though both hold the folder entries: the first has only
		// b1/mobisafe/, and the second also has b2/MobiSafeInfo/.
		String[][] archives = { { "b1/", "b1/mobisafe/" }, { "b2/", "b2/mobisafe/", "b2/MobiSafeInfo/" } };
		for (String[] entries : archives) {
			// charAt(1) is '1' or '2', and adding it to ".msb" gives the names 1.msb and 2.msb.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sd(entries[0].charAt(1) + ".msb")))) {
				for (String entry : entries) {
					zip.putNextEntry(new ZipEntry(entry));
				}
			}
			ChooseRestoreFile restore = restore(entries[0].charAt(1) + ".msb");
			waitFor(() -> shows(restore, R.string.NOT_MSB));
			// The photo saved before the failed restore must still be the one row in the database.
			assertEquals(1, db().GetSafeDataByType(0).length);
		}
	}

	@Test
	public void backupBrowserWithoutListingStillGivesAPath() {
		// The whole SD root is deleted, so the browser has nothing to list.
		File root = sd("");
		CommonFunc.delDir(root);
		root.delete();
		BackupFileBrowser browser = Robolectric.buildActivity(BackupFileBrowser.class).setup().get();
		browser.findViewById(R.id.filebrowser_button1).performClick();
		// Even so, pressing its button returns a path that starts with the root plus "/MobiSafe".
		assertTrue(shadowOf(browser).getResultIntent().getStringExtra("filepath").startsWith(root + "/MobiSafe"));
	}
}
