/*
 * Builds the app's main tabbed screen and controls how the user leaves it. On creation it adds one
 * to a stored launch counter and, when the network is up and the upload flag is not set, starts a
 * background thread to upload statistics. It then builds two tabs, for the file safe and for
 * settings, and a radio group switches between them. A title-bar button opens NewFileSafe.
 * Pressing back asks for confirmation, then deletes the temp folder on external storage and
 * finishes.
 */
package com.dortarex.MobiInfoSafe;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.dortarex.MobiInfoSafe.FileSafe.ActivityFileSafe;
import com.dortarex.MobiInfoSafe.FileSafe.NewFileSafe;
import com.dortarex.MobiInfoSafe.Settings.ActivitySetting;

import java.io.File;

public class ActivityMain extends TabActivity
{
	private TabHost m_tabHostMain = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		// A custom title must be requested before setContentView, and its layout can only be set
		// after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activitymain);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
		getWindow().setBackgroundDrawableResource(R.color.white);
		
		
		//Statistics information
		try {
			// Reads the count, adds one and writes it back, with a default of 0, so the first
			// launch stores 1.
			int nOpenTimes = CommonFunc.GetIntPreferences(this, "OpenTimes", "DortaRex_MobiSafe", 0);
			nOpenTimes ++;
			CommonFunc.SetIntPreferences(this, "OpenTimes", "DortaRex_MobiSafe", nOpenTimes);
			boolean bIsNetAvailable;
			
			bIsNetAvailable = HttpManager.GetNetStatus(this);
			if (bIsNetAvailable)
			{
				boolean bUploadSuccess = HttpManager.GetUploadStaInfoFlag();
				if(!bUploadSuccess)
				{
					// The upload runs on its own thread so the network call stays off the UI
					// thread.
					ThreadUploadStatisticInfo threadUpload = new ThreadUploadStatisticInfo();
					threadUpload.start();
				}
			}
		} catch (Exception e) {			
			// A failure in the statistics step is only printed and does not stop the screen from
			// being built.
			e.printStackTrace();
		}
		
		ImageButton imgbtnTitlebar = (ImageButton)findViewById(R.id.imgbtnTitlebar);
		imgbtnTitlebar.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(ActivityMain.this, NewFileSafe.class); 
				startActivity(intent); 
			}
		});
		
		
		try {
			m_tabHostMain = this.getTabHost();
			
			// The ids and tags are matched by index, so TAB_TAGS needs at least two entries or the
			// catch below skips the rest of the tab setup.
			int[] arrIds = new int[]{R.string.FILE_SAFE, R.string.SETTINGS};
			String[] arrTags = getResources().getStringArray(R.array.TAB_TAGS);
			TabSpec[] arrTabSpec = new TabSpec[2];
			for(int i = 0;	 i < 2;	 ++i)
			{
				arrTabSpec[i] = m_tabHostMain.newTabSpec(arrTags[i]);
				arrTabSpec[i].setIndicator(getString(arrIds[i]));
				// Tab 0 is the file safe and tab 1 is settings, and the radio listener relies on
				// this order.
				if (i == 0)
				{
					arrTabSpec[i].setContent(new Intent(this, ActivityFileSafe.class));
				}
				if (i == 1)
				{
					arrTabSpec[i].setContent(new Intent(this, ActivitySetting.class));
				}
				m_tabHostMain.addTab(arrTabSpec[i]);					
			}
			// This call is inside the try, so the radio buttons get no listener if building the
			// tabs throws.
			InitRadioButtons();
		}
		catch (Exception e) {				
			e.printStackTrace();
		}		
	}
	
	private void InitRadioButtons()
	{
		RadioGroup rg = (RadioGroup)findViewById(R.id.tab_radio);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Radio ids that are not listed here leave the current tab unchanged.
				switch(checkedId)
				{
					case R.id.radioFileSafe:
						getTabHost().setCurrentTab(0);
						break;
					case R.id.radioSettings:
						getTabHost().setCurrentTab(1);
						break;
					}
			}
		});
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean bResult = false;
		
		int nKeyAction = event.getAction();
		int nKeyCode = event.getKeyCode();
		// Only the back key's press is consumed; every other event, the back key's release among
		// them, goes to the superclass.
		if(nKeyAction == KeyEvent.ACTION_DOWN)
		{
			if(nKeyCode == KeyEvent.KEYCODE_BACK)
			{
				showexitalert();
				bResult = true;
			}				
		}
		
		if(!bResult)
		{
			bResult = super.dispatchKeyEvent(event);
		}
		
		return bResult;
	}

	private void showexitalert()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(R.string.EXIT);
		alertDialog.setMessage(R.string.EXIT_TEXT);

		alertDialog.setPositiveButton(R.string.EXIT, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				//clear directory
				File delFile = new File(Environment.getExternalStorageDirectory()+"/mobisafe/temp/");
				// The temp folder is removed before finish() so it does not outlive an exit made
				// through this dialog.
				CommonFunc.delDir(delFile);
				finish();
			}
		}).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		}).create();
		// Builder.show() creates the dialog and displays it.
		alertDialog.show();
	}
	private class ThreadUploadStatisticInfo extends Thread 
	{
		public void run() 
		{
			// ActivityMain.this is passed to the upload as its context.
			HttpManager.UploadStatisticInfo("http://stats.example/statistic/statistic.php", ActivityMain.this);
		}
	}
}
