/*
 * Backs up the app's data to a user-chosen folder on external storage and packs it into a single
 * ".msb" archive. The OK handler checks the typed path, shows a progress dialog and starts a
 * worker thread. The worker runs backupfiles, which copies the database and the external
 * "mobisafe" folder into a staging directory, zips it, renames the zip and deletes the staging
 * directory. The worker reports back through the Handler with message 0 for success or 1 for
 * failure, and the Handler closes the dialog on the UI thread. A file browser started with request
 * code 10 can replace the path.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ActivityBackup extends Activity {

	private ProgressDialog m_pDialog;
	private Button choosebutton;
	private Button m_OkButton;
	private Button m_CancelButton;
	private EditText edittext;
	private String m_backuppath;
	private String m_path;
	private Thread thread;

	private TextView m_Title;
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private ImageButton m_Btn_Title;
	
	/**
	 * Built while the activity is constructed on the main thread, so it runs messages there; the
	 * worker thread uses it for all UI work. What 0 shows the success alert and what 1 shows an
	 * error toast. Both first dismiss dialog 0, which showDialog(0) opened in the OK handler.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
				try{
					dismissDialog(0);
					showalert();
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				case 1:
				try{
					dismissDialog(0);
					Toast.makeText(ActivityBackup.this, R.string.ERROR, Toast.LENGTH_SHORT).show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};

    int m_count = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
    	super.onCreate(savedInstanceState);
        
    	// Android requires requestWindowFeature before setContentView, and setFeatureInt for the
    	// custom title only after it, so these three calls must stay in this order.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   

    	setContentView(R.layout.activitybackup);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);

        getWindow().setBackgroundDrawableResource(R.color.white);
        
        // The shared custom title bar is set to show only the backup title text; the logo, brand
        // text and title button are hidden.
        m_logo_image = (ImageView)findViewById(R.id.imgLogo);
        m_logo_image.setVisibility(View.GONE);
        m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe); 
        m_MobiSafe.setVisibility(View.GONE);
        m_Title = (TextView)findViewById(R.id.txtTitle);  
        m_Title.setVisibility(View.VISIBLE);
        m_Title.setText(R.string.BACKUP);
        m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
        m_Btn_Title.setVisibility(View.GONE);
       
        // The starting intent must carry extras holding "filepath"; getExtras returns null when
        // there are none, and the next use of bundle would then throw.
        Bundle bundle = getIntent().getExtras();

        choosebutton =(Button)findViewById(R.id.backup_button);
        edittext = (EditText)findViewById(R.id.backup_pathedit);
        m_backuppath = bundle.getString("filepath");
        edittext.setText(m_backuppath);
        choosebutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityBackup.this, BackupFileBrowser.class);
				// Request code 10 is the one onActivityResult checks for to take the chosen path.
				startActivityForResult(intent, 10);
				
			}
		});
        m_OkButton = (Button)findViewById(R.id.filebrowser_button1); 
        m_CancelButton = (Button)findViewById(R.id.filebrowser_button2);
        m_OkButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				m_path = edittext.getText().toString();
				// Both prefixes end in a slash, so the checks below compare against "root/" and
				// "root/mobisafe/", not the bare directories.
				String sdcardpath = Environment.getExternalStorageDirectory().toString()+ "/";
				String mobipath = Environment.getExternalStorageDirectory().toString()+ "/mobisafe/";
				// Checks the final archive name (path + ".msb"), not the staging folder, so an
				// older backup with the same name blocks a new one.
				File newfile = new File(m_path+".msb");
				// Example: for "/sdcard/a b" the space is at index 9 and the other nine terms are
				// -1, so the sum is 0, which is above -10, and the name is refused.
				if(m_path.indexOf("*") + m_path.indexOf("?") + 
				   m_path.indexOf("*")+ m_path.indexOf(":") +
				   m_path.indexOf("|")+m_path.indexOf("<") + 
		           m_path.indexOf(">")+m_path.indexOf("\\") + 
		           m_path.indexOf("\"")+m_path.indexOf(" ") > -10){	// each of the ten terms is -1 when its character is absent
				
					showfilenamealert();
				}
					
				else if(newfile.exists()){
					Toast.makeText(ActivityBackup.this, R.string.FILE_HAVE, Toast.LENGTH_SHORT).show();

				}
				else if(m_path.equals(sdcardpath))
				{
					// Reached when the field holds only the storage root with its slash, meaning
					// no backup name was typed.
					Toast.makeText(ActivityBackup.this, R.string.NAME_CANT_NULL, Toast.LENGTH_SHORT).show();
				}
				else if(m_path.startsWith(mobipath))
				{
					// Refused because backupfiles copies the mobisafe folder into m_path, so a
					// target inside that folder would lie inside its own copy source.
					Toast.makeText(ActivityBackup.this, R.string.CANT_MOBI, Toast.LENGTH_SHORT).show();
					
				}
				else if(m_path.toLowerCase().equals(sdcardpath + "mobisafe"))
				{
					// Catches the folder itself without the trailing slash; the typed path is
					// lower-cased, so "MobiSafe" matches as well.
					Toast.makeText(ActivityBackup.this, R.string.CANT_MOBI, Toast.LENGTH_SHORT).show();
				}
				else if(!m_path.startsWith(sdcardpath)){
					Toast.makeText(ActivityBackup.this, R.string.TAKE_BACKUP_TO_SDCARD, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The dialog is opened on the UI thread before the worker starts; only the
					// Handler closes it.
					showDialog(0);
					thread = new Thread(){
						public void run(){
							try{
							// An interrupt only logs, and the backup still goes ahead.
							sleep(1000);}
							catch(InterruptedException e)
							{
								e.printStackTrace();
							}
							File m_newfile = new File(m_path);
							// m_path becomes the staging directory that receives the copies and is
							// later zipped and deleted.
							if(m_newfile.exists()==false){
								m_newfile.mkdirs();
							}
							backupfiles();
							
						}
					};
					thread.start();
				}
			}

		});
        m_CancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
    }
    /**
     * Example for m_path "/sdcard/bk": the database goes to /sdcard/bk/MobiSafeInfo, the external
     * folder to /sdcard/bk/mobisafe, the zip is /sdcard/bk.zip and is renamed to /sdcard/bk.msb.
     * Any exception, or a missing database, sends message 1.
     */
    private void backupfiles(){
    	

    	try{
    		
    	        String backupDBPath = "MobiSafeInfo";
    	        File currentDB = getDatabasePath(DBAdapter.DB_NAME);
    	        File backupDB = new File(m_path, backupDBPath);
		    	
    	        if (currentDB.exists()) {
	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            FileChannel dst = new FileOutputStream(backupDB).getChannel();
	            // Copies the whole database file, from position 0 for src.size() bytes.
	            dst.transferFrom(src, 0, src.size());
	            src.close();
	            dst.close();
    	        copyFiles( Environment.getExternalStorageDirectory() +"/mobisafe",m_path + "/mobisafe");
    	        File file1 = new File(m_path);
    	        CommonFunc.zipFile(file1, m_path+".zip");
    	        
    	        File zipedfile = new File(m_path+".zip");
    	        if(zipedfile.getPath().endsWith(".zip")){
    	        	// Removing the last four characters strips ".zip" before ".msb" is added.
    	        	zipedfile.renameTo(new File(zipedfile.getPath().substring(0, zipedfile.getPath().length()-4) + ".msb"));
    	        } 
    	        
    	        // The staging directory is removed only after zipping, and success is signalled
    	        // last.
    	        CommonFunc.delDir(file1);
    	        handler.sendEmptyMessage(0); 
    	        } 
    	        else
    	        	handler.sendEmptyMessage(1);
	        }catch(Exception e){handler.sendEmptyMessage(1);}
	 }   
    /**
     * Logs and rethrows, so a copy failure reaches backupfiles' catch and becomes message 1.
     */
    private void copyFiles( String path,String targetPath) throws Exception{
    	File src = new File(path);
    	File tar = new File(targetPath);
    	try {
			FileUtil.copyFile(src, tar);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	
    }
    /**
     * Only id 0 is supported, the progress dialog; the Activity manages it through showDialog and
     * dismissDialog.
     */
    protected Dialog onCreateDialog(int id){
    	Dialog dialog;
   	 	switch(id){
		 case 0:
		     dialog = buildProgressDialog(this);     
		     break;
  
		  default: dialog = null;
   	 	}
   	 	return dialog;
    }
    private Dialog buildProgressDialog(Context context){
   	 	m_pDialog = new ProgressDialog(context);

   	 	// 设置进度条风格，风格为圆形，旋转的
   	 	m_pDialog.setTitle(R.string.BACKUP);
   	 	
   	 	m_pDialog.setMessage(getText(R.string.BACKUP_ING));
   	 	m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   	 	// 设置ProgressDialog 的进度条是否不明确
   	 	m_pDialog.setIndeterminate(false);

   	 	// 设置ProgressDialog 是否可以按退回按键取消
   	 	m_pDialog.setCancelable(false);
   	 	
   	 	// Non-cancelable, so the back key cannot close it while the worker is still running.
   	 	return m_pDialog;
    }
    private void showalert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.BACKUP);
        alertDialog.setMessage(getText(R.string.BACKUP_SUCESS));
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface arg0, int arg1) {

					// Closing the screen is tied to the user accepting the success message.
					ActivityBackup.this.finish();
				
	    		}
        });
        alertDialog.show(); 
    }
    private void showfilenamealert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);   
        alertDialog.setMessage(getText(R.string.FILENAME_FALSE));
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
	    		// The listener does nothing; the button only closes the alert, so the user can
	    		// correct the name.
	    		public void onClick(DialogInterface arg0, int arg1) {
	    		}
        });
        alertDialog.show(); 
    }
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){
    	// resultCode is not checked; any result for request 10 with data replaces the path.
    	if(10==requestCode && intent!=null)
		{
			Bundle bunde = intent.getExtras(); 	
			m_backuppath = bunde.getString("filepath");
			edittext.setText(m_backuppath);
		}
    }
    protected void onResume() {
		// The resume time is recorded before isToPSW is asked whether the password screen should
		// be shown, and that screen is started with "isHome" set to true.
		CommonFunc.onResumeTime=System.currentTimeMillis();
		if(CommonFunc.isToPSW())
		{
			Intent intent=new Intent();
	    	intent.putExtra("isHome", true);
			intent.setClass(this, EnterPassword.class);
			this.startActivity(intent);
		}
		super.onResume();

	}

	/**
	 * 当Activity被覆盖上，退出此Activity的时候调用此函数。
	 */
	protected void onPause() {
		// Keeps the pause time in CommonFunc beside the resume time written in onResume.
		CommonFunc.onPauseTime=System.currentTimeMillis();
		super.onPause();
	}
  

    
   
}
