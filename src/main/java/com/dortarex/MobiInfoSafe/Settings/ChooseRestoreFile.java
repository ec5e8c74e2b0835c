/*
 * Browses folders from the SD card path and restores app data from a chosen backup file. The list
 * works as in the backup browser: viewFiles fills m_files from RestoreFileBrowerHelper, MyAdapter
 * shows them behind a ".." row, and row clicks or Back move between folders. Choosing a file asks
 * for confirmation, then a worker thread renames the .msb file to .zip, extracts it beside itself,
 * renames it back, copies the extracted mobisafe folder to external storage and replaces the app
 * database with the extracted MobiSafeInfo. The thread reports through handler messages 0 and 1,
 * which dismiss progress dialog 0 and show a final alert whose button closes the activity.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChooseRestoreFile extends Activity
{
	private List<FileInfo> m_files = new ArrayList<FileInfo>();
	private Button exit_button;
	private Button ok_Button;
	private ListView m_ListView;
	private MyAdapter adapter;
	private TextView m_filePath;
	/**
	 * Name of the first directory entry met by extractFile; the restore step treats it as the
	 * extracted folder beside the archive.
	 */
	private String m_path;
	int m_count;
	private String _rootPath = FileUtil.getSDPath();
	private String _currentPath = _rootPath;
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;
	/**
	 * Guards m_path so only the first directory entry sets it; nothing here sets it back to false.
	 */
	private boolean isPathSet = false;
	/**
	 * Worker that runs the rename, extraction and database copy away from the UI thread.
	 */
	private Thread thread;
	private ProgressDialog m_pDialog;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.filebrowser);   
        getWindow().setFeatureInt (Window.FEATURE_CUSTOM_TITLE,
        		R.layout.customtitlebar);
        getWindow().setBackgroundDrawableResource(R.color.white);
        m_logo_image = (ImageView)findViewById(R.id.imgLogo);
        m_logo_image.setVisibility(View.GONE);
        m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe);
        m_MobiSafe.setVisibility(View.GONE);
        m_Title = (TextView)findViewById(R.id.txtTitle);
        m_Title.setVisibility(View.VISIBLE);
        m_Title.setText(R.string.BROWSE);
        m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
        m_Btn_Title.setVisibility(View.GONE);
        m_filePath = (TextView)findViewById(R.id.filebrowser_path);
        
        exit_button=(Button)findViewById(R.id.filebrowser_button2);
        ok_Button=(Button)findViewById(R.id.filebrowser_button1);
        // Only a file click starts a restore, so the OK button is hidden and the remaining button
        // just finishes the activity.
        ok_Button.setVisibility(View.GONE);
        exit_button.setOnClickListener(new OnClickListener()//返回按钮点击事件
        {
			public void onClick(View v) {
				ChooseRestoreFile.this.finish();
			}
        });
        
        
		adapter = new MyAdapter();
		m_ListView = (ListView)findViewById(R.id.filebrowser_listview);
		m_ListView.setAdapter(adapter);
		m_ListView.setOnItemClickListener(onListClickedListener);
		m_ListView.setItemsCanFocus(true);
		viewFiles(_currentPath);

       
    }

    
    class MyAdapter extends BaseAdapter 
	{
		public MyAdapter(){}
		public int getCount() 
		{
			return m_files.size() + 1;
		}
		public Object getItem(int position) 
		{
			if (position == 0)
			{
				return null;
			}
			else
			{
				return m_files.get(position - 1);
			}
		}
		public long getItemId(int position) 
		{
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		    LayoutInflater li = getLayoutInflater();
			View v = li.inflate(R.layout.checkbox_list_item,parent, false);
			
			ViewHolder holder = new ViewHolder();
			
			holder.imageView = (ImageView)v.findViewById(R.id.checkboxlist_imgFunc);
			holder.textview = (TextView)v.findViewById(R.id.checkboxlist_txtFunc);
			holder.checkbox = (CheckBox)v.findViewById(R.id.checkboxlist_checkbox);
			v.setTag(holder);	
			
	 	    ImageView fileIcon = holder.imageView;
	 	    TextView fileName = holder.textview;
	 	    CheckBox checkMark = holder.checkbox;
			// Hidden for every row, the ".." row included.
			checkMark.setVisibility(View.GONE);
		    if (position == 0)
		    {
		    	fileName.setText("..");
				fileIcon.setImageResource(R.drawable.folder);	

			}
		    else
		    {
			    FileInfo f = m_files.get(position-1);
			    fileName.setText(f.Name);
				fileIcon.setImageResource(f.getIconResourceId());	//设置图标

		    }
		    return v;
		}
	}
	
	private class ViewHolder
    {
    	ImageView  imageView;
    	TextView   textview;
    	CheckBox   checkbox;
    }

	 private OnItemClickListener onListClickedListener = new OnItemClickListener()
	 {	 
	 	public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
	 	{
			// Row 0 goes to the parent folder, or shows a toast at the root, where getParent() is
			// null.
			if(position==0)
	 		{
	 			File f=new File(_currentPath);
	 			String tmpPath = f.getParent();
	 			if (tmpPath != null)
	 			{
	 				viewFiles(tmpPath);
	 			}
	 			else
	 			{
	 				Toast.makeText(ChooseRestoreFile.this, R.string.NO_PARENTS_MENU, Toast.LENGTH_SHORT).show();
	 			}
	 		}
	 		else
	 		{
	 			// Row n maps to m_files.get(n-1); folders are entered and any other entry goes to
	 			// the restore confirmation.
	 			FileInfo f = m_files.get(position-1);
	 			if (f.IsDirectory)
	 			{
	 				viewFiles(f.Path);
	 			}
	 			else
	 			{
	 					ShowRestoreAlert(f.Path);
	 			}
	 		}	
	 	}
    };


   	 /**
   	  * Replaces the listing only when the helper returns non-null; otherwise the previous listing
   	  * and _currentPath stay, and there is no separate chosen path to update here.
   	  */
   	 private void viewFiles(String filePath)
	{
		ArrayList<FileInfo> tmp = RestoreFileBrowerHelper.getFiles(this,filePath);
		if (tmp != null)
		{
			m_files.clear();
			m_files.addAll(tmp);
			tmp.clear();
			_currentPath = filePath;
			m_filePath.setText(filePath);
			adapter.notifyDataSetChanged();	
		}
	}
   	 
   	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
   	{
		boolean result = false;
		// Back moves up one folder and is always consumed, so it never closes this screen; the
		// exit button does.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			File f=new File(_currentPath);
			String tmpPath = f.getParent();
			if (tmpPath != null)
			{
				viewFiles(tmpPath);
			}
			else
			{
				Toast.makeText(ChooseRestoreFile.this, R.string.NO_PARENTS_MENU, Toast.LENGTH_SHORT).show();
			}
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
   	
   	private void ShowRestoreAlert(final String filePath)
   	{
   		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);//定义一个AlertDialog
   		alertDialog.setTitle(R.string.RESTORE);//设置标题内容
   		alertDialog.setMessage(this.getText(R.string.IS_RESTORE));//设置显示的内容
   		alertDialog.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener(){//添加确定按钮
   			public void onClick(DialogInterface dialog, int which)//确定按钮的响应事件
   			{//恢复备份datebase数据
   				// Shows the spinner built by onCreateDialog before the thread starts; every
   				// outcome later dismisses dialog 0 through handler.
   				showDialog(0);
   				thread = new Thread()
   				{
   					public void run()
   					{
   						try
   						{
				   			// Waits one second on the worker thread, not the UI thread, before
				   			// touching any file.
				   			sleep(1000);
				   			File m_newfile;
				   			m_newfile = new File(filePath);
				   			// The backup is renamed to a .zip name for extraction: /sdcard/b.msb
				   			// has 13 characters, keeps its first 9, /sdcard/b, and becomes
				   			// /sdcard/b.zip.
				   			if(m_newfile.getPath().endsWith(".msb"))
				   			{
				   				m_newfile.renameTo(new File(m_newfile.getPath().substring(0,m_newfile.getPath().length()-4) + ".zip"));
				   			}
				   			// zipPath drops the last four characters of the chosen path and adds
				   			// .zip, matching the name given by the rename above.
				   			String zipPath = filePath.substring(0,filePath.length()-4) + ".zip";
				   			File new_file = new File(zipPath);
				   			String s = m_newfile.getParent();
				   			// Entries are extracted into the archive's own folder, with a trailing
				   			// slash so entry names append directly; this call also fills m_path
				   			// from the first directory entry.
				   			extractFile(new_file,s+"/");

							// The archive gets its ".msb" name back so it still lists as a backup.
							// zipPath always ends in ".zip", so this branch always runs.
							if(new_file.getPath().endsWith(".zip"))
							{
								new_file.renameTo(new File(new_file.getPath().substring(0,new_file.getPath().length()-4) + ".msb")); 
							}
							String archiveFolder = new_file.getParent();
							// With the archive in /sdcard/Backup and a first directory entry
							// data/, filespath becomes /sdcard/Backup/data/, and the restore goes
							// on only when that folder holds mobisafe.
							String filespath = archiveFolder + "/" + m_path;
							File ismsbfile = new File(filespath+"/mobisafe");
							if(ismsbfile.exists())
							{
								
								// The extracted mobisafe folder is copied to mobisafe at the
								// storage root; copyFiles logs and swallows any failure, so the
								// database step runs either way.
								copyFiles(filespath+"/mobisafe", Environment.getExternalStorageDirectory()+"/mobisafe");
								String backupDBPath = "MobiSafeInfo";
								File currentDB = getDatabasePath(DBAdapter.DB_NAME);
								File backupDB = new File(filespath+"/", backupDBPath);
								// The live database is deleted only once the backup's MobiSafeInfo is
								// open, just before the copy replaces it. The copy, the cache removal
								// and the success message happen only when the backup holds
								// MobiSafeInfo; without it, message 1 shows the NOT_MSB warning.
								if(backupDB.exists())
								{
									FileChannel src = new FileInputStream(backupDB).getChannel();
									currentDB.delete();
									FileChannel dst = new FileOutputStream(currentDB).getChannel();
									// transferFrom copies src.size() bytes, starting at position
									// 0, into the newly created database file.
									dst.transferFrom(src, 0, src.size());
									src.close();
									dst.close();
									//删除缓存
									File delfile = new File(filespath);
								    // Runs only after a successful database copy; the archive
								    // itself has already been renamed back to .msb.
								    CommonFunc.delDir(delfile);
									handler.sendEmptyMessage(0);
									
								}
								else
								{
									handler.sendEmptyMessage(1);
								}
							}
							else
							{
								handler.sendEmptyMessage(1);
							}
   						}catch(Exception e)
   						{
   							// Any exception thrown in the steps above ends in message 1, the same
   							// warning shown for a file that is not a backup.
   							handler.sendEmptyMessage(1);
   						}
   					}
   				};
   				thread.start();			   
   			}
   		}).setNegativeButton(R.string.CANCEL,new DialogInterface.OnClickListener(){//添加取消按钮
   			public void onClick(DialogInterface dialog, int which)//取消按钮响应事件
   			{//取消事件响应方法
   				
  			    }
   		}).create();
   		alertDialog.show();
   	}

    @SuppressWarnings("unchecked")
	public boolean extractFile(File archive, String newPath) 
    {
        boolean ret = false;
        InputStream in = null;
        FileOutputStream out = null;
        try 
        {
            // Entries are handled in the archive's order, and each target is newPath followed by
            // the entry name.
            ZipFile zFile = new ZipFile(archive);
            Enumeration enu = zFile.entries();
            ZipEntry entry;
            File f_new;
            while(enu.hasMoreElements()) 
            {
                entry = (ZipEntry)enu.nextElement();
                f_new = new File(newPath + entry.getName());
                // Entries that resolve outside newPath are skipped: with newPath /sdcard/Backup/,
                // an entry named ../x resolves to /sdcard/x and is not written.
                if (!isInsideFolder(f_new, newPath))
                {
                    continue;
                }
                in = zFile.getInputStream(entry);
                if (!entry.isDirectory())
                {
                    // Parent folders are created first, because a file entry may come before its
                    // directory entry or have none at all.
                    f_new.getParentFile().mkdirs();
                    f_new.createNewFile();
                    out = new FileOutputStream(f_new);
                    // Copies in 1024-byte chunks until read returns -1; if a step throws midway,
                    // the finally block closes in and out.
                    byte[] buffer = new byte[1024];
                    int length;
                    while((length = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, length);
                    }  
                    out.close();
                }
                else
                {
                	f_new.mkdirs();
                	if(isPathSet == false)
                	{
                		m_path = entry.getName();
                		isPathSet = true;
                	}
                }
                in.close();
            }  
            zFile.close();
            return ret;
        }
        catch (Exception e)
        {
            // Failures are logged and returned as false rather than thrown, so the restore
            // thread's try block never sees them and goes on to check what was extracted.
            e.printStackTrace();
            return false;
        }
        finally
        {
           try 
           {
                if (in != null) 
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ioe) 
            {
                ioe.printStackTrace();
            }
        }
   }
   	
	private boolean isInsideFolder(File file, String folder) throws IOException
	{
		// Both sides are canonicalised so ".." segments and symbolic links are resolved before
		// comparing, and the separator is appended to the base so /sdcard/Backup does not admit
		// /sdcard/Backup2.
		String base = new File(folder).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
   	
	/**
	 * Copies one path to another through FileUtil.copyFile, logging any exception instead of
	 * passing it on.
	 */
	private void copyFiles(String path,String targetPath)
   	{
		File src = new File(path);
		File tar = new File(targetPath);
		try 
		{
			FileUtil.copyFile(src, tar);
		}
		catch (Exception e)
		{
		   e.printStackTrace();
		}
   	}
   	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
       // Only id 0, the restore spinner, is built; the activity's managed dialogs call this on the
       // first showDialog(0) and reuse the dialog afterwards.
       switch(id) 
       {
           case 0:
           {
               return buildProgressDialog(this);
           }
           default:
           {
               return null;
           }
       }
   }
	
	private Dialog buildProgressDialog(Context context) 
	{
	   m_pDialog = new ProgressDialog(context);
	   m_pDialog.setTitle(R.string.RESTORE);
	   m_pDialog.setMessage(this.getText(R.string.RESTORE_ING));
	   m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	   m_pDialog.setIndeterminate(false);
	   m_pDialog.setCancelable(false);//是否可以用“返回键”取消
	   return m_pDialog;
	}
	
   	/**
   	 * Runs on the UI thread. Message 0 reports success and message 1, sent when the file is not a
   	 * backup or the restore fails, shows the NOT_MSB warning. dismissDialog throws if dialog 0
   	 * was never shown, hence the try blocks.
   	 */
   	private Handler handler = new Handler()//发送thread数据
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				try
				{
					dismissDialog(0);
					showalert();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 1:
				try
				{
					dismissDialog(0);
					shownotmsb();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Success alert; its only button finishes the activity.
	 */
	private void showalert()
   	{
   		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);//定义一个AlertDialog
   		alertDialog.setTitle(R.string.RESTORE);//设置标题内容
   		alertDialog.setMessage(this.getText(R.string.RESTORE_SUCESS));//设置显示的内容
   		alertDialog.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener(){//添加确定按钮
   			public void onClick(DialogInterface dialog, int which)//确定按钮的响应事件
   			{
   				ChooseRestoreFile.this.finish();
   			}
   		});
   		alertDialog.show();
   	}
	
	/**
	 * Warning alert for a failed or non-backup restore; its button also finishes the activity.
	 */
	private void shownotmsb()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);//定义一个AlertDialog
		alertDialog.setTitle(R.string.WARNING);//设置标题内容
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setMessage(this.getText(R.string.NOT_MSB));//设置显示的内容
		alertDialog.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener()
		{//添加确定按钮
			public void onClick(DialogInterface dialog, int which)
			{//确定按钮的响应事件
				ChooseRestoreFile.this.finish();
			}
   		});
   		alertDialog.show();
   	}
	
	@Override
	protected void onResume()
	{
		// Stamps the resume time, then opens EnterPassword with isHome set when
		// CommonFunc.isToPSW() returns true, as the backup browser does.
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
	protected void onPause() 
	{
		// Records on CommonFunc when the screen leaves the foreground.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}
}
