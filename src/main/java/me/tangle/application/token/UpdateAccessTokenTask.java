/*
 * Sends the stored Facebook access token, along with the session's new token and expiry, to the
 * server, and saves the new values locally once the server reports success. onPreExecute fills the
 * JSON body and URL from the session and storage. doInBackground posts them through RESTClient.
 * onPostExecute checks the reply's status before writing, so storage changes only after a
 * confirmed update.
 */
package me.tangle.application.token;

import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.utility.DateTimeUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccessTokenTask extends FlashTask<Void, Void, JSONObject> {

	private static final String TAG = UpdateAccessTokenTask.class.getSimpleName();

	private RESTClient restClient;
	private Session session;
	private String facebookToken = null, newFacebookToken = null, newFacebookTokenExpireDate = null;

	private UpdateAccessTokenService service = null;
	private JSONObject jsonToSend = null;
	private volatile boolean running = true;
	private String url = null;

	public UpdateAccessTokenTask(UpdateAccessTokenService service, Session token) {
		this.service = service;
		this.session = token;

		this.restClient = new RESTClient();
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (session != null) {

			// The token held in storage is sent as the old value and stays there until
			// onPostExecute overwrites it.
			facebookToken = TangleApplication.getStorage().getString("access_token");
			Log.i(TAG, "CURRENT TOKEN: " + facebookToken);

			newFacebookToken = session.getAccessToken();
			// The session's expiration date, in milliseconds, is formatted by
			// DateTimeUtility.getDateTimeZone.
			newFacebookTokenExpireDate = DateTimeUtility.getDateTimeZone(session.getExpirationDate().getTime());

			jsonToSend = new JSONObject();
			try {
				jsonToSend.put("access_token", facebookToken);
				jsonToSend.put("new_access_token", newFacebookToken);
				jsonToSend.put("new_expiry_date", newFacebookTokenExpireDate);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			// The URL is the service's base URL, then the stored Facebook id, then the
			// access-token path constant. With a null session this block is skipped, and url and
			// jsonToSend stay null.
			url = service.getUrl() + TangleApplication.getStorage().getString("facebook_id") + RESTApiConstant.FACEBOOK_USER_ACCESS_TOKEN;
			Log.i(TAG, "URL = " + url);
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return restClient.requestHandler(url, "POST", jsonToSend);
	}

	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			if (result == null) {
				Log.e(TAG, "RESULT = NULL.");
			}
			else {
				// Only a "success" status, in any letter case, stores the new token and expiry. A
				// missing status key throws JSONException, which is caught, and storage is left
				// unchanged.
				if (result.getString("status").compareToIgnoreCase("success") == 0) {
					if (result.getString("status").compareToIgnoreCase("not_online") == 0) {
						Log.i(TAG, "No Internet Connection!");
						Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					}
					TangleApplication.getStorage().storeString("access_token", newFacebookToken);
					TangleApplication.getStorage().storeString("expiry_date", newFacebookTokenExpireDate);
				}
				else {
					Log.i(TAG, "ERROR: Problem updateting the facebook access Token.");
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onCancelled() {
		running = false;
	}

}
