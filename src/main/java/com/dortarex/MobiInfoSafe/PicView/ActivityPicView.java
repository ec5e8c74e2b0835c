/*
 * Shows pictures from a list of file paths passed in the starting intent, and a horizontal fling
 * steps through the list while skipping entries whose file is gone. onCreate reads the list and
 * start index, shows that picture, then builds the gesture detector that onTouchEvent feeds. A
 * fling calls MovePicture, which tries ShowPicture until a picture loads; only ShowPicture moves
 * m_Index. onResume and onPause stamp CommonFunc's shared times, and onResume opens EnterPassword
 * when CommonFunc.isToPSW says so.
 */
package com.dortarex.MobiInfoSafe.PicView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen picture viewer: shows the picture at "id" of "paths"; a fling to the left shows the
 * next picture, to the right the previous one. Paths whose file is not there are skipped.
 */
public class ActivityPicView extends Activity
{
	private ImageView m_Image;
	private ArrayList<String> m_Paths;
	private int m_Index;
	private GestureDetector m_GestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_view_bk);

		m_Image = (ImageView)findViewById(R.id.image);
		Bundle bundle = getIntent().getExtras();
		m_Paths = bundle.getStringArrayList("paths");
		// m_Index takes the extra even if ShowPicture below refuses it, so the first fling still
		// steps from this index.
		m_Index = bundle.getInt("id");
		ShowPicture(m_Index);

		m_GestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// A fling counts only when it moves further across than down; a missing first
				// event or a mostly vertical fling is left unhandled.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY()))
				{
					return false;
				}
				// A finger moving left (end x below start x) steps forward by 1; moving right
				// steps back by 1.
				MovePicture(e2.getX() < e1.getX() ? 1 : -1);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return m_GestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onResume()
	{
		CommonFunc.onResumeTime = System.currentTimeMillis();
		if (CommonFunc.isToPSW())
		{
			Intent intent = new Intent();
			// With isHome set, EnterPassword finishes on the right password instead of opening
			// ActivityMain, as EnterPasswordTest checks, so the viewer comes back into view.
			intent.putExtra("isHome", true);
			intent.setClass(ActivityPicView.this, EnterPassword.class);
			startActivity(intent);
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		CommonFunc.onPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	//显示第index张图片，文件不存在时返回false
	private boolean ShowPicture(int index)
	{
		// Refuses a null list, an index outside 0..size-1 or a path whose file is gone, and leaves
		// m_Index and the shown image as they were.
		if (m_Paths == null || index < 0 || index >= m_Paths.size() || !new File(m_Paths.get(index)).exists())
		{
			return false;
		}
		m_Index = index;
		m_Image.setImageBitmap(CommonFunc.getDrawable(m_Paths.get(index), 800*480));
		return true;
	}

	//向step方向跳到下一张存在的图片
	private void MovePicture(int step)
	{
		// Tries each next index in the step direction until one shows: with five paths, m_Index 2,
		// step 1 and file 3 gone, it tries 3 and then shows 4. Past either end of the list nothing
		// changes.
		for (int i = m_Index + step; i >= 0 && i < m_Paths.size(); i += step)
		{
			if (ShowPicture(i))
			{
				return;
			}
		}
	}
}
