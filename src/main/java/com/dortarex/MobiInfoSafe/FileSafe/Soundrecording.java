/*
 * Records sound from the microphone into a temporary .amr file under /mobisafe/REC/ and shows the
 * elapsed time on a chronometer. The start button creates the file and starts a MediaRecorder.
 * Stopping, either with the stop button or when the screen stops mid-recording, releases the
 * recorder. It then passes the file name, stop time, type "1" and the displayed duration to
 * ActivitySelectSaveFolder and finishes. isStopRecord makes sure only one of those two paths hands
 * the file off.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

import java.io.File;

public class Soundrecording extends Activity
{
	private ImageButton startButton, stopButton;	// 录音开始、停止按钮控件
	private boolean sdCardExist;					// SD卡是否已挂载
	private String RecordingTime;				// 录音时长
	private File mySoundRecordingFile, mySoundRecordingDir;// 临时录音文件，文件夹
	private MediaRecorder mMediaRecorder;		// 音频Recorder
	private ImageView imageview;				// 录音图片控件
	private Chronometer chronometer;			// 录音计时表
	/**
	 * Prefix for File.createTempFile, which adds generated characters and the ".amr" suffix,
	 * giving names such as SoundRecording<digits>.amr.
	 */
	private String strTempFile = "SoundRecording";//　临时文件名前缀
	private ImageButton m_Btn_Title;//　标题栏按钮控件
	private TextView m_Title;                	// Titlebar文本
	private TextView m_MobiSafe;               	// Titlebar文本
	private ImageView m_logo_image; 				// 界面logo
	private String Datatype;// 文件类型
	/**
	 * Starts out false; set to false when recording begins and true once it has been handed off,
	 * so onStop does not stop the recorder a second time.
	 */
	private boolean isStopRecord;////停止标志

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A custom title must be requested before setContentView, and its layout can be set only
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏;
		setContentView(R.layout.soundrecording);

		Window window = getWindow();// 自定义标题栏;
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);// 自定义标题栏的布局文件
		// 全界面设置背景白色
		window.setBackgroundDrawableResource(R.color.white);		
		
		m_logo_image = (ImageView)findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(android.view.View.GONE);
		
		m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(android.view.View.GONE);
		
		m_Title = (TextView)findViewById(R.id.txtTitle);
		m_Title.setVisibility(android.view.View.VISIBLE);
		m_Title.setText(R.string.SOUND_RECORDING);	
		
		m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(android.view.View.GONE);
		
		startButton = (ImageButton) findViewById(R.id.ImageButton01);	// 录音开始按钮
		stopButton = (ImageButton) findViewById(R.id.ImageButton02);	// 录音停止按钮
		imageview = (ImageView) findViewById(R.id.SoundRecordingImage);	// 录音图片
		chronometer = (Chronometer) findViewById(R.id.SoundRecordingTimer);	// 秒表
		// 设置一些ImageButton的状态
		stopButton.setEnabled(false);
		imageview.setImageResource(R.drawable.microphone);// 设置录音图片

		// The "%s" format is replaced by the elapsed time, so the chronometer shows the plain
		// MM:SS text that is later saved as RecordingTime.
		chronometer.setFormat("%s");

		// The card state is read only once here, and mySoundRecordingDir stays null when no card
		// is mounted; the start button then refuses to record.
		sdCardExist = Environment.getExternalStorageState()//获得存储卡的状态
				.equals(android.os.Environment.MEDIA_MOUNTED);// 判断SD卡是否存在
		if(sdCardExist)
		{
			mySoundRecordingDir = new File(Environment.getExternalStorageDirectory()
					+ "/mobisafe/REC/");// 取得SDCard文件路径
		}

		startButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 设置重新计时
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();// 启动计时
				try
				{
					if (!sdCardExist)
					{
						Toast.makeText(Soundrecording.this, "请插入SD卡", Toast.LENGTH_LONG).show();
						chronometer.stop();
					}
					else
					{
						// 开始计时
						chronometer.start();
						// 建立录音临时文件
						mySoundRecordingFile = File.createTempFile(strTempFile, ".amr", mySoundRecordingDir);
						mMediaRecorder = new MediaRecorder();// 创建录音器
						// MediaRecorder needs this order: source, then output format, then encoder
						// and output file, then prepare before start.
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录音器的音频输入源
						mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 文件编码格式
						mMediaRecorder.setOutputFile(mySoundRecordingFile.getAbsolutePath());// 保存路径
						// 准备，开始
						mMediaRecorder.prepare();
						mMediaRecorder.start();
						// 设置按钮事件
						startButton.setEnabled(false);
						stopButton.setEnabled(true);
						//设置停止标记
						isStopRecord=false;
					}
				}
				catch (Exception e)
				{
					// On failure the timer is stopped and any half-built recorder is released, so
					// a new press can start over.
					e.printStackTrace();
					// 录音失败：停止计时，释放录音器
					chronometer.stop();
					if (mMediaRecorder != null)
					{
						mMediaRecorder.release();
						mMediaRecorder = null;
					}
				}
			}
		});// myButton1结束

		stopButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts only when a recording file exists.
				if (mySoundRecordingFile != null)
				{
					
					mMediaRecorder.stop();
					chronometer.stop();
					// The duration is read from the chronometer's text after it stops, for example
					// "00:42", not worked out from timestamps.
					RecordingTime = chronometer.getText().toString();// 获得当前录音时间
					Long fileTime = System.currentTimeMillis();
					mMediaRecorder.release();
					mMediaRecorder = null;
					
					// 设置按钮事件
					stopButton.setEnabled(false);
					//设置停止标记
					isStopRecord=true;
					// DataType "1" marks the file as a sound recording, unlike the camera's "0".
					Intent i = new Intent();	
		        	i.setClass(Soundrecording.this, ActivitySelectSaveFolder.class);          
		        	i.putExtra("fileName", mySoundRecordingFile.getName());
		        	i.putExtra("fileTime", fileTime);
		        	Datatype="1";
		    		i.putExtra("DataType", Datatype);
		    		i.putExtra("RecordingTime", RecordingTime);
		        	startActivity(i);		
		        	finish();
				}
			}
		});// myButton2结束
	}

	@Override 
	protected void onStop()
	{
		// Leaving the screen while recording saves the recording the same way the stop button
		// does, so the recording is kept when the user leaves.
		if (mMediaRecorder != null && isStopRecord==false)
		{			
			mMediaRecorder.stop();
			chronometer.stop();
			RecordingTime = chronometer.getText().toString();// 获得当前录音时间
			Long fileTime = System.currentTimeMillis();
			mMediaRecorder.release();
			mMediaRecorder = null;
			
			// 设置按钮事件
			stopButton.setEnabled(false);
			//设置停止标记
			isStopRecord=true;
			Intent i = new Intent();	
        	i.setClass(Soundrecording.this, ActivitySelectSaveFolder.class);   
        	i.putExtra("fileName",mySoundRecordingFile.getName() );   
        	i.putExtra("fileTime", fileTime);
        	Datatype="1";
    		i.putExtra("DataType", Datatype);
    		i.putExtra("RecordingTime", RecordingTime);   		
        	startActivity(i);		
        	finish();
		}
		super.onStop();
	}
 @Override
    protected void onResume()
    {
    	// Like the other file-safe screens, this stamps the resume time and sends the user to
    	// EnterPassword when isToPSW says so.
    	CommonFunc.onResumeTime=System.currentTimeMillis();
    	if(CommonFunc.isToPSW() == true)
    	{    		
    		// 跳转登陆
    		Intent intent = new Intent();
    		intent.putExtra("isHome", true);
    		intent.setClass(Soundrecording.this, EnterPassword.class);
    		startActivity(intent);    		
    	}
    	super.onResume();
    }
    
    @Override
    protected void onPause()
    {
    	// Unlike NewFileSafe, every pause here keeps its timestamp.
    	CommonFunc.onPauseTime=System.currentTimeMillis();
    	super.onPause();
    }
}
