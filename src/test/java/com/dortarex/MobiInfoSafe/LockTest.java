/*
 * Checks the lock delay on ActivitySetting. A quick pause and resume starts nothing. When the
 * stored pause time is pushed back past LOCK_DELAY, the resume starts EnterPassword with isHome
 * set.
 */
package com.dortarex.MobiInfoSafe;

import android.content.Intent;

import com.dortarex.MobiInfoSafe.Settings.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
	@Test
	public void awayPastLockDelayAsksForPasswordShortSwitchDoesNot() {
		TestSupport.mountSafe();
		ActivityController<ActivitySetting> screen = Robolectric.buildActivity(ActivitySetting.class).setup();
		screen.pause().resume();
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
		screen.pause();
		// Moving the stored pause time back makes the pause look LOCK_DELAY + 1000 ms old without
		// any waiting.
		CommonFunc.onPauseTime -= CommonFunc.LOCK_DELAY + 1000;
		screen.resume();
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(EnterPassword.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isHome", false));
	}
}
