/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView), not the real SDK: it serves
 * no ads. It is hidden until loadAd, which shows a plain placeholder banner in its place.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xff, 0xe0, 0x82));
		setVisibility(VISIBLE);
	}
}
