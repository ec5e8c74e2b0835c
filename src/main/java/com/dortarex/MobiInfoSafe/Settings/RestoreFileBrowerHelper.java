package com.dortarex.MobiInfoSafe.Settings;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Lists a folder for ChooseRestoreFile: its folders and its backup archives (*.msb).
 */
public class RestoreFileBrowerHelper {

	/** Null when the folder cannot be listed. */
	public static ArrayList<FileInfo> getFiles(Activity activity, String filePath) {
		return FileActivityHelper.getFiles(filePath, new String[] { ".msb" });
	}
}
