package me.tangle.menu.profile.edit;

import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update a user's about me. 
 * The user sends a JSONObject, {@link EditProfileService#getData()} and 
 * and receiving a JSOnObject back with the result of the operation performed.
 * During {@link EditProfileTask#doInBackground(Void...)} it sends the POST request, 
 *
 */
public class EditProfileTask extends FlashTask<Void, Void, JSONObject> {

	/**
	 * For log messages
	 */
	private final static String TAG = EditProfileTask.class.getSimpleName();

	/** A JSONObject with the data sent to the server */
	private JSONObject jsonToSend = null;

	private String url;
	private String aboutMe;
	
	private volatile boolean running = true;
	private EditProfileService service = null;
	private EditProfileHandler handler = null;

	/** Facebook parameters */
	private String facebookToken = null;


	private RESTClient restClient;

	/**
	 * Class Constructor.
	 * @param service - the service providing the server url and the handler
	 * @param data - the data/payload a JSONObject
	 */
	public EditProfileTask(EditProfileService service, JSONObject data) {
		this.service = service;

		jsonToSend = new JSONObject();
		// data is used as given, not copied. onPreExecute adds access_token to this same object,
		// so the caller's JSON and the SAVE_INFO payload both carry the token.
		jsonToSend = data;

		// The handler is read once here. A later setActivityHandler on the service does not reach
		// this task.
		this.handler = service.getActivityHandler();
		
		restClient = new RESTClient();
	}

	@Override
	protected void onPreExecute() {
		
		/** get facebook data: token */
		facebookToken = TangleApplication.getStorage().getString("access_token");
		Log.i(TAG, "Facebook Token loaded");
		try {
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The user id is appended directly to the service URL. If getUrl() ends in "/user/" and
		// the id is 42, the request goes to ".../user/42".
		url = service.getUrl() + TangleApplication.getTangleUser().getUserId();
		Log.i(TAG, "URL = " + url);
	
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return restClient.requestHandler(url, "POST", jsonToSend);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// received an invalid JSON response
		if (result == null){
			HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
		}
		else {
			try {
				// status is compared ignoring case. A reply without "status" throws and ends up in
				// ERROR_HAPPENED.
				if (result.getString("status").compareToIgnoreCase("success") == 0){
					HandlerUtility.sendMessage(handler, EditProfileHandler.SAVE_INFO, jsonToSend);
				}
				else if (result.getString("status").compareToIgnoreCase("not_online") == 0){
					Log.i(TAG, "No Internet Connection!");
					// This case shows its toast directly, not through the handler's NETWORK_ERROR.
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				else {
					HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
			}
		}
	}

	@Override
	protected void onCancelled() {
		running = false;
	}

}
