/*
 * Sends the server logout as an HTTP DELETE and turns the reply into LogOutHandler messages.
 * onPreExecute builds the JSON body and the URL from stored values, doInBackground hands them to
 * RESTClient, and onPostExecute reads the status field. Only a status of success, in any case,
 * yields LOGOUT_USER with LOGOUT_FULLY_COMPLETED. Every other outcome sends an error code first
 * and then LOGOUT_USER with LOGOUT_NOT_FULLY_COMPLETED, so the local logout is triggered in every
 * branch.
 */
package me.tangle.menu.settings.account.logout;

import android.util.Log;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOutTask extends FlashTask<Void, Void, JSONObject>{
	
	// TAG
	private static final String TAG = LogOutTask.class.getSimpleName();
	
	// Public Statics Fields
	public static final int LOGOUT_FULLY_COMPLETED = 0;
	public static final int LOGOUT_NOT_FULLY_COMPLETED = 1;
	
	// Private Fields
	private LogOutService service = null;
	private JSONObject jsonToSend = null;
	private String facebookToken = null;
	private String url = null;
	private volatile boolean running = true;
	private RESTClient restClient;
	
	public LogOutTask (LogOutService service) {
		
		// Save the references
		this.service = service;
		
		restClient = new RESTClient();
		
	}
	
	@Override
    protected void onPreExecute() {
		Log.i(TAG,"onPreExecute");

		facebookToken = TangleApplication.getStorage().getString("access_token");
		Log.i(TAG, "Facebook Token loaded");
		
		// The stored token goes into this body and again into the query string. The URL is built
		// as base + userId + DEVICES + device_id + LOGOUT + "?access_token=" + token.
		jsonToSend = new JSONObject();
		try {
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			// A failed put only prints the trace; the request still goes out, and the token is
			// still carried in the query string.
			e.printStackTrace();
		}

		// Creation of URL
		url = service.getUrl()
				+ TangleApplication.getTangleUser().getUserId()
				+ RESTApiConstant.DEVICES
				+ TangleApplication.getStorage().getString("device_id")
				+ RESTApiConstant.LOGOUT
				+ "?"
				+ "access_token"
				+ "="
				+ facebookToken;
		
		// The query string carries the token, so it is left out of the log
		Log.i(TAG, "URL = "+url.substring(0, url.indexOf('?')));
		
	}

	@Override
	protected JSONObject doInBackground(Void... values) {

		Log.i(TAG, "doInBackground");
        
        // Uses the url and jsonToSend built in onPreExecute, so that step must have run first.
        return restClient.requestHandler(url, "DELETE", jsonToSend);
	}
	
	@Override
	protected void onPostExecute(JSONObject response)
	{
		Log.i(TAG, "onPostExecute");
		
		String status = null;
		
		// A null result is treated as a server error and still ends in a local logout.
		if(response ==  null){
			Log.i(TAG, "Some EXCEPTION parsing the server response happened and RESULT == NULL");
			Log.i(TAG, "ERROR: LogOut Server resposnse parsing PROBLEM!");
			HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.SERVER_ERROR);
			HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.LOGOUT_USER, Integer.valueOf(LOGOUT_NOT_FULLY_COMPLETED));
		} else {
			
			try {
				status = response.getString("status");
	
				// compareToIgnoreCase also accepts "SUCCESS" or "Success".
				if (status.compareToIgnoreCase("success") == 0) {
					Log.i(TAG,"Logout on the Server DONE SUCCESFULLY!");
					HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.LOGOUT_USER, Integer.valueOf(LOGOUT_FULLY_COMPLETED));
				} else if (status.compareToIgnoreCase("not_online") == 0) {
					// not_online is the only status mapped to NETWORK_ERROR; every other failure
					// is reported as SERVER_ERROR.
					Log.i(TAG,"ERROR: LogOut Network PROBLEM!");
					HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.NETWORK_ERROR);
					HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.LOGOUT_USER, Integer.valueOf(LOGOUT_NOT_FULLY_COMPLETED));
				} else {
					HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.SERVER_ERROR);
					HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.LOGOUT_USER, Integer.valueOf(LOGOUT_NOT_FULLY_COMPLETED));
				}
	
			} catch (JSONException e) {
				// getString throws when the reply has no status field, and that case is handled
				// like an unknown status.
				e.printStackTrace();
				Log.i(TAG, "ERROR: LogOut JSONExeption parsing PROBLEM!");
				HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.SERVER_ERROR);
				HandlerUtility.sendMessage(service.getHandler(), LogOutHandler.LOGOUT_USER, Integer.valueOf(LOGOUT_NOT_FULLY_COMPLETED));
			}
		}
	}
	
	@Override
    protected void onCancelled() { 
		running = false;
    }

}
