/*
 * Exercises first-time password setup on ActivitySetPSD. On the first call, enter() mounts the
 * safe and builds the screen, then reuses it for later calls, so the refused cases run in turn on
 * one screen. Good input stores the hash and hint, starts ActivityMain and finishes. Each bad case
 * raises its alert, and nothing is stored.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.widget.EditText;

import com.dortarex.MobiInfoSafe.ActivityMain;
import com.dortarex.MobiInfoSafe.PasswordItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySetPSDTest {
	private Activity m_act;

	private void enter(String pwd, String again, String hint) {
		// Builds the screen only once, so later calls keep the same activity and its alerts.
		if (m_act == null) {
			TestSupport.mountSafe();
			m_act = Robolectric.buildActivity(ActivitySetPSD.class).setup().get();
		}
		((EditText) m_act.findViewById(R.id.passwordedit2)).setText(pwd);
		((EditText) m_act.findViewById(R.id.passwordedit3)).setText(again);
		((EditText) m_act.findViewById(R.id.passwordedit4)).setText(hint);
		m_act.findViewById(R.id.passwordButton01).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void goodInputStoresHashAndHintAndOpensMain() {
		enter("secret", "secret", "my hint");
		PasswordItem stored = TestSupport.db().GetPasswordInfo();
		// The stored value is this fixed 32-character hex digest rather than the typed text.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", stored.m_password);
		assertEquals("my hint", stored.m_password_text);
		assertEquals(ActivityMain.class.getName(),
				shadowOf(m_act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m_act.isFinishing());
	}

	@Test
	public void emptyUnequalOrHintlessInputIsRefused() {
		// The cases are an empty password, an empty repeat, a mismatch and an empty hint, paired
		// by index with the alerts below.
		String[][] cases = {{"", "", "h"}, {"a", "", "h"}, {"a", "b", "h"}, {"a", "a", ""}};
		int[] alerts = {R.string.NEW_PWD_CANT_BE_NULL, R.string.REPWD_CANT_BE_NULL,
				R.string.TWO_PWD_INCONSISTENT, R.string.PWD_TEXT_CANT_BE_NULL};
		for (int i = 0; i < cases.length; i++) {
			enter(cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(m_act.getString(alerts[i]),
					shadowOf(TestSupport.latestAlert()).getMessage().toString());
		}
		// After every refusal no password record exists and no screen has been started.
		assertNull(TestSupport.db().GetPasswordInfo());
		assertNull(shadowOf(m_act).getNextStartedActivity());
		assertFalse(m_act.isFinishing());
	}
}
