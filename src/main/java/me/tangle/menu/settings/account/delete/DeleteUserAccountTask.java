/*
 * Sends the account-deletion request as a FlashTask. onPreExecute asks the handler to show the
 * dialog, reads the stored access token, and builds a JSON body plus a URL from the service's base
 * URL, the user id and the token. doInBackground sends a DELETE through RESTClient. onPostExecute
 * always dismisses the dialog first and then maps the reply: a "success" status sends DELETE_USER,
 * "not_online" shows a toast, and a null result, any other status or a missing status sends
 * SERVER_ERROR.
 */
package me.tangle.menu.settings.account.delete;

import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserAccountTask extends FlashTask<Void, Void, JSONObject>
{
	private static final String TAG = DeleteUserAccountTask.class.getSimpleName();
	
	private volatile boolean      running = true;
	private RESTClient        restClient;
	private JSONObject			  jsonToSend = null;
	
	private DeleteUserAccountService service = null;
	private DeleteUserAccountHandler handler = null;
	private String url;
	private String facebookToken 		 = null;
	
	public DeleteUserAccountTask(DeleteUserAccountService service)
	{
		this.service = service;
		// Copied once here; changing the service's handler afterwards does not affect this task.
		handler 	 = service.getActivityHandler();
		restClient   = new RESTClient();
	}
	
	@Override
	protected void onPreExecute()
	{
		Log.i(TAG, "onPreExecute");
		
		// Showing dialog
		HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.SHOW_DIALOG);
		
		facebookToken  = TangleApplication.getStorage().getString("access_token");
		Log.i(TAG, "Facebook Token present = " + (facebookToken != null));
		
		jsonToSend = new JSONObject();
		try {
			// The token goes both into the JSON body and into the query string below.
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		String baseUrl = service.getUrl() + TangleApplication.getTangleUser().getUserId();
		// With user id 42, url becomes getUrl() + "42?access_token=" + token; the token is
		// appended as is, without URL encoding.
		url = baseUrl + "?" + "access_token" + "=" + facebookToken;
		// The token is kept out of the log
		Log.i(TAG, "URL = " + baseUrl);
	}
	@Override
	protected JSONObject doInBackground(Void... values)
	{
		// The parsed response is handed to onPostExecute; null there is treated as a server error.
		Log.i(TAG, "doInBackground");
		// Making request
		return restClient.requestHandler(url,"DELETE", jsonToSend);	
	}
	@Override
	protected void onPostExecute(JSONObject result)
	{
		Log.i(TAG, "onPostExecute");
		if(result == null)
		{
			// Dismissing Dialog
			HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.DISMISS_DIALOG);
			
			HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.SERVER_ERROR);
		}
		else // Request Done
		{
			try
			{
				// The match ignores case, so "SUCCESS" also counts. A reply without "status" makes
				// getString throw JSONException, handled below as a server error.
				if(result.getString("status").compareToIgnoreCase("success") == 0)
				{
					// Dismissing Dialog
					HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.DISMISS_DIALOG);
					
					// Deleted Succesfully
					HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.DELETE_USER);
				}
				else if(result.getString("status").compareToIgnoreCase("not_online") == 0)
				{
					// Dismissing Dialog
					HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.DISMISS_DIALOG);
					
					Log.i(TAG, "No Internet Connection!");
					// This case shows its toast directly with the application context rather than
					// sending NETWORK_ERROR to the handler, and no analytics event follows.
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				else // Request failed
				{
					Log.i(TAG, "ERROR: Delete Account PROBLEM!");
					// Dismissing Dialog
					HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.DISMISS_DIALOG);
					
					HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.SERVER_ERROR);
					
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				
				// Dismissing Dialog
				HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.DISMISS_DIALOG);
				
				Log.e(TAG, "Ops! JSONException Happened!");
				// Warning the user		
				HandlerUtility.sendMessage(handler, DeleteUserAccountHandler.SERVER_ERROR);
				
			}
		}
	}
    @Override
    protected void onCancelled()
    {
    	// Cancellation only clears the running flag; no handler message is sent from here.
    	running = false;
    }
}
