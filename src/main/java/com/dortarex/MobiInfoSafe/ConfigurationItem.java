/*
 * Holds a configuration id together with its string data.
 */
package com.dortarex.MobiInfoSafe;

public 	class ConfigurationItem
{
	int m_configurationId;
	String m_configurationData;
}
