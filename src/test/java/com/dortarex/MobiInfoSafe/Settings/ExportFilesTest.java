/*
 * Robolectric tests of exporting the safe's items as plain files into a chosen folder. A photo and
 * a note are saved into the safe, the details screen is shown to decode the photo to
 * mobisafe/temp, and ExportFiles is run. The tests check that the export holds the plain bytes
 * while the .mob stays scrambled and unmodified, that bad export paths are refused, and that
 * cancelling the browser keeps the path.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dortarex.MobiInfoSafe.FileSafe.ActivitySelectSaveFolder;
import com.dortarex.MobiInfoSafe.FileSafe.FileDetails;
import com.dortarex.MobiInfoSafe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.dortarex.MobiInfoSafe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportFilesTest {
	@Before
	public void setUp() {
		mountSafe();
	}

	/**
	 * The activity is built with the target folder in its filepath extra.
	 */
	static ExportFiles export(String path) {
		return Robolectric.buildActivity(ExportFiles.class, new Intent().putExtra("filepath", path)).setup().get();
	}

	@Test
	public void savedPhotoComesBackPlainFromDetailsAndExport() throws Exception {
		byte[] plain = savePhoto("p1.jpg", "cat");
		// DataType "2" with a text extra saves a note named n1.txt holding "note".
		Robolectric.buildActivity(ActivitySelectSaveFolder.class, new Intent().putExtra("fileName", "n1.txt")
				.putExtra("DataType", "2").putExtra("text", "note")).setup().get().findViewById(R.id.Button01).performClick();
		// Here DataType is passed as an int, while the save screen gets a string. The details
		// screen decodes the photo to mobisafe/temp in the background, so the test waits for
		// matching bytes.
		Robolectric.buildActivity(FileDetails.class, new Intent().putExtra("DataType", 0)
				.putExtra("path", sd("mobisafe/image/p1.jpg").getPath())).setup();
		File temp = sd("mobisafe/temp/p1.jpg");
		waitFor(() -> temp.exists() && Arrays.equals(plain, Files.readAllBytes(temp.toPath())));

		File out = sd("MobiSafe20260101000000");
		ExportFiles export = export(out.getPath());
		export.findViewById(R.id.filebrowser_button1).performClick();
		waitFor(() -> BackupRestoreTest.shows(export, R.string.EXPORT_FILES_SUCESS));
		assertArrayEquals(plain, Files.readAllBytes(new File(out, "p1.jpg").toPath()));
		assertEquals("note", new String(Files.readAllBytes(new File(out, "n1.txt").toPath()), "UTF-8"));
		// The export holds plain copies, but the safe's own .mob must still differ from the plain
		// JPEG.
		assertFalse(Arrays.equals(plain, Files.readAllBytes(sd("mobisafe/image/p1.jpg.mob").toPath())));
	}

	@Test
	public void refusedExports() throws Exception {
		ExportFiles export = export(sd("out").getPath());
		export.findViewById(R.id.filebrowser_button1).performClick();
		// With nothing in the safe yet, export is refused with FILE_NOT_EXISTS. Once a photo is
		// saved, a target inside mobisafe is refused with CANT_MOBI, and neither refused folder
		// gets created.
		assertEquals(export.getString(R.string.FILE_NOT_EXISTS), ShadowToast.getTextOfLatestToast());
		savePhoto("p2.jpg", "");
		((EditText) export.findViewById(R.id.backup_pathedit)).setText(sd("mobisafe/out").getPath());
		export.findViewById(R.id.filebrowser_button1).performClick();
		assertEquals(export.getString(R.string.CANT_MOBI), ShadowToast.getTextOfLatestToast());
		assertFalse(sd("out").exists() || sd("mobisafe/out").exists());
	}

	@Test
	public void exportLeavesTheSafeFilesUntouched() throws Exception {
		savePhoto("p3.jpg", "");
		File mob = sd("mobisafe/image/p3.jpg.mob");
		// A fixed modification time shows that export does not rewrite the .mob.
		mob.setLastModified(1000000000000L);
		ExportFiles export = export(sd("ex").getPath());
		export.findViewById(R.id.filebrowser_button1).performClick();
		waitFor(() -> BackupRestoreTest.shows(export, R.string.EXPORT_FILES_SUCESS));
		assertEquals(1000000000000L, mob.lastModified());
	}

	@Test
	public void browserLeftWithoutAPathKeepsTheExportPath() {
		ExportFiles export = export(sd("out").getPath());
		export.findViewById(R.id.backup_button).performClick();
		// The browser's result is delivered as cancelled with null data, and the edit field must
		// keep the old path.
		shadowOf(export).receiveResult(shadowOf(export).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(sd("out").getPath(), ((EditText) export.findViewById(R.id.backup_pathedit)).getText().toString());
	}
}
