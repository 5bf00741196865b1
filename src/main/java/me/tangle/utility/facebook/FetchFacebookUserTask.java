package me.tangle.utility.facebook;

import android.util.Log;

import com.facebook.Session;

import java.util.Date;

import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.utility.HandlerUtility;

/**
 * Fetches the user's Facebook profile off the main thread, then tells the handler whether a
 * birthday is known.
 */
public class FetchFacebookUserTask extends FlashTask<Void, Void, Void> {
	// INDENT
    private static final String TAG = FetchFacebookUserTask.class.getSimpleName();
	//LOCALS
	private LoginFacebookHandler handler;
    private Session session;

	public FetchFacebookUserTask(Session session,LoginFacebookHandler handler) {
		this.session = 	session;
		this.handler = 	handler;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i(TAG,"Session status: " + session.getState());
	}

	@Override
	protected Void doInBackground(Void... params) {
		//Executing the FQL Facebook Request about User Info
		FacebookFQLRequests.getFacebookUser(session,handler);
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Date userBirthday;
		
		// If the query failed before setBirthday ran, this reads whatever birthday the model
		// already held.
		userBirthday = TangleApplication.getTangleUser().getBirthday();
		
		//Checking if the Facebook birthday for the user was found or not 
		if(userBirthday != null){
			//Facebook Birthday is OK
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.CHECK_BIRTHDAY, userBirthday);
		}else{
			//Facebook Birthday is NOT ok, the User should insert it
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_INSERT_AGE, session);
		}
	}
}
