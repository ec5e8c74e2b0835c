package com.dortarex.MobiInfoSafe;

// 数据库数据结构定义(文件夹表)
public class FolderItem 
{
	public int     m_iFolderID;				// 文件夹ID
	public String  m_strFolderName;			// 文件夹名
	public int	   m_iReserved;				// 保留
	public String  m_strReserved;			// 保留
	
	public FolderItem()
	{
		
	}
}
