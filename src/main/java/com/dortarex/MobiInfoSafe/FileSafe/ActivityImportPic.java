/*
 * Opening screen of the picture import. It sets a custom title bar that shows only the title text.
 * Its button starts ActivityBrowserPic and finishes this screen. Resume and pause update the
 * shared lock timer and ask for the password after a long absence.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

/**
 * Start of the picture import: its button opens ActivityBrowserPic, where the pictures are chosen.
 */
public class ActivityImportPic extends Activity {
	private Button m_ChooseButton;

	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, while setFeatureInt must come after it; a late request
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chooseimagetosafe);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
		getWindow().setBackgroundDrawableResource(R.color.white);

		m_logo_image = (ImageView) findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(View.GONE);
		m_MobiSafe = (TextView) findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);
		m_Title = (TextView) findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.IMPORT_IMAGE);
		m_Btn_Title = (ImageButton) findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);

		m_ChooseButton = (Button) findViewById(R.id.chooseimagetosafebutton);
		m_ChooseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityImportPic.this, ActivityBrowserPic.class);
				startActivity(intent);
				// Finishing here means Back from the browser does not return to this screen.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Set before isToPSW, which compares it with the last pause time.
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(ActivityImportPic.this, EnterPassword.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The next onResume in any screen compares against this time.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}
}
