package com.dortarex.MobiInfoSafe;

import android.app.Activity;

// SKELETON: to be written
public class GetPointsActivity extends Activity {
}
