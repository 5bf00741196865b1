/*
 * Fetches the photos of one Facebook album in the background and passes them to a
 * ChooseFacebookPictureHandler as messages. onPreExecute asks the handler to show a dialog.
 * doInBackground reads the active session's token, requests the album's photos from the Graph API
 * and parses the returned "data" array into FacebookPhotoModel objects collected in picures.
 * onPostExecute then dismisses the dialog and either sends each photo to the handler or, on a null
 * result, sends the error messages.
 */
package me.tangle.menu.profile.edit.pictures.facebook.pictures;

import android.content.Context;
import android.util.Log;

import com.facebook.Session;

import java.util.ArrayList;

import me.tangle.api.RESTClient;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.HandlerUtility;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask implementation for retrieving pictures from Facebook.
 */
public class GetPicturesFacebookTask extends FlashTask<Void, Void, ArrayList<FacebookPhotoModel>> {
	
	private static final String TAG = GetPicturesFacebookTask.class.getSimpleName();
	
	/** The context of the activity. */
	private Context context = null;
	
	/** The activity's handler to notify the view thread for loading or completing the operation. */
	private ChooseFacebookPictureHandler handler = null;

	/** Volatile flag used to determine whether the task should continue running or not. */
	private volatile boolean running = true;
	
	private String token;
	
	private String albumId;
	
	private ArrayList<FacebookPhotoModel> picures;
	
	private FacebookPhotoModel fbPicture;
	
	private JSONObject jsPictureObj;
	private JSONArray jsPicturesArray;
	private JSONObject jsTempObj;

	/**
	 * Instantiates a new facebook pictures task.
	 * 
	 * @param context
	 * @param handler
	 * @param albumId
	 */
	public GetPicturesFacebookTask(Context context, ChooseFacebookPictureHandler handler, String albumId) {
		this.context = context;
		this.handler = handler;
		this.albumId = albumId;
		// This list is filled by doInBackground and returned as its result, so in onPostExecute
		// result and picures are the same list.
		picures = new ArrayList<FacebookPhotoModel> ();		
	}

	/**
	 * (Non Javadoc)
	 * 
	 * Notifies the view thread that the loading starts.
	 */
	@Override
	protected void onPreExecute() {
		Log.v(TAG, "Insiede onPreExecute");
		HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.SHOW_DIALOG);
	}
	
	@Override
	protected ArrayList<FacebookPhotoModel> doInBackground(Void... objects) {

		Log.v(TAG, "Insiede doInBackground");

		Session session = Session.getActiveSession();
		// Without an opened session no token is read and the method falls through to return null,
		// which onPostExecute treats as a failure.
		if (session.isOpened()) {
			Log.v(TAG, "Facebook Session Open");
			token = session.getAccessToken();
			try {
				
				// One request asks for up to 500 photos, and no further page is fetched, so an
				// album with more photos yields only those in this response.
				String graphPath = "https://graph.facebook.com/" + albumId + "/photos?limit=500&access_token=" + token;
				Log.d(TAG, "Facebook picture request: ");
				
				HttpResponse httpResponse = RESTClient.doFacebookRestRequest(graphPath);
				if (httpResponse != null) {

					String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
					jsTempObj = new JSONObject(jsonResponse);
					jsPicturesArray = jsTempObj.getJSONArray("data");

					// A key missing from a photo object means its setter is not called, so that
					// field stays as the new model left it, while the model is still added to the
					// list.
					for(int i=0; i<jsPicturesArray.length(); i++) {
						
						fbPicture = new FacebookPhotoModel();
						jsPictureObj = jsPicturesArray.getJSONObject(i);

						if (jsPictureObj.has("id")) {

							fbPicture.setFacebookId(jsPictureObj.getString("id"));
						}

						if (jsPictureObj.has("source")) {
							
							fbPicture.setSource(jsPictureObj.getString("source"));
						}
	
						if (jsPictureObj.has("width")) {
	
							fbPicture.setWidth(jsPictureObj.getInt("width"));
						}
	
						if (jsPictureObj.has("height")) {
	
							fbPicture.setHeight(jsPictureObj.getInt("height"));
						}
						
						picures.add(fbPicture);
			            Log.e(TAG, "PHOTO NUMBER = "+i);
						Log.i(TAG, "Pic ID     "+i + "=" + fbPicture.getFacebookId());
						
					}
					// An empty "data" array returns an empty list rather than null, so
					// onPostExecute still dismisses the dialog and sends NOTIFY_CHANGE, just with
					// no ADD messages.
					return picures;

				} else {

					Log.e(TAG, "Network Error after facebbok rest request picture");
					Log.e(TAG, "Response:" + httpResponse);
					// After this message the method returns null, so onPostExecute also sends
					// DISMISS_DIALOG, CLOSE_ACTIVITY_ERROR and NETWORK_ERROR.
					HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ERROR_HAPPENED);
				}
				
			} catch (Exception e) {
				// A failed read or JSON parse is only printed, and control reaches the null return
				// even if some photos were already added to picures.
				e.printStackTrace();
			}

		} else {
			
			Log.v(TAG, "Facebook Session Closed");
			Log.v(TAG, "Some ERROR with facebook session!");
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<FacebookPhotoModel> result) {		//Lanciato quando l'attività doInBackground() è terminata.

		super.onPostExecute(result);
		Log.e(TAG, "Insiede onPostExecute");
		if (result != null) {
			
			HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.DISMISS_DIALOG);
			Log.e(TAG, "NumberPicture SIZE ="+picures.size());
			for (int i=0; i<result.size(); i++) {
				Log.v(TAG, "Picture Id ="+result.get(i).getFacebookId());
				// Each photo goes to the handler as its own ADD message, and NOTIFY_CHANGE is sent
				// once after the loop, so the grid is told to refresh once for the whole album.
				HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.ADD, result.get(i));
			}
			HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.NOTIFY_CHANGE);
		}
		else {

			HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.DISMISS_DIALOG);
			HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.CLOSE_ACTIVITY_ERROR);
			HandlerUtility.sendMessage(handler, ChooseFacebookPictureHandler.NETWORK_ERROR);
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
