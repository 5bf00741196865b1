package me.tangle.menu.profile.edit.pictures.mainpic;

import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.menu.profile.edit.EditProfileHandler;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UpdateMainPictureTask class extends FlashTask<Void, Void, JSONObject>.
 * 
 * This AsyncTask is used for changing the main picture in the EditProfile
 */
public class UpdateMainPictureTask extends FlashTask<Void, Void, JSONObject> {

	private static final String TAG = UpdateMainPictureTask.class.getSimpleName();

	/** The string containing the Facebook Token. */
	private String facebookToken = null;

	/** The URL for calling the web service. */
	private String url;

	/** The RESTService. */
	private UpdateMainPictureService service = null;

	/** The activity's handler to notify the view thread for loading or completing the operation. */
	private EditProfileHandler handler = null;

	/** The picture to update. */
	private String pictureId;
	
	/** The sequence number of the picture changed. */
	private int sequenceNumber;
	
	/** The JSONObject to send with the POST request. */
	private JSONObject jsonToSend = null;
	
	/** The AppStorage. */
	private AppStorage storage;
	
	/** The RESTClient. */
	private RESTClient restClient;

	/** Volatile flag used to determine whether the task should continue running or not. */
	private volatile boolean running = true;

	/**
	 * Instantiates a new Update main picture task.
	 * 
	 * @param service the RESTService.
	 * @param pictureId the pic to update.
	 * @param seqNum sequence number changed.
	 */
	public UpdateMainPictureTask(UpdateMainPictureService service, String pictureId, int seqNum) {

		this.service = service;
		this.pictureId = pictureId;
		this.sequenceNumber = seqNum;
		// The handler is captured once here, so a later change of the service's handler does not
		// reach this task.
		handler = service.getActivityHandler();
		restClient = new RESTClient();
	}

	/**
	 * (Non Javadoc)
	 * 
	 * Builds the request body and the URL.
	 */
	@Override
	protected void onPreExecute() {

		Log.i(TAG, "onPreExecute");
		HandlerUtility.sendMessage(handler, EditProfileHandler.SHOW_DIALOG);
		facebookToken = TangleApplication.getStorage().getString("access_token");
		Log.i(TAG, "Facebook Token retrieved = " + (facebookToken != null));

		//Creating the JSON to be sent
		jsonToSend = new JSONObject();
		
		try {
			// With a null token, org.json drops the key rather than sending a null value.
			jsonToSend.put("access_token", facebookToken);
			jsonToSend.put("main_photo_id", pictureId);
			jsonToSend.put("main_photo_provider", "facebook");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The user id is appended with no separator, so the service URL must already end where the
		// id belongs.
		url = service.getUrl() + TangleApplication.getTangleUser().getUserId();
		Log.i(TAG, "URL = " + url);
	}

	/**
	 * (Non Javadoc)
	 * 
	 * Performs a rest request in the background.
	 */
	@Override
	protected JSONObject doInBackground(Void... params) {

		Log.i(TAG, "doInBackground");
		return (restClient.requestHandler(url, "POST", jsonToSend));
	}

	/**
	 * (Non Javadoc)
	 * 
	 * Sends a message with the change to the view thread or sends an error if the request failed.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {

		Log.i(TAG, "onPostExecute");
		// Sent before the result is inspected, so the view is always told that the request
		// finished.
		HandlerUtility.sendMessage(handler, EditProfileHandler.DISMISS_DIALOG);
		
		if (result == null) {

			HandlerUtility.sendMessage(handler, EditProfileHandler.NETWORK_ERROR);
		}
		else {
			
			try {
				// Status matching ignores case, so "SUCCESS" and "success" are treated alike. A
				// missing status key throws and lands in the catch below.
				if (result.getString("status").compareToIgnoreCase("success") == 0) {
					
					// The sequence number goes back to the view, not the picture id.
					HandlerUtility.sendMessage(handler, EditProfileHandler.SET_MAIN_PICTURE, Integer.valueOf(sequenceNumber));
					
				}
				else if (result.getString("status").compareToIgnoreCase("not_online") == 0) {
					
					Log.i(TAG, "No Internet Connection!");
					// Only the toast is shown here. No handler message follows.
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				else {
					
					storage = AppStorage.getInstance();
					storage.setContext(TangleApplication.getAppContext());
					// Any other status clears sync_flag before reporting 0. The catch below
					// reports 0 without touching the flag.
					storage.storeBoolean("sync_flag", false);
					HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
				HandlerUtility.sendMessage(handler, EditProfileHandler.ERROR_HAPPENED);
			}	
		}
	}

	/**
	 * (Non Javadoc)
	 * 
	 * Invoked by calling the task's cancel(boolean) method.
	 */
	@Override
	protected void onCancelled() {

		running = false;
	}

}
