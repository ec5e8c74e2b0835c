/*
 * Public-field holder for one row of the safe-item table, with no behavior of its own beyond
 * default construction.
 */
package com.dortarex.MobiInfoSafe;

// 数据库数据结构定义(保险项表)
public class SafeDataItem
{
	public int     m_iDataID;
	public int     m_iFolderID;
	public String  m_strSavePath;
	public String  m_strTextContent;
	public String  m_strThumbPath;
	public String  m_strDataType;
	public int     m_iReserved1;
	public String  m_strReserved1;
	public int     m_iReserved2;
	public String  m_strReserved2;	

	
	public SafeDataItem()
	{
		
	}
}
