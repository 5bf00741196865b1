package me.tangle.intro.login.facebook.interests;

import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.login.facebook.StoreFacebookLoginDataTask;
import me.tangle.models.facebook.FacebookInterestModel;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//AsyncTask<Parameter Sent to doInBackground, Parameter Sent to onProgressUpdate, Return Value from doInBackground>
public class GetInterestsTask extends FlashTask<Void, Void, JSONObject> {
	/** The tag name used for the DEBUG. */
	private static final String TAG = GetInterestsTask.class.getSimpleName();
	
	private GetInterestsService    service                        = null;
	private Session 				session 						= null;
	private LoginFacebookHandler   handler                        	= null;
	private RESTClient 				restClient 						= null;
	
	private volatile boolean running                               	= true;
	private String 		 			url 						   	= null;
	private String		            facebookToken                  	= null;
	private JSONObject              jsonToSend					   	= null;
	private JSONObject				jsonData						= null;
	
	private static final String     INTERESTS						= "interests";
	private static final String		DATA 							= "data";
	private static final String		SUCCESS                         = "success";
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Create the JSON to send
		jsonToSend = new JSONObject();
		
		// Get the data from our Preferences
		facebookToken   = TangleApplication.getStorage().getString("access_token");
		
		// Add the data in our JSON object
		try {
			// If the put fails, the request still goes out, only without the token.
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Add necessary informations to the URL
		url = service.getUrl() + TangleApplication.getStorage().getString("facebook_id") + RESTApiConstant.FACEBOOK_USER_INTERESTS;
		
		Log.i(TAG, "URL = " + url);
	}
	
	@Override
	protected JSONObject doInBackground(Void... param) {
		// Perform the request and return the JSONObject
		return restClient.requestHandler(url, "POST", jsonToSend);
	}

	/**
	 * Every path except success ends with code 7 and the GetInterestsService name. On success the
	 * chain ends by starting StoreFacebookLoginDataTask.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		if (result == null) {
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetInterestsService.class.getSimpleName());
		} else {
			try {
				// The expected reply holds a status, a top-level is_new_user flag, and a data
				// object with an interests array. A missing key throws JSONException and ends in
				// the failure message.
				if (result.getString("status").compareToIgnoreCase(SUCCESS) == 0) {
					//If the json return is success
					jsonData = (JSONObject)result.get(DATA);
					
					// The interests array is read even when interests are already filled, so a
					// reply without it fails either way.
					JSONArray jsonInterestsArray = (JSONArray) jsonData.get(INTERESTS);
					
					//Store whether the user is new or not
					TangleApplication.getStorage().storeBoolean("is_new_user", result.getBoolean("is_new_user"));
					
					/**********************************************************
					 ********************	INTERESTS *************************
					 **********************************************************/
					
					//We only need to fill the interests if not already filled
					if(!TangleApplication.getTangleUser().areInterestsFetched()) {
						// is_new_user is already stored at this point, so an error in the loop
						// below still leaves it saved.
						for (int i = 0 ; i < jsonInterestsArray.length() ; i++) {
							FacebookInterestModel fbInterest = new FacebookInterestModel();
							
							// An entry that is not an object throws and fails the whole reply.
							// Interests added before it are not removed.
							JSONObject jsonInterestObj = jsonInterestsArray.getJSONObject(i);
							
							// Check if json contains id and retrieve it
							if (jsonInterestObj.has("id")) {
								// Each missing key only leaves that field unset. An entry with
								// none of the four keys is still added.
								fbInterest.setInterestId(jsonInterestObj.getString("id"));
							}
							
							// Check if json contains name and retrieve it
							if (jsonInterestObj.has("name")) {
								fbInterest.setInterestName(jsonInterestObj.getString("name"));
							}
							
							// Check if json contains type and retrieve it
							if (jsonInterestObj.has("type")) {
								fbInterest.setInterestType(jsonInterestObj.getString("type"));
							}
							
							// Check if json contains source and retrieve it
							if (jsonInterestObj.has("source")) {
								fbInterest.setInterestSource(jsonInterestObj.getString("source"));
							}
							
							// The reply's index i is passed as the position, keeping the server's
							// order.
							TangleApplication.getTangleUser().getFacebookUser().addInterest(i, fbInterest);
						}
					} else {
						// The request and the is_new_user update still happen here. Only the
						// parsing is skipped.
						Log.i(TAG, "Interests Already Fetched!");
					}
					
					Log.i(TAG, "All the information are fatched from our server and now we can store it in our DB");
					
					//Now that we have all the information that we need to perform the tasks necessary, we are going to publish the data into our DB
					
					StoreFacebookLoginDataTask serviceStoreLoginData = new StoreFacebookLoginDataTask(handler);
					// Last step of the chain. StoreFacebookLoginDataTask takes over with the same
					// handler.
					serviceStoreLoginData.execute();
				} else if(result.getString("status").compareToIgnoreCase("not_online") == 0) {
					Log.i(TAG, "No Internet Connection!");
					
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetInterestsService.class.getSimpleName());
				} else {
					HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetInterestsService.class.getSimpleName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
				HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetInterestsService.class.getSimpleName());
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		running = false;
	}

/****************************************************
 * CONSTRUCTOR
 ****************************************************/
	public GetInterestsTask(
		GetInterestsService service, 
		LoginFacebookHandler  handler,
		Session session
	) {
		super();
		
		this.service            = service;
		this.session 			= session;
		this.handler            = handler;
		
		this.restClient = new RESTClient();
	}
}
