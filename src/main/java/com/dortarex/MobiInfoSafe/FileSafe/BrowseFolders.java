/*
 * Shows the saved entries of one folder in a list and opens the chosen entry in FileDetails.
 * onCreate reads the folder ID from the intent, opens the database and fills three parallel arrays
 * (file name, remark, time) from the folder's SafeDataItem rows. refreshlist repeats this on every
 * onResume and installs a new adapter. MyAdapter draws rows from those arrays, and the click
 * handler rebuilds each entry's full path from its stored name and type. The shared field type is
 * written by getMIMEType and read right after it by both getView and the click handler, and the
 * database stays open from onCreate until onDestroy closes it.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import java.io.File;

/**
 * Lists the saved files (recordings, photos, texts) of a folder.<Br>
 * This class provides the ListView adapter and the UI listeners.
 */
public class BrowseFolders extends Activity {

    static final String TAG = "BrowseFolders";
    /**
     * Opened in onCreate and closed in onDestroy; every query and delete in this activity goes
     * through this one helper.
     */
    final DBAdapter myDBHelper = new DBAdapter(this);

    private ListView mListView;
    private String filepath;
    private File file;
    private MyAdapter mMyAdapter;
    /** FileName and Address */
    private String[] strpath;
    /** The Remarks of Files */
    private String[] remarks;
    /** The Time of Files */
    private String[] mFilesTime;
    /**
     * Set by getMIMEType to "rec", "photo" or "text" for the most recent name passed in, so it
     * must be read straight after that call and not relied on later.
     */
    private String type;
    private int myFolderID;
    /**
     * Copy of myFolderID used for the database queries here and in refreshlist.
     */
    int iFolderID;

    private ImageView m_logo_image;
    private TextView m_MobiSafe;
    private TextView m_Title;
    private ImageButton m_Btn_Title;
    private Button m_Title_Btn2;
    final int LIST_DIALOG = 2;

