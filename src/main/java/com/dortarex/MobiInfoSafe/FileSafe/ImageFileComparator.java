package com.dortarex.MobiInfoSafe.FileSafe;

import java.util.Comparator;

public class ImageFileComparator implements Comparator<ImageFileInfo>
{
	/**
	 * function			:	compare()
	 * description		:	目录排在文件之前，同类按文件名排序
	 * parameters		:	@param ImageFileInfo file1,ImageFileInfo 文件1
	 * 						@param ImageFileInfo file2,ImageFileInfo 文件2
	 * return			:	int 比较结果
	*/
	public int compare(ImageFileInfo file1, ImageFileInfo file2)
	{
		if (file1.IsDirectory && !file2.IsDirectory)
		{
			return -1000;
		}
		else if (!file1.IsDirectory && file2.IsDirectory)
		{
			return 1000;
		}
		else
		{
			return file1.Name.compareTo(file2.Name);
		}
	}
}
