package com.dortarex.MobiInfoSafe.PicView;

import android.app.Activity;

// SKELETON: to be written
public class ActivityPicView extends Activity {
}
