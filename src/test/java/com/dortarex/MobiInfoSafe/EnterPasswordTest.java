/*
 * Tests EnterPassword against a stored password, the MD5 of "secret" with the hint "my hint". A
 * wrong entry alerts and stays. The right one opens ActivityMain, or just finishes when started
 * with isHome, and the menu shows the hint and an About box.
 */
package com.dortarex.MobiInfoSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnterPasswordTest {
	private Activity open(boolean isHome) {
		TestSupport.mountSafe();
		PasswordItem item = new PasswordItem();
		item.m_password = CommonFunc.encodeByMD5("secret");
		item.m_password_text = "my hint";
		// The password row is added before the activity is built, so the screen has it from its
		// first check.
		TestSupport.db().AddPassword(item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterPassword.class)
				.putExtra("isHome", isHome);
		return Robolectric.buildActivity(EnterPassword.class, intent).setup().get();
	}

	private void login(Activity act, String typed) {
		((EditText) act.findViewById(R.id.enterpasswordtext)).setText(typed);
		act.findViewById(R.id.enterpasswordbutton).performClick();
		// Idling the main looper runs what the click posted, so the alert or the started activity
		// is there to assert.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wrongPasswordAlertsRightOneOpensMain() {
		Activity act = open(false);
		login(act, "wrong");
		assertEquals(act.getString(R.string.PWD_WRONG),
				shadowOf(TestSupport.latestAlert()).getMessage().toString());
		assertNull(shadowOf(act).getNextStartedActivity());
		login(act, "secret");
		assertEquals(ActivityMain.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The right password both starts ActivityMain and finishes this screen, so back does not
		// return to the prompt.
		assertTrue(act.isFinishing());
	}

	@Test
	public void fromHomeRightPasswordGoesBack() {
		Activity act = open(true);
		login(act, "secret");
		// From home the right password only finishes, handing control back to the screen that
		// asked for it.
		assertTrue(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void menuShowsHintAndAbout() {
		Activity act = open(false);
		// Menu.FIRST shows the stored hint as an alert; Menu.FIRST + 1 shows an About dialog
		// titled with the MobiInfoSafe string.
		shadowOf(act).clickMenuItem(Menu.FIRST);
		assertEquals("my hint", shadowOf(TestSupport.latestAlert()).getMessage().toString());
		shadowOf(act).clickMenuItem(Menu.FIRST + 1);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(act.getString(R.string.MobiInfoSafe), shadowOf(about).getTitle().toString());
	}
}
