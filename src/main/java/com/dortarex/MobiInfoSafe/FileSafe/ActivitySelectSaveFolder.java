/*
 * Shows a just-captured image, audio recording or text (passed in as intent extras) with its time,
 * size and a tappable preview, and lets the user pick a folder from the database before saving it.
 * On OK, a SafeDataItem row is added for the chosen folder; for images and audio the file path is
 * then passed to RC4.encryptFile and the file is renamed with a .mob suffix, while text goes into
 * the row itself. Cancel, Back and Home all open the same prompt, which can delete the unsaved
 * capture file. The database is opened in onCreate and closed in BackToMain and onDestroy.
 * onResume and onPause stamp times in CommonFunc; openFile sets isSysRecord so that the pause
 * caused by launching an outside player clears those stamps.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.dortarex.MobiInfoSafe.PicView.ActivityPicView;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.RC4;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivitySelectSaveFolder extends Activity {
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	long selectitem=1;
	/**
	 * Filled in onCreate from GetAllFolder; spinner positions index straight into this array, so
	 * the adapter's names must stay in the same order.
	 */
	FolderItem[] folderItem = null;
	/**
	 * Built at field initialization with the activity as context; it is usable only after OpenDB
	 * in onCreate.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;
	private Button OkButton;
	private Button cancelButton;
	
	private EditText   remarksEdittext;
	/**
	 * Capture time as yyyy-MM-dd HH:mm:ss; saved into m_strReserved2 of the record.
	 */
	private String time;
	private TextView timetextview;
	private TextView sizetextview;
	private TextView myrecordingtime;
	private String RecordingTime;

	/**
	 * Index of the chosen folder: preset from the data type, updated by the spinner listener, and
	 * used by OK to index folderItem.
	 */
	int mPosition = 0;
	int chooseposition;
	int spinner_positon;
	
	// 选中文件夹的ID
	int folderID;
	
	private File myPlaySoundRecording;
	private String remarksText;
	private String mfileName;
	private String mDataType; 
	private String mText;
	
	// 图片浏览
	private LinearLayout image_Layout ;	
	private ImageView imageview ;	
	private Bitmap mBitmap;
	private TextView  textattition;
	
	/**
	 * Set by the first OK tap and never cleared, so it stays true until the activity finishes.
	 */
	private boolean IsFirstButton   = false;
	
	// 调用系统程序打开文件时置位
	private boolean isSysRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView; its layout is applied with
		// setFeatureInt only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.selectpicfolder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
		
		getWindow().setBackgroundDrawableResource(R.color.white);
		
		m_logo_image = (ImageView)this.findViewById(R.id.imgLogo);
    	m_logo_image.setVisibility(View.GONE);
		m_MobiSafe = (TextView)this.findViewById(R.id.txtMobiSafe);   
		m_MobiSafe.setVisibility(View.GONE);
		//标题
		m_Title = (TextView)this.findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
    	m_Title.setText(R.string.SAVE_SAFE_FILE);
    	m_Btn_Title = (ImageButton)this.findViewById(R.id.imgbtnTitlebar);
    	m_Btn_Title.setVisibility(View.GONE);
		
		//打开数据库
		myDBHelper.OpenDB();
		
		// Extras are read without a null check, so the activity needs fileName, fileTime and
		// DataType; text is used only for type 2 and RecordingTime only for type 1.
		Bundle bundle = this.getIntent().getExtras();
		timetextview  = (TextView)findViewById(R.id.TimeTextView);
		sizetextview  = (TextView)findViewById(R.id.SizeTextView);
		myrecordingtime = (TextView)findViewById(R.id.RecordingTime);
	
		imageview    = (ImageView)findViewById(R.id.myImageView07);
		image_Layout  = (LinearLayout)findViewById(R.id.save_file_image_ll);
		textattition = (TextView)findViewById(R.id.photoTimeTextView);
		mfileName = bundle.getString("fileName");
		RecordingTime    = bundle.getString("RecordingTime");
		long mtime  = bundle.getLong("fileTime");
		mDataType    = bundle.getString("DataType");
		mText = bundle.getString("text");
		
		textattition.setText(R.string.CLICK_TO_NEXT);
		
		SimpleDateFormat  sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat  sdftime   = new  SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		time =  sdftime.format(new  Date(mtime));
		//DataType 0：图像、1：音频、2：文本
        if("0".equals(mDataType)){
        	  timetextview.setText(getText(R.string.TAKE_PHOTO_TIME) + sdf.format(new  Date(mtime)));
        	
        	  //文件存在标志
        	  boolean fileexit = false;
        	  // Image files live under mobisafe/image on external storage; the preview click,
        	  // save, error cleanup and delete prompt all rebuild this same path.
        	  File file = new File(Environment.getExternalStorageDirectory()+"/mobisafe/image/"+mfileName);
        	  if(file.exists()){
        		  fileexit = true;
        	  }
        	  else{
        		  fileexit = false;
        	  }
        	  
        	  //判断文件是否存在
        	  if(fileexit){
        		  //取得文件大小
        		  String  fileLength = Long.toString(file.length());
        		  String filebyte  = CommonFunc.insertCom2String(fileLength);
                  sizetextview.setText(getText(R.string.FILE_SIZE) +filebyte+ " Bytes");
                  myrecordingtime.setVisibility(View.GONE);
                  
                  try
                  {
                	  
                	  BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                	  // 设置只读取图片边界和大小
                	  bitmapOptions.inJustDecodeBounds = true;   
                	  // With inJustDecodeBounds set, this pass only fills bitmapOptions with the
                	  // dimensions and returns no pixels.
                	  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/mobisafe/image/"+mfileName, bitmapOptions);
                	  BitmapFactory.Options bitmapOptions1 = new BitmapFactory.Options();
                	  // 设置图片缩小比例，宽高各缩小为 1/30
                	  bitmapOptions1.inSampleSize = 30;
                	  bitmapOptions1.inPreferredConfig = Bitmap.Config.ARGB_8888;
                	  // inSampleSize 30 asks for about 1/30 of each side; the decoder may round it
                	  // down to a power of two (16), so a 3200x2400 photo gives about a 200x150
                	  // thumbnail.
                	  mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/mobisafe/image/"+mfileName, bitmapOptions1);
                	  
                  }
                  catch (Exception e)
                  {
                	  // A decode failure leaves mBitmap null, so the preview is empty while the
                	  // rest of the screen still works.
                	  e.printStackTrace();
                  }
                  
                  imageview.setImageBitmap(mBitmap);
                  // Tapping the preview opens the full viewer with a one-item path list, that
                  // path, and index 0.
                  image_Layout.setOnClickListener(new OnClickListener()
        		  {
        			public void onClick(View arg0)
                	{
                		// 图片浏览
                	    String bundle_path = Environment.getExternalStorageDirectory()+"/mobisafe/image/"+mfileName;
                	    ArrayList<String> paths = new ArrayList<String>();
                	    paths.add(bundle_path);
                	    Intent i = new Intent();
                	    i.putExtra("paths", paths);
                	    i.putExtra("path", bundle_path);
                	    i.putExtra("id", 0);
                	    i.setClass(ActivitySelectSaveFolder.this, ActivityPicView.class);
                    	ActivitySelectSaveFolder.this.startActivity(i);
                	}
        		  });
        	  }
        	  else{
        		  //文件不存在时提示
        		  Toast.makeText(this, R.string.FILE_ERROR, Toast.LENGTH_SHORT).show();
        	  }
        }
    	if("1".equals(mDataType)){ 
    		timetextview.setText(getText(R.string.SOUND_RECORD_TIME) + sdf.format(new  Date(mtime))); 
    		// No existence check here: File.length returns 0 for a missing file, so the size then
    		// reads 0.
    		File file = new File(Environment.getExternalStorageDirectory()+"/mobisafe/REC/"+mfileName);
    		String  fileLength = Long.toString(file.length());
    		String filebyte  = CommonFunc.insertCom2String(fileLength);
    		sizetextview.setText(getText(R.string.FILE_SIZE) + filebyte + "Bytes");
    		myrecordingtime.setText(getText(R.string.SOUND_LONGTH) + RecordingTime);
    		imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundrecord_high));
    		
    		// add to play for file content
			image_Layout.setOnClickListener(new OnClickListener()
			{
				
				public void onClick(View arg0)
				{
					// Rebuilt on each tap and handed to openFile, which sets isSysRecord before
					// leaving for the outside player.
					myPlaySoundRecording = new File(Environment.getExternalStorageDirectory()+"/mobisafe/REC/"+mfileName);
                	openFile(myPlaySoundRecording);

				}
			
			});
		
    	}
    	if("2".equals(mDataType)){ 	
    		timetextview.setText(getText(R.string.TEXT_TIME) + sdf.format(new  Date(mtime))); 	
    		imageview.setImageDrawable(getResources().getDrawable(R.drawable.txt_high));
    		sizetextview.setVisibility(View.GONE);
    		myrecordingtime.setVisibility(View.GONE);

			// 浏览文本内容
    		image_Layout.setOnClickListener(new OnClickListener()
			{
				
				// Text has no file on disk; its content travels in the text extra and is shown by
				// BrowseText.
				public void onClick(View arg0)
				{
				
					Intent i = new Intent();
					i.putExtra("text", mText);
			    	i.setClass(ActivitySelectSaveFolder.this, BrowseText.class);
			    	ActivitySelectSaveFolder.this.startActivity(i);
				}
			
			});
    	}
		remarksEdittext = (EditText)findViewById(R.id.RemarksEdittext);
		remarksEdittext.setText(R.string.NO_NAME);


		spinner = (Spinner) findViewById(R.id.spinner);


		// Names for the spinner and IDs for saving come from one array, so strName[i] always
		// matches folderItem[i].
		folderItem = myDBHelper.GetAllFolder();	
		String[] strName = new String[folderItem.length];		
		for (int i = 0; i < folderItem.length; i++)
		{
			strName[i] = folderItem[i].m_strFolderName;
		}
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strName);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// The default index follows the data type, taking the first three folders returned as
		// image, audio and text in that order; any DataType other than 0 or 1 picks index 2.
		if("0".equals(mDataType)){//图像
			mPosition = 0;
		}else if("1".equals(mDataType)){//音频
			mPosition = 1;
		}else{//文本,DataType"2"
			mPosition = 2;
		}
		
		spinner.setSelection(mPosition);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
			{
				
				mPosition = position;
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
			
		});
		
		OkButton = (Button) findViewById(R.id.Button01);
		cancelButton = (Button) findViewById(R.id.Button02);
		OkButton.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				
				// Read before the repeat-tap guard on every tap; folderItem must hold more than
				// mPosition entries.
				folderID = folderItem[mPosition].m_iFolderID;
				
				//防止连续多次点击时重复保存文件
				if(IsFirstButton)
				{
					return;
				}
				IsFirstButton =true;
				
				remarksText = remarksEdittext.getText().toString();
				
				SafeDataItem safedataitem = new SafeDataItem();
				if ("0".equals(mDataType))
				{
					try
					{
						//RC4加密
						safedataitem.m_strDataType    = mDataType;
    	        		safedataitem.m_iFolderID      = folderID;
    	        		safedataitem.m_strSavePath    = Environment.getExternalStorageDirectory()+"/mobisafe/image/"+mfileName;
    	        		safedataitem.m_strReserved1   = remarksText;
    	        		safedataitem.m_strReserved2   = time;
    	        		// The row is added before encryption, so if encryptFile or the rename
    	        		// throws, the catch deletes it by this same path. The stored path is the
    	        		// name before .mob is appended.
    	        		myDBHelper.AddSafeData(safedataitem);					
    	        		String RC4key = "RC4_KEY_PLACEHOLDER";
    	        		RC4.encryptFile(safedataitem.m_strSavePath, RC4key.getBytes());
    	        		
    	        		//对数据项进行加密,改名
						File imagefile = new File(safedataitem.m_strSavePath);
						// File.renameTo reports failure through its boolean result rather than by
						// throwing.
						imagefile.renameTo(new File(safedataitem.m_strSavePath + ".mob"));
					}
					catch (Exception e)
					{
						Toast.makeText(ActivitySelectSaveFolder.this, R.string.FILE_ERROR, Toast.LENGTH_SHORT).show();
						
						//如果发生异常，删除加密文件
						File delfile = new File(Environment.getExternalStorageDirectory() + "/mobisafe/image/" + mfileName);
						if(delfile.exists() ){
							delfile.delete();
						}
						myDBHelper.DeleteSafeDataByPath(safedataitem.m_strSavePath);
						BackToMain();
						return;
					}					
				}
				
				if ("1".equals(mDataType))
				{
					try
					{
						//RC4加密
						safedataitem.m_strDataType    = mDataType;
    	        		safedataitem.m_iFolderID      = folderID;
    	        		safedataitem.m_strSavePath    = Environment.getExternalStorageDirectory()+"/mobisafe/REC/"+mfileName;
    	        		safedataitem.m_strReserved1   = remarksText;
    	        		safedataitem.m_strReserved2   = time;
    	        		myDBHelper.AddSafeData(safedataitem);					
    	        		String RC4key = "RC4_KEY_PLACEHOLDER";
    	        		RC4.encryptFile(safedataitem.m_strSavePath, RC4key.getBytes());
    	        		
    	        		//对数据项进行加密,改名
						File recfile = new File(safedataitem.m_strSavePath);
						recfile.renameTo(new File(safedataitem.m_strSavePath + ".mob"));
					}
					catch (Exception e)
					{
						Toast.makeText(ActivitySelectSaveFolder.this, R.string.FILE_ERROR, Toast.LENGTH_SHORT).show();
						
						//如果发生异常，删除加密文件
						File delfile = new File(Environment.getExternalStorageDirectory() + "/mobisafe/REC/" + mfileName);
						if(delfile.exists() ){
							delfile.delete();
						}
						myDBHelper.DeleteSafeDataByPath(safedataitem.m_strSavePath);
						BackToMain();
						return;
					}
				}
				// Text records hold their content in m_strTextContent; the path is only stored,
				// and no file is written or encrypted.
				if ("2".equals(mDataType))
				{
					//文本直接存入数据库
					safedataitem.m_strDataType    = mDataType;
	        		safedataitem.m_iFolderID      = folderID;
	        		safedataitem.m_strSavePath    = Environment.getExternalStorageDirectory()+"/mobisafe/text/"+mfileName;
					safedataitem.m_strTextContent = mText;
					
	        		safedataitem.m_strReserved1   = remarksText;
	        		safedataitem.m_strReserved2   = time;
	        		myDBHelper.AddSafeData(safedataitem);	
				}

				// Reached after whichever type branch ran without returning early.
				Toast.makeText(ActivitySelectSaveFolder.this, R.string.SAVE_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
				
				//返回主页面
				BackToMain();
				
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				showdeletealert();
			}
		});
		
		
	}
	
	/**
	 * Offers to discard the capture. The positive button deletes the unencrypted image or audio
	 * file (text has none) and leaves; the negative button only closes the dialog, keeping the
	 * user here.
	 */
	private void showdeletealert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.CANCEL)
			.setMessage(R.string.DELETE_WHEN_CANCEL)
			.setPositiveButton(
					R.string.DELETE,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					if ("0".equals(mDataType)){
						//删除第一个明文文件
						File file = new File(Environment.getExternalStorageDirectory()+"/mobisafe/image/"+mfileName);
						file.delete();
					}
					if ("1".equals(mDataType)){
						//删除第一个明文文件
						File file = new File(Environment.getExternalStorageDirectory()+"/mobisafe/REC/"+mfileName);
						file.delete();
					}
					BackToMain();
					}
			})//setPositiveButton		
			.setNegativeButton(//返回按钮
					R.string.BACK, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
					      return;
						}	
			 })
			.create();//创建对话框
		alertDialog.show();
	}
	
	/**
	 * Shared exit for a successful save, a failed save and a confirmed delete: it closes the
	 * database, drops the image preview reference for type 0, then finishes.
	 */
	private void BackToMain()
	{
		
		myDBHelper.CloseDB();
		
		//回收图片的资源
        if ("0".equals(mDataType))
		  {
        	mBitmap = null;
        	// Dropping the reference lets the thumbnail's memory be reclaimed sooner; System.gc is
        	// only a request to the runtime.
        	System.gc();
        	
		  }
		
		
		finish();
		
	}
    
	/**
	 * Hands the file to whichever app handles ACTION_VIEW for its MIME type. isSysRecord is set
	 * first, so the onPause caused by leaving zeroes CommonFunc's pause and resume times.
	 */
	private void openFile(File f) {
		
		isSysRecord = true;	
		//打开sdcard上的文件，直接调用系统程序打开
	    Intent intent = new Intent();
    	// Needed so the viewer starts in its own task.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
	    intent.setAction(android.content.Intent.ACTION_VIEW);
	    String type = getMIMEType(f);
	    intent.setDataAndType(Uri.fromFile(f),type);
	 
	    startActivity(intent);
	}
    	private String getMIMEType(File f) { 
	    String type="";
	    String fName=f.getName();
	    /* 取得扩展名 */ 
	    String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase(); 	    
		    /* 依扩展名的类型决定MimeType */
	    if(end.equals("mp3")||end.equals("aac")||end.equals("aac")
		 ||end.equals("amr")||end.equals("mpeg")||end.equals("mp4")){
	        type = "audio"; 
	    }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")
	    		||end.equals("jpeg")){
	        type = "image";
	    }else{
	        type="*";
	    }
	    type += "/*"; 
	    return type; 
    }
    
	@Override
	protected void onResume() {
		
		// Records the resume time, then asks CommonFunc.isToPSW whether to put the password screen
		// on top; the extra isHome=true goes to EnterPassword.
		CommonFunc.onResumeTime = System.currentTimeMillis();
		
		if (CommonFunc.isToPSW()) 
		{
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(this, EnterPassword.class);
			startActivity(intent);
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		// The pause time is always stamped. When isSysRecord is set, both stamps are reset to 0
		// and the flag is flipped back, so only the one pause caused by openFile clears them.
		CommonFunc.onPauseTime = System.currentTimeMillis();

		if (isSysRecord){
			CommonFunc.onResumeTime = 0;
			CommonFunc.onPauseTime = 0;
			
			isSysRecord = !isSysRecord;	
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		// Also closed here, so the database is released even when the activity is destroyed
		// without going through BackToMain.
		myDBHelper.CloseDB();

		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean result = false;
		
		// Back, and Home where the key reaches the activity, is consumed and sent to the same
		// delete prompt as Cancel; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) 
		{
			showdeletealert();
			
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
    }
}
