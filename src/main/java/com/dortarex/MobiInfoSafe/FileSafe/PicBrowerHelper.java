package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;

import com.dortarex.MobiInfoSafe.Settings.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists a folder for ActivityBrowserPic: its folders and the pictures the photo screens can show.
 */
public class PicBrowerHelper {

	private static final String[] PICTURE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

	/** Null when the folder cannot be listed. */
	public static ArrayList<ImageFileInfo> getFiles(Activity activity, String filePath) {
		ArrayList<File> files = FileUtil.listFiles(filePath, PICTURE_EXTENSIONS);
		if (files == null) {
			return null;
		}
		ArrayList<ImageFileInfo> list = new ArrayList<ImageFileInfo>();
		for (File file : files) {
			ImageFileInfo info = new ImageFileInfo();
			info.Name = file.getName();
			info.Path = file.getPath();
			info.IsDirectory = file.isDirectory();
			list.add(info);
		}
		Collections.sort(list, new ImageFileComparator());
		return list;
	}
}
