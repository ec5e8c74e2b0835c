/*
 * Lets the user walk the SD card from its root, tick image files and pass the ticked paths to
 * ImportPicAlert. viewFiles loads a folder through PicBrowerHelper and resets the selection, so
 * ticks never carry over to another folder. The list shows a synthetic ".." row at position 0, so
 * list row p maps to m_files index p-1. Row clicks on ".." and the back key both move up through
 * File.getParent. The checkbox listeners built in getView keep m_ChoosePic (paths) and
 * m_setPosition (indexes) in step, and onResume and onPause stamp shared CommonFunc times used for
 * the password check.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.Settings.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片文件浏览
 * 
 */
public class ActivityBrowserPic extends Activity {
	private ImageButton m_Btn_Title;
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ListView m_ListView;
	private Button import_button;
	private Button exit_button;
	private TextView m_filePath;
	/**
	 * Entries of the folder currently shown; list row p displays m_files.get(p - 1).
	 */
	private List<ImageFileInfo> m_files = new ArrayList<ImageFileInfo>();
	private MyAdapter adapter;
	private String _rootPath = FileUtil.getSDPath();
	/**
	 * Changes only when viewFiles gets a non-null listing, so a failed listing leaves the previous
	 * folder shown.
	 */
	private String _currentPath = _rootPath;
	int m_count;
	/**
	 * m_files indexes (row minus one) of ticked rows, read by getView to restore ticks when rows
	 * are rebuilt; m_ChoosePic holds the matching paths and is what gets sent on import.
	 */
	private Set<Integer> m_setPosition = new HashSet<Integer>();
	private ArrayList<String> m_ChoosePic = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title must be requested before setContentView, and its layout set with
		// setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filebrowser);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitlebar);
		getWindow().setBackgroundDrawableResource(R.color.white);

		m_filePath = (TextView) findViewById(R.id.filebrowser_path);
		m_filePath.setVisibility(View.VISIBLE);

