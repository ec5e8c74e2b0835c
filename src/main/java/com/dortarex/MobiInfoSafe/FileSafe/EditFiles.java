/*
 * Lets the user change the folder and remark of one stored photo, recording or text entry, found
 * by the save path passed in the launching Intent. onCreate reads the entry through DBAdapter,
 * shows its stored time and, for photos and recordings, the size of the path plus ".mob", then
 * fills a spinner with every folder and preselects the entry's own. The OK handler builds a fresh
 * SafeDataItem, deletes the old row by path and adds the new one before closing. The database is
 * opened in onCreate and closed in onDestroy, while onResume and onPause write timestamps into
 * CommonFunc.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import java.io.File;

public class EditFiles extends Activity {

	static final String TAG = "EditFiles";

	private ImageButton m_Btn_Title;
	private TextView m_MobiSafe;
	private ImageView m_logo_image;
	private TextView m_Title;
	
	/**
	 * Built with this activity as its context, but usable only between OpenDB in onCreate and
	 * CloseDB in onDestroy.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);

	private EditText remarksEdittext;

	private Button OkButton;
	private Button cancelButton;

	private TextView sizetextview;
	private TextView timetextview;
	private TextView myrecordingtime;

	private String mDataType;
	private String mPath;
	private String mText;
	private String m_time;
	private String mfileName;

	/**
	 * Index shared by the spinner and folderItem; the selection listener and the preselection loop
	 * both write it, and the OK handler reads it to pick the folder id.
	 */
	private int m_Position;
	private int folderId;
	private Spinner spinner;
	private File file;
	FolderItem[] folderItem = null;
	private ArrayAdapter<String> adapter;

	private LinearLayout image_Layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.selectpicfolder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitlebar);
		getWindow().setBackgroundDrawableResource(R.color.white);
		m_logo_image=(ImageView)findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(View.GONE);
		m_MobiSafe=(TextView)findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);
		m_Title=(TextView)findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.EDIT_I);
		m_Btn_Title=(ImageButton)findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);
		
		// Must run before GetSafeDataBySavepath and GetAllFolder below, which both query the
		// database.
		myDBHelper.OpenDB();

		Bundle bundle = getIntent().getExtras();

		timetextview = (TextView) findViewById(R.id.TimeTextView);
		sizetextview = (TextView) findViewById(R.id.SizeTextView);
		myrecordingtime = (TextView) findViewById(R.id.RecordingTime);
		myrecordingtime.setVisibility(View.GONE);

		// Any type other than "photo" or "rec" falls through to the text branches here and in the
		// OK handler.
		mDataType = bundle.getString("type");
		mPath = bundle.getString("path"); // 数据源路径
		
		SafeDataItem safeData = myDBHelper.GetSafeDataBySavepath(mPath);
		
		mText = safeData.m_strTextContent;

		m_time = safeData.m_strReserved2;

		image_Layout = (LinearLayout) findViewById(R.id.save_file_image_ll);
		image_Layout.setVisibility(View.GONE);
		if ("photo".equals(mDataType)) {
			timetextview.setText(getText(R.string.TAKE_PHOTO_TIME)
					+ m_time);

			// The size shown is that of the path with ".mob" appended, not mPath itself;
			// java.io.File.length gives 0 when that file does not exist.
			File file = new File(mPath+".mob");
			String fileLength = Long.toString(file.length());
			String filebyte = CommonFunc.insertCom2String(fileLength);
			sizetextview.setText(getText(R.string.FILE_SIZE) + filebyte
					+ "Bytes");

		} else if ("rec".equals(mDataType)) {
			timetextview.setText(getText(R.string.SOUND_RECORD_TIME)
					+ m_time);
			
			File file = new File(mPath+".mob");
			String fileLength = Long.toString(file.length());
			String filebyte = CommonFunc.insertCom2String(fileLength);
			sizetextview.setText(getText(R.string.FILE_SIZE) + filebyte
					+ "Bytes");
		} else {
			timetextview.setText(getText(R.string.TEXT_TIME) + m_time);
		}
		// Only the last path component is kept, because the OK handler rebuilds the save path from
		// it, e.g. "/a/b/pic1" gives "pic1".
		this.file = new File(mPath);

		mfileName = this.file.getName();

		String remarksname = safeData.m_strReserved1;

		remarksEdittext = (EditText) findViewById(R.id.RemarksEdittext);
		remarksEdittext.setText(remarksname);

		spinner = (Spinner) findViewById(R.id.spinner);

		folderItem = myDBHelper.GetAllFolder();

		// Parallel arrays: entry i of strName and folderid describe the same folder, so a spinner
		// position maps straight back to folderItem.
		String[] strName = new String[folderItem.length];
		
		int[] folderid = new int[folderItem.length];
		
		for (int i_folder = 0; i_folder < folderItem.length; i_folder++) {
			strName[i_folder] = folderItem[i_folder].m_strFolderName;
			folderid[i_folder] = folderItem[i_folder].m_iFolderID;
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// If several folders match, the last one wins; if none match, m_Position keeps its default
		// of 0 and the first folder is preselected.
		for(int i_id = 0; i_id < folderid.length; i_id++){
			if(folderid[i_id] == safeData.m_iFolderID)
				m_Position = i_id;
		}
		
		spinner.setSelection(m_Position, true);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				m_Position = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		OkButton = (Button) findViewById(R.id.Button01);
		cancelButton = (Button) findViewById(R.id.Button02);

		OkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				folderId = folderItem[m_Position].m_iFolderID;

				String remarksText = remarksEdittext.getText().toString();

				SafeDataItem safedataitem = new SafeDataItem();

				// Each branch writes a type code ("0" photo, "1" recording, "2" text) and a path
				// under external storage, e.g. name "pic1" becomes external storage plus
				// "/mobisafe/image/pic1"; only the text branch copies the text content.
				if ("photo".equals(mDataType)) {

					safedataitem.m_strDataType = "0";
					safedataitem.m_iFolderID = folderId;
					safedataitem.m_strSavePath = Environment
							.getExternalStorageDirectory()
							+ "/mobisafe/image/" + mfileName;
					safedataitem.m_strReserved1 = remarksText;
					safedataitem.m_strReserved2 = m_time;
					
					// Deleting by the old path before adding means the edited entry replaces the
					// old row instead of sitting beside it.
					myDBHelper.DeleteSafeDataByPath(mPath);
					myDBHelper.AddSafeData(safedataitem);

				} else if ("rec".equals(mDataType)) {
					safedataitem.m_strDataType = "1";
					safedataitem.m_iFolderID = folderId;
					safedataitem.m_strSavePath = Environment
							.getExternalStorageDirectory()
							+ "/mobisafe/REC/" + mfileName;
					safedataitem.m_strReserved1 = remarksText;
					safedataitem.m_strReserved2 = m_time;

					myDBHelper.DeleteSafeDataByPath(mPath);
					myDBHelper.AddSafeData(safedataitem);
				} else {
					safedataitem.m_strDataType = "2";
					safedataitem.m_iFolderID = folderId;
					safedataitem.m_strSavePath = Environment
							.getExternalStorageDirectory()
							+ "/mobisafe/text/" + mfileName;
					safedataitem.m_strTextContent = mText;
					safedataitem.m_strReserved1 = remarksText;
					safedataitem.m_strReserved2 = m_time;
					
					myDBHelper.DeleteSafeDataByPath(mPath);
					myDBHelper.AddSafeData(safedataitem);

				}

				// Shown after the delete and add without checking their outcome.
				Toast.makeText(EditFiles.this,
						R.string.SAVE_SUCCESSFULLY, Toast.LENGTH_SHORT)
						.show();
				EditFiles.this.finish();

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditFiles.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// The resume time is stored before isToPSW is called; when it returns true, EnterPassword
		// is started with "isHome" set to true.
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if(CommonFunc.isToPSW())
		{
			Intent intent=new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(this, EnterPassword.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Records when this screen left the foreground, alongside the time onResume stores.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened in onCreate; the dialog's handlers must not touch the
		// database after this.
		myDBHelper.CloseDB();

		super.onDestroy();
	}
}
