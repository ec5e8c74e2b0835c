/*
 * Contract for objects that can refresh their UI; UPDATELIST is a shared constant.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

public interface UIinterface {
	
	static final int UPDATELIST = 0;
	void updateUI();
	
}
