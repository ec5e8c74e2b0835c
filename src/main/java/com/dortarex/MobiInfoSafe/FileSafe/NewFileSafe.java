/*
 * Offers four ways to add a file to the safe: take a photo, import an image, record sound or type
 * text. Each choice except import first checks for an SD card, then opens another screen and
 * finishes this one. Only the photo choice returns here: the system camera writes to a file under
 * /mobisafe/image/, and onActivityResult removes any duplicate the camera left in the gallery,
 * then hands the file name, time and type "0" to ActivitySelectSaveFolder. onResume and onPause
 * record times in CommonFunc's shared timestamps and may send the user to EnterPassword.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

import java.io.File;

public class NewFileSafe extends Activity{

	/**
	 * Result codes that onActivityResult compares against for the CHECK_PASSWORD and
	 * CREATE_PASSWORD requests.
	 */
	private final int RESULT_LOGIN = 100;
	private final int RESULT_CREATE = 101;
	private final static int CHECK_PASSWORD = 15;//登陆
    private final static int CREATE_PASSWORD = 16;//创建密码    
    /**
     * Request code that marks the camera's result in onActivityResult.
     */
    private final static int TAKE_PHOTOGRAPHY = 17;//拍照
	/**
	 * fileName and fileTime are set when the capture starts and are read again when the camera
	 * returns, so they must survive until then.
	 */
	private String fileName;// 文件名称
    private String Datatype;// 文件类型
	private LinearLayout ll_takephotos,ll_importimage,ll_soundrecording,ll_inputtext ;// 拍照，导入图片，录音，输入文本控件
	private Long fileTime;// 创建时间
	private String image_id;// 照片id
	private String thumbnailspath;// 缩略图路径
	private String timestring;// 拍摄时间字符串
	private String path;// 相册原图路径
	private Long time;
	/**
	 * Set just before the camera opens so that the pause it causes clears the CommonFunc
	 * timestamps instead of counting as the user leaving.
	 */
	private boolean isSysRecord=false;//系统拍照开关，true为打开，false为关闭
	 @Override
	 public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.newfilesafe);
		 ll_takephotos = (LinearLayout)findViewById(R.id.ll_takephotos);
		 ll_takephotos.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Must come before TakePhotoGraph, because startActivityForResult leads to
					// onPause, which reads this flag.
					isSysRecord=true;
					TakePhotoGraph();
				}
			});
		 ll_importimage = (LinearLayout)findViewById(R.id.ll_importimage);
		 ll_importimage.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent();	
					intent.setClass(NewFileSafe.this, ActivityImportPic.class);
					startActivity(intent);	
					// Finishing removes this menu from the back stack; the recording and text
					// choices do the same.
					finish();
				}
			});
		 ll_soundrecording = (LinearLayout)findViewById(R.id.ll_soundrecord);
		 ll_soundrecording.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
				      SoundRecording(); 
				}
			});
		 ll_inputtext = (LinearLayout)findViewById(R.id.ll_inputtext);
		 ll_inputtext.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					InputText();
				}
			});
	 }	
	 private void TakePhotoGraph()
	{
		// 先判断SDCard是否存在
		boolean bHasSDCard = CommonFunc.IsHasSDCard();
        if(!bHasSDCard)
        {
        	CommonFunc.ShowSimpleAlert(this, getString(R.string.PROMPT), getString(R.string.INSERT_SDCARD_FIRST), Toast.LENGTH_LONG);
        }
        else
        {
		
		try
		{
			// The name is the current millisecond count plus ".jpg", so each capture gets a new
			// name; fileTime is read by a second call, so it can be a few milliseconds later.
			fileName = System.currentTimeMillis() + ".jpg";
            fileTime = System.currentTimeMillis();
            
        	// The camera is asked through EXTRA_OUTPUT to write straight to this path inside the
        	// app's image folder.
        	File myCaptureFile = new File(Environment.getExternalStorageDirectory()+ "/mobisafe/image/" + fileName);			
			Uri uri = Uri.fromFile(myCaptureFile);
			Intent imgCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			imgCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
			startActivityForResult(imgCaptureIntent, TAKE_PHOTOGRAPHY);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
        }
	}
	// 录音
	private void SoundRecording()
	{
		 // 先判断SDCard是否存在
      boolean bHasSDCard = CommonFunc.IsHasSDCard();
      if(!bHasSDCard)
      {
      	CommonFunc.ShowSimpleAlert(this, getString(R.string.PROMPT), getString(R.string.INSERT_SDCARD_FIRST), Toast.LENGTH_LONG);
      }
      else
      {
		try
		{
			
			Intent intent = new Intent();
			intent.setClass(NewFileSafe.this, Soundrecording.class);
			startActivity(intent);
			finish();
		} catch (Exception e)
		{

		}
      }
	}
	// 文本输入
	private void InputText()
	{
		// 先判断SDCard是否存在
		boolean bHasSDCard = CommonFunc.IsHasSDCard();
        if(!bHasSDCard)
        {
        	CommonFunc.ShowSimpleAlert(this, getString(R.string.PROMPT), getString(R.string.INSERT_SDCARD_FIRST), Toast.LENGTH_LONG);
        }
        else
        {
		try
		{
			Intent intent = new Intent();
			intent.setClass(NewFileSafe.this, InputText.class);
			startActivity(intent);
			finish();
		} catch (Exception e)
		{

		}
        }
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {    	
    	// A login result other than RESULT_LOGIN closes this screen; a successful one stores
    	// HasLogin as true and stops here.
    	if (CHECK_PASSWORD == requestCode)
    	{
    		if (RESULT_LOGIN == resultCode)
    		{  			
    			CommonFunc.SetBooleanPreferences(this, "HasLogin", "DortaRex_MobiInfoSafe", true);
				return;
    		}
    		
    		// Reached on any result that is not RESULT_LOGIN, including a cancel.
    		finish();
    	}    	
    	
    	if (CREATE_PASSWORD == requestCode)
    	{    		    		
    		if (RESULT_CREATE == resultCode)
    		{    		
    			// 保存登录状态
    			CommonFunc.SetBooleanPreferences(this, "HasLogin", "DortaRex_MobiInfoSafe", true);
				return;
    		}
    		finish();
    	}    	
    	
    	// 拍照Activity启动结果   	
    	if(TAKE_PHOTOGRAPHY == requestCode && resultCode != RESULT_CANCELED)
    	{
    		// A cancelled capture does nothing.
    		try
    		{
    		super.onActivityResult(requestCode, resultCode, data);
    		Uri originalUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;// 原始图像路径
    		Uri thumbnailsUri=Thumbnails.EXTERNAL_CONTENT_URI;// 缩略图路径
            ContentResolver cr = NewFileSafe.this.getContentResolver();
            ContentResolver thumbnailscr = NewFileSafe.this.getContentResolver();
        	// Sorting by _ID puts the most recently added image last, which is why the cursor is
        	// then moved to the last row.
        	Cursor cursor = cr.query(originalUri, null, null, null, MediaStore.Images.Media._ID);
        	Cursor thumbnailscursor = thumbnailscr.query(thumbnailsUri, null, null, null, Thumbnails._ID);
        	// Rows come in insertion order, so the last row is the newest gallery image.
        	cursor.moveToLast();// 移动光标到Cursor最后面        	
        	for (int i = 0; i < cursor.getColumnCount(); i++) 
        	{
            	// Columns are read by position, with 1 used as the file path and 0 as the image
            	// id.
            	path=cursor.getString(1);
            	File tarFile = new File(Environment.getExternalStorageDirectory()+ "/mobisafe/image/" + fileName);  
            	File srcFile = new File(path);
            	// The gallery copy is only used when the camera did not write to the target itself
            	// and the gallery file is really there.
            	if(tarFile.exists() == false && srcFile.exists() == true)
            	{
            		CommonFunc.copyFile(srcFile, tarFile);
            	}
            	image_id=cursor.getString(0);
            	if(thumbnailscursor.moveToLast())
                {
                	thumbnailspath=thumbnailscursor.getString(1);
                }
            	// datetaken is read as milliseconds, the same unit as fileTime, so the two can be
            	// compared directly.
            	timestring=(cursor.getString(cursor.getColumnIndex("datetaken")));
            	if(timestring != null)
            	{
            		time=Long.parseLong(cursor.getString(cursor.getColumnIndex("datetaken")));
            	}		
        	}	
        	// 删除相册重复图片
        	if(timestring != null && time.longValue() > fileTime.longValue())
            {
            	File file=new File(path);
            	file.delete();
                if(thumbnailscursor.moveToLast())
                {
                	File thumbnailsfile=new File(thumbnailspath);
                	thumbnailsfile.delete();
                }
                // The selection string has the form "_id=<id>", so only that one media row is
                // deleted.
                String imageId="_id="+image_id;
                cr.delete(originalUri,imageId,null);   
            }
        	cursor.close();
        	thumbnailscursor.close();
        	Intent i = new Intent();	
        	i.setClass(NewFileSafe.this, ActivitySelectSaveFolder.class);
        	i.putExtra("fileName", fileName);
      		i.putExtra("fileTime", fileTime);
      		Datatype="0";
      		i.putExtra("DataType", Datatype);

      		// Zeroing both timestamps before opening the folder chooser keeps the time spent in
      		// the camera from counting.
      		CommonFunc.onResumeTime=0L;
      		CommonFunc.onPauseTime=0L;
      		
      		startActivity(i);  
    		}  
    		catch (Exception e)
    		{
    	        // If the gallery step throws, the user still goes on to choose a folder with the
    	        // same name, time and type, but the timestamps are not zeroed.
    	        Intent i = new Intent();	
        		i.setClass(NewFileSafe.this, ActivitySelectSaveFolder.class);    
        		i.putExtra("fileName",fileName);
        		i.putExtra("fileTime",fileTime);//时间戳;
        		Datatype="0";
        		i.putExtra("DataType", Datatype);
        		startActivity(i);  	
				e.printStackTrace();

			}
    	}
    }
	 @Override
	    protected void onResume()
	    {
	    	// The resume time is stored before isToPSW is asked whether the password screen must
	    	// be shown.
	    	CommonFunc.onResumeTime=System.currentTimeMillis();
	    	if(CommonFunc.isToPSW() == true)
	    	{    		
	    		// 跳转登陆
	    		Intent intent = new Intent();
	    		// isHome is set to true for EnterPassword each time this screen forces a password
	    		// check.
	    		intent.putExtra("isHome", true);
	    		intent.setClass(NewFileSafe.this, EnterPassword.class);
	    		startActivity(intent);    		
	    	}
	    	super.onResume();
	    }
	    
	    @Override
	    protected void onPause()
	    {	    	
	    	// Each pause stamps the time, but after a camera launch both stamps are zeroed and the
	    	// flag is cleared, so only that first pause is exempt.
	    	CommonFunc.onPauseTime=System.currentTimeMillis();
	    	if(isSysRecord)
	    	{
	    		CommonFunc.onResumeTime=0L;
	    		CommonFunc.onPauseTime=0L;
	    		isSysRecord=!isSysRecord;
	    	}
	    	super.onPause();
	    }
}
