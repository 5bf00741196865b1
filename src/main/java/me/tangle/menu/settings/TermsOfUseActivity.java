/*
 * Shows the terms-of-use screen. onCreate builds a custom action bar with a title from a string
 * resource and a back control, then inflates the content layout. The back control's click, the
 * system back press and onKey with KEYCODE_BACK all go through finishActivity, which finishes the
 * screen and applies a slide-out transition.
 */
package me.tangle.menu.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;

public class TermsOfUseActivity extends AppBaseActivity
{
	private final static String TAG = PrivacyPolicyActivity.class.getSimpleName();
	
	private ImageView backButton		  		= null;
	private TextView  settingName			 	= null;
	private AnalyticsHandler analyticsHandler;
	     
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The views looked up in createActionBar come from the action bar's custom layout, not the
		// content layout, so they are found even though setContentView runs afterwards.
		createActionBar();
		setContentView(R.layout.settings_terms_of_use_activity);
		analyticsHandler = new AnalyticsHandler(this);
	}
	
	@SuppressLint("NewApi")
	private void createActionBar()
    {
    	// Action Bar settings
    	getSupportActionBar().setCustomView(R.layout.actionbar_settings);
    	getSupportActionBar().setDisplayShowCustomEnabled(true);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    		
    	// The title and back ids belong to actionbar_settings, which setCustomView must have
    	// attached first.
    	settingName = (TextView)findViewById(R.id.actionbar_settings_title);
    	settingName.setText(getResources().getString(R.string.actionbar_terms_of_use));
    	    		
    	backButton 			= new ImageButton(TangleApplication.getAppContext());
    	backButton 			= (ImageView)findViewById(R.id.actionbar_settings_back);
    	backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finishActivity();
			}			
		});
    }
	
	@Override
    public void onStart()
	{
        super.onStart();
    }
	
	@Override
    public void onStop()
	{
        super.onStop();
    }
	
	@Override
	public void onBackPressed()
	{
		finishActivity();
	}
	
	/**
	 * Back is consumed (true) after finishing; any other key returns false so it is passed on.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishActivity();
			return true;
		}
		else
			return false;
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * overridePendingTransition must follow finish: the returning screen holds while this one
	 * slides out.
	 */
	private void finishActivity()
	{
		finish();
		overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);
	}
}
