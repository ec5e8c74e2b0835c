/*
 * Tests the new-item screen NewFileSafe and the sound recorder Soundrecording. Each row of
 * NewFileSafe starts its own screen only while the card is mounted. A camera result or a finished
 * recording is passed to ActivitySelectSaveFolder with its file name and DataType. A recorder that
 * cannot start leaves nothing to save. click() and started() press a view and read the intent it
 * launched. BusyMicrophone replaces MediaRecorder's start and stop through @Config, but only in
 * the test that names it.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewFileSafeTest {

	/**
	 * Returns null when the click started nothing, which the removed-card loop relies on.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String started(Activity a, int id) {
		return click(a, id).getComponent().getClassName();
	}

	@Test
	public void rowsStartTheirScreensAndNeedTheCard() {
		TestSupport.mountSafe();
		NewFileSafe a = Robolectric.buildActivity(NewFileSafe.class).setup().get();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, click(a, R.id.ll_takephotos).getAction());
		assertEquals(ActivityImportPic.class.getName(), started(a, R.id.ll_importimage));
		assertEquals(Soundrecording.class.getName(), started(a, R.id.ll_soundrecord));
		assertEquals(InputText.class.getName(), started(a, R.id.ll_inputtext));

		// After the card is removed, each row must refuse with an alert instead of starting a
		// screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		NewFileSafe b = Robolectric.buildActivity(NewFileSafe.class).setup().get();
		for (int id : new int[] {R.id.ll_takephotos, R.id.ll_soundrecord, R.id.ll_inputtext}) {
			// The latest alert is captured before the click. assertNotSame then shows that the
			// click opened a new dialog, so an earlier alert's message is not checked by mistake.
			Object before = TestSupport.latestAlert();
			assertNull(click(b, id));
			assertNotSame(before, TestSupport.latestAlert());
			assertEquals(b.getString(R.string.INSERT_SDCARD_FIRST),
					shadowOf(TestSupport.latestAlert()).getMessage().toString());
		}
	}

	@Test
	public void cameraPhotoGoesToSaveFolder() throws Exception {
		TestSupport.mountSafe();
		ActivityController<NewFileSafe> c = Robolectric.buildActivity(NewFileSafe.class).setup();
		NewFileSafe a = c.get();
		ShadowActivity s = shadowOf(a);
		Intent camera = click(a, R.id.ll_takephotos);
		c.pause();
		// onPauseTime stays 0 while the camera is open. LockTest shows that this time decides
		// whether a resume asks for the password.
		assertEquals(0, CommonFunc.onPauseTime);
		// A cancelled camera result starts nothing.
		s.receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(s.getNextStartedActivity());
		// The camera intent carries a file URI chosen by NewFileSafe, and the test writes the
		// photo to that path itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", out.getScheme());
		File photo = TestSupport.writeJpeg(new File(out.getPath()), Color.BLUE);
		s.receiveResult(camera, Activity.RESULT_OK, null);
		Intent save = s.getNextStartedActivity();
		assertEquals(ActivitySelectSaveFolder.class.getName(), save.getComponent().getClassName());
		String name = save.getStringExtra("fileName");
		// The photo's name is digits plus .jpg, and the file sits under mobisafe/image.
		assertTrue(name, name.matches("\\d+\\.jpg"));
		assertEquals(TestSupport.sd("mobisafe/image/" + name), photo);
		// DataType is passed as the string "0" for a photo.
		assertEquals("0", save.getStringExtra("DataType"));
	}

	@Test
	public void recordingGoesToSaveFolder() throws Exception {
		TestSupport.mountSafe();
		Soundrecording a = Robolectric.buildActivity(Soundrecording.class).setup().get();
		// ImageButton01 starts recording, which enables ImageButton02 to stop it.
		a.findViewById(R.id.ImageButton01).performClick();
		assertTrue(a.findViewById(R.id.ImageButton02).isEnabled());
		// Starting creates exactly one SoundRecording*.amr file under mobisafe/REC.
		File[] rec = TestSupport.sd("mobisafe/REC").listFiles();
		assertEquals(1, rec.length);
		assertTrue(rec[0].getName(), rec[0].getName().matches("SoundRecording.*\\.amr"));
		// Puts three bytes into the recording file before it is stopped and passed on.
		Files.write(rec[0].toPath(), new byte[] {1, 2, 3});
		Intent save = click(a, R.id.ImageButton02);
		assertEquals(ActivitySelectSaveFolder.class.getName(), save.getComponent().getClassName());
		assertEquals("1", save.getStringExtra("DataType"));
		assertEquals(rec[0].getName(), save.getStringExtra("fileName"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingMidRecordingSavesItToo() {
		TestSupport.mountSafe();
		ActivityController<Soundrecording> c = Robolectric.buildActivity(Soundrecording.class).setup();
		c.get().findViewById(R.id.ImageButton01).performClick();
		// Leaving the screen mid-recording also passes the file to the save screen, and the file
		// must still exist.
		c.pause().stop();
		Intent save = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("1", save.getStringExtra("DataType"));
		assertTrue(TestSupport.sd("mobisafe/REC/" + save.getStringExtra("fileName")).exists());
	}

	/** A microphone that another app holds: the recorder can't start, and stop throws as on a device. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Throwing here makes the activity's start path handle a failed start.
			throw new IllegalStateException("busy");
		}

		@Implementation
		protected void stop() {
			throw new IllegalStateException("not started");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aRecorderThatCannotStartIsLetGo() {
		TestSupport.mountSafe();
		ActivityController<Soundrecording> c = Robolectric.buildActivity(Soundrecording.class).setup();
		c.get().findViewById(R.id.ImageButton01).performClick();
		// After the failed start, ImageButton01 stays enabled.
		assertTrue(c.get().findViewById(R.id.ImageButton01).isEnabled());
		c.pause().stop();
		// Pause and stop call the throwing stop, yet no save screen is started, because nothing
		// was recorded.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
