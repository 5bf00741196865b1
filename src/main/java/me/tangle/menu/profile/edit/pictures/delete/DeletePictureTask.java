package me.tangle.menu.profile.edit.pictures.delete;

import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.menu.profile.edit.EditProfileHandler;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that removes one of the user's pictures through the REST api with a DELETE request.
 */
public class DeletePictureTask extends FlashTask <Void, Void, JSONObject> {

	/**
	 * Identifier used for the console log messages.
	 */
	private static final String TAG = DeletePictureTask.class.getSimpleName();

	/**
	 * Link to the father service.
	 */
	private DeletePictureService service = null;

	/**
	 * Reference to the activity handler.
	 */
	private EditProfileHandler handler = null;

	/**
	 * RESTful url.
	 */
	private String url;

	/**
	 * JSONObject to send to the server.
	 */
	private JSONObject jsonToSend = null;

	/**
	 * Facebook token of the user.
	 */
	private String facebookToken = null;

	private volatile boolean running = true;

	/**
	 * Appended to the url to name the picture. It is not put in the body.
	 */
	private String pictureId;

	/**
	 * Used only as the payload of message 4 on success.
	 */
	private int sequenceNumber;

	/**
	 * Instance of the RESTClient.
	 */
	private RESTClient restClient;

	private AppStorage storage;

	/**
	 * Constructor.
	 * 
	 * @param service Link to the father service.
	 */
	public DeletePictureTask(DeletePictureService service, String pictureId, int sequenceNumber) {

		this.service = service;
		this.pictureId = pictureId;
		this.sequenceNumber = sequenceNumber;
		// Copied once, so later setActivityHandler calls on the service do not reach this task.
		this.handler = service.getActivityHandler();

		restClient = new RESTClient();
	}

	/**
	 * Initialize all the params necessary to execute the task.
	 */
	protected void onPreExecute() {

		Log.i(TAG, "onPreExecute");

		HandlerUtility.sendMessage(handler, EditProfileHandler.SHOW_DIALOG);

		/**
		 * Load the authentication Facebook token from the shared preferences holded by the singleton class TangleApplication
		 */
		facebookToken = TangleApplication.getStorage().getString("access_token");

		Log.i(TAG, "Facebook Token loaded");

		jsonToSend = new JSONObject();

		/**
		 * The Facebook token is put in json format. 
		 */
		try {
			// The body holds only the token. A null token makes put remove the key, which leaves
			// an empty object.
			jsonToSend.put("access_token", facebookToken);

		} catch (JSONException e) { e.printStackTrace(); }

		/**
		 * Set the url to the correct url to perform the call to the correct RESTful service
		 */
		url = service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.MANAGE_PICTURE + pictureId;

		// No separator is added. For example, base "B/", user "42", MANAGE_PICTURE "M/" and id
		// "abc" give "B/42M/abc".
		Log.i(TAG, "URL = " + url);
	}

	/**
	 * Performs the request to the server in background.
	 */
	protected JSONObject doInBackground(Void... params) {

		Log.i(TAG, "doInBackground");

		// The token travels in the body of the DELETE request.
		return restClient.requestHandler(url, "DELETE", jsonToSend);
	}

	/**
	 * Runs on the UI thread after doInBackground(Params...).
	 */
	protected void onPostExecute (JSONObject result) {

		Log.i(TAG, "onPostExecute");

		HandlerUtility.sendMessage(handler, EditProfileHandler.DISMISS_DIALOG);

		if (result == null) {

			// A null result sends 0 here, while the add and change tasks send 8.
			HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
		}
		else {
			/**
			 * Manage the reply of the server.
			 */
			try {

				/**
				 * In case of success, so the picture is removed
				 */
				if(result.getString("status").compareToIgnoreCase("success") == 0) {

					HandlerUtility.sendMessage(handler, EditProfileHandler.DELETE_PICTURE, sequenceNumber);
				}
				/**
				 * If there is no internet connection 
				 */
				else if(result.getString("status").compareToIgnoreCase("not_online") == 0) {

					Log.i(TAG, "No Internet Connection!");

					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				else { //in case of server error

					/**
					 * Set the variable sync_flag to false and update it in the shared preferences. 
					 */
					storage = AppStorage.getInstance();
					storage.setContext(TangleApplication.getAppContext());
					storage.storeBoolean("sync_flag", false);

					// Only this branch clears sync_flag. It then sends 0, like the null-result
					// path.
					HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
				}

			} catch (JSONException e) {

				e.printStackTrace();

				HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
			}
		}
	}

	/**
	 * Protected method called when the task is stopped.
	 */
	protected void onCancelled() {

		running = false;
	}	
}
