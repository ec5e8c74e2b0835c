/*
 * Orders FileInfo entries with directories before files, and entries of the same kind by Name in
 * case-sensitive String order.
 */
package com.dortarex.MobiInfoSafe.Settings;

import java.util.Comparator;

/**
 * 类描述：文件排列方式的比较器类，是根据文件与文件夹的不同类型排列的，类似于资源管理器的排列方式。
 */
public class FileComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo object1, FileInfo object2) {
		return object1.IsDirectory && !object2.IsDirectory ? -1000 : (!object1.IsDirectory && object2.IsDirectory ? 1000 : object1.Name.compareTo(object2.Name));
	}

}
