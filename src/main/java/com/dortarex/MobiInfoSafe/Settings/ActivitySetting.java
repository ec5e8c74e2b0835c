/*
 * Shows the settings menu as a list whose rows open password change, backup and restore, file
 * export, a wipe-everything action, an about dialog and, in one case, a points screen. onCreate
 * opens the database and builds the list. MyAdapter decides how many rows there are and what each
 * shows, while the click listener maps the same positions to actions, so the two must stay in
 * step. The wipe runs on a background thread behind progress dialog 0, then posts message 0 to the
 * handler, which closes the dialog and reports success on the UI thread. onResume and onPause
 * stamp times in CommonFunc before and after isToPSW() is asked.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.FolderItem;
import com.dortarex.MobiInfoSafe.GetPointsActivity;
import com.dortarex.MobiInfoSafe.PasswordItem;
import com.dortarex.MobiInfoSafe.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//一级目录
public class ActivitySetting extends Activity {

	FolderItem[] mFilesId;

	private ListView mListView;// 声明ListView的对象

	private MyAdapter mMyAdapter;// 声明自定义的适配器对象

	final DBAdapter myDBHelper = new DBAdapter(this);// 创建数据库对象

	/**
	 * Replaced by the database copy in onCreate and again in every onResume.
	 */
	PasswordItem password = new PasswordItem();

	private ProgressDialog m_pDialog;// 创建对话框对象

	/**
	 * Holds the background thread that performs the wipe started from showalert().
	 */
	private Thread thread;

	/**
	 * Timestamp of the last export tap, appended to the export folder path.
	 */
	private String strtime;

	/**
	 * Set just before the points screen is started, so the pause caused by leaving for it resets
	 * CommonFunc's resume and pause times once and then clears the flag.
	 */
	private boolean isSysRecord = false;

	/**
	 * Built as a field while the activity is being constructed on the main thread, so
	 * handleMessage runs there even though message 0 comes from the wipe thread.
	 */
	private Handler handler = new Handler() {// handler 对象

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// dismissDialog throws if dialog 0 was never shown through showDialog; the
					// catch stops a crash then, but the success alert is skipped too.
					dismissDialog(0);
					showonekey();// 一键清除成功
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylistviewad);

		// The banner loads only when IsADs returns false; the same test also decides in getCount
		// whether the extra sixth row appears.
		if (!CommonFunc.IsADs(ActivitySetting.this)) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		// Opened once here and closed in onDestroy; onResume closes and reopens it in between.
		myDBHelper.OpenDB();

		password = myDBHelper.GetPasswordInfo();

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

				// arg2 is the tapped row position and must match the positions filled in getView;
				// case 5 is reachable only when getCount returns 6.
				switch (arg2) {
				case 0:// 设置密码
				{
					Intent intentPSW = new Intent();// 创建Intent对象
					intentPSW.setClass(ActivitySetting.this,
							ActivityModifyPSD.class);
					startActivity(intentPSW);
				}
					break;
				case 1:// 备份与还原
				{

					Intent intent = new Intent();
					intent.setClass(ActivitySetting.this,
							BackupAndRestore.class);
					startActivity(intent);
				}
					break;
				case 2:// 导出文件
				{
					// The pattern gives fourteen digits, year through second, appended to
					// "/MobiSafe" with no separator, so two taps within the same second produce
					// the same path.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());
					strtime = formatter.format(curDate);
					Intent intent = new Intent();
					intent.putExtra("filepath", Environment
							.getExternalStorageDirectory()
							+ "/MobiSafe"
							+ strtime);
					intent.setClass(ActivitySetting.this, ExportFiles.class);
					startActivity(intent);
				}
					break;
				case 3:// 一键清除
				{
					// Only asks for confirmation; nothing is deleted unless OK is pressed.
					showalert();
				}
					break;
				case 4:// 关于
				{
					// Dialog 1 is created by onCreateDialog on first use and then reused by the
					// activity on later taps.
					showDialog(1);
				}
					break;

				case 5: {
					Intent i = new Intent();
					i.setClass(ActivitySetting.this, GetPointsActivity.class);
					// Set before startActivity so the onPause that follows sees it.
					isSysRecord = true;
					startActivity(i);

				}
					break;
				}
			}
		});

	}

	/**
	 * Supplies rows by position only; items and ids are just the position numbers.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * 得到项目数
		 */
		@Override
		public int getCount() {
			// English with ads shown gives 6 rows, including "remove ads" at position 5; any other
			// case gives 5, which hides that row and its click case.
			if (CommonFunc.LanguageIsEnglish()
					&& !CommonFunc.IsADs(ActivitySetting.this)) {
				return 6;
			} else {
				return 5;
			}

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

			// A fresh row is inflated on every call, so recycled convertView rows are not reused.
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

			// Each position gets its title, caption and icon; the order here must match the cases
			// in onItemClick.
			if (position == 0) {
				textView.setText(R.string.SETTING_PASSWORD);
				textView2.setText(R.string.SETTING_PASSWORD_TEXT);
				iconView.setImageResource(R.drawable.passwordsetting);// 设置密码
			}

			if (position == 1) {
				textView.setText(R.string.BACKUP_AND_RESTORE);
				textView2.setText(R.string.BACKUP_AND_RESTORE_TEXT);
				iconView.setImageResource(R.drawable.backupandrecovery);// 导入与导出
			}
			if (position == 2) {
				textView.setText(R.string.EXPORT_FILES);
				textView2.setText(R.string.EXPORT_FILES_TEXT);
				iconView.setImageResource(R.drawable.exportfiles);// 导出文件
			}
			if (position == 3) {
				textView.setText(R.string.ONE_KEY_TO_CLEAR);
				textView2.setText(R.string.ONE_KEY_TEXT);
				iconView.setImageResource(R.drawable.onekeytoclear);// 一键清除
			}
			if (position == 4) {
				textView.setText(R.string.ABOUT);
				textView2.setText(R.string.ABOUT_PG);
				iconView.setImageResource(R.drawable.about);// 关于
			}
			if (position == 5) {
				textView.setText(R.string.KILL_AD);
				textView2.setText(R.string.KILLAD_TEXT);
				iconView.setImageResource(R.drawable.kill_ads);// 去广告
			}

			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.right_arrow));// 设置imageview对象里资源图片的值

			return convertView;
		}

	}

	/**
	 * Groups the four views of one list row.
	 */
	private class ViewHolder {
		TextView textview;
		ImageView iconView;
		ImageView imageView;
		TextView textview2;
	}

	/**
	 * 显示AlertDialog，提示“是否一键清除”功能
	 */
	private void showalert() {
		// Confirmation dialog for the wipe; pressing OK shows progress dialog 0 and starts the
		// deleting thread.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ActivitySetting.this);// 新建对话框对象
		alertDialog.setTitle(R.string.ONE_KEY_TO_CLEAR); // 标题
		alertDialog.setMessage(R.string.ONE_KEY_TO_CLEAR_TEXT);// 内容
		alertDialog.setPositiveButton(
				R.string.OK,// 确认按钮名称为确定
				new DialogInterface.OnClickListener() {// 点击确定按钮
					public void onClick(DialogInterface dialog, int which) {
						showDialog(0);// 执行显示ProgressDialog对话框
						/*
						 * 线程处理
						 */
						thread = new Thread() {
							public void run() {
								try {
									// Waits one second before deleting; an interruption is only
									// logged and the wipe still goes ahead.
									sleep(1000);// 线程为1秒
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								// Removes all stored records first and then all folders from the
								// database.
								myDBHelper.DeleteALLData();
								myDBHelper.DeleteALLFolder();
								String truefilepath = Environment
										.getExternalStorageDirectory()
										+ "/mobisafe/image";
								//图片
								File f = new File(truefilepath);//创建对象
								// listFiles returns null when the directory is missing or
								// unreadable, which the check below skips; only direct children
								// are deleted and each delete result is ignored.
								File[] files = f.listFiles();//获取所有文件
								if (files != null) {
									for (File file : files) {
										file.delete();
									}
								}
								//录音
								String truefilepathrec = Environment
										.getExternalStorageDirectory()
										+ "/mobisafe/REC";
								File frec = new File(truefilepathrec);
								File[] filesrec = frec.listFiles();
								if (filesrec != null) {
									for (File file : filesrec) {
										file.delete();
									}
								}

								// Sent only after both database calls and both file sweeps finish,
								// so the handler reports success once all of them have run.
								handler.sendEmptyMessage(0);// 发送一个空消息
							}
						};
						thread.start();
					}
				})
				.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {// 点击取消按钮
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();// 创建对话框
		alertDialog.show(); // 显示对话框
	}

	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids leave dialog null, so showDialog gets no dialog for them.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = buildProgressDialog(this);
			break;// 构建进程对话框
		case 1:
			dialog = buildAboutDialog(this);
			break; // 构建关于对话框

		}
		return dialog;
	}

	/**
	 * Builds the spinner shown during the wipe and keeps it in m_pDialog; it is not cancelable, so
	 * it stays up until the handler calls dismissDialog(0).
	 */
	private Dialog buildProgressDialog(Context context) {
		m_pDialog = new ProgressDialog(context);

		m_pDialog.setTitle(R.string.ONE_KEY_TO_CLEAR); // 设置标题

		m_pDialog.setMessage(getText(R.string.ONE_KEY_TO_CLEAR_ING)); // 设置信息提示文字

		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置对话框风格
		/*
		 * STYLE_HORIZONTAL
		 * ：数字式进度条 STYLE_SPINNER：圆形进度条
		 */

		m_pDialog.setIndeterminate(false);
		/*
		 * 方法setIndeterminate
		 * (boolean)：该方法在进度条风格设置为STYLE_HORIZONTAL,可设置进度条的是否为明确(false)和不明确
		 * (true)。 　　（1）当设置参数为true时，系统显示一个不明确进度的进度条，一般用于当无法确定任务所要完成的时间的时候
		 * ，所以也无法更新进度，比如升级系统时候等。 　　（2）当设置为false时，系统显示一个明确进度的进度条
		 */

		m_pDialog.setCancelable(false); // 设置对话框是否为取消形式
		return m_pDialog;
	}

	/**
	 * 显示AlertDialog，提示“清除成功”功能
	 */
	private void showonekey() {
		// Called from the handler after the wipe, so it runs on the UI thread; OK simply closes
		// it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ActivitySetting.this);
		alertDialog.setTitle(R.string.ONE_KEY_TO_CLEAR); // 标题
		alertDialog.setMessage(getText(R.string.ONE_KEY_TO_CLEAR_SUCESS));// 内容
		alertDialog.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
								});
		alertDialog.show();// 显示
	}

	/**
	 * @return 关于
	 */
	public Dialog buildAboutDialog(Context context) {
		// Inflates the about layout without a parent and wraps it in an alert with the app title,
		// icon and an OK button that only closes it.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View textEntryView = inflater.inflate(R.layout.about, null);
		android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(
				context);
		ad.setTitle(R.string.MobiInfoSafe);
		ad.setIcon(R.drawable.mobiinfosafesmall);
		ad.setView(textEntryView);
		ad.setPositiveButton(R.string.OK,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		return ad.create();
	}

	@Override
	protected void onResume() {
		// onResumeTime is written before isToPSW() is asked, so that call sees this resume time. A
		// true result opens EnterPassword with isHome set. The database is reopened first: a restore
		// may have put another file in its place meanwhile.
		myDBHelper.CloseDB();
		myDBHelper.OpenDB();
		// Rereads the password record from the reopened database.
		password = myDBHelper.GetPasswordInfo();
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW()) {
			Intent intent = new Intent();
			intent.putExtra("isHome", true);
			intent.setClass(ActivitySetting.this, EnterPassword.class);// 创建Intent对象
			startActivity(intent);
		}
		super.onResume();
	}

	 @Override
		protected void onPause() {
		 // Always stamps the pause time first; the reset below then overrides it when leaving for
		 // the points screen.
		 CommonFunc.onPauseTime = System.currentTimeMillis();
		if(isSysRecord) {
			CommonFunc.onResumeTime = 0;
			CommonFunc.onPauseTime = 0;
			isSysRecord = !isSysRecord;
		}
		super.onPause();
	 }
	/**
	 * 关闭数据库
	 */
	@Override
	protected void onDestroy() {
		// Releases the database opened in onCreate and reopened in each onResume.
		myDBHelper.CloseDB();
		super.onDestroy();
	}
}
