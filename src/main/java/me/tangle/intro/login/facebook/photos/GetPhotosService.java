/*
 * Starts the photos step of the login chain: run() posts SHOW_DIALOG_PICTURES with the session,
 * then schedules a GetPhotosTask built from this service, the handler and the session. When that
 * task gets a "success" reply, it runs GetFriendsService, which in turn leads to the interests
 * request.
 */
package me.tangle.intro.login.facebook.photos;

import android.util.Log;

import com.facebook.Session;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.utility.HandlerUtility;

public class GetPhotosService extends RESTService {
	private static final String TAG  = GetPhotosService.class.getSimpleName();
	
	private LoginFacebookHandler    handler                         = null;
	private Session 						  session 	                      = null;
	
	/**
	 * The constructor will put in the local variable the values received
	 */
	public GetPhotosService(LoginFacebookHandler handler, Session session) {
		super();
		
		this.handler                = handler;
		this.session				= session;
	}
	
	@Override
	public void run() {
		Log.i(TAG, "Inside Run of GetUserPhotosService");

		// Sent before the task is scheduled, so the pictures dialog message is queued ahead of any
		// result message.
		HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_PICTURES, session);
		
		GetPhotosTask task = new GetPhotosTask(this, handler, session);
		// An empty Void array, since the task takes its inputs from the constructor and
		// onPreExecute.
		FlashTask.flashExecute(task, new Void[0]);
	}
	
/*************************************************
 * 	GETTER AND SETTER
 *************************************************/
	
	public LoginFacebookHandler getHandler() {
		return handler;
	}

	public void setHandler(LoginFacebookHandler handler) {
		this.handler = handler;
	}
}
