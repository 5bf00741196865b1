/*
 * Starts the friends step of the login chain: run() posts SHOW_DIALOG_INTERESTS_FRIENDS with the
 * session to the handler, then builds a GetFriendsTask holding this service, the handler and the
 * session and schedules it through FlashTask.flashExecute. The task reads its base URL back from
 * this service through getUrl. The task copies the handler when it is created, so setHandler
 * affects only tasks created afterwards.
 */
package me.tangle.intro.login.facebook.friends;

import android.util.Log;

import com.facebook.Session;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.login.facebook.photos.GetPhotosService;
import me.tangle.utility.HandlerUtility;

public class GetFriendsService extends RESTService {
	private static final String TAG = GetPhotosService.class.getSimpleName();
	
	private LoginFacebookHandler            handler                         = null;
	private Session 					    session 	                    = null;
	
	/**
	 * The constructor will put in the local variable the values received
	 */
	public GetFriendsService(LoginFacebookHandler handler, Session session) {
		super();
		
		this.handler                = handler;
		this.session			    = session;
	}
	
	@Override
	public void run() {
		Log.i(TAG, "Inside Run of GetFriendsService");
		
		// Queued before the task is scheduled, so the handler gets this message ahead of any error
		// the task posts later.
		HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_INTERESTS_FRIENDS, session);
		
		GetFriendsTask task = new GetFriendsTask(this, handler, session);
		// The task takes no execute parameters; all its inputs come from the constructor and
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
