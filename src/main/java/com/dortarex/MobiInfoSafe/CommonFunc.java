/*
 * Static helpers shared by the app's screens: a lock timer, SharedPreferences wrappers, file
 * clearing, copying and zipping, MD5 password checks, downscaled bitmap loading, device and locale
 * info, and the ad-free check. The lock timer works in a fixed order: each activity writes
 * onPauseTime in onPause, then writes onResumeTime in onResume and calls isToPSW, which compares
 * the two. The preference setters commit synchronously. IsADs reads the same expiry preference
 * that GetPointsActivity writes when points are spent. zipFile walks a folder recursively through
 * zipEntries.
 */
package com.dortarex.MobiInfoSafe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dortarex.MobiInfoSafe.Settings.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// 公共函数类
public class CommonFunc
{
	/** Away longer than this (ms) between a pause and the next resume asks for the password again. */
	public static final long LOCK_DELAY = 60 * 1000;
	/** Preference (in HttpManager.PREF_NAME) holding the time in ms until which no ads are shown. */
	public static final String PREF_KEY_AD_FREE_UNTIL = "AdFreeUntil";

	/**
	 * Static, so every activity in the process shares it; it must be set before isToPSW is called
	 * in the same onResume.
	 */
	public static long onResumeTime;		// 最近一次 onResume 的时间
	/**
	 * Stays 0 until the first pause, and isToPSW treats 0 as never having left.
	 */
	public static long onPauseTime;			// 最近一次 onPause 的时间

	// 离开时间超过锁定时长时需要重新输入密码
	public static boolean isToPSW()
	{
		// Example: paused at 10 000, resumed at 75 000, giving 65 000 > 60 000, so true. The
		// onPauseTime > 0 test keeps the very first resume from asking.
		return onPauseTime > 0 && onResumeTime - onPauseTime > LOCK_DELAY;
	}

