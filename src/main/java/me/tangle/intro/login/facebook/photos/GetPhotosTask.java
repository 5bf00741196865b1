package me.tangle.intro.login.facebook.photos;

import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.login.facebook.friends.GetFriendsService;
import me.tangle.models.facebook.FacebookAlbumModel;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//AsyncTask<Parameter Sent to doInBackground, Parameter Sent to onProgressUpdate, Return Value from doInBackground>
public class GetPhotosTask extends FlashTask<Void, Void, JSONObject> {
	/** The tag name used for the DEBUG. */
	private static final String TAG = GetPhotosTask.class.getSimpleName();
	
	private GetPhotosService    		   service                         = null;
	private Session 					   session 						   = null;
	private LoginFacebookHandler           handler                         = null;
	private RESTClient 					   restClient 					   = null;
	
	private volatile boolean running                               = true;
	private String 		 			url 						   = null;
	private String		            facebookToken                  = null;
	private JSONObject              jsonToSend					   = null;
	private JSONObject				jsonData						= null;
	
	private static final String     PHOTOS							= "photos";
	private static final String 	ALBUMS 							= "albums";
	private static final int		NUMBER_OF_PICTURES				= 5;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Create the JSON to send
		jsonToSend = new JSONObject();
		
		// Get the data from our Preferences
		facebookToken   = TangleApplication.getStorage().getString("access_token");
		
