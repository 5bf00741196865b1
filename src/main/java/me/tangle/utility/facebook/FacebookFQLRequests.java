package me.tangle.utility.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import me.tangle.application.TangleApplication;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.login.facebook.userinfo.GetUserInfoService;
import me.tangle.models.facebook.FacebookFriendModel;
import me.tangle.models.facebook.FacebookInterestModel;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that run FQL queries through the Facebook SDK and copy the results into the
 * application's user model. Each public method blocks until its request has been answered.
 */
public class FacebookFQLRequests {
	// INDENTs
	private static final String TAG = FacebookFQLRequests.class.getSimpleName();
	//JSON MODELS
	private static final String	FACEBOOK_ID		= 	"uid";
	private static final String FIRST_NAME		= 	"first_name";
	private static final String LAST_NAME		= 	"last_name";
	private static final String BIRTHDAY		= 	"birthday";
	private static final String NAME			= 	"name";
	private static final String PAGE_ID			= 	"page_id";
	private static final String PICTURE			= 	"pic";
	private static final String TYPE			= 	"type";
	
	// USER METHODS
	public static void getFacebookUser(final Session fbSession, final LoginFacebookHandler handler){
		//FB Object for the Request
		Request request;
		//String containing the FQL query for the Facebook user data
		String fqlQuery;
		//DATA Object
		Bundle data;
		
		Log.i(TAG,"Inside GetFacebookUser");
		
		// me() limits the result to the session's own user, so the callback reads only index 0 of
		// the data array.
		fqlQuery = "SELECT uid, first_name, last_name, birthday FROM user WHERE uid = me();";
        
        data = new Bundle();
        // The "/fql" endpoint takes the query text under the "q" parameter.
        data.putString("q", fqlQuery);
	        
        request = new Request(fbSession, "/fql", data, HttpMethod.GET,
        new Request.Callback() {
			public void onCompleted(Response response) {
				//Check if the session is open
				if (fbSession != null && fbSession.isOpened()) {
					//Check if the response from FB is valid
					if (response != null && response.getGraphObject() != null && response.getGraphObject().getProperty("data") != null) {
						JSONArray json;
						//Temporary Json String
						String facebookId,firstName,lastName, birthday;
						
						Log.i(TAG,"FB FQL User response != null. OK");
						
						//Converting the response to a JSON Object array
						json = (JSONArray) response.getGraphObject().getProperty("data");
						// getJSONObject(0) and getString throw JSONException on an empty array or
						// a missing field; every such case ends in handler message 7.
						try {
							Log.i(TAG,"Getting & Storing user info from FQL request:");
							
							//Storing info got from FQL
							facebookId = json.getJSONObject(0).getString(FACEBOOK_ID);
							firstName  = json.getJSONObject(0).getString(FIRST_NAME);
							lastName   = json.getJSONObject(0).getString(LAST_NAME);
							birthday   = json.getJSONObject(0).getString(BIRTHDAY);
							
							Log.i(TAG,"BIRTHDAY FROM FB = " + birthday);
							
							/* Saving info into the APP MODELS */ 
							Log.e(TAG, "Storing in the FacebookUserModel");
							
							TangleApplication.getTangleUser().getFacebookUser().setId(facebookId);
							
							Log.e(TAG, "Storing in the TangleUserModel");
							
							TangleApplication.getTangleUser().setFacebookId(facebookId);
							TangleApplication.getTangleUser().setFirstName(firstName);
							TangleApplication.getTangleUser().setLastName(lastName);
							
							if(birthday != null){
								TangleApplication.getTangleUser().setBirthday(DateTimeUtility.convertBirthdayFromFacebookToServer(birthday));
							}else{
								TangleApplication.getTangleUser().setBirthday(null);
							}
							
							Log.i(TAG,"Saved birthday DATE = " + TangleApplication.getTangleUser().getBirthday());
							Log.i(TAG,"Saved birthday STRING = " + DateTimeUtility.getBirthdayFromDateServerFormat(TangleApplication.getTangleUser().getBirthday()));
							Log.i(TAG,"Saving all the Info in the SharedPref.");
							
							//Saving all the Info in the SharedPref.
							TangleApplication.getTangleUser().saveToDevice();
							
						}catch (JSONException e) {
							e.printStackTrace();
							
							//Error while getting the User from FQL
							HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetUserInfoService.class.getSimpleName());
						}
					}else{	
						//Print the error given by facebook
						Log.e(TAG, "ERROR GOT FROM FB: " + response.getError().toString());
						
						//Error in the FQL request
						HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetUserInfoService.class.getSimpleName());
					}
				}
			}
		});	
        // Blocks the calling thread until the request completes, so this must not run on the main
        // thread; FetchFacebookUserTask calls it from doInBackground.
        Request.executeAndWait(request);
	}
	
	
	// INTERESTS METHODS
	public static void getFacebookInterests(final Session fbSession, final LoginFacebookHandler handler){
		//FB Object for the Request
		Request request;
		//String containing the FQL query for the Facebook user data
		String fqlQuery;
		//DATA Object
		Bundle data;
		
		Log.i(TAG,"Getting Facebook Interests!");
		
		// The subquery selects the ids of pages the user is a fan of, and the outer query fetches
		// those pages' details.
		fqlQuery = "SELECT page_id, name, type, pic FROM page WHERE page_id IN (SELECT page_id FROM page_fan WHERE uid = me());";
        
        data = new Bundle();
        data.putString("q", fqlQuery);
        
        request = new Request(fbSession, "/fql", data, HttpMethod.GET,
        new Request.Callback() {
			public void onCompleted(Response response) {
				//Check if the session is open
				if (fbSession != null && fbSession.isOpened()) {
					//Check if the response from FB is valid and has a data field
					if (response != null && response.getGraphObject() != null && response.getGraphObject().getProperty("data") != null) {
						Log.i(TAG,"FB Interests FQL response != null. OK");
						
						//Converting the response to a JSON Object
						JSONArray jsonData = (JSONArray) response.getGraphObject().getProperty("data");
						
						Log.i(TAG,"Facebook Interests ARRAY From FB = " + jsonData.length());
						
						//Calling the method to populate the Interest List
						popolateInterestsList(jsonData, handler);
					}else{
						//The user is not a fan of anything
						Log.i(TAG,"No Interests Found!");
					}
				}
			}
		});	
        Request.executeAndWait(request);
	}
	
	
    // FRIENDS METHODS
    public static void getFacebookFriends(final Session fbSession, final LoginFacebookHandler handler){
    	//FB Object for the Request
		Request request;
		//String containing the FQL query for the Facebook user data
		String fqlQuery;
		//DATA Object
		Bundle data;
		
		// pic_big and sex are requested, but popolateFriendsList copies only uid, first_name and
		// last_name.
		fqlQuery = "SELECT uid, first_name, last_name, pic_big, sex FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me());";
        
        data = new Bundle();
        data.putString("q", fqlQuery);
        
        request = new Request(fbSession, "/fql", data, HttpMethod.GET,
        new Request.Callback() {
			public void onCompleted(Response response) {
				//Check if the session is open
				if (fbSession != null && fbSession.isOpened()) {
					//Check if the response from FB is valid and has a data field
					if (response != null && response.getGraphObject() != null && response.getGraphObject().getProperty("data") != null) {
						Log.i(TAG,"FB Friends FQL response != null. OK");
						
						//Converting the response to a JSON Object
						JSONArray jsonData = (JSONArray) response.getGraphObject().getProperty("data");
						
						Log.i(TAG,"Facebook TOTAL Friends ARRAY From FB = " + jsonData.length());
						
						//Calling the method to populate the Friends List
						popolateFriendsList(jsonData, handler);
					}else{
						// The user has not friends 
						Log.i(TAG,"No Friends Found!");
					}
				}
			}
		});	
        Request.executeAndWait(request);
    }
    

	// AID METHODS
	public static void popolateInterestsList(JSONArray interests, LoginFacebookHandler handler){
		Log.i(TAG,"Facebook Interests GOT!");
		Log.i(TAG,"Facebook Interests Number = " + interests.length());
		
		try {
			JSONObject jsInterstObj;
			
			for(int i = 0; i < interests.length(); i++){
				FacebookInterestModel fbInterest = new FacebookInterestModel();
				jsInterstObj = interests.getJSONObject(i);
				
				if(jsInterstObj.has(PAGE_ID)){
					fbInterest.setInterestId(jsInterstObj.getString(PAGE_ID));
				}
				if(jsInterstObj.has(NAME)){
					fbInterest.setInterestName(jsInterstObj.getString(NAME));
				}
				if(jsInterstObj.has(TYPE)){
					fbInterest.setInterestType(jsInterstObj.getString(TYPE));
				}
				if(jsInterstObj.has(PICTURE)){
					fbInterest.setInterestSource(jsInterstObj.getString(PICTURE));
				}
				
				// Passes the array position as the index, so entries follow the order Facebook
				// returned.
				TangleApplication.getTangleUser().getFacebookUser().addInterest(i,fbInterest);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			//Error in the FQL request
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR);
		}
	}
	
	/**
	 * Same pattern as popolateInterestsList. Entries added before a JSONException stay in the
	 * model.
	 */
	public static void popolateFriendsList(JSONArray friends, LoginFacebookHandler handler){
		Log.i(TAG,"Facebook Friends GOT!");
		Log.i(TAG,"Facebook Friends Number = " + friends.length());
		
		try {
			JSONObject jsFriendsObj;
			
			for(int i = 0; i < friends.length(); i++){
				FacebookFriendModel fbFriend = new FacebookFriendModel();
				jsFriendsObj = friends.getJSONObject(i);
				
				if(jsFriendsObj.has("uid")){
					fbFriend.setFriendId(jsFriendsObj.getString("uid"));
				}
				if(jsFriendsObj.has("first_name")){
					fbFriend.setFriendName(jsFriendsObj.getString("first_name"));
				}
				if(jsFriendsObj.has("last_name")){
					fbFriend.setFriendSurname(jsFriendsObj.getString("last_name"));
				}
				
				TangleApplication.getTangleUser().getFacebookUser().addFriend(i,fbFriend);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			//Error in the FQL request
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR);
		}
	}
}
