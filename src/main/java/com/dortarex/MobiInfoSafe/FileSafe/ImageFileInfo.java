package com.dortarex.MobiInfoSafe.FileSafe;

import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.Settings.FileInfo;

/**
 * One row of the picture browser: a folder or a picture.
 */
public class ImageFileInfo extends FileInfo {

	@Override
	public int getIconResourceId() {
		return IsDirectory ? R.drawable.folder : R.drawable.image_file;
	}
}
