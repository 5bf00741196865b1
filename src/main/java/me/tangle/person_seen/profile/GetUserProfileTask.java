/*
 * Fetches one user's profile from the REST API and turns the reply into a PersonSeenModel for the
 * profile screen. onPreExecute shows the progress bar and builds the request URL, doInBackground
 * performs the GET through RESTClient, and onPostExecute hides the bar and parses the reply on the
 * UI thread. A "success" status yields a TangleUserModel, venue, photos, common friends and common
 * interests, sent to the handler as NOTIFY with the source screen code. A null reply sends
 * NETWORK_ERROR, a "not_online" status shows a toast, and other statuses or JSON errors are only
 * logged.
 */
package me.tangle.person_seen.profile;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.PersonSeenModel;
import me.tangle.models.TangleUserModel;
import me.tangle.models.VenueModel;
import me.tangle.models.facebook.FacebookFriendModel;
import me.tangle.models.facebook.FacebookInterestModel;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProfileTask extends FlashTask<Void, Void, JSONObject> {
	private static final String TAG = GetUserProfileTask.class.getSimpleName();
	private String facebookToken = null;
	private RESTClient restClient;
	private JSONObject jsonToSend;
	private JSONObject jsonData;
	private String url;
	private PersonSeenProfileHandler handler;
	private GetUserProfileService service;
	private ProgressBar progressBar;

	private AnalyticsEventsHandler analyticsEventsHandler = new AnalyticsEventsHandler();

	private volatile boolean running = true;

	public GetUserProfileTask(GetUserProfileService service){	
		this.service = service;
		this.handler = service.getHandler();
		restClient = new RESTClient();
		jsonToSend = new JSONObject();
		// The handler must already hold its activity when the task is built, because the progress
		// bar is looked up here rather than in onPreExecute.
		progressBar = (ProgressBar) service.getHandler().getActivity().findViewById(R.id.profile_progress_bar);
	}

	protected void onPreExecute() {
		Log.v(TAG, "onPreExcute");
		
		progressBar.setVisibility(View.VISIBLE);
		
		// The token is read fresh from storage on each execution, so a token refreshed after the
		// service was created is still used.
		this.facebookToken = TangleApplication.getStorage().getString("access_token");

		// With base URL B, current user 5 and viewed user 42, this gives B + "5" +
		// VIEW_USER_PROFILE + "42?access_token=" + token.
		this.url = service.getUrl()
				+ TangleApplication.getTangleUser().getUserId()
				+ RESTApiConstant.VIEW_USER_PROFILE
				+ service.getUserToViewId() + "?"
				+ "access_token" + "=" + this.facebookToken;

		// Log only the part before the query string, which carries the access token
		Log.i(TAG, "URL = " + this.url.substring(0, this.url.indexOf('?')));
	}

	@Override
	protected JSONObject doInBackground(Void... objects) {
		// Runs off the UI thread. A null return is treated in onPostExecute as a network error.
		return restClient.requestHandler(url, "GET", jsonToSend);
	}

	protected void onPostExecute(JSONObject result) {
		progressBar.setVisibility(View.GONE);
		
		// Only the NETWORK_ERROR message is sent in this case; no model is built.
		if(result == null)
			HandlerUtility.sendMessage(handler, PersonSeenProfileHandler.NETWORK_ERROR);
		else {
			try {
				// The comparison ignores case, so "SUCCESS" and "success" both take this branch.
				if(result.getString("status").compareToIgnoreCase("success") == 0){
					jsonData = (JSONObject) result.get("data");
					
					// Create a new local 'person seen'
					String aboutme = jsonData.getString("about_me");
					String firstName = jsonData.getString("first_name");
					int lookingFor = jsonData.getInt("looking_for");
					String age = jsonData.getString("age");
					String gender = jsonData.getString("gender");
					
					// org.json returns the text "null" for a JSON null, so both that and an empty
					// string are stored as a null about-me.
					if(aboutme.equalsIgnoreCase("null") || aboutme.equalsIgnoreCase(""))
						aboutme = null;
					
					TangleUserModel person = new TangleUserModel();
					person.setId(service.getUserToViewId());
					person.setFirstName(firstName);
					person.setAge(age);
					person.setGender(gender);
					person.setAboutMe(aboutme);
					person.setLookingFor(lookingFor);
					
					PersonSeenModel personSeen = new PersonSeenModel();
					personSeen.setPersonSeen(person);
					
					String photoSource = jsonData.getString("photo_source");
					
					// The three dates are optional keys. When a key is absent, the date stays null
					// instead of the parse failing.
					Date seenFirstTimeDate = null;
					if(jsonData.has("first_time_seen"))
						seenFirstTimeDate = DateTimeUtility.convertStringToDateTime(jsonData.getString("first_time_seen"));
					
					Date seenLastTimeDate = null;
					if(jsonData.has("last_time_seen"))
						seenLastTimeDate = DateTimeUtility.convertStringToDateTime(jsonData.getString("last_time_seen"));
					
					Date likeTimeDate = null;
					if(jsonData.has("like_time"))
						likeTimeDate = DateTimeUtility.convertStringToDateTime(jsonData.getString("like_time"));
					
					int numberTimesSeen = jsonData.getInt("num_times");

					// getInt drops any fraction before widening, so a distance of 2.7 becomes
					// 2.0f.
					float distance =  jsonData.getInt("distance");

					personSeen.setProfilePhotoUrl(photoSource);
					personSeen.setLikeDateTime(likeTimeDate);
					personSeen.setFirstTimeSeen(seenFirstTimeDate);
					personSeen.setLastTimeSeen(seenLastTimeDate);
					personSeen.setNumberTimesSeen(numberTimesSeen);
					personSeen.setDistance(distance);
					
					// Create a venue for the local 'person seen'
					String venueName = jsonData.getString("venue_name");
					String latitude = jsonData.getString("venue_lat");
					String longitude = jsonData.getString("venue_lng");
					String venueAddress = jsonData.getString("address");
					String venueCity = jsonData.getString("city");
					String venueCityId = jsonData.getString("city_id");
					
					VenueModel venue = new VenueModel();
					venue.setName(venueName);
					venue.setLatitude(latitude);
					venue.setLongitude(longitude);
					venue.setAddress(venueAddress);
					venue.setCity(venueCity);
					venue.setCityId(venueCityId);
					
					personSeen.setVenue(venue);
					
					// Create a staff for the local 'person seen'
					boolean staff = jsonData.getBoolean("staff");
					personSeen.setStaff(staff);
					
					// Create a pictures for the local 'person seen'
					JSONArray jsonPictures = jsonData.getJSONArray("photos");
					ArrayList<FacebookPhotoModel> pictures = new ArrayList<FacebookPhotoModel>();
					for(int j = 0; j < jsonPictures.length(); j++){
						JSONObject jsonPicture = jsonPictures.getJSONObject(j);
						FacebookPhotoModel picture = new FacebookPhotoModel();
						
						// Every photo field is optional: a missing id or source becomes null and a
						// missing width or height becomes 0.
						if(jsonPicture.has("id"))
							picture.setFacebookId(jsonPicture.getString("id"));
						else
							picture.setFacebookId(null);

						if(jsonPicture.has("width"))
							picture.setWidth(jsonPicture.getInt("width"));
						else
							picture.setWidth(0);

						if(jsonPicture.has("height"))
							picture.setHeight(jsonPicture.getInt("height"));
						else
							picture.setHeight(0);

						if(jsonPicture.has("source"))
							picture.setSource(jsonPicture.getString("source"));
						else
							picture.setSource(null);

						// Adding at index j is the same as appending, since j always equals the
						// list's current size.
						pictures.add(j, picture);
					}
					
					// Pictures go on the person's Facebook user object, while friends and
					// interests are stored on the PersonSeenModel.
					person.getFacebookUser().setPictures(pictures);

					// Create common friends for the local 'person seen'
					JSONArray jsonCommonFriends = jsonData.getJSONArray("common_friends");
					ArrayList<FacebookFriendModel> commonFriends = new ArrayList<FacebookFriendModel>();
					Log.v(TAG, "NUM_COMMON_FRINDS: " + jsonCommonFriends.length());
					for(int j = 0; j < jsonCommonFriends.length(); j++){
						JSONObject jsonFriend = jsonCommonFriends.getJSONObject(j);
						FacebookFriendModel friend = new FacebookFriendModel();

						// Missing friend fields are left at whatever FacebookFriendModel starts
						// with; unlike photos, no explicit default is set.
						if(jsonFriend.has("id"))
							friend.setFriendId(jsonFriend.getString("id"));
						
						if(jsonFriend.has("first_name"))
							friend.setFriendName(jsonFriend.getString("first_name"));						
						
						if(jsonFriend.has("last_name"))
							friend.setFriendSurname(jsonFriend.getString("last_name"));
						
						if(jsonFriend.has("gender"))
							friend.setFriendSex(jsonFriend.getString("gender"));
						
						if(jsonFriend.has("profile_photo"))
							friend.setFriendPicture(jsonFriend.getString("profile_photo"));
						
						commonFriends.add(j, friend);
					}
					
					// This block only logs; the list is passed on unchanged either way.
					if(commonFriends == null || commonFriends.size() == 0){
						Log.i(TAG, "NO COMMON FRIENDS! SORRY!");
					}
					else{
						Log.i(TAG,"COMMON FRIENDS");
						for(int x = 0; x < commonFriends.size(); x++){
							Log.i(TAG,"Name:"+commonFriends.get(x).getFriendName());
						}
					}
					
					// Create common interests for the local 'person seen'
					JSONArray jsonCommonInterests = jsonData.getJSONArray("common_interests");
					ArrayList<FacebookInterestModel> commonInterests = new ArrayList<FacebookInterestModel>();		
					Log.v(TAG, "NUM_COMMON_INTERESTS: " + jsonCommonInterests.length());
					for(int j = 0; j < jsonCommonInterests.length(); j++){
						JSONObject jsonInterest = jsonCommonInterests.getJSONObject(j);
						FacebookInterestModel interest = new FacebookInterestModel();

						if(jsonInterest.has("id"))
							interest.setInterestId(jsonInterest.getString("id"));
						
						if(jsonInterest.has("name"))
							interest.setInterestName(jsonInterest.getString("name"));
						
						if(jsonInterest.has("type"))
							interest.setInterestType(jsonInterest.getString("type"));
						
						if(jsonInterest.has("source"))
							interest.setInterestSource(jsonInterest.getString("source"));
						
						commonInterests.add(j, interest);
					}
		
					personSeen.setCommonFriends(commonFriends);
					personSeen.setCommonInterests(commonInterests);

					// The model travels in obj and the source screen code in arg1, which the
					// handler hands to the activity's notifyUI.
					HandlerUtility.sendMessage(handler, PersonSeenProfileHandler.NOTIFY, personSeen, service.getFromFragment());
				}
				else{
					// A non-success status is logged, and only "not_online" gives the user
					// feedback.
					Log.e(TAG, "STATUS = " + result.getString("status"));	
					
					if(result.getString("status").compareToIgnoreCase("not_online") == 0){
						Log.i(TAG, "No Internet Connection!");
						Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();					
					}
				}

			} catch (JSONException e) {
				// A missing required key or a wrong type ends up here. The progress bar is already
				// hidden, but the handler receives nothing.
				e.printStackTrace();
			}
		}
	}

	protected void onCancelled() {
		running = false;
	}
}
