/*
 * Receives logout outcome messages: the two error codes only forward a matching analytics event,
 * while LOGOUT_USER wipes local state and restarts the app at the splash screen. LogOutTask sends
 * either an error code followed by LOGOUT_USER, or LOGOUT_USER alone on success, so the local
 * logout runs whatever the server answered. The activity given here is finished at the end of
 * LOGOUT_USER, so it must be set before that message arrives.
 */
package me.tangle.menu.settings.account.logout;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.database.DbHelper;
import me.tangle.intro.SplashActivity;
import me.tangle.utility.HandlerUtility;

public class LogOutHandler extends Handler {
	
	// TAG
	private static final String TAG = LogOutHandler.class.getSimpleName();
	
	// Statics Fields
	public static final int NETWORK_ERROR = 0;
	public static final int SERVER_ERROR = 1;
	public static final int LOGOUT_USER = 2;
	
	// Private Fields
	private LogoutFragmentActivity activity = null;
	private AnalyticsEventsHandler analyticsEventsHandler;
	
	// CONSTRUCTOR
	public LogOutHandler(LogoutFragmentActivity activity) {
		setActivity(activity);
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	
	public void setActivity(LogoutFragmentActivity activity){
		this.activity = activity;
	}
	
	public LogoutFragmentActivity getActivity(){
		return activity;
	}

	@Override
    public void handleMessage(Message msg) {
		
	    switch(msg.what){
	    
    		case LogOutHandler.NETWORK_ERROR:
    			Log.i(TAG, "NETWORK ERROR");
    			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGOUT_NETWORK_ERROR);
    			break;
    			
    		case LogOutHandler.SERVER_ERROR:
    			Log.i(TAG, "SERVER_ERROR");
    			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGOUT_SERVER_ERROR);
    			break;
    		case LogOutHandler.LOGOUT_USER:
    			
    			Log.i(TAG, "DELETE_USER");
    			
    			//clear storage
    			TangleApplication.getStorage().storeBoolean(LogOutService.LOGOUT_DONE, true);
    			TangleApplication.clearStorage();
    			TangleApplication.resetSharedVariables();
    			SplashActivity.resetSharedVariables();
    			
    			// deleteDatabase returns false when the database was not deleted; logout carries
    			// on either way, only the log line differs.
    			if(TangleApplication.getAppContext().deleteDatabase(DbHelper.getDataBaseName())){
    				Log.i(TAG, "Database removed sucesfully!");
    			} else {
    				Log.i(TAG, "Database NOT REMOVED!");
    			}
    			
    			//react to new state
    			Intent i = new Intent(TangleApplication.getAppContext(), SplashActivity.class);
    			// NEW_TASK is required to start an activity from the application context, and
    			// CLEAR_TASK drops the existing task so Back cannot return to screens of the
    			// logged-out user.
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			Log.d(TAG, String.format("LOGOUT: Start new Intent Splash Activity"));
    			TangleApplication.getAppContext().startActivity(i);
    			// An arg1 of 0 equals LogOutTask.LOGOUT_FULLY_COMPLETED, so the completion event
    			// is only sent when the server confirmed the logout.
    			if (msg.arg1 == 0) {
    				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SERVER_FACEBOOK_LOGOUT_COMPLETED);
    			}
    			// Finish Activity
    			Log.d(TAG, String.format("LOGOUT: finish() "));
    			// Needs a non-null activity from the constructor or setActivity, otherwise this
    			// line throws after the storage has already been cleared.
    			getActivity().finish();
    			break;

	    }   
	 }
}
