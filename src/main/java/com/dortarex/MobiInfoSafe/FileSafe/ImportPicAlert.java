/*
 * Imports the picture paths passed in "ChoosePic" into the folder picked in the spinner. A
 * background thread handles each picture in turn: it copies the file to a unique timestamp name
 * under mobisafe/image, adds a type "0" row, encrypts the copy, renames it to .mob and, if asked,
 * deletes the original. Progress is posted back with runOnUiThread. All controls stay disabled
 * during the run, and only Exit is enabled again at the end. The database is opened in onCreate
 * and closed in onDestroy.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.RC4;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Imports the pictures chosen in ActivityBrowserPic (extra "ChoosePic") into a folder of the safe,
 * each as ActivitySelectSaveFolder saves a photo; the originals are kept or deleted.
 */
public class ImportPicAlert extends Activity {
	/**
	 * Used by both the UI thread and the import thread.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;

	private TextView m_Count;
	private ProgressBar m_ProgressBar;
	private Spinner spinner;
	private Button m_SaveBeforeButton;
	private Button m_DeleteBeforeButton;
	private Button m_ExitButton;

	/**
	 * Spinner position i corresponds to folderItem[i].
	 */
	private FolderItem[] folderItem = null;
	private ArrayList<String> m_ChoosePic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.importpicalert);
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

		myDBHelper.OpenDB();

		// Read once here; its size is shown before the import and also sets the progress maximum.
		m_ChoosePic = getIntent().getStringArrayListExtra("ChoosePic");
		m_Count = (TextView) findViewById(R.id.import_alert_count);
		m_Count.setText(getText(R.string.IMPORT_IMAGE_COUNT) + String.valueOf(m_ChoosePic.size()));
		m_ProgressBar = (ProgressBar) findViewById(R.id.progbarScan);

		// 文件夹列表，照片文件夹在最前
		folderItem = myDBHelper.GetAllFolder();
		// Names are kept in folderItem order so the spinner position maps back to a folder.
		String[] strName = new String[folderItem.length];
		for (int i = 0; i < folderItem.length; i++) {
			strName[i] = folderItem[i].m_strFolderName;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		spinner.setSelection(0);

		m_SaveBeforeButton = (Button) findViewById(R.id.SaveBeforeButton);
		m_SaveBeforeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImportPic(false);
			}
		});
		m_DeleteBeforeButton = (Button) findViewById(R.id.DeleteBeforeButton);
		m_DeleteBeforeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImportPic(true);
			}
		});
		m_ExitButton = (Button) findViewById(R.id.import_alert_exit);
		m_ExitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 在工作线程中导入，进度显示在进度条和计数上
	private void ImportPic(final boolean isDelete) {
		// Read on the UI thread before the worker starts, because views may only be touched there.
		final int folderID = folderItem[spinner.getSelectedItemPosition()].m_iFolderID;
		// Save and Delete stay disabled after the run, so the same list cannot be imported twice;
		// Exit is enabled again when the run ends.
		m_SaveBeforeButton.setEnabled(false);
		m_DeleteBeforeButton.setEnabled(false);
		m_ExitButton.setEnabled(false);
		spinner.setEnabled(false);
		m_ProgressBar.setMax(m_ChoosePic.size());
		m_ProgressBar.setProgress(0);
		m_ProgressBar.setVisibility(View.VISIBLE);
		m_Count.setText(R.string.IMPORTING_IMAGE);

		new Thread() {
			public void run() {
				for (int i = 0; i < m_ChoosePic.size(); i++) {
					ImportOnePic(m_ChoosePic.get(i), folderID, isDelete);
					// A final copy for the Runnable, counted from 1 so the last update reads n/n.
					final int count = i + 1;
					runOnUiThread(new Runnable() {
						public void run() {
							m_ProgressBar.setProgress(count);
							m_Count.setText(getText(R.string.IMPORTING_IMAGE) + " " + count + "/" + m_ChoosePic.size());
						}
					});
				}
				// Posted after the last progress update, so it replaces the counter text.
				runOnUiThread(new Runnable() {
					public void run() {
						m_Count.setText(R.string.IMPORT_IMAGE_SUCC);
						m_ExitButton.setEnabled(true);
					}
				});
			}
		}.start();
	}

	// 与ActivitySelectSaveFolder保存照片的步骤相同：复制、入库、RC4加密、改名
	private void ImportOnePic(String picPath, int folderID, boolean isDelete) {
		File srcFile = new File(picPath);
		String imageDir = Environment.getExternalStorageDirectory() + "/mobisafe/image/";
		long mtime = System.currentTimeMillis();
		File tarFile = new File(imageDir + mtime + ".jpg");
		// Checks both names, because finished imports exist only as .mob files. Example: if
		// 1000.jpg.mob exists, 1001.jpg is tried next.
		while (tarFile.exists() || new File(tarFile.getPath() + ".mob").exists()) {
			mtime++;
			tarFile = new File(imageDir + mtime + ".jpg");
		}
		try {
			CommonFunc.copyFile(srcFile, tarFile);
		} catch (IOException e) {
			e.printStackTrace();
			// The partial copy is removed and the picture is skipped: no row is added and the
			// original is kept even when isDelete is set.
			tarFile.delete();
			return;
		}

		SafeDataItem safedataitem = new SafeDataItem();
		safedataitem.m_strDataType = "0";
		safedataitem.m_iFolderID = folderID;
		safedataitem.m_strSavePath = tarFile.getPath();
		safedataitem.m_strReserved1 = srcFile.getName();
		// The date comes from mtime, so it matches the file name; Reserved1 keeps the original
		// name.
		safedataitem.m_strReserved2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mtime));
		// The row stores the path without ".mob", and readers append it, as ActivityFileSafe does.
		myDBHelper.AddSafeData(safedataitem);
		String RC4key = "RC4_KEY_PLACEHOLDER";
		// The file at the .jpg path is encrypted before it is renamed to .mob.
		RC4.encryptFile(safedataitem.m_strSavePath, RC4key.getBytes());
		tarFile.renameTo(new File(safedataitem.m_strSavePath + ".mob"));

		if (isDelete) {
			// Reached only after a successful copy; the results of renameTo and delete are not
			// checked.
			srcFile.delete();
		}
	}

	@Override
	protected void onResume() {
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(ImportPicAlert.this, EnterPassword.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the OpenDB in onCreate.
		myDBHelper.CloseDB();
		super.onDestroy();
	}
}
