/*
 * Lets the user walk the folder tree from the SD card path and pick a folder to hold a new backup,
 * handing the chosen target path back to the caller through setResult. viewFiles loads a folder's
 * entries from FileActivityHelper into m_files and records that folder in _currentPath and m_Path.
 * MyAdapter draws m_files behind a leading ".." row, and both the list click listener and the Back
 * key move between folders by calling viewFiles. OK returns a timestamped name under m_Path with
 * RESULT_OK, while Cancel returns one under external storage with RESULT_CANCELED. onResume and
 * onPause stamp times on CommonFunc, and onResume may send the user to EnterPassword.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupFileBrowser extends Activity
{
	/**
	 * Entries of the folder on screen; list row n maps to m_files index n-1 because row 0 is the
	 * ".." entry.
	 */
	private List<FileInfo> m_files = new ArrayList<FileInfo>();
	private MyAdapter adapter;
	private Button m_OkButton;
	private Button m_CancelButton;
	private ListView m_ListView;		
	private TextView m_filePath;
	/**
	 * _currentPath drives navigation and m_Path is the folder handed back on OK; both start at the
	 * SD path and viewFiles sets them together.
	 */
	private String _rootPath = FileUtil.getSDPath();
	private String _currentPath = _rootPath;
	
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;
	private String m_Path = _rootPath;
	private String strtime;
	int m_count;
	/** Called when the activity is first created. */
   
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

        m_OkButton=(Button)findViewById(R.id.filebrowser_button1);
		m_CancelButton=(Button)findViewById(R.id.filebrowser_button2);
		m_OkButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				String sdcardpath = "" + Environment.getExternalStorageDirectory();
				// The chosen folder must contain the external storage path as a substring: with
				// storage at /mnt/sdcard, /mnt/sdcard/Backup passes and /data does not, and a
				// failing folder only gets a toast while the screen stays open.
				if(m_Path.indexOf(sdcardpath)<0 ) 
				{
					Toast.makeText(BackupFileBrowser.this, R.string.TAKE_BACKUP_TO_SDCARD, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The 14-digit stamp runs from year down to second, so with m_Path
					// /mnt/sdcard/Backup the extra reads /mnt/sdcard/Backup/MobiSafe followed by
					// those digits, and presses in different seconds give different names.
					SimpleDateFormat   formatter=new SimpleDateFormat   ("yyyyMMddHHmmss");   
					Date   curDate=new   Date(System.currentTimeMillis());
					strtime=formatter.format(curDate);
					Intent intent = new Intent();
					intent.putExtra("filepath", m_Path+"/MobiSafe" + strtime);
					intent.setClass(BackupFileBrowser.this, ActivityBackup.class);
					// The result is set before finish() so the caller receives the filepath extra.
					BackupFileBrowser.this.setResult(RESULT_OK, intent);
					BackupFileBrowser.this.finish();
				}
			}
		});
		
		m_CancelButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				SimpleDateFormat   formatter=new SimpleDateFormat   ("yyyyMMddHHmmss");   
				Date   curDate=new   Date(System.currentTimeMillis());
				strtime=formatter.format(curDate);
				Intent intent = new Intent();
				// Cancel still supplies a timestamped path, but at the storage root rather than
				// the browsed folder, and marks it RESULT_CANCELED.
				intent.putExtra("filepath", Environment.getExternalStorageDirectory()+"/MobiSafe" + strtime);
				intent.setClass(BackupFileBrowser.this, ActivityBackup.class);
				BackupFileBrowser.this.setResult(RESULT_CANCELED, intent);
				BackupFileBrowser.this.finish();
			}
		});

		adapter = new MyAdapter();
		m_ListView = (ListView)findViewById(R.id.filebrowser_listview);
		m_ListView.setAdapter(adapter);
		m_ListView.setOnItemClickListener(onListClickedListener);
		m_ListView.setItemsCanFocus(true);

		viewFiles(_currentPath);			       
    }
    
	 private OnItemClickListener onListClickedListener = new OnItemClickListener()
	 {	 
	 	public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
 		{
	 		// Row 0 is the ".." entry: it moves to the parent folder, and at the filesystem root,
	 		// where getParent() returns null, only a toast is shown.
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
                    Toast.makeText(BackupFileBrowser.this, R.string.NO_PARENTS_MENU, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Other rows map to m_files index position-1, e.g. row 3 is m_files.get(2);
                // clicking a plain file does nothing, since only folders are entered.
                FileInfo f = m_files.get(position-1);
                if (f.IsDirectory)
                {
                    viewFiles(f.Path);
                }           }
 		}
   	 };
   	 

   
	/**
	 * Swaps in the new listing only when the helper returns non-null; on null the previous
	 * listing, path label, _currentPath and m_Path stay as they were.
	 */
	private void viewFiles(String filePath)
	{
		ArrayList<FileInfo> tmp = FileActivityHelper.getFiles(this,filePath);
		if (tmp != null)
		{
			m_files.clear();
			m_files.addAll(tmp);
			// tmp is emptied only after its items have been copied into m_files.
			tmp.clear();
			_currentPath = filePath;
			m_filePath.setText(filePath);	
			m_Path = filePath;
			adapter.notifyDataSetChanged();	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back moves up one folder like the ".." row and is always consumed, so it never closes
		// this screen.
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
			    Toast.makeText(BackupFileBrowser.this, R.string.NO_PARENTS_MENU, Toast.LENGTH_SHORT).show();
			}
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	class MyAdapter extends BaseAdapter 
	{
		public MyAdapter(){}
		public int getCount() 
		{
			// One extra row for ".."; an empty folder still shows that row.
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
			// A fresh row is inflated on every call; convertView is not reused and the holder is
			// only attached as a tag.
			View v = li.inflate(R.layout.checkbox_list_item,parent, false);
			
			ViewHolder holder = new ViewHolder();
			
			holder.imageView = (ImageView)v.findViewById(R.id.checkboxlist_imgFunc);
			holder.textview = (TextView)v.findViewById(R.id.checkboxlist_txtFunc);
			holder.checkbox = (CheckBox)v.findViewById(R.id.checkboxlist_checkbox);
			v.setTag(holder);	
			
	 	    ImageView fileIcon = holder.imageView;
	 	    TextView fileName = holder.textview;
	 	    CheckBox checkMark = holder.checkbox;
			
		    if (position == 0)
		    {
		    	fileName.setText("..");
				fileIcon.setImageResource(R.drawable.folder);	
				// The checkbox in the shared row layout is hidden for every row here.
				checkMark.setVisibility(View.GONE);
			}
		    else
		    {
			    FileInfo f = m_files.get(position-1);
			    fileName.setText(f.Name);
				fileIcon.setImageResource(f.getIconResourceId());	
				checkMark.setVisibility(View.GONE);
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
	@Override
   	protected void onResume()
	{
		// Stamps the resume time before asking CommonFunc.isToPSW(); when that returns true,
		// EnterPassword opens on top of this screen with isHome set.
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
