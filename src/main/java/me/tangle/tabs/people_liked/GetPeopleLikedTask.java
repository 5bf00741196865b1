/*
 * Fetches one page of the current user's liked people from the REST API and turns each JSON entry
 * into a PersonSeenModel sent to PeopleLikedHandler. onPreExecute picks the URL, preferring a
 * next-page URL saved in storage under PAGING_LIKED by an earlier run. doInBackground arms a
 * 15-second timer and performs the GET. onPostExecute parses the answer, stores the next-page URL
 * or clears it, and reports every outcome to the handler as messages, so repeated runs walk the
 * pages until the server stops returning paging.
 */
package me.tangle.tabs.people_liked;

import android.os.Handler;
import android.util.Log;

import java.math.BigInteger;
import java.util.Date;

import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.PersonSeenModel;
import me.tangle.models.TangleUserModel;
import me.tangle.models.VenueModel;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPeopleLikedTask extends FlashTask<Void, Void, JSONObject>
{
	
	/**
	 * Key inside the reply's "data" object that holds the array of liked people.
	 */
	private static final String PEOPLE_LIKED = "likes";
	/**
	 * Storage key under which the next-page URL survives between task runs; when it holds null,
	 * the next run builds a first-page URL.
	 */
	public static final String PAGING_LIKED = "paging_people_liked";
	public static final String PAGING = "paging";
	private static final String NEXT = "next";
	private static final String SORTING = "sorting";
	private static final String TAG = GetPeopleLikedTask.class.getSimpleName();
	/**
	 * Delay in milliseconds (15 s) before a slow answer is reported with TAKING_MORE_TIME.
	 */
	private static final int TIMER_TIME = 15000;
	/**
	 * Set in onPostExecute; the timer reads it so the slow-answer message goes out only while no
	 * reply has been handled yet.
	 */
	private boolean serverAnswered = false;
	/**
	 * Created together with the task, so the timer runnable runs on the looper of the thread that
	 * constructs the task.
	 */
	private Handler handlerTime = new Handler();

	
	private GetPeopleLikedService service;
	private PeopleLikedHandler handler;
	
	private JSONObject jsonToSend;
	private JSONObject jsonData;
	private JSONObject jsonPaging;
	private String url;
	private RESTClient restClient;
	
	private String facebookToken = null;
	
	private volatile boolean running = true;

	public GetPeopleLikedTask(GetPeopleLikedService service)
	{
		this.service = service;
		this.handler = this.service.getHandler();
		// Empty body passed along with the GET request.
		jsonToSend = new JSONObject();
		restClient = new RESTClient();
	}

	@Override
	protected void onPreExecute()
	{
		Log.v(TAG, "onPreExcute");
		
		
		facebookToken = TangleApplication.getStorage().getString("access_token");
		Log.i(TAG, "Facebook Token present = " + (facebookToken != null));
		
		// A saved next-page URL is used as the server returned it; the sorting parameter is only
		// appended when a first-page URL is built here.
		if(TangleApplication.getStorage().getString(PAGING_LIKED) != null)
		{
			Log.i(TAG,"PAGING IS != NULL");
			url = TangleApplication.getStorage().getString(PAGING_LIKED);
		}else
		{
			Log.i(TAG,"PAGING IS == NULL");
			if(service.getSortingOrder() != null)
			{
				// With sorting order "like_time" the query ends in
				// "?access_token=<token>&sorting=like_time"; without one, only the token parameter
				// is sent.
				url = service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.LIKES + "?" + "access_token" + "=" + facebookToken + "&" + SORTING + "=" + service.getSortingOrder();
			}else
			{
				url = service.getUrl() + TangleApplication.getTangleUser().getUserId() + RESTApiConstant.LIKES + "?" + "access_token" + "=" + facebookToken;

			}
		}
		
		// the access token must not end up in the log
		Log.i(TAG, "URL = " + url.replaceAll("access_token=[^&]*", "access_token=***"));
	}

	@Override
	protected JSONObject doInBackground(Void... objects)
	{	
		// report a server timeout if no answer arrives in time
		handlerTime.postDelayed(new Runnable()
		{		
			
			@Override
			public void run()
			{
				
				// The timer only warns the handler; it does not cancel the request.
				if(!serverAnswered)
				{
					HandlerUtility.sendMessage(handler, PeopleLikedHandler.TAKING_MORE_TIME);
				}
			}
		}, TIMER_TIME);
		
		// A null result reaches onPostExecute and is reported there as ERROR_OCCURRED.
		return restClient.requestHandler(url, "GET", jsonToSend);	
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		Log.v(TAG, "onPostExcute");
		
		// Set before anything else, so a timer still pending stays silent from now on.
		serverAnswered = true;
		
		if (result == null){
			HandlerUtility.sendMessage(handler, PeopleLikedHandler.ERROR_OCCURRED);
			Log.e(TAG,"* result = NULL. No people liked got. *");
		} else {
			try
			{
				// Among non-success statuses only "not_online" produces a handler message; any
				// other status is just logged, and the stored paging URL stays unchanged.
				if(result.getString("status").compareToIgnoreCase("success") != 0)
				{
					Log.e(TAG, "STATUS = " + result.getString("status"));
					
					if(result.getString("status").compareToIgnoreCase("not_online") == 0)
					{
						HandlerUtility.sendMessage(handler, PeopleLikedHandler.IS_NOT_ONLINE);
					}

					
				}else
				{	
					Log.e(TAG, "SORTING = " + service.getSortingOrder() );

					// Whenever a sorting order is set, CLEAR_ADAPTER goes out before the new
					// entries, so this page replaces what the list showed instead of being
					// appended.
					if(service.getSortingOrder() != null)
					{
						HandlerUtility.sendMessage(this.handler, PeopleLikedHandler.CLEAR_ADAPTER);
					}
	
				
					jsonData = (JSONObject) result.get("data");
					
					if(result.has(PAGING))
					{
						jsonPaging = (JSONObject) result.get(PAGING);
						// If "paging" exists but lacks "next", getString throws and the outer
						// catch ends the parse before any person is sent.
						TangleApplication.getStorage().storeString(PAGING_LIKED, jsonPaging.getString(NEXT));
						Log.i(TAG, "PAGING URL = " + jsonPaging.getString(NEXT));
					}else
					{
						// No paging block means this was the last page, so the next run starts
						// again from the first page.
						TangleApplication.getStorage().storeString(PAGING_LIKED, null);
					}

					JSONArray jsonPeopleLiked;
					
					try
					{
						// A reply without the likes array counts as an error; paging has already
						// been updated above.
						jsonPeopleLiked = jsonData.getJSONArray(PEOPLE_LIKED);
					} catch (JSONException e)
					{
						HandlerUtility.sendMessage(handler, PeopleLikedHandler.ERROR_OCCURRED);
						return;
					}
					
					if(jsonPeopleLiked.length() != 0)
					{
						Log.v(TAG, "TASK: Liked some people");
						
						// A missing key or wrong type in any entry throws to the outer catch:
						// people already added stay, later entries and NOTIFY_CHANGE are not sent.
						for(int i = 0; i < jsonPeopleLiked.length(); i++)
						{
							BigInteger userId = new BigInteger(jsonPeopleLiked.getJSONObject(i).getString("user_id"));
							
							String facebook_id = jsonPeopleLiked.getJSONObject(i).getString("facebook_id");
							
							String firstName = jsonPeopleLiked.getJSONObject(i).getString("first_name");
							
							String age = jsonPeopleLiked.getJSONObject(i).getString("age");
							
							String gender = jsonPeopleLiked.getJSONObject(i).getString("gender");
							
							String aboutme = jsonPeopleLiked.getJSONObject(i).getString("about_me");
							
							int lookingFor = jsonPeopleLiked.getJSONObject(i).getInt("looking_for");
							
							// The server's literal "null" text and the empty string both become a
							// null about-me.
							if(aboutme.equalsIgnoreCase("null") || aboutme.equalsIgnoreCase(""))
							{
								aboutme = null;
							}
							
							TangleUserModel person = new TangleUserModel();
							person.setId(userId);
							person.getFacebookUser().setId(facebook_id);
							person.setFirstName(firstName);
							person.setAge(age);
							person.setGender(gender);
							person.setAboutMe(aboutme);
							person.setLookingFor(lookingFor);
							
							PersonSeenModel personSeen = new PersonSeenModel();
							personSeen.setPersonSeen(person);
							
							
							String photoSource = jsonPeopleLiked.getJSONObject(i).getString("photo_source");
							
							Date seenFirstTimeDate = DateTimeUtility.convertStringToDateTime(jsonPeopleLiked.getJSONObject(i).getString("first_time_seen"));
							Date seenLastTimeDate = DateTimeUtility.convertStringToDateTime(jsonPeopleLiked.getJSONObject(i).getString("last_time_seen"));
							Date likeTimeDate = DateTimeUtility.convertStringToDateTime(jsonPeopleLiked.getJSONObject(i).getString("like_time"));
							int numberTimesSeen = jsonPeopleLiked.getJSONObject(i).getInt("num_times");
							// Read with getInt and widened, so a fractional distance such as 123.7
							// arrives as 123.0.
							float distance = jsonPeopleLiked.getJSONObject(i).getInt("distance");
							
							personSeen.setProfilePhotoUrl(photoSource);
							personSeen.setLikeDateTime(likeTimeDate);
							personSeen.setFirstTimeSeen(seenFirstTimeDate);
							personSeen.setLastTimeSeen(seenLastTimeDate);
							personSeen.setNumberTimesSeen(numberTimesSeen);
							personSeen.setDistance(distance);
							
							String venueName = jsonPeopleLiked.getJSONObject(i).getString("venue_name");
							String latitude = jsonPeopleLiked.getJSONObject(i).getString("venue_lat");
							String longitude = jsonPeopleLiked.getJSONObject(i).getString("venue_lng");
							String venueAddress = jsonPeopleLiked.getJSONObject(i).getString("address");
							String venueCity = jsonPeopleLiked.getJSONObject(i).getString("city");
							
							VenueModel venue = new VenueModel();
							venue.setName(venueName);
							venue.setLatitude(latitude);
							venue.setLongitude(longitude);
							venue.setAddress(venueAddress);
							venue.setCity(venueCity);
							
							personSeen.setVenue(venue);
							
							int numPhotos = jsonPeopleLiked.getJSONObject(i).getInt("num_photos");
							int numCommonFriends = jsonPeopleLiked.getJSONObject(i).getInt("num_common_friends");
							int numCommonInterests = jsonPeopleLiked.getJSONObject(i).getInt("num_common_interests");
							
							personSeen.setNumPhotos(numPhotos);
							personSeen.setNumCommonFriends(numCommonFriends);
							personSeen.setNumCommonInterests(numCommonInterests);
							
							boolean staff = jsonPeopleLiked.getJSONObject(i).getBoolean("staff");
							
							personSeen.setStaff(staff);
		
							
							// One ADD message per person; NOTIFY_CHANGE follows once after the
							// loop.
							HandlerUtility.sendMessage(handler, PeopleLikedHandler.ADD, personSeen);
						}
						
						HandlerUtility.sendMessage(handler, PeopleLikedHandler.NOTIFY_CHANGE);
						
					}	
					else
					{
						Log.v(TAG, "TASK: No people liked");
						
						// Sent only for a successful reply whose likes array is empty.
						HandlerUtility.sendMessage(handler, PeopleLikedHandler.NO_PEOPLE_RETURNED); //no people liked
					}
				}
			} catch (JSONException e)
			{
				// Parse failures are only printed; the handler receives no message for them.
				e.printStackTrace();
			}
		
		
			
			
		}   
	}
	
	@Override
	protected void onCancelled()
	{
		running = false;
	}

}
