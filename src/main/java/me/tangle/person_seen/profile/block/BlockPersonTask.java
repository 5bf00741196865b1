package me.tangle.person_seen.profile.block;

import android.util.Log;

import java.util.Date;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.person_seen.profile.PersonSeenProfileHandler;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a POST that blocks one person for the current user, then reports the outcome to the
 * service's handler.
 */
public class BlockPersonTask extends FlashTask<Void, Void, JSONObject> {

	private static final String TAG = BlockPersonTask.class.getSimpleName();

	private static final String DATE_TIME = "datetime";

	private String facebookToken = null;
	private BlockPersonService service = null;
	private JSONObject jsonToSend = null;

	private String url;
	private RESTClient restClient;
	private volatile boolean running = true;

	public BlockPersonTask(BlockPersonService service) {
		super();
		this.service = service;
		this.restClient = new RESTClient();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Get the Facebook Token from Storage
		facebookToken = TangleApplication.getStorage().getString(
				"access_token");

		// Create a JSON object with the Facebook Token and the current
		// date time for the POST call
		jsonToSend = new JSONObject();
		try {
			jsonToSend
					.put("access_token", facebookToken);
			jsonToSend.put(DATE_TIME, DateTimeUtility
					.getDateTimeZone(new Date().getTime()));
		} catch (JSONException e) {
			// A failed put is only printed; the POST is still sent with whatever fields were
			// already added.
			e.printStackTrace();
		}

		// Generate the URL for the REST API POST call
		url = service.getUrl()
				+ TangleApplication.getTangleUser().getUserId()
				+ RESTApiConstant.BLOCKS
				+ service.getPersonToBlockId();

		// The URL is built here on the calling thread from the base URL, the current user's id and
		// the target id; doInBackground only reads it.
		Log.i(TAG, "URL = " + url);
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Perform the POST REST API call
		JSONObject jObject = restClient.requestHandler(this.url,
				"POST", jsonToSend);
		return jObject;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		try {
			// The status is compared ignoring case. A missing "status" key throws JSONException,
			// and then no message is sent at all.
			if (result != null && result.getString("status")
					.compareToIgnoreCase("success") == 0) {
				Log.i(TAG, "Block User DONE!");
				// Success sends message 11 with the name, position and fragment. Any other status,
				// or no reply, sends message 12 with no data.
				HandlerUtility.sendMessage(service.getPersonHandler(),
						PersonSeenProfileHandler.BLOCK_SENT,
						service.getPersonName(), service.getPosition(),
						service.getFragment());
			} else {
				Log.i(TAG, "ERROR: Block User Problem!");
				HandlerUtility.sendMessage(service.getPersonHandler(),
						PersonSeenProfileHandler.BLOCK_NOT_SENT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		running = false;
	}
}
