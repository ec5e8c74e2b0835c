/*
 * Shows the details of one stored item, chosen by the "path" extra: a photo (DataType 0), a sound
 * recording (1) or a text note (2). Each photo or recording is kept as an encrypted ".mob" file.
 * For display it is copied into mobisafe/temp on external storage and decrypted there with RC4.
 * onCreate wires up the buttons and reads the item's database row. Each onResume then calls
 * GetTempFile, which for photos starts a worker thread once; that thread decrypts a window of up
 * to five photos from the same folder and reports back through mHandler with messages 0, 2 and 1
 * in that order.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.PicView.ActivityPicView;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.RC4;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FileDetails extends Activity
{
	private Bitmap mBitmap;
	/**
	 * Opened in onCreate and closed in onDestroy; the photo worker thread also queries it.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);
	final FolderItem folderItem = new FolderItem();
	/**
	 * Temp-directory paths of every photo in the folder, index-aligned with savePaths, which holds
	 * the stored paths without ".mob"; both are filled by the worker thread and handed to
	 * ActivityPicView.
	 */
	final ArrayList<String> paths = new ArrayList<String>();
	final ArrayList<String> savePaths = new ArrayList<String>();
	private ImageView imageview;
	private TextView textview;
	private LinearLayout image_ll;
	/**
	 * Stored path from the intent, without the ".mob" suffix; it is the key for every database
	 * lookup and delete here.
	 */
	private String mPath;
	private String tarpath;
	/**
	 * Decrypted temp copy of the current item, for example mPath "/x/a.jpg" gives "a.jpg.mob", and
	 * dropping its last four characters gives ".../mobisafe/temp/a.jpg".
	 */
	private String imagepath;
	private String remarks;
	private String folderName;
	private String phototime;
	private Button cancelButton;
	private Button OkButton;
	private Button m_Title_Btn2;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;
	private int folderID;
	private int dataType;
	private File srcFile;
	private File tarFile; 
	/**
	 * Stays null until the first GetTempFile on a photo; once set, later resumes only refresh the
	 * view instead of decrypting again.
	 */
	private Thread thread;
	private ProgressDialog m_progressDialog;
	private ImageView m_logo_image;
	/**
	 * Index of mPath in savePaths, found by lastIndexOf, so it is -1 if the path is absent.
	 */
	private int position;
	/**
	 * Set just before an external app is launched (share chooser or player) so the next onPause
	 * zeroes both CommonFunc timestamps; onPause then flips it back to false.
	 */
	private boolean isSysRecord = false;
	/**
	 * Set to "photo" or "rec" once the item is shown, passed to EditFiles, and checked by delete;
	 * it stays null for text items.
	 */
	private String type;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filedetails);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.customtitlebar);	
		getWindow().setBackgroundDrawableResource(R.color.white);
		
		//初始化Title
		m_logo_image = (ImageView)findViewById(R. id.imgLogo);
		m_logo_image.setVisibility(View.GONE);
		m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);
		m_Title = (TextView)findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.FILE_DETAILS);
		m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);
		
		// Must open before the GetSafeDataBySavepath call below and before onResume queries the
		// database.
		myDBHelper.OpenDB();
		Bundle bundle = this.getIntent().getExtras();
	    dataType = bundle.getInt("DataType");
	    mPath = bundle.getString("path");
		
		textview = (TextView) findViewById(R.id.filedetailsname);
	    imageview = (ImageView) findViewById(R.id.filedetailsimage);
	    image_ll = (LinearLayout) findViewById(R.id.filedetails_iamge_ll);    
	    OkButton = (Button) findViewById(R.id.filedetailsButton01);
	    m_Title_Btn2 = (Button) findViewById(R.id.btn2Titlebar);
	    m_Title_Btn2.setText(R.string.DELETE);
	    m_Title_Btn2.setVisibility(View.VISIBLE);
	    File temp = new File(mPath + ".mob");
	    imagepath = Environment.getExternalStorageDirectory() + "/mobisafe/temp/" + temp.getName().substring(0, temp.getName().length()-4);
	    
	    //点击删除
	    m_Title_Btn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				showdeletealert();
			}       	
	    });
	    
	    //点击编辑
	    OkButton.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v) 
			{
				Intent i = new Intent();
				i.putExtra("type", type);
				i.putExtra("path", mPath);
				i.setClass(FileDetails.this,EditFiles.class);
				startActivity(i);
			}	    	
	    });
	    
	    cancelButton = (Button) findViewById(R.id.filedetailsButton02);
	    // Photos get a share button; recordings and text get a plain back button.
	    if (dataType == 0)
		{
			cancelButton.setText(R.string.SEND_BY);
	        cancelButton.setOnClickListener(new OnClickListener()
			{   	
				@Override
				public void onClick(View v)
				{
					// Marks the coming pause as caused by the chooser, so onPause resets the
					// timing fields.
					isSysRecord = true;
			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.setType("image/png");
			        // Shares the decrypted temp copy through a file URI, always typed image/png
			        // whatever the real extension.
			        Uri uri = Uri.parse("file://" + imagepath);
			        intent.putExtra(Intent.EXTRA_STREAM, uri);
			        startActivity(Intent.createChooser(intent, FileDetails.this.getTitle()));
				}
			});
		}
		else
		{
			cancelButton.setText(R.string.BACK);
			cancelButton.setOnClickListener(new OnClickListener()
			{   	
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	    
	    // Reserved2 is used as the capture or record time and Reserved1 as the name shown under
	    // FILE_NAME; phototime is read only here, while GetTempFile re-reads the other values.
	    SafeDataItem s = myDBHelper.GetSafeDataBySavepath(mPath);
		folderID = s.m_iFolderID;
		phototime = s.m_strReserved2;
		remarks = s.m_strReserved1;
		
		FolderItem f = myDBHelper.GetCustomFolderByIDInfo(folderID);
		folderName = f.m_strFolderName;
	}
	
	@Override
	protected void onResume()
	{
		// Runs on every resume, before the password check, so folder and name edits made in
		// EditFiles show on return.
		GetTempFile();
		CommonFunc.onResumeTime = System.currentTimeMillis();
	    // isToPSW decides from the CommonFunc timestamps whether to ask again; EnterPassword is
	    // opened with isHome true.
	    if(CommonFunc.isToPSW())
	    {
	    	Intent intent = new Intent();  
		    intent.putExtra("isHome", true);
		    intent.setClass(FileDetails.this, EnterPassword.class);
	    	startActivity(intent);
	    }
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		myDBHelper.CloseDB();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		CommonFunc.onPauseTime = System.currentTimeMillis();
		if(isSysRecord)
		{
			CommonFunc.onResumeTime = 0;
			CommonFunc.onPauseTime = 0;
			isSysRecord = !isSysRecord;
		}
		super.onPause();
	}
	
	/*获得临时文件*/
    private void GetTempFile() 
    {
    	// Re-read on each resume because EditFiles may have moved or renamed the item.
    	SafeDataItem s = myDBHelper.GetSafeDataBySavepath(mPath);
		folderID = s.m_iFolderID;
		remarks = s.m_strReserved1;
		
		FolderItem f = myDBHelper.GetCustomFolderByIDInfo(folderID);
		folderName = f.m_strFolderName;
		
	    if (dataType == 0)
		{
	    	try 
			{      	    
				// Only the first resume decrypts; the else branch reuses the temp files already
				// written.
				if (thread == null)
				{
					thread = new Thread()
					{
						@Override
						public void run()
						{
							// The worker thread cannot touch views, so it posts message 0 to show
							// the progress dialog on the main thread.
							mHandler.sendEmptyMessage(0);
							SafeDataItem[] si = myDBHelper.GetSafeDataByFolderID(folderID);
							for (int path_count = 0; path_count < si.length; path_count++)
							{
								// Only rows of data type "0" (photos) are kept, and both lists
								// grow together so their indexes match.
								if (!"0".equals(si[path_count].m_strDataType))
								{
									continue;
								}
								String temppath =  new File(si[path_count].m_strSavePath).getName();
								paths.add(Environment.getExternalStorageDirectory() + "/mobisafe/temp/" + temppath);
								savePaths.add(si[path_count].m_strSavePath);
							}	  
							
							position = savePaths.lastIndexOf(mPath);
							// With fewer than five photos, every one is decrypted.
							if (paths.size() < 5)
							{
								for (int i = 0; i < paths.size(); i++)
								{
									srcFile = new File(savePaths.get(i) + ".mob");
									tarpath = Environment.getExternalStorageDirectory() + "/mobisafe/temp/" + srcFile.getName().substring(0, srcFile.getName().length()-4);
									tarFile = new File(tarpath);
									// An existing temp copy is skipped, so each file is copied and
									// decrypted only until its temp copy is removed.
									if (!tarFile.exists())
									{
										try 
										{
											// Copies first and then decrypts the copy in place; a
											// failed copy is only logged, and decryption is still
											// attempted.
											CommonFunc.copyFile(srcFile, tarFile);
										}
										catch(Exception e)	
										{
											e.printStackTrace();
										}
										
										String RC4key = "RC4_KEY_PLACEHOLDER";
										RC4.decryptFile(tarpath, RC4key.getBytes());
									}
								}
							}
							else
							{
								// Picks a five-wide window [ix, iy) around position; with 8
								// photos, position 5 gives 3..8, position 1 gives 0..5, and
								// position 6 (above 8-3=5) gives 3..8.
								int ix = 0;
								int iy = 0;
								
								if (position >= 2 && position <= (paths.size()-3))
								{
									ix = position - 2;
									iy = position + 3;
								}
								else if (position < 2)
								{
									ix = 0;
									iy = 5;
								}
								else if (position > (paths.size()-3))
								{
									ix = paths.size() - 5;
									iy = paths.size();
								}
								
								for (int i = ix; i < iy; i++)
								{
									srcFile = new File(savePaths.get(i) + ".mob");
									tarpath = Environment.getExternalStorageDirectory() + "/mobisafe/temp/" + srcFile.getName().substring(0, srcFile.getName().length()-4);
									tarFile = new File(tarpath);
									if (!tarFile.exists())
									{
										try 
										{
											CommonFunc.copyFile(srcFile, tarFile);
										}
										catch(Exception e)	
										{
											e.printStackTrace();
										}
										
										String RC4key = "RC4_KEY_PLACEHOLDER";
										RC4.decryptFile(tarpath, RC4key.getBytes());
									}
								}
							}
							
							// Handler messages run in order, so the details and thumbnail (2) are
							// filled before the dialog is dismissed (1).
							mHandler.sendEmptyMessage(2);
							mHandler.sendEmptyMessage(1);
						}    						
					};
					thread.start();
				}
				else
				{
					// Later resumes rebuild the text and load the thumbnail through
					// CommonFunc.getDrawable with 128*128 instead of the sampled decode in
					// mHandler.
					File temp = new File(mPath + ".mob");
					// The size shown for photos is the length of the encrypted ".mob" file,
					// formatted by CommonFunc.insertCom2String.
					String filesize = Long.toString(temp.length());
			    	String filebyte = CommonFunc.insertCom2String(filesize);
					textview.setText( getText(R.string.FILE_NAME)  + "\n" + remarks + "\n\n" + getText(R.string.SAVE_FOLDER) + "\n" + folderName + "\n\n" +getText(R.string.TAKE_PHOTO_TIME) + phototime + "\n" + getText(R.string.FILE_SIZE) + filebyte + " Bytes");	    		    		
					imageview.setImageBitmap(CommonFunc.getDrawable(imagepath, 128*128));
					type = "photo";
				}
			} 	    	
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	    
	    	// A tap opens the viewer with the whole folder's temp paths and the current index, so
	    	// it can scroll to the neighbours.
	    	image_ll.setOnClickListener(new OnClickListener()
			{		
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent();
					i.putExtra("paths", paths);
					i.putExtra("path", paths.get(position));
					i.putExtra("id", position);
					i.setClass(FileDetails.this, ActivityPicView.class);
					Toast.makeText(FileDetails.this, R.string.SCRING_TO_NEXT, Toast.LENGTH_LONG).show();
					startActivity(i);
				}			
			});
		}
	    
	    // A recording is decrypted on the main thread with no progress dialog, and its size is the
	    // decrypted temp file's length.
	    if (dataType == 1)
		{
	    	try 
			{      	    
	    		srcFile = new File(mPath + ".mob");
				tarpath = Environment.getExternalStorageDirectory() + "/mobisafe/temp/" + srcFile.getName().substring(0, srcFile.getName().length()-4);
				tarFile = new File(tarpath);
				if (!tarFile.exists())
				{
					CommonFunc.copyFile(srcFile, tarFile);
					String RC4key = "RC4_KEY_PLACEHOLDER";
					RC4.decryptFile(tarpath, RC4key.getBytes());
				}	    		
	    		textview.setText(getText(R.string.FILE_NAME) + "\n" + remarks + "\n\n" + getText(R.string.SAVE_FOLDER) + "\n" + folderName + "\n\n" + getText(R.string.SOUND_RECORD_TIME) + phototime + "\n" + getText(R.string.FILE_SIZE)  + CommonFunc.insertCom2String(Long.toString(tarFile.length())) + "Bytes");	    		
	    		imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundrecord_high));	    		
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	    	
		    // Set even when decryption threw, so delete still removes the files.
		    type = "rec";
		    
	    	image_ll.setOnClickListener(new OnClickListener()
	    	{		
				@Override
				public void onClick(View v) 
				{
					//打开录音播放
					File myPlaySoundRecording= new File(tarpath);
					// Plays the decrypted temp copy through an external app picked by openFile.
					openFile(myPlaySoundRecording);
				}
	    	});
		}
	    
	    // A text item has no file; its content is read from the database on each tap, so edits are
	    // always shown.
	    if (dataType == 2)
		{
	    	imageview.setImageDrawable(getResources().getDrawable(R.drawable.txt_high));
			textview.setText(getText(R.string.FILE_NAME) + "\n"  + remarks + "\n\n" + getText(R.string.SAVE_FOLDER) + "\n" + folderName + "\n\n" +  getText(R.string.TEXT_TIME) + "\n" + phototime);
			image_ll.setOnClickListener(new OnClickListener()
			{		
				@Override
				public void onClick(View v) 
				{
					SafeDataItem safeData = myDBHelper.GetSafeDataBySavepath(mPath);
					String mText = safeData.m_strTextContent;
					
					//查看
					Intent i = new Intent();
					i.putExtra("mPath", mPath);
					i.putExtra("text", mText);
					i.setClass(FileDetails.this, BrowseText.class);
					startActivity(i);
				}			
			});
		}    
	}    
    
	@SuppressLint("DefaultLocale")
	private void openFile(File f) 
    {
    	// Marks the pause caused by the player so onPause clears the timing fields.
    	isSysRecord = true;
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		
		String type = "";

		String end = f.getName().
		substring(
				f.getName().lastIndexOf(".") + 1, f.getName().length()).toLowerCase();
		if(end.equals("mp3")
				|| end.equals("aac")
				|| end.equals("aac")
				|| end.equals("amr")
				|| end.equals("mpeg")
				|| end.equals("mp4")
				)
		{
			type = "audio";
		}
		else if (end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg"))
		{
			type = "image";
		}
		else
		{
			type = "*";
		}
		type += "/*";
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
    }
	
	//显示删除确定对话框
	private void showdeletealert()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.DELETE);
		alertDialog.setMessage(R.string.DELETE_TEXT);
	
		alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			
	      @Override
	      public void onClick(DialogInterface dialog, int position)
	      {    	    	  
	    	  // Only photos and recordings own files on disk; text items lose just their database
	    	  // row.
	    	  if (FileDetails.this.type != null && (FileDetails.this.type.equals("rec") || FileDetails.this.type.equals("photo")))
	    	  {
				  File file = new File(mPath + ".mob");
				  file.delete();
				  // imagepath is the current item's decrypted temp copy, so no plaintext copy is
				  // left behind.
				  new File(imagepath).delete();
	    	  }
			  myDBHelper.DeleteSafeDataByPath(mPath);
			  FileDetails.this.finish();	       
	      }
	    }).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}	    	
	    });
	    alertDialog.create();
	    alertDialog.show();
	}
	
	//显示进度条
	private void ShowProgressDialog()
	{
		//创建进度框
		m_progressDialog = new ProgressDialog(this);
		m_progressDialog.setMessage(getString(R.string.LOADING));
		// Cannot be dismissed by the user; only message 1 from the worker thread closes it.
		m_progressDialog.setCancelable(false);
		m_progressDialog.show();
	}
	
	

	//处理进度框显示与图片加载后的界面更新
	private Handler mHandler = new Handler()
    {
         // Created as a field on the main thread, so every message runs there and may update
         // views.
         public void handleMessage(Message msg) 
         {
              switch (msg.what) 
              {
                   case 0:
                	   ShowProgressDialog();
                       break;
                   case 1:
                	   m_progressDialog.dismiss();
                       break;
                   // Fills the details and a subsampled thumbnail once the worker thread has
                   // written the temp copy at imagepath.
                   case 2:
                       File temp = new File(mPath + ".mob");
                	   String filesize = Long.toString(temp.length());
           	    	   String filebyte = CommonFunc.insertCom2String(filesize);
           			   textview.setText(getText(R.string.FILE_NAME) + "\n" + remarks + "\n\n" + getText(R.string.SAVE_FOLDER) + "\n" + folderName + "\n\n" + getText(R.string.TAKE_PHOTO_TIME) + phototime + "\n" + getText(R.string.FILE_SIZE) + filebyte + " Bytes");
          	    	   FileInputStream is = null;
					try 
					{
						is = new FileInputStream(new File(imagepath));
					}
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					}
                	   BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                	   // Subsamples to save memory; the decoder rounds this factor down to a power
                	   // of two, so 10 acts as 8.
                	   bitmapOptions.inSampleSize = 10;
                	   mBitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
					try 
					{
						if (is != null)
							is.close();
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					}
                	   imageview.setImageBitmap(mBitmap);	
                	   type = "photo";
                       break;
                   default:
              }
         }
    };
}
