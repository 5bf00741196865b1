/*
 * Schedules the interests request: run() builds a GetInterestsTask from this service, the handler
 * and the session and executes it through FlashTask.flashExecute. Unlike the friends and photos
 * services, it posts no dialog message before scheduling.
 */
package me.tangle.intro.login.facebook.interests;

import android.util.Log;

import com.facebook.Session;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;

public class GetInterestsService extends RESTService{
private static final String TAG = GetInterestsService.class.getSimpleName();
	
	private LoginFacebookHandler            handler                         = null;
	private Session 					 	session 	                    = null;
	
	/**
	 * The constructor will put in the local variable the values received
	 */
	public GetInterestsService(LoginFacebookHandler handler, Session session) {
		super();
		
		this.handler                = handler;
		this.session				= session;
	}
	
	@Override
	public void run() {
		Log.i(TAG, "Inside Run of GetInterestsService");
		
		GetInterestsTask task = new GetInterestsTask(this, handler, session);
		// No execute parameters are passed; the task builds its body and URL itself.
		FlashTask.flashExecute(task, new Void[0]);
	}
	
/*************************************************
 * 	GETTER AND SETTER
 *************************************************/
	
	public LoginFacebookHandler getHandler() {
		return handler;
	}

	/**
	 * The task copies the handler at creation, so a new handler reaches only tasks created later.
	 */
	public void setHandler(LoginFacebookHandler handler) {
		this.handler = handler;
	}
}
