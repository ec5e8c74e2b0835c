/*
 * Folder list of the file safe. updateUI reads every folder and its item count into two parallel
 * arrays, and MyAdapter reads both by row position, so the arrays must always be replaced
 * together. onResume reopens the database and calls updateUI, so the list is filled on the first
 * resume and on every later one. Tapping a row opens BrowseFolders for that folder. Long-pressing
 * a custom folder leads to rename (showFolderDialog) or delete (showDeleteDialog); each writes the
 * database and then calls updateUI. Resume and pause also keep the shared lock timer in
 * CommonFunc.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;

import java.io.File;

/**
 * The file safe tab: one row per folder with its item count. Shown inside ActivityMain's tab,
 * so it has no title bar of its own.
 */
public class ActivityFileSafe extends Activity implements UIinterface {

	/**
	 * Id of the only options-menu item.
	 */
	private static final int NEW_FOLDER = Menu.FIRST;

	/** Folders 1-3 are the defaults made by DBAdapter; they cannot be renamed or deleted. */
	private static final int LAST_DEFAULT_FOLDER = 3;

	/** Reserved1 of a folder made here (0/1/2 are the photo, recording and text folders). */
	private static final int CUSTOM_FOLDER = 3;

	/**
	 * Opened in onCreate, closed and reopened in each onResume, and closed in onDestroy.
	 */
	final DBAdapter myDBHelper = new DBAdapter(this);

	private ListView mListView;

	/**
	 * Index i here and in mCounts describes list row i. It stays null until the first updateUI.
	 */
	private FolderItem[] mFolders;

