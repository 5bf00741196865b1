/*
 * Bundles the logout screen and its LogOutHandler for one server logout request. run starts a new
 * LogOutTask, which takes the base URL from the inherited getUrl and posts its results to
 * getHandler.
 */
package me.tangle.menu.settings.account.logout;

import android.util.Log;

import me.tangle.api.RESTService;

public class LogOutService extends RESTService {
	
	// TAG
	private static final String TAG = LogOutService.class.getSimpleName();

	// Public Fields
	public static final String LOGOUT_DONE = "Logout_done";
	
	// Private Fields
	private LogOutHandler handler = null;
	private LogoutFragmentActivity logOutActivity;

	public LogOutService(LogoutFragmentActivity logOutActivity, LogOutHandler handler) {
		Log.v(TAG, "LogOutService creation.");
		setLogOutActivity(logOutActivity);
		setHandler(handler);
	}

	// To start the Thread
	public void run() {
		// Each call builds a fresh task, so calling run twice sends two requests.
		LogOutTask task = new LogOutTask(this);
		task.execute();
	}

	/*
	 * Getters and Setters Methods
	 */
	public void setHandler(LogOutHandler handler) {
		this.handler = handler;
	}

	public LogOutHandler getHandler() {
		return handler;
	}

	public LogoutFragmentActivity getLogOutActivity() {
    
    	return logOutActivity;
    }

	public void setLogOutActivity(LogoutFragmentActivity logOutActivity) {

    	this.logOutActivity = logOutActivity;
    }

}
