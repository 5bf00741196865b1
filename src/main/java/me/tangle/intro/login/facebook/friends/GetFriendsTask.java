/*
 * Posts the stored access token to the friends endpoint for the stored user id and picks the next
 * step from the reply's "status". onPreExecute builds the body and URL, doInBackground performs
 * the POST through RESTClient, and onPostExecute routes the reply. On "success" it starts
 * GetInterestsService with the same handler and session. On "not_online" it shows a toast and
 * reports an error. Any other status, a null reply or a missing status reports SHOW_DIALOG_ERROR
 * tagged with GetFriendsService's simple name. The reply's data is not read here.
 */
package me.tangle.intro.login.facebook.friends;

import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.login.facebook.interests.GetInterestsService;
import me.tangle.intro.login.facebook.interests.GetInterestsTask;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

//AsyncTask<Parameter Sent to doInBackground, Parameter Sent to onProgressUpdate, Return Value from doInBackground>
public class GetFriendsTask extends FlashTask<Void, Void, JSONObject> {
	/** The tag name used for the DEBUG. */
	private static final String TAG = GetInterestsTask.class.getSimpleName();
	
	/**
	 * Used only for its getUrl base when the URL is built.
	 */
	private GetFriendsService       service                       = null;
	private Session 				session 						= null;
	private LoginFacebookHandler    handler                       	= null;
	private RESTClient 				restClient 						= null;
	
	private volatile boolean running                               	= true;
	/**
	 * Set in onPreExecute and read in doInBackground, which the task lifecycle always runs
	 * afterwards.
	 */
	private String 		 			url 						   	= null;
	private String		            facebookToken                  	= null;
	private JSONObject              jsonToSend					   	= null;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Create the JSON to send
		jsonToSend = new JSONObject();
		
		// Get the data from our Preferences
		facebookToken   = TangleApplication.getStorage().getString("access_token");
		
		// Add the data in our JSON object
		try {
			// A failure here is only printed, so the request still goes out with whatever body was
			// built.
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Base URL, then the stored facebook_id, then the friends path constant, joined with no
		// separator added here.
		url = service.getUrl() + TangleApplication.getStorage().getString("facebook_id") + RESTApiConstant.FACEBOOK_USER_FRIENDS;
		
		Log.i(TAG, "URL = " + url);
	}
	
	@Override
	protected JSONObject doInBackground(Void... param) {
		// Perform the request and return the JSONObject
		return restClient.requestHandler(url, "POST", jsonToSend);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		// A null reply from requestHandler counts as a failed request.
		if (result == null) {
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetFriendsService.class.getSimpleName());
		} else {
			try {
				// compareToIgnoreCase returning 0 is a case-insensitive match, so "SUCCESS" also
				// passes; a reply with no "status" makes getString throw and ends in the catch
				// below.
				if (result.getString("status").compareToIgnoreCase("success") == 0) {
					// Start the GetInterestsTask
					GetInterestsService serviceInterests = new GetInterestsService(handler, session);
					// Only schedules the interests task and returns; the login chain continues
					// from that task's result.
					serviceInterests.run();
				} else if(result.getString("status").compareToIgnoreCase("not_online") == 0) {
					Log.i(TAG, "No Internet Connection!");
					
					// Uses the application context because the task holds no Activity.
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetFriendsService.class.getSimpleName());
				} else {
					HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetFriendsService.class.getSimpleName());
				}
			} catch (JSONException e) {
				HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetFriendsService.class.getSimpleName());
				
				e.printStackTrace();
			}
		}
	}

/****************************************************
 * CONSTRUCTOR
 ****************************************************/
	public GetFriendsTask(
		GetFriendsService service,
		LoginFacebookHandler handler,
		Session session
	) {
		super();
		
		this.service            = service;
		this.session 			= session;
		this.handler            = handler;
		
		// Each task gets its own RESTClient instance.
		this.restClient = new RESTClient();
	}
}