	private int[] mCounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylistviewad);

		// IsADs is true during a paid ad-free period, so an ad is requested only outside one.
		if (!CommonFunc.IsADs(ActivityFileSafe.this)) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		myDBHelper.OpenDB();

		mListView = (ListView) findViewById(R.id.mylistview);
		// A hint of 0 is transparent, so the background stays visible while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// arg2 is the row position, which indexes mFolders because the adapter serves
				// folders in that order.
				intent.putExtra("mFolderID", mFolders[arg2].m_iFolderID);
				intent.setClass(ActivityFileSafe.this, BrowseFolders.class);
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				FolderItem folder = mFolders[arg2];
				// Default folders get an alert instead of the manage dialog.
				if (folder.m_iFolderID <= LAST_DEFAULT_FOLDER) {
					CommonFunc.ShowSimpleAlert(ActivityFileSafe.this,
							getString(R.string.FOLDER_MANAGE),
							getString(R.string.CAN_NOT_EDIT), 0);
				} else {
					showManageDialog(folder);
				}
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	/** Reloads the folders and their item counts and rebuilds the list. */
	public void updateUI() {
		mFolders = myDBHelper.GetAllFolder();
		mCounts = new int[mFolders.length];
		for (int i = 0; i < mFolders.length; i++) {
			// Runs one query per folder; a null result counts as 0.
			SafeDataItem[] items = myDBHelper.GetSafeDataByFolderID(mFolders[i].m_iFolderID);
			mCounts[i] = items == null ? 0 : items.length;
		}
		// A fresh adapter each time. It reads the fields directly, so both arrays must be set
		// before this line.
		mListView.setAdapter(new MyAdapter());
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolders.length;
		}

		@Override
		public Object getItem(int position) {
			return mFolders[position];
		}

		@Override
		public long getItemId(int position) {
			return mFolders[position].m_iFolderID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = getLayoutInflater().inflate(R.layout.mainlistitem,
					parent, false);

			ImageView iconView = (ImageView) convertView.findViewById(R.id.imgFunc);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image_arrow);
			TextView textView = (TextView) convertView.findViewById(R.id.txtFunc);
			TextView textView2 = (TextView) convertView.findViewById(R.id.txtCaption);

			textView.setText(mFolders[position].m_strFolderName);
			textView2.setText(String.valueOf(mCounts[position]));

			// 0, 1 and 2 pick the photo, recording and text icons; any other value, such as
			// CUSTOM_FOLDER, gets the generic icon.
			switch (mFolders[position].m_iReserved) {
			case 0:
				iconView.setImageResource(R.drawable.photofolder);
				break;
			case 1:
				iconView.setImageResource(R.drawable.recfolder);
				break;
			case 2:
				iconView.setImageResource(R.drawable.edittext);
				break;
			default:
				iconView.setImageResource(R.drawable.folder);
				break;
			}

			imageView.setImageResource(R.drawable.right_arrow);

			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, NEW_FOLDER, 0, R.string.NEW_FOLDER).setIcon(android.R.drawable.ic_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == NEW_FOLDER) {
			// null selects create mode.
			showFolderDialog(null);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The newfolder dialog: a new folder when folder is null, else the rename of that folder.
	 */
	private void showFolderDialog(final FolderItem folder) {
		final Dialog dialog = new Dialog(ActivityFileSafe.this);
		dialog.setTitle(folder == null ? R.string.NEW_FOLDER : R.string.EDIT);
		dialog.setContentView(R.layout.newfolder);

		final EditText editName = (EditText) dialog.findViewById(R.id.newfoldereditname);
		if (folder != null) {
			editName.setText(folder.m_strFolderName);
		}

		Button okButton = (Button) dialog.findViewById(R.id.newfolderButton01);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is trimmed. A blank name shows a toast and leaves the dialog open.
				String name = editName.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(ActivityFileSafe.this, R.string.NAME_CANT_NULL,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (folder == null) {
					FolderItem newFolder = new FolderItem();
					newFolder.m_strFolderName = name;
					// Marks the folder as custom, so it gets the generic icon.
					newFolder.m_iReserved = CUSTOM_FOLDER;
					myDBHelper.AddCustomFolder(newFolder);
				} else {
					// Changes the FolderItem held in mFolders in place before the database write;
					// updateUI then reloads everything.
					folder.m_strFolderName = name;
					myDBHelper.UpdateCustomFolder(folder);
				}
				dialog.dismiss();
				updateUI();
			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.newfolderButton02);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Offers rename and delete of a custom folder. */
	private void showManageDialog(final FolderItem folder) {
		new AlertDialog.Builder(ActivityFileSafe.this)
				.setTitle(R.string.FOLDER_MANAGE)
				.setItems(new CharSequence[] { getText(R.string.EDIT), getText(R.string.DELETE) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which is the index in the items array: 0 is EDIT and 1 is
								// DELETE.
								if (which == 0) {
									showFolderDialog(folder);
								} else {
									showDeleteDialog(folder);
								}
							}
						})
				.show();
	}

	/** Asks, then deletes the folder, its rows and the .mob files of its items. */
	private void showDeleteDialog(final FolderItem folder) {
		new AlertDialog.Builder(ActivityFileSafe.this)
				.setTitle(R.string.DELETE)
				.setMessage(R.string.DELETE_TEXT_LONG)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SafeDataItem[] items = myDBHelper.GetSafeDataByFolderID(folder.m_iFolderID);
						if (items != null) {
							for (SafeDataItem item : items) {
								// Each item's encrypted file is its save path plus ".mob". The
								// second delete removes any copy in the temp folder with the same
								// file name. Failed deletes are ignored.
								new File(item.m_strSavePath + ".mob").delete();
								new File(Environment.getExternalStorageDirectory() + "/mobisafe/temp/" + new File(item.m_strSavePath).getName()).delete();
							}
						}
						// Runs after the files are deleted, because the item rows supply their
						// paths.
						myDBHelper.DeleteCustomFolderByID(folder.m_iFolderID);
						updateUI();
					}
				})
				.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	@Override
	protected void onResume() {
		// Runs after onCreate too, so this fills the list and keeps the counts current. The database
		// is reopened first: a restore may have put another file in its place meanwhile.
		myDBHelper.CloseDB();
		myDBHelper.OpenDB();
		updateUI();
		// Must be set before isToPSW, which compares it with the last onPauseTime.
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(ActivityFileSafe.this, EnterPassword.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The next onResume compares against this time.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the OpenDB in onResume.
		myDBHelper.CloseDB();
		super.onDestroy();
	}
}
