/*
 * Lock screen that lets the user in only when the typed password matches the one stored in the
 * database. onCreate opens DBAdapter, loads the PasswordItem and reads the isHome extra. That flag
 * then decides, both on a good login and on a confirmed exit, whether this screen sits in front of
 * ActivityMain or was shown over a session that is already running. The back key and the options
 * menu both lead to the shared exit dialog, which clears the temporary folder before leaving, and
 * onDestroy closes the database that onCreate opened.
 */
package com.dortarex.MobiInfoSafe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class EnterPassword extends Activity 
{
	//本Activity用于用户在密码保护后时输入密码
	private EditText edittext;
	private Button  button;
	/**
	 * Copied from the loaded item's m_password_text in onCreate and shown only by the
	 * PASSWORD_TEXT menu entry, never compared with input.
	 */
	private String passwordtext;
	private String strpassword;	//数据库中的密码保存变量
	private String stredittext;	//用户输入的密码保存变量
	/**
	 * Consecutive IDs counted from Menu.FIRST, so they stay distinct and onOptionsItemSelected can
	 * switch on them.
	 */
	private final static int 		PASSWORD_TEXT	= Menu.FIRST;     	// 这里是对 Option Menu 的 Item 的ID定义
	private static final int 		MENU_ABOUT 		= Menu.FIRST + 1;
	private static final int 		MENU_EXIT 		= Menu.FIRST + 2;
	
	/**
	 * True means this screen was shown over a running session, so success just finishes and a
	 * confirmed exit closes the whole app instead of only this screen.
	 */
	private boolean isHome;

	/**
	 * Built with this at construction, but it is only usable between OpenDB in onCreate and
	 * CloseDB in onDestroy.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);
	private PasswordItem passworditem = new PasswordItem();
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);//去处标题栏
	    setContentView(R.layout.enterpassword);
	    
        myDBHelper.OpenDB();
        
        // Replaces the empty instance from the field initializer; the click listener and the menu
        // read its fields later.
        passworditem = myDBHelper.GetPasswordInfo();
        
		edittext = (EditText)findViewById(R.id.enterpasswordtext);
		button   = (Button)findViewById(R.id.enterpasswordbutton);
		button.setText(R.string.LOGIN);//设置文本
		
		passwordtext = passworditem.m_password_text;
		
		// The launching Intent must carry an extras bundle, because getExtras() is dereferenced
		// directly; a bundle without the key yields false.
		isHome = this.getIntent().getExtras().getBoolean("isHome");

		//设置EditText自动弹出软键盘
		final Timer timer = new Timer();
        // Fires once after 1000 ms to toggle the soft keyboard open without a tap; run() cancels
        // the timer so its thread does not linger.
        timer.schedule(new TimerTask() {  
            public void run() {  
                InputMethodManager inputManager = (InputMethodManager) EnterPassword.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }  
        }, 1000);  
		
		//设置按钮事件的监听器
		button.setOnClickListener(new View.OnClickListener()
		{//执行登录处理
			public void onClick(View view)
			{
				//输入完后，立刻处理
				CommonFunc.onResumeTime = 0;
				// Both timestamps are zeroed on every press, even when the password turns out
				// wrong.
				CommonFunc.onPauseTime = 0;
				
				//先对strpassword和stredittext进行比较，如果一样则正确，打开ActivityMain，若不一样则弹窗提示密码错误
				//1.取出密码  strpassword
				strpassword = passworditem.m_password;//获取密码
				stredittext = edittext.getText().toString();//获取输入的密码
				 
				 
				// Stored password goes first and typed text second; the whole decision rests on
				// this boolean.
				boolean iSameorNot = CommonFunc.authenticatePassword(strpassword, stredittext);	//判断内容框输入的密码和数据库里保存的登陆密码是否相同
				
				if(!iSameorNot){//密码不正确
    				CommonFunc.ShowSimpleAlert(EnterPassword.this, getString(R.string.WARNING), getString(R.string.PWD_WRONG), Toast.LENGTH_LONG);
				}
				else{
					// First-launch path: open ActivityMain and finish, so pressing back from the
					// main screen does not land on the lock screen again.
					if (!isHome) {
						Toast.makeText(EnterPassword.this,R.string.LOGIN_SUC,Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent();
						
						intent.setClass(EnterPassword.this, ActivityMain.class);//跳转到ActivityMain
						startActivity(intent);
						
						EnterPassword.this.finish();//结束创建自身
					}
					else {
						// Resume path: clear the timestamps again and just finish, uncovering the
						// activity that was underneath.
						CommonFunc.onResumeTime = 0;
						CommonFunc.onPauseTime = 0;
						Toast.makeText(EnterPassword.this,R.string.LOGIN_SUC,Toast.LENGTH_LONG).show();
						EnterPassword.this.finish();
					}
				}
			}
		});
	}

	
    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	
    	menu.add(0, PASSWORD_TEXT, 0, R.string.PWD_TEXT_ENTER).setIcon(android.R.drawable.ic_menu_help);// 增加第一个菜单项
    	
    	menu.add(0, MENU_ABOUT, 1, R.string.ABOUT).setIcon(android.R.drawable.ic_menu_info_details);// 增加第二个菜单项
    	
    	menu.add(0, MENU_EXIT, 1, R.string.EXIT).setIcon(android.R.drawable.ic_menu_revert);// 增加第三个菜单项
    	
    	return super.onCreateOptionsMenu(menu);
    }


	// 这里做 Option Menu 选项 ID 的判断，以分别进行不同的界面效果处理
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_ABOUT:
			// ID 0 is built by onCreateDialog through buildAboutDialog; the Activity keeps that
			// managed dialog and reuses it on later calls.
			showDialog(0);
			break;
			
		case MENU_EXIT:		
			showexitalert();
			break;
			
		case PASSWORD_TEXT:		
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(EnterPassword.this);
			
			alertDialog.setIcon(R.drawable.mobiinfosafesmall);
			
			alertDialog.setTitle(R.string.PWD_TEXT_ENTER);//设置Dialog标题
			
			// Shows the stored m_password_text, not the password itself.
			alertDialog.setMessage(passwordtext);

			alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
			              {//设置确定按钮的事件监听器，这里由于只要知道对话框是否弹出就行，所以空的即可
			                public void onClick(DialogInterface dialog, int which) 
			                {
			                	
			                }
			              });
			
			alertDialog.show();
			
			break;
		default:
			break;
		}
		// The superclass is called for every item, including those already handled above.
		return super.onOptionsItemSelected(item);//调用父类方法判断
	}
	
	
	//对创建对话框的处理
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		case 0:
			dialog = buildAboutDialog(this);
			break;
		default:
			// Any ID other than 0 yields no dialog.
			dialog = null;
			break;
		}
		return dialog;
	}
	
	//help处理的对话框
	public Dialog buildAboutDialog(Context context)
    {

		LayoutInflater factory = LayoutInflater.from(this);//创建对话框

		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		final View textEntryView = factory.inflate(R.layout.about, null);//把布局的xml填充出来
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);//创建AlertDialog
                                               
		builder.setTitle(R.string.MobiInfoSafe); //设置标题
		builder.setIcon(R.drawable.mobiinfosafesmall);
		builder.setView(textEntryView);//设置加入的View
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
              {//设置确定按钮的事件监听器，这里由于只要知道对话框是否弹出就行，所以空的即可
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                	
                }
              });

		return builder.create();
     }
	
	//对返回键的处理，弹出退出确认框
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		// Returning true marks the back key as consumed, so the default back action of finishing
		// the Activity does not run.
		boolean bRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showexitalert();
			
			// HasLogin is cleared as soon as the dialog appears, whether the user then confirms or
			// cancels.
			CommonFunc.SetBooleanPreferences(EnterPassword.this, "HasLogin", "DortaRex_MobiInfoSafe", false);
			
		}
		else 
		{
			bRet = super.onKeyDown(keyCode, event);//调用父类的方法以处理其它按钮
		}

		return bRet;
	}
	
	
	private void showexitalert()
	{
		  
		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(EnterPassword.this);
		  
		  alertDialog.setTitle(R.string.EXIT);//设置Dialog标题
		  alertDialog.setMessage(R.string.EXIT_TEXT);
		  alertDialog.setPositiveButton(R.string.EXIT, 
		              new DialogInterface.OnClickListener() 
		              {
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                	File delfile = new File(Environment.getExternalStorageDirectory() + "/mobisafe/temp/");	//临时文件夹
		                	CommonFunc.delDir(delfile);//退出前清空临时文件夹
		                	// Not isHome: only this screen closes.
		                	if(!isHome)
		                	{
		                		finish();
		                	}
		                	else 
		                	{
								// Build.VERSION.SDK is a string, so it is parsed to an int; API
								// level 8 is the point where the exit strategy changes.
								int sdk_Version = new Integer (Build.VERSION.SDK);
								if(sdk_Version >= 8)
								{
									// Bring Welcome to the top with CLEAR_TOP, switch to the home
									// screen, finish, then end the process with System.exit(0).
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(getApplicationContext(), Welcome.class );
									startActivity(intent);
									
									Intent i= new Intent(Intent.ACTION_MAIN);
									i.addCategory(Intent.CATEGORY_HOME);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									EnterPassword.this.finish();
	
									System.exit(0);
								}
								else if(sdk_Version < 8)
								{
									// Below level 8 the app's own package is restarted through
									// ActivityManager.restartPackage instead.
									ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
									am.restartPackage(getPackageName());
								}
								
							}
		                	
		                }
		              })
		   .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() 
		              {
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                	
		                }
		              }).create();
		   
		   alertDialog.show();
	}


	@Override
	protected void onDestroy() 
	{
		// Releases the database opened in onCreate before the superclass teardown.
		myDBHelper.CloseDB();
		super.onDestroy();
	}
	
}