	public static boolean IsHasSDCard()
	{
		// A read-only mount reports a different state, so this is true only when the card is
		// writable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 只带确定按钮的提示框; nIcon is not shown
	public static void ShowSimpleAlert(Context context, String strTitle, String strMessage, int nIcon)
	{
		// The listener is empty, so OK only closes the dialog.
		new AlertDialog.Builder(context)
			.setTitle(strTitle)
			.setMessage(strMessage)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			})
			.show();
	}

	private static SharedPreferences GetPreferences(Context context, String strPrefName)
	{
		// The preference name picks the file, so the same key under two names holds two separate
		// values.
		return context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
	}

	public static int GetIntPreferences(Context context, String strKey, String strPrefName, int nDefault)
	{
		return GetPreferences(context, strPrefName).getInt(strKey, nDefault);
	}

	public static void SetIntPreferences(Context context, String strKey, String strPrefName, int nValue)
	{
		// commit() blocks until the value is written; each setter opens its own editor.
		GetPreferences(context, strPrefName).edit().putInt(strKey, nValue).commit();
	}

	public static boolean GetBooleanPreferences(Context context, String strKey, String strPrefName, boolean bDefault)
	{
		return GetPreferences(context, strPrefName).getBoolean(strKey, bDefault);
	}

	public static void SetBooleanPreferences(Context context, String strKey, String strPrefName, boolean bValue)
	{
		GetPreferences(context, strPrefName).edit().putBoolean(strKey, bValue).commit();
	}

	public static long GetLongPreferences(Context context, String strKey, String strPrefName, long lDefault)
	{
		return GetPreferences(context, strPrefName).getLong(strKey, lDefault);
	}

	public static void SetLongPreferences(Context context, String strKey, String strPrefName, long lValue)
	{
		GetPreferences(context, strPrefName).edit().putLong(strKey, lValue).commit();
	}

	// 删除文件夹下的所有内容, 文件夹本身保留
	public static void delDir(File dir)
	{
		// listFiles gives null when dir is not a readable directory, and then nothing is deleted.
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				// Children are emptied first because File.delete removes only empty directories;
				// failed deletes are ignored.
				delDir(file);
			}
			file.delete();
		}
	}

	public static void copyFile(File srcFile, File tarFile) throws IOException
	{
		FileUtil.copyFile(srcFile, tarFile);
	}

	// "1234567" -> "1,234,567"
	public static String insertCom2String(String strNumber)
	{
		StringBuilder sb = new StringBuilder(strNumber);
		// Inserting from the right keeps the earlier indices valid. Example: "1234567" has length
		// 7, so i=4 gives "1234,567", i=1 gives "1,234,567", and i=-2 ends the loop. Three digits
		// or fewer are returned unchanged.
		for (int i = sb.length() - 3; i > 0; i -= 3)
		{
			sb.insert(i, ',');
		}
		return sb.toString();
	}

	public static byte[] b2bMD5(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(data);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Wrapped as unchecked so callers need not handle a checked exception.
			throw new IllegalStateException(e);
		}
	}

	// MD5, lower-case hex
	public static String encodeByMD5(String str)
	{
		StringBuilder sb = new StringBuilder();
		// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
		// that charset.
		for (byte b : b2bMD5(str.getBytes()))
		{
			// b & 0xff maps the signed byte to 0-255, so -1 prints as "ff"; 16 digest bytes give
			// 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// strStored is the hash kept in the database, strTyped what the user entered
	public static boolean authenticatePassword(String strStored, String strTyped)
	{
		// A null stored hash gives false instead of throwing. The comparison is case-sensitive, so
		// the stored hash must be lower-case hex.
		return strStored != null && strStored.equals(encodeByMD5(strTyped));
	}

	/**
	 * The power-of-two inSampleSize that brings a bitmap with the bounds in options under
	 * maxNumOfPixels pixels and, when minSideLength is not -1, its shorter side down to about
	 * minSideLength. -1 leaves that limit out.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		// Example: 4000x3000 with maxNumOfPixels 1 000 000 gives sqrt(12) = 3.46, rounded up to 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// 128 stands in as the bound when no side limit is given.
		int upperBound = (minSideLength == -1) ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound)
		{
			initialSize = lowerBound;
		}
		else if (maxNumOfPixels == -1 && minSideLength == -1)
		{
			initialSize = 1;
		}
		else
		{
			initialSize = (minSideLength == -1) ? lowerBound : upperBound;
		}
		int sampleSize = 1;
		// Rounds up to a power of two: 4 stays 4 and 5 becomes 8. The result is at least 1.
		while (sampleSize < initialSize)
		{
			sampleSize <<= 1;
		}
		return sampleSize;
	}

	// 按不超过maxNumOfPixels像素缩小读取图片, 内存不足时返回null
	public static Bitmap getDrawable(String path, int maxNumOfPixels)
	{
		Bitmap bmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = computeSampleSize(opts, -1, maxNumOfPixels);
		opts.inJustDecodeBounds = false;
		try
		{
			// decodeFile also returns null when the file cannot be decoded.
			bmp = BitmapFactory.decodeFile(path, opts);
		}
		catch (java.lang.OutOfMemoryError e)
		{
			bmp = null;
		}
		return bmp;
	}

	public static String getIMEI(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the phone-state permission; without it the SecurityException below
			// yields "".
			String strIMEI = tm.getDeviceId();
			return strIMEI == null ? "" : strIMEI;
		}
		catch (SecurityException e)
		{
			return "";
		}
	}

	public static String GetSoftwareVersion(Context context)
	{
		try
		{
			// Any failure, including a missing package, yields "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String getLocale()
	{
		// Language and country joined by an underscore, such as "en_US".
		return Locale.getDefault().toString();
	}

	public static boolean LanguageIsEnglish()
	{
		return "en".equals(Locale.getDefault().getLanguage());
	}

	public static byte[] RC4(byte[] key, byte[] data)
	{
		return com.dortarex.MobiInfoSafe.RC4.RC4Method(key, data);
	}

	public static String encBase64(byte[] data)
	{
		// NO_WRAP keeps the output on one line with no line breaks.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	// 去广告期限内(GetPointsActivity 购买)返回 true
	public static boolean IsADs(Context context)
	{
		// The default of 0 means no purchase was ever made, so this is false.
		long lAdFreeUntil = GetLongPreferences(context, PREF_KEY_AD_FREE_UNTIL, HttpManager.PREF_NAME, 0);
		return System.currentTimeMillis() < lAdFreeUntil;
	}

	// 把文本写入 strDir + strFileName
	public static void stringtoTxt(String strDir, String strText, String strFileName) throws IOException
	{
		// Overwrites any existing file and writes UTF-8 whatever the platform charset is; the
		// directory must already exist.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(strDir, strFileName)), "UTF-8");
		try
		{
			// A null text produces an empty file.
			writer.write(strText == null ? "" : strText);
		}
		finally
		{
			writer.close();
		}
	}

	// 压缩文件夹, 第一个条目是文件夹本身 ("name/")
	public static void zipFile(File folder, String strZipPath) throws IOException
	{
		// Overwrites any existing archive at strZipPath.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(strZipPath));
		try
		{
			// Entry names start with the folder's own name. Example: folder "backup" holding a.txt
			// gives the entries "backup/" and "backup/a.txt".
			zipEntries(zos, folder, folder.getName() + "/");
		}
		finally
		{
			zos.close();
		}
	}

	private static void zipEntries(ZipOutputStream zos, File file, String strEntryName) throws IOException
	{
		// A name ending in "/" marks a directory entry, which has no data, so it is closed at
		// once.
		zos.putNextEntry(new ZipEntry(strEntryName));
		if (file.isDirectory())
		{
			zos.closeEntry();
			File[] files = file.listFiles();
			if (files != null)
			{
				for (File child : files)
				{
					// Subdirectories get a trailing "/" so their children's names nest under them.
					zipEntries(zos, child, strEntryName + child.getName() + (child.isDirectory() ? "/" : ""));
				}
			}
			return;
		}
		// The file is streamed into the open entry in 4 KB chunks.
		FileInputStream fis = new FileInputStream(file);
		try
		{
			byte[] buf = new byte[4096];
			int len;
			while ((len = fis.read(buf)) != -1)
			{
				zos.write(buf, 0, len);
			}
		}
		finally
		{
			fis.close();
		}
		zos.closeEntry();
	}
}
