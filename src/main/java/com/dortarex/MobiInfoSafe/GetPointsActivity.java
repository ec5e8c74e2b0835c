/*
 * Lets the user earn points on the offer wall and spend them on ad-free time. The expiry in
 * milliseconds is stored under CommonFunc.PREF_KEY_AD_FREE_UNTIL in HttpManager.PREF_NAME, the
 * value CommonFunc.IsADs reads. showPoints shows the point balance and the days left, and it runs
 * on every resume and after each purchase. Resume and pause also keep the shared lock timer.
 */
package com.dortarex.MobiInfoSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.offerwall.OfferWall;

// 去广告: 用积分墙的积分购买无广告期
public class GetPointsActivity extends Activity {
	/** Points one ad-free period costs. */
	public static final int AD_FREE_POINTS = 100;
	/** Days one ad-free period lasts. */
	public static final int AD_FREE_DAYS = 30;
	/**
	 * 86 400 000 ms; declared long so AD_FREE_DAYS * DAY_MILLIS is computed in long arithmetic.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;
	private TextView m_PointsText;
	private TextView m_LeftdayText;
	private Button m_OffersButton;
	private Button m_SpendPointsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.getpoints);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitlebar);
		this.getWindow().setBackgroundDrawableResource(R.color.white);

		m_logo_image = (ImageView) findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(View.GONE);

		m_MobiSafe = (TextView) findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);

		m_Title = (TextView) findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.KILL_AD);

		m_Btn_Title = (ImageButton) findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);

		m_PointsText = (TextView) findViewById(R.id.PointsTextView);
		m_LeftdayText = (TextView) findViewById(R.id.LeftdayTextView);

		m_OffersButton = (Button) findViewById(R.id.OffersButton);
		m_OffersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Points earned there appear on return, because onResume calls showPoints.
				OfferWall.showOffers(GetPointsActivity.this);// 打开积分墙
			}
		});

		m_SpendPointsButton = (Button) findViewById(R.id.SpendPointsButton);
		m_SpendPointsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spendPoints();
			}
		});
	}

	/** Spends AD_FREE_POINTS for AD_FREE_DAYS more, counted from the end of the current period. */
	private void spendPoints() {
		// Points are spent first; if the offer wall refuses, the stored expiry is left unchanged.
		if (!OfferWall.spendPoints(this, AD_FREE_POINTS)) {
			CommonFunc.ShowSimpleAlert(this, getString(R.string.PROMPT),
					"Not enough points: " + AD_FREE_POINTS + " points buy "
							+ AD_FREE_DAYS + " days without ads.", 0);
			return;
		}
		long lNow = System.currentTimeMillis();
		long lUntil = CommonFunc.GetLongPreferences(this,
				CommonFunc.PREF_KEY_AD_FREE_UNTIL, HttpManager.PREF_NAME, 0);
		// Extends from the later of now and the current expiry, so unused days carry over.
		// Example: 10 days left plus one purchase gives 40 days; an expired period gives now plus
		// 30 days.
		CommonFunc.SetLongPreferences(this, CommonFunc.PREF_KEY_AD_FREE_UNTIL,
				HttpManager.PREF_NAME, Math.max(lNow, lUntil) + AD_FREE_DAYS * DAY_MILLIS);
		showPoints();
	}

	private void showPoints() {
		m_PointsText.setText("Points: " + OfferWall.getPoints(this));
		long lLeft = CommonFunc.GetLongPreferences(this,
				CommonFunc.PREF_KEY_AD_FREE_UNTIL, HttpManager.PREF_NAME, 0)
				- System.currentTimeMillis();
		// Partial days round up: 1 ms left shows 1 day, and an expired or missing period shows 0.
		long lDays = lLeft > 0 ? (lLeft + DAY_MILLIS - 1) / DAY_MILLIS : 0;
		m_LeftdayText.setText("Days without ads left: " + lDays);
	}

	@Override
	protected void onResume() {
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(GetPointsActivity.this, EnterPassword.class);
			startActivity(intent);
		}
		// Runs after the password check so the display is current after returning from the offer
		// wall.
		showPoints();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The next onResume compares against this time.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}
}
