package com.dortarex.MobiInfoSafe.Settings;

import com.dortarex.MobiInfoSafe.R;

/**
 * One row of the file browsers: a folder or a file.
 */
public class FileInfo {
	public String Name;
	public String Path;
	public boolean IsDirectory;

	public int getIconResourceId() {
		return IsDirectory ? R.drawable.folder : R.drawable.doc;
	}
}
