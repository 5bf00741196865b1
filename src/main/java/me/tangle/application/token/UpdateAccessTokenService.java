/*
 * Starts an access-token update. The constructor keeps the Facebook session, and run() passes that
 * session and this service to an UpdateAccessTokenTask, which it starts through
 * FlashTask.flashExecute.
 */
package me.tangle.application.token;

import android.util.Log;

import com.facebook.Session;

import me.tangle.api.RESTService;
import me.tangle.application.thread.FlashTask;

public class UpdateAccessTokenService extends RESTService {
	private static final String TAG = UpdateAccessTokenService.class.getSimpleName();

	private Session token = null;

	public UpdateAccessTokenService(Session session) {
		setSession(session);
	}

	@Override
	public void run() {
		Log.i(TAG, "Run RESTService");

		final UpdateAccessTokenService localService = this;

		// The task gets this service so it can build its request URL from the service's getUrl().
		UpdateAccessTokenTask currentTask = new UpdateAccessTokenTask(localService, token);
		FlashTask.flashExecute(currentTask);
	}

	/**
	 * @return the session
	 */
	public Session getSession() {
		return token;
	}

	/**
	 * @param session
	 *            the session to set
	 */
	public void setSession(Session session) {
		this.token = session;
	}

}
