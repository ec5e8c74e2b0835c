/*
 * Tests the points screen that the sixth row of Settings opens. With no points, spending is
 * refused and ads remain. With enough points, each spend adds AD_FREE_DAYS to the days left and
 * hides the ad banner and the sixth Settings row on other screens as well. setUp fixes the locale
 * to English so the asserted "Points: " and "Not enough points" texts match. Points are credited
 * directly through OfferWall.
 */
package com.dortarex.MobiInfoSafe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.FileSafe.BrowseFolders;
import com.dortarex.MobiInfoSafe.Settings.ActivitySetting;
import com.dortarex.MobiInfoSafe.Settings.BackupAndRestore;
import com.offerwall.OfferWall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetPointsActivityTest {
	@Before
	public void setUp() {
		TestSupport.mountSafe();
		Locale.setDefault(Locale.ENGLISH);
	}

	private static Activity settings() {
		return Robolectric.buildActivity(ActivitySetting.class).setup().get();
	}

	private static int rows(Activity settings) {
		return ((ListView) settings.findViewById(R.id.mylistview)).getAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the visibility of the adView banner on the given screen.
	 */
	private static int banner(Activity a) {
		return a.findViewById(R.id.adView).getVisibility();
	}

	/** Opens the points screen through the Settings list's sixth row. */
	private static Activity openPoints() {
		Activity s = settings();
		// While ads are on, Settings has six rows and a visible banner.
		assertEquals(6, rows(s));
		assertEquals(View.VISIBLE, banner(s));
		((ListView) s.findViewById(R.id.mylistview)).performItemClick(null, 5, 5);
		Intent intent = shadowOf(s).getNextStartedActivity();
		assertEquals(GetPointsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GetPointsActivity.class, intent).setup().get();
	}

	@Test
	public void spendingWithoutPointsIsRefused() {
		Activity a = openPoints();
		assertEquals("Points: 0", text(a, R.id.PointsTextView));
		// The days-left text ends with a colon and the number of days, 0 before any spend.
		assertTrue(text(a, R.id.LeftdayTextView).endsWith(": 0"));
		a.findViewById(R.id.OffersButton).performClick();
		// OffersButton shows a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.SpendPointsButton).performClick();
		assertTrue(String.valueOf(shadowOf(TestSupport.latestAlert()).getMessage())
				.startsWith("Not enough points"));
		// IsADs stays false after a refused spend and turns true after a successful one.
		assertFalse(CommonFunc.IsADs(a));
		assertEquals(6, rows(settings()));
	}

	@Test
	public void spendingPointsRemovesAds() {
		// Adding 2 * AD_FREE_POINTS + 1 lets two spends succeed and leaves 1 point. For example,
		// with 100 points per period, the balance goes 201 to 101 to 1.
		OfferWall.addPoints(RuntimeEnvironment.getApplication(), 2 * GetPointsActivity.AD_FREE_POINTS + 1);
		Activity a = openPoints();
		assertEquals("Points: " + (2 * GetPointsActivity.AD_FREE_POINTS + 1), text(a, R.id.PointsTextView));
		a.findViewById(R.id.SpendPointsButton).performClick();
		assertTrue(CommonFunc.IsADs(a));
		assertTrue(text(a, R.id.LeftdayTextView).endsWith(": " + GetPointsActivity.AD_FREE_DAYS));
		// a second period extends the first
		a.findViewById(R.id.SpendPointsButton).performClick();
		assertTrue(text(a, R.id.LeftdayTextView).endsWith(": " + 2 * GetPointsActivity.AD_FREE_DAYS));
		assertEquals("Points: 1", text(a, R.id.PointsTextView));

		Activity s = settings();
		// Once ads are off, Settings drops to five rows and hides its banner. BackupAndRestore and
		// BrowseFolders hide their banners too.
		assertEquals(5, rows(s));
		assertEquals(View.GONE, banner(s));
		assertEquals(View.GONE, banner(Robolectric.buildActivity(BackupAndRestore.class).setup().get()));
		Intent browse = new Intent(a, BrowseFolders.class).putExtra("mFolderID", 1);
		assertEquals(View.GONE, banner(Robolectric.buildActivity(BrowseFolders.class, browse).setup().get()));
	}
}
