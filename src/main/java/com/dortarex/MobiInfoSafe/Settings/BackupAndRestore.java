/*
 * Shows a two-row list, backup and restore, under a custom title bar that keeps only its title
 * text. The backup row starts ActivityBackup and passes a timestamped external-storage folder as
 * "filepath"; the restore row opens ChooseRestoreFile. The positions filled by MyAdapter and the
 * cases in the click listener share the same numbering. onResume stamps a resume time in
 * CommonFunc and opens EnterPassword when isToPSW() returns true, and onPause stamps the pause
 * time.
 */
package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupAndRestore extends Activity {
	private ListView mListView;// 声明ListView的对象

	private MyAdapter mMyAdapter;// 声明自定义的适配器对象
	private ImageView m_logo_image;
	private TextView m_MobiSafe;
	private TextView m_Title;
	private ImageButton m_Btn_Title;
	/**
	 * Timestamp of the last backup tap, appended to the backup folder path.
	 */
	private String strtime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView, otherwise Android throws;
		// the title layout is then attached after the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.mylistviewad);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitlebar);
		this.getWindow().setBackgroundDrawableResource(R.color.white);

		if (!CommonFunc.IsADs(BackupAndRestore.this)) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		// The shared title bar has a logo, brand text, title text and button; all are hidden
		// except the title, which shows the backup and restore caption.
		m_logo_image = (ImageView) findViewById(R.id.imgLogo);
		m_logo_image.setVisibility(View.GONE);

		m_MobiSafe = (TextView) findViewById(R.id.txtMobiSafe);
		m_MobiSafe.setVisibility(View.GONE);

		m_Title = (TextView) findViewById(R.id.txtTitle);
		m_Title.setVisibility(View.VISIBLE);
		m_Title.setText(R.string.BACKUP_AND_RESTORE);

		m_Btn_Title = (ImageButton) findViewById(R.id.imgbtnTitlebar);
		m_Btn_Title.setVisibility(View.GONE);

		mMyAdapter = new MyAdapter();

		mListView = (ListView) findViewById(R.id.mylistview);// 生成ListView对象
		mListView.setAdapter(mMyAdapter);
		mListView.setCacheColorHint(0); // 设置listview的背景色
		/*
		 * 设置列表添加事件，展示出对应的点击事件效果
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position; 0 and 1 match the rows built in getView.
				switch (arg2) {
				case 0:// 备份
				{
					// Fourteen digits, year through second, go straight after "/MobiSafe", so two
					// taps in the same second give the same path.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());
					strtime = formatter.format(curDate);
					Intent intent = new Intent();
					intent.putExtra("filepath", Environment
							.getExternalStorageDirectory()
							+ "/MobiSafe"
							+ strtime);
					intent.setClass(BackupAndRestore.this, ActivityBackup.class);
					startActivity(intent);
				}
					break;
				case 1:// 还原
				{
					Intent intent = new Intent();
					intent.setClass(BackupAndRestore.this,
							ChooseRestoreFile.class);
					startActivity(intent);
				}
					break;
				}
			}
		});
	}

	/**
	 * Always two rows; items and ids are simply their positions.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * 得到项目数
		 */
		@Override
		public int getCount() {

			return 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * 自定义适配器，实现得到他的ID
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 生成列表项视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call rather than reusing convertView.
			convertView = getLayoutInflater().inflate(R.layout.mainlistitem,
					parent, false);// 实现了布局文件转换为View

			ViewHolder holder = new ViewHolder();

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.imgFunc);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_arrow);

			holder.textview = (TextView) convertView.findViewById(R.id.txtFunc);

			holder.textview2 = (TextView) convertView
					.findViewById(R.id.txtCaption);

			convertView.setTag(holder);

			ImageView imageView = holder.imageView;
			ImageView iconView = holder.iconView;
			TextView textView = holder.textview;
			TextView textView2 = holder.textview2;
			// Position 0 shows backup and position 1 shows restore, in the same order as the click
			// cases.
			if (position == 0) {
				textView.setText(R.string.BACKUP);
				textView2.setText(R.string.BACKUP_INFO);
				iconView.setImageResource(R.drawable.backup);// 备份
			}

			if (position == 1) {
				textView.setText(R.string.RESTORE);
				textView2.setText(R.string.RESTORE_INFO);
				iconView.setImageResource(R.drawable.restore);// 还原
			}

			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.right_arrow));// 设置imageview对象里资源图片的值

			return convertView;
		}
	}

	private class ViewHolder {
		TextView textview;
		ImageView iconView;
		ImageView imageView;
		TextView textview2;
	}

	@Override
	protected void onResume() {
		// The resume time is stored before isToPSW() is asked, so that call sees the current
		// resume; unlike the settings screen, no database is reopened here.
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(BackupAndRestore.this, EnterPassword.class);// 创建Intent对象
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Only the pause time is stamped; this screen has no flag that resets the stored times.
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}
}