    /** View the information if the data source is null. */
    private TextView IsNullFolder;
    /** If the data source is null set true . */
    boolean isnull = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom title bar layout to be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mylistviewad);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
        getWindow().setBackgroundDrawableResource(R.color.white);

        // The shared title bar layout is reused: logo, app name and image button are hidden, and
        // only the title and a Back button are shown.
        m_logo_image = (ImageView)findViewById(R.id.imgLogo);
        m_logo_image.setVisibility(View.GONE);
        m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe);
        m_MobiSafe.setVisibility(View.GONE);
        m_Title = (TextView)findViewById(R.id.txtTitle);
        m_Title.setVisibility(View.VISIBLE);
        m_Title.setText(R.string.BROWSER_FILES);
        m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
        m_Btn_Title.setVisibility(View.GONE);
        m_Title_Btn2 = (Button)findViewById(R.id.btn2Titlebar);
        m_Title_Btn2.setText(R.string.BACK);
        m_Title_Btn2.setVisibility(View.VISIBLE);
        // Back simply finishes this activity, returning to the previous one.
        m_Title_Btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        // Ads are loaded only when CommonFunc.IsADs returns false.
        if (!CommonFunc.IsADs(this))
        {
            AdView adView = (AdView)findViewById(R.id.adView);
            adView.loadAd(new AdRequest());

        }

        //Get the FolderID
        Bundle bundle = getIntent().getExtras();
        myDBHelper.OpenDB();
        // The starting intent must carry extras with an int "mFolderID"; Bundle.getInt reads a
        // missing key as 0.
        this.myFolderID = bundle.getInt("mFolderID");
        iFolderID = myFolderID;
        
        IsNullFolder = (TextView)findViewById(R.id.mylistview_text);

        // A null result stands for an empty folder: the placeholder text is shown and the arrays
        // stay null, so MyAdapter reports zero rows.
        SafeDataItem[] dataItems = myDBHelper.GetSafeDataByFolderID(iFolderID);
        if (dataItems == null)
        {
        	IsNullFolder.setVisibility(View.VISIBLE); 
        }
        else {
        	strpath = new String[dataItems.length];
        	remarks = new String[dataItems.length];
        	mFilesTime = new String[dataItems.length];
        	
    		// Only the last path segment of each save path is kept, e.g. a save path /x/y/a.amr
    		// stores "a.amr"; the remark and time come from the item's two reserved string fields
    		// at the same index.
    		for (int i = 0; i < dataItems.length; i++) {
    			filepath = dataItems[i].m_strSavePath;
    			file = new File(filepath);
    			this.strpath[i] = file.getName();
    			this.remarks[i] = dataItems[i].m_strReserved1;
    			this.mFilesTime[i] = dataItems[i].m_strReserved2;
    		}
		}

        mMyAdapter = new MyAdapter();
        mListView = (ListView) findViewById(R.id.mylistview);
        mListView.setAdapter(mMyAdapter);
        // A cache color hint of 0 (transparent) keeps the white window background visible while
        // the list scrolls.
        mListView.setCacheColorHint(0);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            // position indexes the parallel arrays directly; it is final so the dialog listeners
            // below can still read it when a button is pressed.
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                /* Get the extension of a file name. */
            	getMIMEType(strpath[position]);                                 
                /* Examine the file by the extension. */
                if (type.equals("rec")) {
                    // Recordings are opened only if the file with ".mob" appended exists under the
                    // REC directory; the path handed to FileDetails omits that suffix. DataType is
                    // 1 for recordings, 0 for photos and 2 for text.
                    File putfile = new File(Environment.getExternalStorageDirectory() + "/mobisafe/REC/" + strpath[position] + ".mob");
                    if (putfile.exists()) {
                        /* Open the Activity to display the information of the file. */
                        Intent i = new Intent();
                        i.putExtra("path", Environment.getExternalStorageDirectory() + "/mobisafe/REC/" + strpath[position]);
                        i.putExtra("DataType", 1);
                        i.setClass(BrowseFolders.this, FileDetails.class);
                        startActivity(i);
                    } else {
                        // file is missing: offer to delete its entry
                        AlertDialog alertDialog = new AlertDialog.Builder(BrowseFolders.this)
                        .setTitle(R.string.ERROR)
                        .setMessage(R.string.FILE_HANE_BEEN_BROKEN)
                        .setPositiveButton(R.string.OK , new DialogInterface.OnClickListener(){
                            // OK deletes the database entry whose path is the REC directory plus
                            // the stored name (without ".mob") and reloads the list; Cancel only
                            // closes the dialog.
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            	// delete from database
                            	myDBHelper.DeleteSafeDataByPath(Environment.getExternalStorageDirectory() + "/mobisafe/REC/" + strpath[position]);
                            	refreshlist();
                            } 
                        })     
                        .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })  
                        .create();
                        alertDialog.show();
                    }
                } else if (type.equals("photo")) {
                	 // Same flow as for recordings, but under the image directory and with
                	 // DataType 0.
                	 File putfile = new File(Environment.getExternalStorageDirectory() + "/mobisafe/image/" + strpath[position] + ".mob");
                     if (putfile.exists()) {
                    	 /* Open the Activity to display the information of the file. */
                         Intent i = new Intent();
                         i.putExtra("path", Environment.getExternalStorageDirectory() + "/mobisafe/image/" + strpath[position]);
                         i.putExtra("DataType", 0);
                         i.setClass(BrowseFolders.this, FileDetails.class);
                         startActivity(i);
                     } else {
                         // file is missing: offer to delete its entry
                         AlertDialog alertDialog = new AlertDialog.Builder(BrowseFolders.this)
                         .setTitle(R.string.ERROR)
                         .setMessage(R.string.FILE_HANE_BEEN_BROKEN)
                         .setPositiveButton(R.string.OK , new DialogInterface.OnClickListener(){
                             public void onClick(DialogInterface dialog, int whichButton)
                             {
                             	// delete from database
                             	myDBHelper.DeleteSafeDataByPath(Environment.getExternalStorageDirectory() + "/mobisafe/image/" + strpath[position]);
                             	Log.e("del", "del");
                             	refreshlist();
                             } 
                         })     
                         .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener(){
                             public void onClick(DialogInterface dialog, int which) {
                             }
                         })  
                         .create();
                         alertDialog.show();
                     }          
                } else { //text file
                	/* Open the Activity to display the information of the file. */
                    Intent ii = new Intent();
                    // Text entries are opened without any existence check, with a path under the
                    // text directory.
                    ii.putExtra("path", Environment.getExternalStorageDirectory() + "/mobisafe/text/" + strpath[position]);
                    ii.putExtra("DataType", 2);
                    ii.setClass(BrowseFolders.this, FileDetails.class);
                    startActivity(ii);
                }
            }
        });
    }

    /** get the type of file(text, rec, photo) */
    private void getMIMEType(final String paths) {
        // Takes the text after the last dot, lowercased: "Clip.AMR" gives "amr" and so "rec". A
        // name with no dot gives lastIndexOf -1, so the whole lowercased name is compared;
        // anything other than amr or jpg counts as text.
        final String end = paths.substring(paths.lastIndexOf(".") + 1, paths.length()).toLowerCase();
        if (end.equals("amr")) {
            type = "rec";
        } else if (end.equals("jpg")) {
            type = "photo";
        } else {
            type = "text";
        }
    }    

    /* Building ListView */
    class MyAdapter extends BaseAdapter {
    	public int getCount() {
    		// Zero rows while the arrays are null, which happens when the folder had no entries in
    		// onCreate.
    		return strpath == null ? 0 : strpath.length;
    	}

		public Object getItem(int position) {
			if (position == 0) {
				return null;
			} else {
				return strpath[position];
			}

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String cutName;
			ImageView imageView,iconView;
			TextView textview, textview2;

			// isnull is true only after refreshlist found no entries, when a zero-row adapter is
			// in use instead; in that case convertView is returned unchanged.
			if (!isnull) {
				/* Get the suffix of file name. */
				getMIMEType(strpath[position]);
				// A new row is inflated on every call and its holder stored as the tag;
				// getMIMEType ran just before, so type matches this row when the icon is chosen
				// below.
				convertView = getLayoutInflater().inflate(R.layout.mainlistitem, parent, false);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.imgFunc);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_arrow);
				holder.textview = (TextView) convertView.findViewById(R.id.txtFunc);
				holder.textview2 = (TextView) convertView.findViewById(R.id.txtCaption);
				convertView.setTag(holder);
				imageView = holder.imageView;
				textview = holder.textview;
				textview2 = holder.textview2;
				iconView = holder.iconView;
				// Remarks longer than 20 characters are cut to their first 10 plus "...", so a
				// 25-character remark shows as 13 characters; remarks of 11 to 20 characters are
				// shown whole.
				if ((remarks[position] != null) && (remarks[position].length() > 20)) {
					
					cutName = remarks[position].substring(0, 10) + "...";
					textview.setText(cutName);
				} else {
					textview.setText(remarks[position]);
				}
				textview2.setText(mFilesTime[position]);


				if (type.equals("rec")) {
					iconView.setImageDrawable(getResources().getDrawable(R.drawable.recfile));
				} else if (type.equals("photo")) {
					iconView.setImageDrawable(getResources().getDrawable(R.drawable.image_file));
				} else {
					iconView.setImageDrawable(getResources().getDrawable(R.drawable.edittext));
				}
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
			}
			return convertView;
		}
    }


    /**
     * References to one row's views, stored as that row's tag.
     */
    private class ViewHolder {
        ImageView imageView,iconView;
        TextView textview, textview2;
    }
    
    /* Reloads the folder's entries and rebuilds the list; an empty adapter is set if there are none. */
    private void refreshlist() {
    	// Rebuilds the same three arrays as onCreate from a fresh query, then sets a new MyAdapter
    	// instead of notifying the old one.
    	SafeDataItem[] dataItems = myDBHelper.GetSafeDataByFolderID(iFolderID);

    	if (dataItems != null) {
    		strpath = new String[dataItems.length];
    		remarks = new String[dataItems.length];
    		mFilesTime = new String[dataItems.length];

    		for (int i = 0; i < dataItems.length; i++) {
    			filepath = dataItems[i].m_strSavePath;
    			file = new File(filepath);
    			this.strpath[i] = file.getName();
    			this.remarks[i] = dataItems[i].m_strReserved1;
    			this.mFilesTime[i] = dataItems[i].m_strReserved2;
    		} 
    		isnull = false;
    		MyAdapter mAdapter = new MyAdapter();
    		mListView.setAdapter(mAdapter);
    	} else {
    		// With no entries, isnull is set and an adapter reporting zero rows replaces the list,
    		// so the ListView asks it for no rows.
    		isnull = true;
    		BaseAdapter mMyAdapter = new BaseAdapter() {

    			public int getCount() {
    				return 0;
    			}

    			public Object getItem(int position) {
    				return null;
    			}

    			public long getItemId(int position) {
    				return 0;
    			}

    			public View getView(int position, View convertView,ViewGroup parent) {
    				return null;
    			}
    		};
    		mListView.setAdapter(mMyAdapter);
    	} 
    }   

    @Override
    protected void onResume() {
        // Reloading here picks up changes made while another activity, such as FileDetails, was in
        // front; on first start it repeats the query onCreate has just made.
        refreshlist();
        // The resume time is stored before CommonFunc.isToPSW is asked; when it returns true,
        // EnterPassword is started with isHome set.
        CommonFunc.onResumeTime = System.currentTimeMillis();
        if (CommonFunc.isToPSW())
        {
            Intent intent = new Intent();
            intent.putExtra("isHome", true);
            intent.setClass(BrowseFolders.this, EnterPassword.class);
            startActivity(intent);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The pause time stored in CommonFunc pairs with the resume time recorded in onResume.
        CommonFunc.onPauseTime = System.currentTimeMillis();
        super.onPause();
    }

    /* Dbhelper close */
    @Override 
	protected void onDestroy() 
    {
    	// Closes the helper opened in onCreate.
    	myDBHelper.CloseDB();
        super.onDestroy();
	}
}
