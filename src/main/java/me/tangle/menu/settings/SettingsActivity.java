/*
 * Settings screen with notification toggles for chat, match and walked-past (proximity) pushes,
 * plus rows for rating, terms, privacy policy, logout and confirmed account deletion.
 * settingNotifications reads the toggle state from storage once. Each tap flips a view's selected
 * state and sets a *PushChanged flag that records whether the new state differs from the stored
 * one. Nothing is sent on tap. Leaving by the back arrow, onBackPressed or onKeyDown calls
 * saveNotifications, which posts a JSON of all three settings through ManageNotificationsService
 * only if some flag is set.
 */
package me.tangle.menu.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.api.RESTClient;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.menu.settings.account.delete.DeleteUserAccountHandler;
import me.tangle.menu.settings.account.delete.DeleteUserAccountService;
import me.tangle.menu.settings.account.logout.LogoutFragmentActivity;
import me.tangle.menu.settings.notifications.ManageNotificationsService;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppBaseActivity{
	
	private static final String TAG = SettingsActivity.class.getName();
	public static final String NOTIFICATION = "Notification";
	public static final String UPDATE_LOCATION = "UpdateLocation";
	
	private ImageView backButton;
	private ImageView notificationCheckboxMessages, notificationCheckboxMatches, notificationCheckboxWalkingPast;
	private LinearLayout rateUsLayout;
	private LinearLayout termsLayout;
	private LinearLayout privacyPolicyLayout;
	private LinearLayout logoutLayout;
	private LinearLayout deleteAccountLayout;
	private AnalyticsHandler analyticsHandler;
	private AnalyticsEventsHandler analyticsEventsHandler;
	private DeleteUserAccountHandler deleteUserAccountHandler;
	/**
	 * The terms, privacy and logout rows share this field, and each click overwrites it before
	 * starting its activity.
	 */
	private Intent intent = null;
	private SettingsHandler settingsHandler;
	
	/**
	 * Each flag is true only while its checkbox differs from the value read from storage when the
	 * screen was built. Flipping a checkbox twice sets its flag back to false.
	 */
	private boolean 
	walkedPastPushChanged=false, matchPushChanged=false, chatPushChanged=false;
	
	/**
	 * Rebuilt on every saveNotifications call and passed to ManageNotificationsService.
	 */
	private JSONObject data  = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before the setting* calls, because each one looks up its row by
		// id in settings_activity.
		setContentView(R.layout.settings_activity);
		analyticsHandler = new AnalyticsHandler(this,SettingsActivity.class.getName());
		analyticsEventsHandler = new AnalyticsEventsHandler();
		setDeleteUserAccountHandler(new DeleteUserAccountHandler(this));
		setSettingsHandler(new SettingsHandler(this));
		createActionBar();
		settingNotifications();
		settingRateUs();
		settingTermsOfUse();
		settingPrivacyPolicy();
		settingLogout();
		settingDeleteAccount();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Registers this screen as the application's current activity each time it returns to the
		// foreground.
		tangleApp.setCurrentActivity(this);
	}
	@Override
	protected void onPause() {
		Log.i(TAG,"onPause()");
		super.onPause();
		
	}
	public void createActionBar(){
		getSupportActionBar().setCustomView(R.layout.actionbar_settings);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		backButton = (ImageView) findViewById(R.id.actionbar_settings_back);
		// The back arrow saves pending notification changes before closing, like the system back
		// paths.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				saveNotifications();
				finishActivity();
			}
		});
	}
	private void settingNotifications() {
		notificationCheckboxMessages = (ImageView) findViewById(R.id.notification_1_checkbox);
		notificationCheckboxMatches = (ImageView) findViewById(R.id.notification_2_checkbox);
		notificationCheckboxWalkingPast = (ImageView) findViewById(R.id.notification_3_checkbox);
		
		// These values are read once and captured by the listeners below, so a later change in
		// storage is not seen while the screen is open.
		final boolean 
			isNotificationMessagesON = TangleApplication.getStorage().getBoolean("chat"),
			isNotificationMatchesON = TangleApplication.getStorage().getBoolean("match"),
			isNotificationWalkingPastON = TangleApplication.getStorage().getBoolean("proximity");
			
		
		// The ImageView's selected state serves as the checkbox's on/off value, and
		// saveNotifications reads it later.
		if(isNotificationMessagesON){
			notificationCheckboxMessages.setSelected(true);
		}
		else {
			notificationCheckboxMessages.setSelected(false);
		}
		if(isNotificationMatchesON){
			notificationCheckboxMatches.setSelected(true);
		}
		else {
			notificationCheckboxMatches.setSelected(false);
		}
		if(isNotificationWalkingPastON){
			notificationCheckboxWalkingPast.setSelected(true);
		}
		else {
			notificationCheckboxWalkingPast.setSelected(false);
		}

		notificationCheckboxMessages.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				// Offline taps are refused with a toast, so the checkbox and its flag keep their
				// previous values.
				if(RESTClient.isOnline()){
					
					// Example: chat is stored as on. The first tap turns it off and sets
					// chatPushChanged true. A second tap turns it back on, which matches the
					// stored value, so the flag goes back to false.
					if(notificationCheckboxMessages.isSelected()==false){
						notificationCheckboxMessages.setSelected(true);
						
						if(isNotificationMessagesON){
							chatPushChanged=false;
							
						}
						else{
							chatPushChanged=true;
						}
					}
					else{
						notificationCheckboxMessages.setSelected(false);
						
						if(isNotificationMessagesON==false){
							chatPushChanged=false;
						}
						else{
							chatPushChanged=true;
						}
					}

				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Same toggle rule as the messages checkbox, applied to matchPushChanged.
		notificationCheckboxMatches.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				if(RESTClient.isOnline()){
					
					if(notificationCheckboxMatches.isSelected()==false){
						notificationCheckboxMatches.setSelected(true);
						
						if(isNotificationMatchesON){
							matchPushChanged = false;
						}
						else {
							matchPushChanged = true;
						}
					}
					else{
						notificationCheckboxMatches.setSelected(false);
						
						if(isNotificationMatchesON==false){
							matchPushChanged = false;
						}
						else {
							matchPushChanged = true;
						}
					}
				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Same toggle rule, applied to walkedPastPushChanged.
		notificationCheckboxWalkingPast.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				if(RESTClient.isOnline()){
					
					if(notificationCheckboxWalkingPast.isSelected()==false){
						notificationCheckboxWalkingPast.setSelected(true);
						
						if(isNotificationWalkingPastON){
							walkedPastPushChanged = false;
						}
						else{
							walkedPastPushChanged = true;
						}
					}
					else{
						notificationCheckboxWalkingPast.setSelected(false);
						
						if(isNotificationWalkingPastON==false){
							walkedPastPushChanged = false;
						}
						else{
							walkedPastPushChanged = true;
						}
					}
				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void settingRateUs(){
		rateUsLayout = (LinearLayout) findViewById(R.id.settings_rate_us);

		rateUsLayout.setOnClickListener(new LinearLayout.OnClickListener(){
			public void onClick(View v) {

				// The click is reported to analytics before the online check, so offline taps are
				// counted too.
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_RATE_US_CLICKED);
				if(RESTClient.isOnline()){
					String packageName = getPackageName(); 
					Log.d(TAG,"Package Name = "+packageName);

					// Tries the store app's market URI first. If no activity handles it, the
					// ActivityNotFoundException branch opens the web store page instead.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
					}
					overridePendingTransition(R.anim.activity_slide_in_dx,R.anim.activity_slide_hold); //Set animation for exit
				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	private void settingTermsOfUse(){
		termsLayout = (LinearLayout) findViewById(R.id.settings_terms_of_use);

		termsLayout.setOnClickListener(new LinearLayout.OnClickListener(){
			public void onClick(View v) {

				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_TOS_CLICKED);
				if(RESTClient.isOnline()){

					intent= new Intent(SettingsActivity.this,TermsOfUseActivity.class);
					Log.i(TAG, "Terms clicked on Settings");
					// With SINGLE_TOP, a repeated tap does not launch another copy if the target
					// is already at the top of the stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_dx,R.anim.activity_slide_hold); //Set animation for exit
				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	private void settingPrivacyPolicy(){
		privacyPolicyLayout = (LinearLayout) findViewById(R.id.settings_privacy_policy);

		privacyPolicyLayout.setOnClickListener(new LinearLayout.OnClickListener(){
			public void onClick(View v) {
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_PRIVACY_POLICY_CLICKED);
				if(RESTClient.isOnline()){

					intent= new Intent(SettingsActivity.this,PrivacyPolicyActivity.class);
					Log.i(TAG, "Privacy Policy clicked on Settings");
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_dx,R.anim.activity_slide_hold); //Set animation for exit
				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	private void settingLogout(){
		logoutLayout = (LinearLayout) findViewById(R.id.settings_logout);

		logoutLayout.setOnClickListener(new LinearLayout.OnClickListener(){
			public void onClick(View v) {
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_LOGOUT_CLICKED);
				if(RESTClient.isOnline()){

					intent= new Intent(SettingsActivity.this,LogoutFragmentActivity.class);
					Log.i(TAG, "Logout clicked on Settings");
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_dx,R.anim.activity_slide_hold); //Set animation for exit
				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	private void settingDeleteAccount(){
		deleteAccountLayout = (LinearLayout) findViewById(R.id.settings_delete_account);

		deleteAccountLayout.setOnClickListener(new LinearLayout.OnClickListener(){
			public void onClick(View v) {
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_DELETE_ACCOUNT_BUTTON_CLICKED);
				// The dialog cannot be cancelled, so the user must choose yes or no, and each
				// choice is reported to analytics.
				if(RESTClient.isOnline()){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
					alertDialogBuilder
					.setTitle(R.string.delete_account_title)
					.setMessage(R.string.delete_account_message)
					.setCancelable(false)
					.setPositiveButton(R.string.yes_delete,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_DELETE_ACCOUNT_YES_CLICKED);
							// Deletion starts only after confirmation, and the service receives
							// the deleteUserAccountHandler set in onCreate.
							DeleteUserAccountService deleteUserAccountService = new DeleteUserAccountService(deleteUserAccountHandler);
							deleteUserAccountService.run();
						}
					})
					.setNegativeButton(R.string.no_cancel_delete,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_DELETE_ACCOUNT_NO_CLICKED);
						}
					});  

					AlertDialog alertDialog = alertDialogBuilder.create();    
					alertDialog.show();
				}
				else{
					Toast.makeText(SettingsActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				
			}
		});

	}
	/**
	 * Builds a payload with all three settings. A changed setting takes the checkbox's current
	 * state and stores a *_push_changed marker, and an unchanged one repeats the stored value. The
	 * request therefore always carries proximity, match and chat.
	 */
	private void saveNotifications(){

		Log.i(TAG, "WALKING PAST CHANGED = "+ walkedPastPushChanged);
		Log.i(TAG, "MATCH CHANGED = "+ matchPushChanged);
		Log.i(TAG, "MASSAGES CHANGED = "+ chatPushChanged);
		
		data  = new JSONObject();
		try {
			
			if(walkedPastPushChanged){
				if(notificationCheckboxWalkingPast.isSelected()){
					data.put("proximity", true);
				}
				else {
					// Only turning a push off is reported to analytics; turning one on is not.
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_TURN_OFF_PUSH_WALKED_PAST);
					data.put("proximity", false);
				}
				// Only the changed marker is stored here, and the stored proximity value itself is
				// not written by this method.
				TangleApplication.getStorage().storeBoolean("walked_past_push_changed", true);
			}
			else{
				data.put("proximity", TangleApplication.getStorage().getBoolean("proximity"));
			}
			
			if(matchPushChanged){
				if(notificationCheckboxMatches.isSelected()){
					data.put("match", true);
				}
				else {
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_TURN_OFF_PUSH_MATCHES);
					data.put("match", false);
				}
				TangleApplication.getStorage().storeBoolean("match_push_changed", true);
			}
			else{
				data.put("match", TangleApplication.getStorage().getBoolean("match"));
			}
			
			if(chatPushChanged){
				if(notificationCheckboxMessages.isSelected()){
					data.put("chat", true);
				}
				else {
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SETTINGS_TURN_OFF_PUSH_CHAT_MSG);
					data.put("chat", false);
				}
				TangleApplication.getStorage().storeBoolean("chat_push_changed", true);
			}
			else{
				data.put("chat", TangleApplication.getStorage().getBoolean("chat"));
			}
		    
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		// No request is made when no flag is set, for example when every toggle ended where it
		// started.
		if(walkedPastPushChanged||matchPushChanged||chatPushChanged){
			ManageNotificationsService manageNotificationsService = new ManageNotificationsService(settingsHandler,data);
			manageNotificationsService.run();
		}
	}
	@Override
	public void onStart(){
		super.onStart();
		new AnalyticsHandler(this);
		
	}
	@Override
	public void onStop(){
		super.onStop();
		new AnalyticsHandler(this);
	}
	public void setDeleteUserAccountHandler(DeleteUserAccountHandler deleteUserAccountHandler){
		this.deleteUserAccountHandler = deleteUserAccountHandler;
	}
	public SettingsHandler getSettingsHandler() {
		return settingsHandler;
	}
	public void setSettingsHandler(SettingsHandler settingsHandler) {
		this.settingsHandler = settingsHandler;
	}
	/**
	 * System back saves pending changes and then closes, the same as the back arrow.
	 */
	@Override
	public void onBackPressed() {
		saveNotifications();
		finishActivity();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			saveNotifications();
			finishActivity();
			return true;
		}

		return false;
	}
	/**
	 * Closes with the same slide-out animation that PrivacyPolicyActivity uses on exit.
	 */
	private void finishActivity(){
		finish(); //kill the activity
		overridePendingTransition(R.anim.activity_slide_hold,R.anim.activity_slide_out_dx); //Set animation for exit
	}
}
