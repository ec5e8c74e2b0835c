/*
 * Text-entry screen for a new note. OK sends the text to ActivitySelectSaveFolder with a timestamp
 * file name, that time and DataType "2", then finishes. Cancel only finishes, so nothing is saved
 * on this screen.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

/**
 * Takes a new text note; OK hands it to ActivitySelectSaveFolder (DataType "2"), which saves it.
 */
public class InputText extends Activity {
	private Button okButton;
	private Button cancelButton;
	private EditText edittext;

	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inputtext);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
		getWindow().setBackgroundDrawableResource(R.color.white);

		m_logo_image = (ImageView) findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(View.GONE);
		m_MobiSafe = (TextView) findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);
		m_Title = (TextView) findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.INPUT_TEXT);
		m_Btn_Title = (ImageButton) findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);

		okButton = (Button) findViewById(R.id.inputButton01);
		cancelButton = (Button) findViewById(R.id.inputButton02);
		edittext = (EditText) findViewById(R.id.editinputtext);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One timestamp gives both the name and the time: for example, 5000 gives
				// "5000.txt" and fileTime 5000.
				long fileTime = System.currentTimeMillis();
				Intent i = new Intent();
				i.putExtra("fileName", fileTime + ".txt");
				i.putExtra("fileTime", fileTime);
				i.putExtra("DataType", "2");
				// Empty text is passed on unchecked.
				i.putExtra("text", edittext.getText().toString());
				i.setClass(InputText.this, ActivitySelectSaveFolder.class);
				startActivity(i);
				// Finishing here means Back from the folder picker skips this screen.
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
			intent.setClass(InputText.this, EnterPassword.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The next onResume compares against this time.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}
}
