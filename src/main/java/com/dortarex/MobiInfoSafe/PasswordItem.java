/*
 * Public-field holder for one password-table row loaded by DBAdapter.
 */
package com.dortarex.MobiInfoSafe;

// 数据库数据结构定义(密码表)
public class PasswordItem
{
	public int     m_passwordid;		// 密码id
	public String  m_password;			// 密码
	public String  m_username;
	public String  m_password_text;
	
	public PasswordItem()
	{
		
	}
}
