/*
 * Posts notification settings to the user's settings endpoint and reports the result to a
 * SettingsHandler. onPreExecute adds the stored access token to the payload and builds the URL
 * from base, userId and SETTINGS. doInBackground sends the payload with RESTClient, and
 * onPostExecute maps the reply status. On success the sent payload goes back with
 * SAVE_NOTIFICATION_SETTINGS; not_online only shows a toast, and any other outcome sends
 * NETWORK_ERROR.
 */
package me.tangle.menu.settings.notifications;

import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.menu.settings.SettingsHandler;
import me.tangle.models.TangleUserModel;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageNotificationsTask extends FlashTask<Void, Void, JSONObject>{
	
	// TAG
	private static final String TAG = ManageNotificationsTask.class.getName();
	
	// Private Fields
	private ManageNotificationsService service = null;
	private TangleUserModel user = null;
	private JSONObject jsonToSend = null;
	private String facebookToken = null;
	private String url;
	private SettingsHandler settingsHandler = null;
	private RESTClient restClient;
	
	public ManageNotificationsTask (ManageNotificationsService service, JSONObject data) {
		
		// Save the references
		this.service = service;
		
		jsonToSend = new JSONObject();
		// jsonToSend is the caller's own object, so the token added in onPreExecute also shows up
		// in the caller's data.
		jsonToSend = data;
		
		// Read once here, so a handler set on the service after the task is built does not reach
		// this task.
		settingsHandler = service.getSettingsHandler();
		
		restClient = new RESTClient();
	}
	
	
	@Override
    protected void onPreExecute() {
		Log.i(TAG,"onPreExecute");
		
		facebookToken = TangleApplication.getStorage().getString("access_token");
		Log.i(TAG, "Facebook Token loaded");
		
		try {
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Creation of URL
		url = service.getUrl()
				+ TangleApplication.getTangleUser().getUserId()
				+ RESTApiConstant.SETTINGS;
		
		Log.i(TAG, "URL = "+url);
		
	}
	
	@Override
	protected JSONObject doInBackground(Void... values) {
		
		Log.i(TAG, "doInBackground");
        
        return restClient.requestHandler(url, "POST", jsonToSend);
	}
	
	@Override
	protected void onPostExecute(JSONObject response)
	{
		super.onPostExecute(response);
		String status = null;
		
		Log.e(TAG, "Insiede onPostExecute");
		
		if(response ==  null){
			
			// ERROR
			HandlerUtility.sendMessage(settingsHandler, SettingsHandler.NETWORK_ERROR);
			
		} else {		
			try {
				
				status = response.getString("status");
	
				// Matched ignoring case; on success the handler receives jsonToSend, which by now
				// includes access_token.
				if (status.compareToIgnoreCase("success") == 0) {
					
					// SUCCESS
					HandlerUtility.sendMessage(settingsHandler, SettingsHandler.SAVE_NOTIFICATION_SETTINGS, jsonToSend);
					
				} else if (status.compareToIgnoreCase("not_online") == 0) {
					
					//Network ERROR
					Log.i(TAG, "No Internet Connection!");
					// This branch tells the user directly and sends nothing to settingsHandler.
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					
				} else {
					// ERROR
					HandlerUtility.sendMessage(settingsHandler, SettingsHandler.NETWORK_ERROR);
				}
	
			} catch (JSONException e) {
				// ERROR
				e.printStackTrace();
				// A reply without a status field lands here and is reported the same way as a null
				// reply.
				HandlerUtility.sendMessage(settingsHandler, SettingsHandler.NETWORK_ERROR);
			}
		}
	}
		
}
