package me.tangle.menu.profile.edit.pictures.add;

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
 * Task that sends a Facebook picture to the REST api to add it to the user's pictures.
 * 
 * @see AddPictureService
 */
public class AddPictureTask extends FlashTask <Void, Void, JSONObject> {
	
	/**
	 * Identifier used for the console log messages.
	 */
	private static final String TAG = AddPictureTask.class.getSimpleName();
	
	/**
	 * Boolean used to check if the task is running or not.
	 */
	private volatile boolean running = true;

	/**
	 * Link to the father service.
	 */
	private AddPictureService service = null;

	/**
	 * Link to the activity handler.
	 */
	private ChooseFacebookPictureHandler handler = null;

	/**
	 * RESTful url.
	 */
	private String url;
	
	/**
	 * Facebook token of the user.
	 */
	private String facebookToken = null;

	/**
	 * JSONObject to send to the server.
	 */
	private JSONObject jsonToSend = null;

	/**
	 * Only assigned on the server-error path, where sync_flag is cleared.
	 */
	private AppStorage storage;
	
	/**
	 * Picture to add.
	 */
	private FacebookPhotoModel newPicture; 
	
	/**
	 * Instance of the RESTClient.
	 */
	private RESTClient restClient;
	

	/**
	 * Constructor.
	 * 
	 * @param service Link to the father service.
	 * @param newPicture Picture to add.
	 */
	public AddPictureTask(AddPictureService service, FacebookPhotoModel newPicture) {

		this.service = service;

		// The handler is copied once here, so a later setActivityHandler on the service does not
		// reach this task.
		this.handler = service.getActivityHandler();
		
		this.newPicture = newPicture;
		
		restClient = new RESTClient();
	}

	/**
	 * Initialize all the params and storage necessary to execute the task.
	 */
	protected void onPreExecute() {

		Log.i(TAG, "onPreExecute");

		HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.SHOW_DIALOG);
		
		// If this is null, org.json's put removes the key instead of storing a null, so the body
		// then carries no access_token.
		facebookToken = TangleApplication.getStorage().getString("access_token");

		Log.i(TAG, "Facebook Token loaded");

		jsonToSend = new JSONObject();

		try {
			jsonToSend.put("access_token", facebookToken);
			
			JSONObject jsonPhoto = new JSONObject();
			// A current user with a Facebook user must exist before execute, since both are
			// dereferenced here and again for the url. facebook_id is that user's id, while id is
			// the picture's.
			jsonPhoto.put("facebook_id", TangleApplication.getTangleUser().getFacebookUser().getId());
			jsonPhoto.put("id", newPicture.getFacebookId());
			jsonPhoto.put("width", newPicture.getWidth());
			jsonPhoto.put("height", newPicture.getHeight());
			jsonPhoto.put("source", newPicture.getSource());
			
			jsonToSend.put("photo", jsonPhoto);

		} catch (JSONException e) {
			// The exception is only printed, and the request still goes out with whatever fields
			// were put before the failure.
			e.printStackTrace();
		}

		// No separator is added. With base "B/", user id "42" and MANAGE_PICTURE "M", the url is
		// "B/42M", so each part must carry its own slashes.
		url = service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.MANAGE_PICTURE;

		Log.i(TAG, "URL = " + url);
	}

	/**
	 * Performs the request to the server in background.
	 */
	protected JSONObject doInBackground(Void... params) {

		Log.i(TAG, "doInBackground");

		return restClient.requestHandler(url, "POST", jsonToSend);
	}

	/**
	 * Runs on the UI thread after doInBackground(Params...).
	 */
	protected void onPostExecute (JSONObject result) {

		Log.i(TAG, "onPostExecute");

		// Message 2 is sent first on every path, including not_online, before any result message.
		HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.DISMISS_DIALOG);
		
		if (result == null) {

			HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ERROR_HAPPENED);
		}
		else {
		
			// getString throws JSONException when status is missing, which ends in the catch and
			// sends 8. The status match ignores case.
			try {

				/**
				 * In case of success, the picture is passed to the handler 
				 */
				if(result.getString("status").compareToIgnoreCase("success") == 0) {
					
					Log.i(TAG, "Info of the picture to Add:");
					Log.i(TAG, "PictureId = " + newPicture.getFacebookId());
					Log.i(TAG, "SequenceN = " + newPicture.getSequence());
					
					// Only the picture goes to the handler. Its sequence is logged here but is not
					// part of the request body.
					HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ADD_PICTURE, newPicture);
				}
				/**
				 * If there is no internet connection 
				 */
				else if(result.getString("status").compareToIgnoreCase("not_online") == 0) {

					Log.i(TAG, "No Internet Connection!");

					// This branch sends no result message to the handler, only the toast.
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				else { //in case of server error
					
					Log.e(TAG, "Server returned FALSE! AJA!");

					/**
					 * Set the variable sync_flag to false and update it into the shared preferences 
					 */
					storage = AppStorage.getInstance();
					storage.setContext(TangleApplication.getAppContext());
					// Only this branch clears sync_flag. Null results and parse failures leave it
					// as it was.
					storage.storeBoolean("sync_flag", false);

					HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ERROR_HAPPENED);
				}

			} catch (JSONException e) {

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
