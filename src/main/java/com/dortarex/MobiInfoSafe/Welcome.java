/*
 * Splash screen that, after a two-second pause on a background thread, reconciles the safe's SD
 * card folders with the database and then routes to password setup or password entry. onCreate
 * reads the password, the first-run flag and the stored image (type 0) and recording (type 1)
 * entries from DBAdapter before starting the thread, which works on those snapshots. The thread
 * renames .sef files to .mob and passes them through RC4, and appends .mob to .jpg and .amr files.
 * On the first run it either rebuilds an empty safe or deletes files with no database record, then
 * stores the flag as "1". Without an SD card, only a dialog that finishes the activity is shown.
 */
package com.dortarex.MobiInfoSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dortarex.MobiInfoSafe.Settings.ActivitySetPSD;

import java.io.File;
import java.util.ArrayList;

/**
 * 首次加载安全箱的初始页面
 */
public class Welcome extends Activity {
	private PasswordItem passworditem;//数据库中密码的信息
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);
	private Thread thread;
	private ConfigurationItem isFirst;//数据库配置的内容
	private ConfigurationItem isOld;
	private SafeDataItem[] imagedataitem;
	/**
	 * Holds the orphan paths returned by NameComparer.
	 */
	private ArrayList temp;
	private String[] imageInDB;//存放安全箱数据库中记录的图片名称
	private String[] imageInSD;//存放内存卡中图片的名称
	/**
	 * Loop counter shared by the loops inside the thread.
	 */
	private int i;
	private SafeDataItem[] recdataitem;
	private String[] RECInDB;//存放安全箱数据库中记录的录音名称
	private String[] RECInSD;//存放内存卡中录音的名称
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Full screen, no title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		
		myDBHelper.OpenDB();
		passworditem=myDBHelper.GetPasswordInfo();
		
		isFirst= myDBHelper.GetIsFirstInfo();
		imagedataitem=myDBHelper.GetSafeDataByType(0);
		recdataitem=myDBHelper.GetSafeDataByType(1);
		boolean bHasSDCard=CommonFunc.IsHasSDCard();
		if(!bHasSDCard){
			AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this);
			builder.setTitle(R.string.PROMPT);
			builder.setMessage(R.string.MUST_SD);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 结束程序
					
					finish();
				}
			});
			builder.show();
		}else{
			thread = new Thread() {
				public void run() {
					try {	
						// Keeps the splash visible; an interrupt lands in the first catch, which
						// only prints and navigates nowhere.
						sleep(2000);
						//图片文件改名
						File re_img = new File(Environment.getExternalStorageDirectory()+"/mobisafe/image");
						File[] img_path=re_img.listFiles();
						if(img_path!=null){
							for(File file:img_path){
								if(file.getPath().endsWith(".sef")){
									// Swaps the four-character ".sef" suffix for ".mob", e.g.
									// "/x/a.sef" becomes "/x/a.mob".
									String new_img_path=file.getPath().substring(0, file.getPath().length()-4)+".mob";
									// The renameTo result is not checked; the RC4 calls then work
									// on the new path.
									file.renameTo(new File(new_img_path));
									String RC4key="RC4_KEY_PLACEHOLDER";
									RC4.encryptDecryptFile(new_img_path, RC4key.getBytes());
									RC4.encryptFile(new_img_path, RC4key.getBytes());
								}
								// Tested on the original path, so a .sef file never also matches
								// here; "a.jpg" becomes "a.jpg.mob".
								if(file.getPath().endsWith(".jpg")){
									file.renameTo(new File(file.getPath()+".mob"));
								}
								
							}
						}
						//录音文件改名
						File new_rec = new File(Environment.getExternalStorageDirectory()+"/mobisafe/REC");
						File[] rec_path=new_rec.listFiles();
						if(rec_path!=null){
							for(File path:rec_path){
								if(path.getPath().endsWith(".sef")){
									String new_rec_path=path.getPath().substring(0, path.getPath().length()-4)+".mob";
									path.renameTo(new File(new_rec_path));
									String RC4key="RC4_KEY_PLACEHOLDER";
									RC4.encryptDecryptFile(new_rec_path, RC4key.getBytes());
									RC4.encryptFile(new_rec_path, RC4key.getBytes());
								}
								if(path.getPath().endsWith(".amr")){
									path.renameTo(new File(path.getPath()+".mob"));
								}
							}
						}
							// Reconciliation runs only while the flag is "0"; it is then stored as
							// "1" below.
							if(isFirst.m_configurationData.equals("0")){
								//如果是第一次进入
								imageInDB =new String[imagedataitem.length];
								
								for(i=0;i<imagedataitem.length;i++){
									imageInDB[i]=imagedataitem[i].m_strSavePath;
								}
								RECInDB=new String[recdataitem.length];
								
								for(i=0;i<recdataitem.length;i++){
									RECInDB[i]=recdataitem[i].m_strSavePath;
								}
								// With no images and no recordings recorded, the whole folder is
								// deleted and recreated with image, REC and temp subfolders.
								if(imageInDB.length<1&&RECInDB.length<1){
									//安全箱数据库中无图片信息，无录音信息，直接删除安全箱
									File delfile = new File(Environment.getExternalStorageDirectory()+ "/mobisafe");
									CommonFunc.delDir(delfile);
									
									//重新建立安全箱相关的文件夹
									File dirFile = new File(Environment.getExternalStorageDirectory()+"/mobisafe");
									if (!dirFile.exists()) {
										dirFile.mkdir();
									}
									
									File dirFile1 = new File(Environment.getExternalStorageDirectory()+"/mobisafe/image");
									if (!dirFile1.exists()) {
										dirFile1.mkdir();
									}
									File dirFile2 = new File(Environment.getExternalStorageDirectory()+"/mobisafe/REC");
									if (!dirFile2.exists()) {
										dirFile2.mkdir();
									}
								
									File temp = new File(Environment.getExternalStorageDirectory()+"/mobisafe/temp");
									if (!temp.exists()) {
										temp.mkdir();
									}
									
								}else {
									//数据库中有图片信息或录音信息
									File filer_img = new File(Environment.getExternalStorageDirectory()+"/mobisafe/image");
									File filer_rec = new File(Environment.getExternalStorageDirectory()+"/mobisafe/REC");
									File[] tempRe_img=filer_img.listFiles();
									File[] tempRe_rec=filer_rec.listFiles();
									//判断图片数组是否为null
									if(tempRe_img!=null){
										imageInSD=new String[tempRe_img.length];
										int counti=0;
										for(File f:tempRe_img){
											String filepath1=f.getPath();
											// Drops the last four characters so "…/a.jpg.mob"
											// becomes "…/a.jpg", which can then match the
											// m_strSavePath values from the database.
											filepath1=filepath1.substring(0, filepath1.length()-4);											
											imageInSD[counti]=filepath1;
											counti=counti+1;
										}
										
										temp = new ArrayList();
										NameComparer comparer=new NameComparer();
										// Yields SD entries that have no database match; ".mob" is
										// appended back to each before it is deleted.
										temp=comparer.BMoreToA(imageInDB, imageInSD);
										
										//删除数据库中没有记录的图片文件
										for(int i=0;i<temp.size();i++){
											File delimage=new File(temp.get(i)+".mob");
											delimage.delete();
									
										}
										
									}
									//判断录音数组是否为null
									if(tempRe_rec!=null){
										RECInSD=new String[tempRe_rec.length];
										int countj=0;
										for(File f:tempRe_rec){
											String recpath=f.getPath();
											recpath=recpath.substring(0, recpath.length()-4);											
											RECInSD[countj]=recpath;
											countj=countj+1;
										}
										
										temp=new ArrayList();
										NameComparer comparer=new NameComparer();
										temp=comparer.BMoreToA(RECInDB, RECInSD);
										//删除数据库中没有记录的录音
										for(int i=0;i<temp.size();i++){
											File delrec=new File(temp.get(i)+".mob");
											delrec.delete();
									
										}
									}
									
								}
								
								
								// Configuration row 1 is set to "1", so later launches skip this
								// block.
								isOld=new ConfigurationItem();
								isOld.m_configurationId=1;
								isOld.m_configurationData="1";
								myDBHelper.UpdateIsFirst(isOld);	
							}
							
						
							try{
								// Any failure here is swallowed so the routing below still runs.
								dismissDialog(0);//关闭时等待提示框
							}catch(Exception e){
							}
							
							// The temp folder is emptied on every launch with an SD card, not only
							// on the first run.
							CommonFunc.delDir(new File(Environment.getExternalStorageDirectory() +"/mobisafe/temp/"));

							// With no stored password the user goes to setup; otherwise to
							// EnterPassword with isHome=false. Either way the splash finishes.
							if(passworditem==null){
								Intent intent = new Intent();
								intent.setClass(Welcome.this, ActivitySetPSD.class);
								startActivity(intent);
								finish();
							}else{
								Intent i = new Intent();
								i.putExtra("isHome", false);
								i.setClass(Welcome.this, EnterPassword.class);
								startActivity(i);
								finish();
							}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
						// Any other failure finishes the splash without opening another screen.
						finish();
					}

				}
			};
			
			thread.start();
		}
		
		
	}
	//屏蔽后退键
	
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed, so the splash cannot be dismissed during the delay.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			else {
				return super.onKeyDown(keyCode, event);
			}
		}
	@Override
	protected void onDestroy() {
		myDBHelper.CloseDB();
		super.onDestroy();
	}
	/**
	 * Compares by exact String.equals in a nested loop, costing A.length × B.length comparisons,
	 * and logs each step.
	 */
	public class NameComparer {
			//函数BMoreToA--A数组和B数组名称规则一致，返回B数组中不在A数组里的元素
			public ArrayList<String> BMoreToA(String[] A,String[] B){
				
				ArrayList<String> temp = new ArrayList<String>(); 
				boolean flag = false; 
				// Example: A={"p1","p2"}, B={"p1","p3"} gives ["p3"]; an entry repeated in B is
				// returned once for each time it appears.
				for(int i=0;i<B.length;i++){
					Log.e(i+"", "counti");
				 flag = false; 
					for(int j=0;j<A.length;j++){
						Log.e(B[i]+A[j], "counti");
						if(B[i].equals(A[j])){
							flag = true; 
							break;
						}else{
							flag = false; 
							}
					}
					
					if(flag==false){
						Log.e("add", "counti");
						temp.add(B[i]);				
						}
				}
				return temp;
				
			}
	}
}
