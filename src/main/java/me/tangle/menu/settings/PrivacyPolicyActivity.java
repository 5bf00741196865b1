/*
 * Shows the privacy policy screen under a custom action bar whose title and back arrow come from
 * the settings action-bar layout. The back arrow, system back and onKey with KEYCODE_BACK all go
 * through finishActivity. finishActivity closes the screen with a slide-out animation that
 * reverses the slide-in SettingsActivity uses to open it.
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

public class PrivacyPolicyActivity extends AppBaseActivity{

	private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();
	
	private TextView settingName;
	private ImageView backButton;
	private AnalyticsHandler analyticsHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//create super
		// The title and back views that createActionBar looks up have ids in actionbar_settings,
		// which setCustomView inflates. Those lookups therefore do not depend on the content
		// layout set next.
		createActionBar();//first create actionBar
		setContentView(R.layout.settings_privacy_policy_activity);//then sets the layout
		analyticsHandler = new AnalyticsHandler(this);

	}
	
	@SuppressLint("NewApi")
	private void createActionBar(){
		getSupportActionBar().setCustomView(R.layout.actionbar_settings);
		//Set parameters
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		settingName = (TextView) findViewById (R.id.actionbar_settings_title);
		settingName.setText(getResources().getString(R.string.actionbar_privacy_policy));
		backButton = new ImageButton(TangleApplication.getAppContext());
		backButton = (ImageView) findViewById(R.id.actionbar_settings_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finishActivity();
			}
		});
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		finishActivity();
	}
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finishActivity();
			return true;
		}

		return false;
	}
	@Override
	public void onResume(){
		super.onResume();
	}
 
	/**
	 * The overridePendingTransition call must follow finish for the exit animation to apply.
	 * slide_hold keeps the screen underneath still while this one slides out to the right.
	 */
	private void finishActivity(){
		finish(); //kill the activity
		overridePendingTransition(R.anim.activity_slide_hold,R.anim.activity_slide_out_dx); //Set animation for exit
	}
}
