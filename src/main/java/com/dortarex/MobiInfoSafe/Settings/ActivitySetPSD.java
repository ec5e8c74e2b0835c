/*
 * First-time password setup: the user enters a new password, repeats it and gives a hint text.
 * onCreate opens the database and reads the password record, and onDestroy closes it. A successful
 * OK saves the MD5 form of the password through AddPassword, then opens the main screen and
 * finishes this one. Failed checks show one warning and leave the screen open.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.ActivityMain;
import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.PasswordItem;
import com.dortarex.MobiInfoSafe.R;

public class ActivitySetPSD extends Activity {

	/**
	 * Opened in onCreate and closed in onDestroy; the OK handler's AddPassword depends on it being
	 * open.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);

	PasswordItem password = new PasswordItem();

	PasswordItem passworditem;

	private EditText newPwdEdit;
	private EditText rePwdEdit;
	private EditText pwdTextEdit;
	private Button OKButton;
	private Button CancelButton;

	private TextView m_Title;
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private ImageButton m_Btn_Title;

	/** Called when the activity is first created. */

	@Override
    public void onCreate(Bundle savedInstanceState) {
       
    	super.onCreate(savedInstanceState);
        
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   

    	setContentView(R.layout.passwordsetting);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);

        getWindow().setBackgroundDrawableResource(R.color.white);
        // 打开数据库
        myDBHelper.OpenDB();
        
    	//读取密码信息
    	passworditem = myDBHelper.GetPasswordInfo();
    	
        m_logo_image = (ImageView)findViewById(R.id.imgLogo);
        m_logo_image.setVisibility(View.GONE);
        m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe); 
        m_MobiSafe.setVisibility(View.GONE);
        m_Title = (TextView)findViewById(R.id.txtTitle);  
        m_Title.setVisibility(View.VISIBLE);
        m_Title.setText(R.string.SETTING_PASSWORD);
        m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
        m_Btn_Title.setVisibility(View.GONE); 
    
      	newPwdEdit=(EditText)findViewById(R.id.passwordedit2);
    	rePwdEdit=(EditText)findViewById(R.id.passwordedit3);
    	pwdTextEdit=(EditText)findViewById(R.id.passwordedit4);
    	OKButton=(Button)findViewById(R.id.passwordButton01);
    	CancelButton=(Button)findViewById(R.id.passwordButton02);
    	
    	OKButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v){
				
				String strNewPwd = newPwdEdit.getText().toString();
				String strRePwd = rePwdEdit.getText().toString();
				String strText = pwdTextEdit.getText().toString();
				
				// The checks run in order (new empty, repeat empty, length, mismatch, hint empty),
				// and only the first failure is reported.
				if ((strNewPwd == null)||(strNewPwd.equals(""))){
					//提示用户
					CommonFunc.ShowSimpleAlert(ActivitySetPSD.this,
													getString(R.string.WARNING),
													getString(R.string.NEW_PWD_CANT_BE_NULL), 
													1);
					
				}else if ((strRePwd == null)||(strRePwd.equals(""))){
					//提示用户
					CommonFunc.ShowSimpleAlert(ActivitySetPSD.this,
													getString(R.string.WARNING),
													getString(R.string.REPWD_CANT_BE_NULL), 
													1);
					
				}else if (strNewPwd.length() < 1){
					//提示用户
					CommonFunc.ShowSimpleAlert(ActivitySetPSD.this,
													getString(R.string.WARNING),
													getString(R.string.PWD_LENTH_SIX), 
													1);
					
				}else if (!strNewPwd.equals(strRePwd)){
					//提示用户
					CommonFunc.ShowSimpleAlert(ActivitySetPSD.this,
													getString(R.string.WARNING),
													getString(R.string.TWO_PWD_INCONSISTENT), 
													1);
					
				}else if((strText == null)||(strText.equals(""))){
					//提示用户
					CommonFunc.ShowSimpleAlert(ActivitySetPSD.this,
													getString(R.string.WARNING),
													getString(R.string.PWD_TEXT_CANT_BE_NULL), 
													1);
					
				}else{
					// The hash replaces the plain password in the record; the hint text is stored
					// unchanged.
					String str = CommonFunc.encodeByMD5(strNewPwd );
					password.m_password = str;
					password.m_password_text = strText;
					
					// Unlike the modify screen, no id is set on the record before AddPassword.
					myDBHelper.AddPassword(password);
					//提示用户
					Toast.makeText(ActivitySetPSD.this,R.string.SET_PWD_SUCCESS,Toast.LENGTH_SHORT).show();
					// On success the main screen is started before finish, so the user goes
					// straight into the app instead of returning to the caller.
					Intent intent = new Intent();
	            	intent.setClass(ActivitySetPSD.this, ActivityMain.class);
	                startActivity(intent);
					finish();
				}
			}});
		
	CancelButton.setOnClickListener(new View.OnClickListener(){

		public void onClick(View v){

			// Cancel only finishes; nothing is written.
			finish();
		}});
        
    }

	@Override
	protected void onDestroy() {
	      // 关闭数据库
        myDBHelper.CloseDB();
        super.onDestroy();
	
	}
	
}
