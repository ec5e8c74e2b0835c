/*
 * Lets the user edit a stored text entry: the text and its save path arrive as intent extras
 * "text" and "mPath", the text fills the EditText, and OK writes the edited text back through the
 * database helper before finishing. Cancel finishes without saving. The database is opened in
 * onCreate and closed in onDestroy, while onResume and onPause keep the CommonFunc timestamps used
 * for the password check.
 */
package com.dortarex.MobiInfoSafe.FileSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.MobiInfoSafe.CommonFunc;
import com.dortarex.MobiInfoSafe.DBAdapter;
import com.dortarex.MobiInfoSafe.EnterPassword;
import com.dortarex.MobiInfoSafe.R;
import com.dortarex.MobiInfoSafe.SafeDataItem;

public class BrowseText extends Activity {
    final DBAdapter myDBHelper = new DBAdapter(this);

    private Button okButton;
    private Button cancelButton;
    private EditText edittext;
    private String mPath;

    private ImageView m_logo_image;
    private TextView m_MobiSafe;
    private TextView m_Title;
    private ImageButton m_Btn_Title;

    /**
     * Reused for the update; only its text content and save path are set before
     * UpdataSafeDataText, so its other fields keep their defaults.
     */
    private SafeDataItem safedataitem = new SafeDataItem();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.inputtext);
        myDBHelper.OpenDB();
        // setFeatureInt must follow setContentView for the custom title bar layout to take effect.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
        getWindow().setBackgroundDrawableResource(R.color.white);

        myDBHelper.OpenDB();
        okButton = (Button) findViewById(R.id.inputButton01);
        cancelButton = (Button) findViewById(R.id.inputButton02);
        edittext = (EditText) findViewById(R.id.editinputtext);
        // Requires extras; a missing "text" leaves the field empty, and a missing "mPath" leaves
        // mPath null.
        Bundle bundle = getIntent().getExtras();
        String mText = bundle.getString("text");
        mPath = bundle.getString("mPath");
        this.edittext.setText(mText);

        m_logo_image = (ImageView)findViewById(R.id.imgLogo);
        m_logo_image.setVisibility(View.GONE);
        m_MobiSafe = (TextView)findViewById(R.id.txtMobiSafe);
        m_MobiSafe.setVisibility(View.GONE);
        m_Title = (TextView)findViewById(R.id.txtTitle);
        m_Title.setVisibility(View.VISIBLE);
        m_Title.setText(R.string.OPEN_TEXT);
        m_Btn_Title = (ImageButton)findViewById(R.id.imgbtnTitlebar);
        m_Btn_Title.setVisibility(View.GONE);

        // OK copies the current text and the path from onCreate into the item, updates the
        // database, then closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	// save the edited text for this path
            	String text = edittext.getText().toString();
            	safedataitem.m_strTextContent = text;
            	safedataitem.m_strSavePath = mPath;
            	myDBHelper.UpdataSafeDataText(safedataitem);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // The resume time is stored before CommonFunc.isToPSW is asked; when it returns true,
        // EnterPassword is started with isHome set.
        CommonFunc.onResumeTime = System.currentTimeMillis();
        if (CommonFunc.isToPSW())
        {
            Intent intent = new Intent();
            intent.putExtra("isHome", true);
            intent.setClass(BrowseText.this, EnterPassword.class);
            startActivity(intent);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the resume time recorded in onResume.
        CommonFunc.onPauseTime = System.currentTimeMillis();
        super.onPause();
    }

    /* Dbhelper close */
    @Override 
	protected void onDestroy() 
    {
    	// Closes the helper opened in onCreate.
    	myDBHelper.CloseDB();
        super.onDestroy();
	}
}
