package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;

// SKELETON: to be written
public class ActivityImportPic extends Activity {
}
