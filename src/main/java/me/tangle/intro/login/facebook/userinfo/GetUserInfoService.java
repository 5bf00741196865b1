/*
 * Starts the user-info step of the Facebook login. run() first tells the handler to show the info
 * dialog, passing the session. It then hands itself, the handler and the session to a
 * GetUserInfoTask, executed through FlashTask.flashExecute. The task builds its request URL from
 * this service's getUrl() and reports success or failure through the same handler.
 */
package me.tangle.intro.login.facebook.userinfo;

import android.util.Log;

import com.facebook.Session;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.utility.HandlerUtility;

public class GetUserInfoService extends RESTService {

	private static final String TAG = GetUserInfoService.class.getSimpleName();
	private LoginFacebookHandler handler = null;
	private Session session = null;
	
	public GetUserInfoService(LoginFacebookHandler handler, Session session) {

		this.handler = handler;
		this.session = session;
	}

	@Override
	public void run() {
		
		Log.i(TAG, "Inside Run of GetUserInfoService" );
		
		HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_INFO, session);
	
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(this, handler, this.session);
        FlashTask.flashExecute(getUserInfoTask);   
	}

	public LoginFacebookHandler getHandler() {
		
		return handler;
	}

	public void setHandler(LoginFacebookHandler handler) {
		
		this.handler = handler;
	}
}
