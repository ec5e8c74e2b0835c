/*
 * Stand-in for an offer-wall ad service, not a real SDK: it shows no offers and pays nothing.
 * The points balance starts at 0 and nothing in the app raises it; only a test's own call to
 * addPoints may. Spending more than the balance is refused. Opening the wall shows a plain
 * placeholder dialog; nothing is fetched.
 */
package com.offerwall;

import android.app.AlertDialog;
import android.content.Context;

public class OfferWall {
	private static final String PREF_NAME = "OfferWallStandIn";
	private static final String KEY_POINTS = "Points";

	public static int getPoints(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_POINTS, 0);
	}

	/** Takes nPoints from the balance; false (nothing taken) when the balance is smaller. */
	public static boolean spendPoints(Context context, int nPoints) {
		int nBalance = getPoints(context);
		if (nPoints > nBalance) {
			return false;
		}
		setPoints(context, nBalance - nPoints);
		return true;
	}

	/** For tests only: nothing in the app calls it. */
	public static void addPoints(Context context, int nPoints) {
		setPoints(context, getPoints(context) + nPoints);
	}

	public static void showOffers(Context context) {
		new AlertDialog.Builder(context)
			.setTitle("Offers")
			.setMessage("No offers are available.")
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	private static void setPoints(Context context, int nPoints) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_POINTS, nPoints).commit();
	}
}
