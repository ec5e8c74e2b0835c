package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists a folder for BackupFileBrowser: its folders and files, folders first.
 */
public class FileActivityHelper {

	/** Null when the folder cannot be listed. */
	public static ArrayList<FileInfo> getFiles(Activity activity, String filePath) {
		return getFiles(filePath, null);
	}

	/** The folders and the files with one of extensions (all files when null), sorted. */
	static ArrayList<FileInfo> getFiles(String filePath, String[] extensions) {
		ArrayList<File> files = FileUtil.listFiles(filePath, extensions);
		if (files == null) {
			return null;
		}
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		for (File file : files) {
			FileInfo info = new FileInfo();
			info.Name = file.getName();
			info.Path = file.getPath();
			info.IsDirectory = file.isDirectory();
			list.add(info);
		}
		Collections.sort(list, new FileComparator());
		return list;
	}
}
