package com.dortarex.MobiInfoSafe.Settings;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtil {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * Copies a file, or a folder with everything under it, to tar. Folders merge into an existing
	 * tar; files overwrite.
	 */
	public static void copyFile(File src, File tar) throws IOException {
		if (src.isDirectory()) {
			tar.mkdirs();
			File[] files = src.listFiles();
			if (files != null) {
				for (File file : files) {
					copyFile(file, new File(tar, file.getName()));
				}
			}
			return;
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(tar);
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The folders under filePath and the files whose names end in one of extensions (every file
	 * when extensions is null); null when the folder cannot be listed.
	 */
	public static ArrayList<File> listFiles(String filePath, String[] extensions) {
		File[] files = new File(filePath).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<File> list = new ArrayList<File>();
		for (File file : files) {
			if (file.isDirectory() || extensions == null || hasExtension(file, extensions)) {
				list.add(file);
			}
		}
		return list;
	}

	private static boolean hasExtension(File file, String[] extensions) {
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