		// Add the data in our JSON object
		try {
			// If the put fails, the request still goes out, only without the token.
			jsonToSend.put("access_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Add necessary informations to the URL
		url = service.getUrl() + TangleApplication.getStorage().getString("facebook_id") + RESTApiConstant.FACEBOOK_USER_PHOTOS;
		
		Log.i(TAG, "URL = " + url);
		// Only the keys are logged, the values contain the access token
		Log.i(TAG, "Service Input: " + jsonToSend.names());
	}
	
	@Override
	protected JSONObject doInBackground(Void... param) {		
		// Perform the request and return the JSONObject
		return restClient.requestHandler(url, "POST", jsonToSend);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		if (result == null) {
			// Every outcome except success ends with code 7 and the GetPhotosService name, which
			// marks this step as the one that stopped.
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetPhotosService.class.getSimpleName());
		} else {
			try {
				// The match ignores case. The expected reply holds a status and a data object with
				// photos and albums arrays. A missing key throws JSONException and ends in the
				// failure message.
				if (result.getString("status").compareToIgnoreCase("success") == 0) {
					jsonData = (JSONObject)result.get("data");
					
					JSONArray jsonPhotosArray = (JSONArray) jsonData.get(PHOTOS);
					// Both arrays are read before either fetched check, so a reply without albums
					// fails even when albums are already filled.
					JSONArray jsonAlbumsArray = (JSONArray) jsonData.get(ALBUMS);
					
					/**********************************************************
					 ********************	PHOTOS *****************************
					 **********************************************************/
					
					if(!TangleApplication.getTangleUser().arePhotosFetched()) {
						// Only the first NUMBER_OF_PICTURES photos in reply order are kept. For
						// example, 3 photos give 3, 12 photos give 5, and an empty array gives 0,
						// so the loop is skipped.
						int photosNumber;
						
						//Use at most NUMBER_OF_PICTURES photos, otherwise the length of the photo array.
						if(jsonPhotosArray.length() < NUMBER_OF_PICTURES) {
							photosNumber = jsonPhotosArray.length();
						} else {
							photosNumber = NUMBER_OF_PICTURES;
						}
						
						Log.i(TAG, "PHOTOS NUMBER RETURNED FROM SERVER = " + photosNumber);
						
						for (int i = 0 ; i < photosNumber; i++) {
							FacebookPhotoModel fbPhoto = new FacebookPhotoModel();
							
							// An entry that is not an object throws and fails the whole reply.
							// Photos added before it are not removed.
							JSONObject jsonPhotoObj = jsonPhotosArray.getJSONObject(i);
							
							// Check if json contains id and retrieve it
							if (jsonPhotoObj.has("id")) {
								fbPhoto.setFacebookId(jsonPhotoObj.getString("id"));
							}
							
							// Check if json contains height and retrieve it
							if (jsonPhotoObj.has("height")) {
								fbPhoto.setHeight(jsonPhotoObj.getInt("height"));
							}
							
							// Check if json contains width and retrieve it
							if (jsonPhotoObj.has("width")) {
								fbPhoto.setWidth(jsonPhotoObj.getInt("width"));
							}
							
							// Check if json contains source and retrieve it
							if (jsonPhotoObj.has("source")) {
								fbPhoto.setSource(jsonPhotoObj.getString("source"));
							}
							
							//Add the sequence for our photos
							fbPhoto.setSequence(i);
							
							// The same index i serves as sequence and as position, so the sequence
							// runs from 0 to photosNumber - 1.
							TangleApplication.getTangleUser().getFacebookUser().addPhoto(i, fbPhoto);
						}
					} else {
						// Albums are still checked on their own flag, and the friends step still
						// starts.
						Log.i(TAG, "Photos already fetched!");
					}
					
					
					
					/*******************************************************
					 *********************	ALBUMS ****************************
					 *******************************************************/
					
					if(!TangleApplication.getTangleUser().areAlbumsFetched()) {
						// All albums are kept. Unlike photos, they have no cap.
						Log.i(TAG, "ALBUMS NUMBER RETURNED FROM SERVER = " + jsonAlbumsArray.length());
						
						for (int j = 0 ; j < jsonAlbumsArray.length(); j++) {
							FacebookAlbumModel fbAlbum = new FacebookAlbumModel();
							
							JSONObject jsonAlbumObj = jsonAlbumsArray.getJSONObject(j);
							
							// Check if json contains id and retrieve it
							if (jsonAlbumObj.has("id")) {
								fbAlbum.setId(jsonAlbumObj.getString("id"));
							}
							
							// Check if json contains name and retrieve it
							if (jsonAlbumObj.has("name")) {
								fbAlbum.setName(jsonAlbumObj.getString("name"));
							}
							
							// Check if json contains type and retrieve it
							if (jsonAlbumObj.has("type")) {
								fbAlbum.setType(jsonAlbumObj.getString("type"));
							}
							
							// Check if json contains count and retrieve it
							if (jsonAlbumObj.has("count")) {
								fbAlbum.setPictureNumber(jsonAlbumObj.getString("count"));
							}
							
							// Check if json contains cover_photo_id and retrieve it
							if (jsonAlbumObj.has("cover_photo_id")) {
								fbAlbum.setCoverPhotoId(jsonAlbumObj.getString("cover_photo_id"));
							}
							
							// Check if json contains cover_photo_source and retrieve it
							if (jsonAlbumObj.has("cover_photo_source")) {
								fbAlbum.setAlbumCoverSource(jsonAlbumObj.getString("cover_photo_source"));
							}
							
							// Check if json contains updated_time and retrieve it
							if (jsonAlbumObj.has("updated_time")) {
								fbAlbum.setUpdateTime(jsonAlbumObj.getString("updated_time"));
							}
							
							// The position j follows the reply's order.
							TangleApplication.getTangleUser().getFacebookUser().addAlbum(j, fbAlbum);
						}
					} else {
						Log.i(TAG, "Albums already fetched!");
					}
					
					//Launch Friends Service
					GetFriendsService serviceFriends = new GetFriendsService(handler, session);
					// The next step starts right away, even when photos and albums were both
					// already fetched.
					serviceFriends.run();
				} else if(result.getString("status").compareToIgnoreCase("not_online") == 0) {
					Log.i(TAG, "No Internet Connection!");
					
					Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					// The toast only informs the user. The handler still gets code 7, as in every
					// other failure.
					HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetPhotosService.class.getSimpleName());
				} else {
					HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetPhotosService.class.getSimpleName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
				HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetPhotosService.class.getSimpleName());
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		running = false;
	}

/****************************************************
 * CONSTRUCTOR
 ****************************************************/
	public GetPhotosTask(
		GetPhotosService service, 
		LoginFacebookHandler  handler,
		Session session
	) {
		super();
		
		this.service            = service;
		this.session 			= session;
		this.handler            = handler;
		
		// Each task instance owns its own client.
		this.restClient = new RESTClient();
	}
}