		import_button = (Button) findViewById(R.id.filebrowser_button1);
		import_button.setText(R.string.IMPORT);
		import_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With nothing ticked, only a toast is shown and the screen stays open.
				if (m_ChoosePic.size() == 0) {// 没有选中任何文件
					Toast.makeText(ActivityBrowserPic.this,
							R.string.IMPORT_IMAGE_NULL, Toast.LENGTH_SHORT)
							.show();
				} else {

					Intent intent = new Intent();
					// The ArrayList<String> is Serializable, so it travels as an extra under the
					// key "ChoosePic".
					intent.putExtra("ChoosePic", m_ChoosePic);
					intent.setClass(ActivityBrowserPic.this,
							ImportPicAlert.class);
					startActivity(intent);

					// Finishing after the start means Back from the import screen does not return
					// to this browser.
					ActivityBrowserPic.this.finish();
				}
			}
		});
		exit_button = (Button) findViewById(R.id.filebrowser_button2);
		exit_button.setText(R.string.EXIT);
		exit_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityBrowserPic.this.finish();
			}
		});
		m_logo_image = (ImageView) findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(View.GONE);
		m_MobiSafe = (TextView) findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);
		m_Title = (TextView) findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.BROWSER_FILES);
		m_Btn_Title = (ImageButton) findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);

		adapter = new MyAdapter();
		m_ListView = (ListView) findViewById(R.id.filebrowser_listview);
		m_ListView.setAdapter(adapter);
		m_ListView.setOnItemClickListener(onListClickedListener);
		m_ListView.setItemsCanFocus(true);
		// Lists the SD root first; if that listing is null, only the ".." row appears.
		viewFiles(_currentPath);
	}

	private AdapterView.OnItemClickListener onListClickedListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			if (position == 0) {
				/** 点击当前文件夹上一级 */
				File f = new File(_currentPath);
				String parentPath = f.getParent();
				// getParent is null only at the filesystem root, e.g. new File("/").getParent() is
				// null while new File("/sdcard").getParent() is "/".
				if (parentPath != null) {
					viewFiles(parentPath);
				} else {
					Toast.makeText(ActivityBrowserPic.this,
							R.string.NO_PARENTS_MENU, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// 文件夹目录查看
				ImageFileInfo f = m_files.get(position - 1);
				if (f.IsDirectory) {
					viewFiles(f.Path);
				} else {
					// Relies on the row layout: the row's third child is a layout whose first
					// child is the checkbox. Toggling it fires the listener set in getView, which
					// updates the selection.
					LinearLayout layout = (LinearLayout) v;
					LinearLayout layoutsmallView = (LinearLayout) layout
							.getChildAt(2);
					CheckBox checkBox = (CheckBox) layoutsmallView.getChildAt(0);
					checkBox.setChecked(checkBox.isChecked() ? false : true);
				}
			}
		}
	};

	/** 浏览当前用户指定路径下的文件 */
	private void viewFiles(String filePath) {
		// A null result means the folder could not be listed, and no state is changed.
		ArrayList<ImageFileInfo> tmp = PicBrowerHelper.getFiles(this, filePath);

		if (tmp != null) {
			// The selection is cleared because m_setPosition indexes refer to rows of the old
			// folder.
			m_ChoosePic.clear();
			m_setPosition.clear();
			m_files.clear();
			m_files.addAll(tmp);
			// Safe to clear because the entries were already copied into m_files.
			tmp.clear();
			_currentPath = filePath;
			m_filePath.setText(filePath);
			adapter.notifyDataSetChanged();
		}
	}

	/** 屏蔽系统键（回到上一层） */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates up instead of closing and is always consumed, so at the root only a toast
		// appears; the exit button is the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			/** 点击当前文件夹上一级 */
			File f = new File(_currentPath);
			String parentPath = f.getParent();
			if (parentPath != null) {
				viewFiles(parentPath);
			} else {
				Toast.makeText(ActivityBrowserPic.this, R.string.NO_PARENTS_MENU,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// The resume time is stamped before CommonFunc.isToPSW is consulted, and EnterPassword is
		// pushed with isHome=true when it answers true.
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(ActivityBrowserPic.this, EnterPassword.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	class MyAdapter extends BaseAdapter {
		public int getCount() {
			// One extra row for "..".
			return (m_files.size() + 1);
		}

		public Object getItem(int position) {
			// Row 0 has no backing entry, so it yields null.
			return (position == 0 ? null : m_files.get(position - 1));
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each row gets
			// its own checkbox and listener, and its tick comes only from m_setPosition.
			View view = getLayoutInflater().inflate(
					R.layout.checkbox_list_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.checkboxlist_imgFunc);
			holder.textview = (TextView) view
					.findViewById(R.id.checkboxlist_txtFunc);
			holder.checkbox = (CheckBox) view
					.findViewById(R.id.checkboxlist_checkbox);
			view.setTag(holder);

			ImageView imageView = holder.imageView;
			TextView textView = holder.textview;
			final CheckBox checkbox = holder.checkbox;

			if (position == 0) {
				textView.setText("..");
				imageView.setImageResource(R.drawable.folder);
				checkbox.setVisibility(View.GONE);
			} else {
				final ImageFileInfo f = m_files.get(position - 1);

				textView.setText(f.Name);
				imageView.setImageResource(f.getIconResourceId());

				if (f.IsDirectory) {
					checkbox.setVisibility(View.GONE);
				}

				checkbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// The contains checks make repeated events no-ops, e.g. ticking
								// row 3 adds index 2 and its path once; unticking removes both.
								if (isChecked) {
									if (!m_ChoosePic.contains(f.Path)) {
										m_setPosition.add(position - 1);
										m_ChoosePic.add(f.Path);
										// 同步checkBox的显示情况
										for (int i = 0; i < m_ChoosePic.size(); i++) {
											checkbox.setChecked(true);
										}
									}
								} else {
									if (m_ChoosePic.contains(f.Path)) {
										m_setPosition.remove(position - 1);
										m_ChoosePic.remove(f.Path);
										// 同步checkBox的显示情况
										for (int i = 0; i < m_ChoosePic.size(); i++) {
											checkbox.setChecked(false);
										}
									}
								}
							}
						});

				// The listener is attached before this, so re-ticking a restored row calls it, but
				// its path is already in m_ChoosePic and nothing is added.
				if (m_setPosition.contains(position - 1)) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}

			}
			return view;
		}
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textview;
		CheckBox checkbox;
	}
}
