/*
 * Lets the user pick a target folder on external storage and export every saved text item and
 * every file under the mobisafe image and REC folders into it. The OK handler checks the path on
 * the UI thread, shows progress dialog 0 and starts a worker thread. On that thread,
 * exportallfiles writes the text items, copies and decrypts each stored file, then posts message 0
 * to handler, which dismisses the dialog and shows the success alert. The file browser returns a
 * chosen path through onActivityResult with request code 11. myDBHelper is opened in onCreate and
 * closed in onDestroy.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.RC4;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import java.io.File;
import java.io.IOException;

public class ExportFiles extends Activity {

	// Ui
	private EditText pathedit;
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;
	private Button m_OkButton;
	private Button m_CancelButton;
	private TextView m_TextView;
	private Button customButton;
	 
	/** Export path passed in or chosen in the file browser */
	private String m_exportfilepath ;
	
	/** Target export directory */
	private String m_Path;
	
	/** ProgressDialog*/
	private ProgressDialog m_pDialog;
	
	/** Database helper */
	final DBAdapter myDBHelper = new DBAdapter(this);

	private Thread thread;

	/**
	 * Both arrays are filled by exportallfiles; the OK handler also reassigns txtfilesname, but
	 * only to size the emptiness check.
	 */
	String[] txt_text;
	String[] txtfilesname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activitybackup);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.customtitlebar);
		getWindow().setBackgroundDrawableResource(R.color.white);
		
		m_logo_image = (ImageView) findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(View.GONE);
		m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);
		m_Title = (TextView)findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.EXPORT_FILES);
		m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);
	    
		myDBHelper.OpenDB();

		// The launching Intent must carry an extras Bundle, or getExtras() returns null and this
		// line throws.
		m_exportfilepath = this.getIntent().getExtras().getString("filepath");
		
		pathedit = (EditText) findViewById(R.id.backup_pathedit);
		pathedit.setText(m_exportfilepath);
		
		m_TextView = (TextView) findViewById(R.id.backup_text);
		m_TextView.setText(R.string.EXPORTFILES_PATH);
		
		customButton = (Button) findViewById(R.id.backup_button);
		customButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ExportFiles.this, BackupFileBrowser.class);
				// Request code 11 is the one onActivityResult matches to copy the chosen path into
				// pathedit.
				startActivityForResult(intent,11);
			}
			
		});
		
		m_OkButton = (Button) findViewById(R.id.filebrowser_button1);
		m_CancelButton = (Button) findViewById(R.id.filebrowser_button2);
		
		m_OkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The trailing slash means a typed path must name something inside the storage
				// root; the root path alone fails the startsWith check below.
				String sdcardpath = Environment.getExternalStorageDirectory().toString() + "/" ;
				m_Path = pathedit.getText().toString();
				File newfile = new File(m_Path);
				SafeDataItem[] txtfiles = myDBHelper.GetSafeDataByType(2);
				// Text items count toward the emptiness check through this length; a null result
				// from the database counts as zero.
				txtfilesname = new String[txtfiles == null ? 0 : txtfiles.length];
				
				String mobipath = Environment.getExternalStorageDirectory().toString() + "/mobisafe/";
				File[] resFiles = new File(
						Environment.getExternalStorageDirectory()
								+ "/mobisafe/image").listFiles();
				File[] recFiles = new File(
						Environment.getExternalStorageDirectory()
								+ "/mobisafe/REC").listFiles();
				
				// The checks run in order and the first that matches shows its message; the export
				// starts only when none match.
				if ((recFiles == null || recFiles.length == 0) && (resFiles == null || resFiles.length == 0)&&(txtfilesname.length==0)) {
					Toast.makeText(ExportFiles.this, R.string.FILE_NOT_EXISTS,
							Toast.LENGTH_SHORT).show();
				} else if(!m_Path.startsWith(sdcardpath)){
					Toast.makeText(ExportFiles.this, R.string.TAKE_EXPORT_TO_SDCARD,
							Toast.LENGTH_SHORT).show();
				}else if (newfile.exists()) {
						Toast.makeText(ExportFiles.this, R.string.FILE_HAVE,
								Toast.LENGTH_SHORT).show();
				}else if(m_Path.startsWith(mobipath)){
					Toast.makeText(ExportFiles.this, R.string.CANT_MOBI,
							Toast.LENGTH_SHORT).show();
				}else if(m_Path.indexOf("*") + m_Path.indexOf("?") + m_Path.indexOf("*") + m_Path.indexOf(":") + m_Path.indexOf("|") + 
						 m_Path.indexOf("<") + m_Path.indexOf(">") + m_Path.indexOf("\\") + m_Path.indexOf("\"") + m_Path.indexOf(" ") > -10){	// each of the ten terms is -1 when its character is absent
					// Reached when the summed indexOf values exceed -10, meaning at least one
					// listed character occurs; e.g. one space at index 20 with the rest absent
					// gives -9 + 20 = 11.
					showfilenamealert();
				} else {
					
					// showDialog(0) goes through onCreateDialog, which builds the non-cancelable
					// spinner that handler later dismisses.
					showDialog(0);
					
					thread = new Thread() {
						public void run() {
							try {
								// The worker waits one second before touching any files.
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							//创建新的目录
                            File m_newfile = new File(m_Path);
                            // mkdirs also creates any missing parent folders of the target.
                            if(!m_newfile.exists()){
                            	m_newfile.mkdirs();
                            }
            				exportallfiles();
						}
					};
					thread.start();
				}
			}
		});
		
		m_CancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Runs on the worker thread, so it does no UI work directly and reports completion only
	 * through handler.
	 */
	private void exportallfiles() {
		 
		//txt文件导出
 		SafeDataItem[] txtfiles = myDBHelper.GetSafeDataByType(2);
 		// A null result from the database skips the text export entirely.
 		if(txtfiles!=null){
 			txtfilesname = new String[txtfiles.length];
 			txt_text = new String[txtfiles.length];
 			
 			for (int i = 0; i < txtfiles.length; i++) {
 				String filepath = txtfiles[i].m_strSavePath;
 				File file = new File(filepath);
 				
 				// Keeps only the last path segment of the saved path, e.g. "/a/b/note.txt" gives
 				// "note.txt".
 				txtfilesname[i] = file.getName();
 				txt_text[i] = txtfiles[i].m_strTextContent;
 				try {
 					// A failed write is only logged, so the loop goes on with the next item.
 					CommonFunc.stringtoTxt(m_Path+"/", txt_text[i], txtfilesname[i]);
 				} catch (IOException e) {
 					e.printStackTrace();
 				}
 			}
 			
 		}
         
		//资源文件的导出
		File[] resFiles = new File(Environment.getExternalStorageDirectory()+"/mobisafe/image").listFiles();
		File[] recFiles = new File(Environment.getExternalStorageDirectory()+"/mobisafe/REC").listFiles();
		
		String RC4key = "RC4_KEY_PLACEHOLDER";
		if (resFiles != null) {
			for (File file : resFiles) {

				// Drops the last four characters of the stored name, e.g. "pic01.dat" becomes
				// "pic01" in the target folder.
				String tarPath = m_Path + "/" + file.getName().substring(0, file.getName().length() - 4);
				copyFiles(file.getPath(), tarPath);
				// The copy is decrypted in place at the target, then encryptFile is applied to the
				// stored source with the same key bytes.
				RC4.decryptFile(tarPath, RC4key.getBytes());
				RC4.encryptFile(file.getPath(), RC4key.getBytes());
			}
		}

		if (recFiles != null) {
			for (File file : recFiles) {

				String tarPath = m_Path + "/" + file.getName().substring(0, file.getName().length() - 4);
				copyFiles(file.getPath(), tarPath);
				RC4.decryptFile(tarPath, RC4key.getBytes());
				RC4.encryptFile(file.getPath(), RC4key.getBytes());
			}
		}
		
		//发送到handle关闭当前的dialog
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Any exception from the copy is logged and swallowed, so the caller goes on to decrypt the
	 * target path whether or not the copy succeeded.
	 */
	private void copyFiles(String path, String targetPath) {
		File src = new File(path);
		File tar = new File(targetPath);
		try {
			FileUtil.copyFile(src, tar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only id 0 produces a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = buildProgressDialog(this);
		break;
		}
		return dialog;
	}

	private Dialog buildProgressDialog(Context context) {
		m_pDialog = new ProgressDialog(context);
		m_pDialog.setTitle(R.string.EXPORT_FILES);
		m_pDialog.setMessage(getText(R.string.EXPORT_FILES_ING));
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setIndeterminate(false);
		// Not cancelable, so the spinner stays up until handler dismisses it.
		m_pDialog.setCancelable(false);
		return m_pDialog;
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * dismiss dialogs and show alerts posted from the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					//关闭进度对话框
					dismissDialog(0);
					//显示alert
					showalert();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private void showalert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.EXPORT_FILES);
		alertDialog.setMessage(getText(R.string.EXPORT_FILES_SUCESS));
		alertDialog.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Confirming the success alert closes this screen.
						finish();
				}
			});
		alertDialog.show();
	}
	
	private void showfilenamealert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getText(R.string.FILENAME_FALSE));
		alertDialog.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {

					// The empty listener only closes the alert, so the user stays on this screen
					// to correct the path.
					public void onClick(DialogInterface dialog, int which) {
				}
			});
		alertDialog.show();
	}
	
	int m_count = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any result that returns data updates the path field.
		if (11 == requestCode && data != null) {
			m_exportfilepath = data.getExtras().getString("filepath");
			pathedit.setText(m_exportfilepath);
		}
	}

	@Override
	protected void onResume() {
		// Stores the resume time in a static field on CommonFunc, before isToPSW is checked.
		CommonFunc.onResumeTime = System.currentTimeMillis();

		// When isToPSW reports true, EnterPassword is opened with isHome set, on top of this
		// screen.
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(this, EnterPassword.class);
			this.startActivity(intent);			
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Stores the pause time in a static field on CommonFunc.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		myDBHelper.CloseDB();
		super.onDestroy();
	}

}
