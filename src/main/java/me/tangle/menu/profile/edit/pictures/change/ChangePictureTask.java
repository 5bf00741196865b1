package me.tangle.menu.profile.edit.pictures.change;

import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.menu.profile.edit.pictures.facebook.pictures.ChooseFacebookPictureHandler;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that replaces one of the user's pictures with a new Facebook picture through the REST api.
 */
public class ChangePictureTask extends FlashTask <Void, Void, JSONObject> {

	/**
	 * Identifier used for the console log messages.
	 */
	private static final String TAG = ChangePictureTask.class.getSimpleName();

	/**
	 * Link to the father service.
	 */
	private ChangePictureService service = null;

	/**
	 * Reference to the activity handler.
	 */
	private ChooseFacebookPictureHandler handler = null;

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
	 * Appended to the url to name the picture being replaced. It is not put in the body.
	 */
	private String pictureToDeleteId;

	/**
	 * Not sent to the server. It is passed to the handler only on success.
	 */
	private int sequenceNumber;

	/**
	 * Its fields form the photo object of the body, and it is also the payload of message 6 on
	 * success.
	 */
	private FacebookPhotoModel newPicture;

	/**
	 * Instance of the RESTClient.
	 */
	private RESTClient restClient;

	/**
	 * Only assigned on the server-error path.
	 */
	private AppStorage storage;

	/**
	 * Constructor.
	 * 
	 * @param service Link to the father service.
	 */
	public ChangePictureTask(ChangePictureService service, String pictureToDeleteId, int sequenceNumber, FacebookPhotoModel newPicture) {

		this.service = service;
		this.pictureToDeleteId = pictureToDeleteId;
		this.sequenceNumber = sequenceNumber;
		// Copied once, so a later setActivityHandler on the service does not reach this task.
		this.handler = service.getActivityHandler();

		this.newPicture = newPicture;

		restClient = new RESTClient();
	}
	
	/**
	 * Initialize all the params necessary to execute the task.
	 */
	protected void onPreExecute() {

		Log.i(TAG, "onPreExecute");

		HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.SHOW_DIALOG);

		/**
		 * Load the authentication Facebook token from the shared preferences holded by the singleton class TangleApplication
		 */
		facebookToken = TangleApplication.getStorage().getString("access_token");

		Log.i(TAG, "Facebook Token loaded");

		jsonToSend = new JSONObject();

		/**
		 * The data of the new picture are parsed in json format. 
		 */
		try {
			// A null token makes put remove the key rather than send a null value.
			jsonToSend.put("access_token", facebookToken);

			JSONObject jsonPhoto = new JSONObject();
			// Requires a current user with a Facebook user. facebook_id is that user's id, while
			// id is the new picture's.
			jsonPhoto.put("facebook_id", TangleApplication.getTangleUser().getFacebookUser().getId());
			jsonPhoto.put("id", newPicture.getFacebookId());
			jsonPhoto.put("width", newPicture.getWidth());
			jsonPhoto.put("height", newPicture.getHeight());
			jsonPhoto.put("source", newPicture.getSource());

			jsonToSend.put("photo", jsonPhoto);

		} catch (JSONException e) { e.printStackTrace(); }

		/**
		 * Set the url to the correct url to perform the call to the correct RESTful service
		 */
		url = service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.MANAGE_PICTURE + pictureToDeleteId;

		// The old picture's id is appended with no separator. For example, base "B/", user "42",
		// MANAGE_PICTURE "M/" and id "abc" give "B/42M/abc".
		Log.i(TAG, "URL = " + url);
	}

	/**
	 * Performs the request to the server in background.
	 */
	protected JSONObject doInBackground(Void... params) {

		Log.i(TAG, "doInBackground");

		// Same method and body as AddPictureTask; only the trailing id in the url differs.
		return restClient.requestHandler(url, "POST", jsonToSend);
	}

	/**
	 * Runs on the UI thread after doInBackground(Params...).
	 */
	protected void onPostExecute (JSONObject result) {

		Log.i(TAG, "onPostExecute");
		HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.DISMISS_DIALOG);

		if (result == null) {

			HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ERROR_HAPPENED);
		}
		else {
			/**
			 * Manage the reply of the server.
			 */
			try {

				/**
				 * In case of success, the old picture is replaced by the new one 
				 */
				if(result.getString("status").compareToIgnoreCase("success") == 0) {

					// Message 5 is sent before 6, so the handler gets the replaced picture's
					// sequence number before the new picture.
					HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.DELETE_PICTURE_BEFORE_ADD, sequenceNumber);
					
					Log.e(TAG, "Before AddPicture");
					
					HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ADD_PICTURE, newPicture);
				}

				/**
				 * If there is no internet connection 
				 */
				else if(result.getString("status").compareToIgnoreCase("not_online") == 0) {

					// This branch sends nothing to the handler.
					Log.i(TAG, "No Internet Connection!");

					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				else { //in case of server error

					/**
					 * Set the variable sync_flag to false and update it in the shared preferences. 
					 */
					storage = AppStorage.getInstance();
					storage.setContext(TangleApplication.getAppContext());
					// Only this branch clears sync_flag.
					storage.storeBoolean("sync_flag", false);

					HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ERROR_HAPPENED);
				}

			} catch (JSONException e) {

				// A missing status ends here and sends 8, the same as a null result.
				e.printStackTrace();

				HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ERROR_HAPPENED);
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
