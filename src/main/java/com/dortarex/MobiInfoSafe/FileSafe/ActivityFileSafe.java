package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;

// SKELETON: to be written
public class ActivityFileSafe extends Activity implements UIinterface {
	public void updateUI() {
	}
}
