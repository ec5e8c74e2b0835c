/*
 * setUp stores password "1234" as its encodeByMD5 value with a hint, then opens ActivityModifyPSD.
 * enter() fills the old, new, repeat and hint fields, presses save and idles the main looper so
 * posted work and dialogs run. One test changes both the password and the hint. The other feeds
 * five bad inputs, expects each matching alert in order, and requires the stored record and the
 * open screen to stay unchanged.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.widget.EditText;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.PasswordItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityModifyPSDTest {
	private DBAdapter db;
	private ActivityModifyPSD a;

	@Before
	public void setUp() {
		TestSupport.mountSafe();
		db = TestSupport.db();
		PasswordItem p = new PasswordItem();
		p.m_password = CommonFunc.encodeByMD5("1234");
		p.m_password_text = "hint";
		db.AddPassword(p);
		a = Robolectric.buildActivity(ActivityModifyPSD.class).setup().get();
	}

	/**
	 * Needs at least four texts, in the order old password, new, repeated new, hint.
	 */
	private void enter(String... texts) {
		int[] ids = {R.id.wordedit1, R.id.wordedit2, R.id.wordedit3, R.id.wordedit4};
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		}
		a.findViewById(R.id.passwordeditButton01).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void changesPasswordAndHint() {
		enter("1234", "5678", "5678", "new hint");
		PasswordItem p = db.GetPasswordInfo();
		assertEquals(CommonFunc.encodeByMD5("5678"), p.m_password);
		assertEquals("new hint", p.m_password_text);
		assertEquals(a.getString(R.string.SET_PWD_SUCCESS), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void badInputIsRefused() {
		// Each row breaks one rule: empty old, wrong old, empty new, mismatched repeat, empty
		// hint. The alerts below pair with the rows by index.
		String[][] inputs = {{"", "5678", "5678", "h"}, {"9999", "5678", "5678", "h"},
				{"1234", "", "", "h"}, {"1234", "5678", "5679", "h"}, {"1234", "5678", "5678", ""}};
		int[] alerts = {R.string.OLD_PWD_CANT_BE_NULL, R.string.OLD_PWD_WRONG,
				R.string.NEW_PWD_CANT_BE_NULL, R.string.TWO_PWD_INCONSISTENT, R.string.PWD_TEXT_CANT_BE_NULL};
		for (int i = 0; i < inputs.length; i++) {
			enter(inputs[i]);
			assertEquals(a.getString(alerts[i]),
					String.valueOf(shadowOf(TestSupport.latestAlert()).getMessage()));
		}
		PasswordItem p = db.GetPasswordInfo();
		assertEquals(CommonFunc.encodeByMD5("1234"), p.m_password);
		assertEquals("hint", p.m_password_text);
		assertFalse(a.isFinishing());
	}
}
