/*
 * Reports that the current user viewed a person's profile and records the returned view count on
 * that person's model. doInBackground builds a JSON body from the current user's id and Facebook
 * id and the person's id and Facebook id. It logs that body with the service URL and returns the
 * object held in jsResponse, or null on a JSONException. onPostExecute reads the boolean "outcome"
 * from the result. When outcome is true, it stores the integer "views" on the PersonSeenModel. A
 * null result or missing keys are only logged.
 */
package me.tangle.person_seen.profile;

import android.util.Log;

import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.PersonSeenModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPersonProfileViewTask extends FlashTask<Void, JSONObject, JSONObject> {
	private static final String TAG = SendPersonProfileViewTask.class.getSimpleName();
	private RESTClient restClient;
	/**
	 * Keys read from the result in onPostExecute.
	 */
	private static final String OUTCOME = "outcome";
	private static final String VIEWS = "views";

	private JSONObject jsResponse;
	private static final boolean ALL_OK = true;
	private volatile boolean running = true;
	private SendPersonProfileViewService service;
	private PersonSeenModel personSeen;
	
	public SendPersonProfileViewTask(SendPersonProfileViewService service, PersonSeenModel personSeen) {
		this.jsResponse = null;
		this.service = service;
		this.personSeen = personSeen;
	}

	@Override
	protected void onPreExecute() {	
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			JSONObject jsonObjToSend = new JSONObject();
			
			// Both current-user ids come from the application's current TangleUser.
			jsonObjToSend.put("user_id", TangleApplication.getTangleUser().getUserId());
			jsonObjToSend.put("user_facebook_id", TangleApplication.getTangleUser().getFacebookUser().getId());
			
			jsonObjToSend.put("person_id", personSeen.getId());
			jsonObjToSend.put("person_facebook_id", personSeen.getTangleUser().getFacebookUser().getId());

			Log.v(TAG, "JSON sent:" + jsonObjToSend.toString());
			
			jsResponse = new JSONObject();
						
			if(jsResponse != null){
				Log.v(TAG, service.getUrl().toString());
				Log.v(TAG, jsonObjToSend.toString());
			}
			
			return jsResponse;
		} 
		catch (JSONException e) {
			e.printStackTrace();
			// A null return is logged in onPostExecute as a failed send, and the model is left
			// untouched.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		Log.e(TAG, "Insiede onPostExecute");

		// MANAGING THE RESPONSE
		if(result == null) {
			Log.d(TAG, "Error Senting Person profile viewed");
		}
		else {
			try {
				// If "outcome" is missing, get throws a JSONException, which is caught below.
				boolean outcome = (Boolean)result.get(OUTCOME);

				Log.d(TAG, result.toString());

				if(outcome == ALL_OK){
					Log.e(TAG, "Server OK response = " + outcome);
					// The count is only stored on a true outcome; for example,
					// {"outcome":true,"views":12} sets the counter to 12.
					personSeen.setCouterProfileViews(result.getInt(VIEWS));
				}
				else{
					Log.e(TAG, "Server FALSE response = " + outcome);
				}

			} catch (JSONException e) {
				// A missing key or a bad value leaves the model's view counter as it was.
				Log.e(TAG, "JSONException Happend");
				e.printStackTrace();		
			}
		}
	}

	protected void onCancelled() {
		running = false;
	}
}
