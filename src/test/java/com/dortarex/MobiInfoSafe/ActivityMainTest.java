/*
 * Robolectric tests of ActivityMain: each of the two tabs hosts the right screen, the radio
 * buttons switch tabs, the title button starts NewFileSafe, and the back key asks before exiting
 * and emptying the temp folder. Each test starts the activity through open, which mounts the safe
 * and reports no active network first.
 */
package com.dortarex.MobiInfoSafe;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.dortarex.MobiInfoSafe.FileSafe.ActivityFileSafe;
import com.dortarex.MobiInfoSafe.FileSafe.NewFileSafe;
import com.dortarex.MobiInfoSafe.Settings.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	private ActivityMain open() {
		TestSupport.mountSafe();
		// The network state is set before the activity is built, so it already holds while
		// onCreate runs.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	@Test
	public void tabsRadioButtonsAndTitleButton() {
		ActivityMain act = open();
		TabHost host = act.getTabHost();
		String[] tags = act.getResources().getStringArray(R.array.TAB_TAGS);
		Class<?>[] screens = {ActivityFileSafe.class, ActivitySetting.class};
		// Tab i, found by the i-th TAB_TAGS entry, must have a content intent naming screens[i].
		for (int i = 0; i < 2; i++) {
			assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getSpecByTag(tags[i]))
					.getContentAsIntent().getComponent().getClassName());
		}
		// Each radio button selects the tab with its tag; clicking back to the first checks that
		// switching works in both directions.
		act.findViewById(R.id.radioSettings).performClick();
		assertEquals(tags[1], host.getCurrentTabTag());
		act.findViewById(R.id.radioFileSafe).performClick();
		assertEquals(tags[0], host.getCurrentTabTag());
		act.findViewById(R.id.imgbtnTitlebar).performClick();
		assertEquals(NewFileSafe.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksAndExitClearsTemp() throws Exception {
		ActivityMain act = open();
		File scratch = TestSupport.sd("mobisafe/temp/shown.jpg");
		assertTrue(scratch.createNewFile());
		// The back key alone must not finish; idling the main looper lets the question dialog show
		// before it is answered.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(act.isFinishing());
		TestSupport.pressAlert(DialogInterface.BUTTON_POSITIVE);
		// The positive answer deletes the files under mobisafe/temp but keeps the folder itself,
		// then finishes.
		assertFalse(scratch.exists());
		assertTrue(TestSupport.sd("mobisafe/temp").isDirectory());
		assertTrue(act.isFinishing());
	}
}
