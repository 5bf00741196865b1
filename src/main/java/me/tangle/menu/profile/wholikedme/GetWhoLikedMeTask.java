/*
 * Fetches how many people liked the current user and saves that count. onPreExecute reads the
 * stored access token and builds a GET URL from the service's base URL, the WHO_LIKED_ME path and
 * the user id, with the token in the query string. doInBackground sends that request through
 * RESTClient. On a "success" status, onPostExecute counts the entries of data.likes and writes the
 * count to the in-memory user and to storage under "num_who_likes_you".
 */
package me.tangle.menu.profile.wholikedme;

import android.util.Log;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWhoLikedMeTask extends FlashTask <Void, Void, JSONObject> {
	
	private JSONObject jsonToSend = null;
	private JSONObject jsonData = null;
	private JSONArray jsonPeopleWhoLikedMe = null;

	private String facebookToken = null, url = null;

	private static final String TAG = GetWhoLikedMeTask.class.getSimpleName();
	private static final String PEOPLE_WHO_LIKED_ME = "likes";

	private RESTClient restClient;
	private GetWhoLikedMeService service;
	private volatile boolean 	running = true;

	public GetWhoLikedMeTask(GetWhoLikedMeService service) {
		this.service = service;
		jsonToSend = new JSONObject();
		restClient = new RESTClient();
	}

	@Override
	protected void onPreExecute() {

		Log.i(TAG, "onPreExcute before to get the token");

		// If this is null, the string concatenation below puts the text "null" into the query
		// string.
		facebookToken = TangleApplication.getStorage().getString("access_token");
		Log.i(TAG, "Facebook Token present = "+ (facebookToken != null) );

		// load json to send
		jsonToSend = new JSONObject();
		try {
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// load url for WHO LIKED ME
		url = service.getUrl() + RESTApiConstant.WHO_LIKED_ME + TangleApplication.getTangleUser().getUserId() +"?"+"access_token"+"="+facebookToken;

		// the query string carries the token, so it is left out of the log
		Log.i(TAG, "URL = "+ url.substring(0, url.indexOf('?')));
	}

	@Override
	protected JSONObject doInBackground(Void... objects) {
		return restClient.requestHandler(url, "GET", jsonToSend);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null result from the client is ignored, and nothing is stored.
		if(result!=null){
			try { 
				// The status is compared case-insensitively. Any other status is only logged and
				// leaves the stored count as it was.
				if(!result.getString("status").equalsIgnoreCase("success")){

					Log.e(TAG, "status".toUpperCase() + " = "+ result.getString("status"));

				}else{
					jsonData = (JSONObject) result.get("data");

					// A success response without a likes array ends here silently and keeps the
					// previously stored count.
					try {
						jsonPeopleWhoLikedMe = jsonData.getJSONArray(PEOPLE_WHO_LIKED_ME);
					} catch (JSONException e) {
						//Do nothing
						return;
					}

					int numWhoLikesYou = jsonPeopleWhoLikedMe.length();

					// multiple cases

					//case NO people liked you
					if(numWhoLikesYou==0){
						Log.v(TAG, "TASK: No people liked you");
						Log.i(TAG, "People who like me: "+ numWhoLikesYou);

						TangleApplication.getTangleUser().setNumWhoLikesYou(numWhoLikesYou);
						TangleApplication.getStorage().storeInt("num_who_likes_you", numWhoLikesYou);
					}				
					//case Other
					else{
						Log.v(TAG, "TASK: Some one likes you");
						Log.i(TAG, "People who like me: "+ numWhoLikesYou);

						TangleApplication.getTangleUser().setNumWhoLikesYou(numWhoLikesYou);
						TangleApplication.getStorage().storeInt("num_who_likes_you", numWhoLikesYou);
					}
					//	end of case OTHER
				}//end of else

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		running = false;
	}

}
