/*
 * Sends device data and the Facebook token to the server, then copies the returned profile into
 * the app-wide Tangle user. onPreExecute stores the session's token and expiry date, attaches a
 * DeviceModel to the user, and builds both jsonToSend and url. doInBackground adds the advertising
 * ID when it can be read, then POSTs the body through RESTClient. On success, onPostExecute fills
 * the user model, saves it and starts GetPhotosService; every other outcome sends
 * SHOW_DIALOG_ERROR to the handler. The stages share the session, jsonToSend and url fields, so
 * onPreExecute has to run before the other two.
 */
package me.tangle.intro.login.facebook.userinfo;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.math.BigInteger;

import me.tangle.R;
import me.tangle.api.RESTApiConstant;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.login.facebook.photos.GetPhotosService;
import me.tangle.models.DeviceModel;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoTask extends FlashTask<Void, Void, JSONObject> {

	private static final String TAG = GetUserInfoTask.class.getSimpleName();
	/**
	 * Supplies the base URL that onPreExecute extends.
	 */
	private GetUserInfoService service = null;
	private volatile boolean running = true;
	private LoginFacebookHandler handler;
	private RESTClient restClient;
	private String url;
	/**
	 * Token and expiry are copied from the session in onPreExecute and stay null when the session
	 * is null.
	 */
	private String facebookToken = null;
	private String facebookTokenExpireDate = null;
	private Session session;
	/**
	 * Holds the "data" object of the last successful response.
	 */
	private JSONObject jsonData;
	/**
	 * Request body. It stays null when there is no session, and doInBackground checks for that.
	 */
	private JSONObject jsonToSend;
	
	public GetUserInfoTask(GetUserInfoService service, LoginFacebookHandler handler, Session session) {
		
		this.service = service;
		this.session = session;
		this.handler = handler;
		// Each task gets its own RESTClient.
		this.restClient = new RESTClient();
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		// With a null session nothing is stored, and jsonToSend and url are left null.
		if (this.session != null) {
			
			this.facebookToken = this.session.getAccessToken();
			// The token is persisted before the request is sent, so it remains stored even if the
			// request later fails.
			TangleApplication.getStorage().storeString("access_token", facebookToken);
			Log.i(TAG, "TOKEN stored");
			// The expiry Date is converted from its millisecond value into the string form that is
			// both stored and sent.
			this.facebookTokenExpireDate = DateTimeUtility.getDateTimeZone(this.session.getExpirationDate().getTime());
			TangleApplication.getStorage().storeString("expiry_date", this.facebookTokenExpireDate);
			Log.i(TAG, "TOKEN EXPIRE: " + this.facebookTokenExpireDate);
			
			this.jsonToSend = new JSONObject();

			try {
				String serialNumber = TangleApplication.getSerialNumber();
				String deviceManifacturer = Build.MANUFACTURER;
				String deviceModel = Build.MODEL;
				String deviceOS = String.valueOf(TangleApplication.getAndroidVersion());
				String pushID = TangleApplication.getUAPushId();
				String versionCode = String.valueOf(TangleApplication.getAppVersionCode());	
				// The birthday comes from the Tangle user already held in memory, reformatted by
				// DateTimeUtility before it goes into the body.
				String birthday = DateTimeUtility.getBirthdayFromDateServerFormat(TangleApplication.getTangleUser().getBirthday());

				Log.i(TAG, "Serial Number = " + serialNumber);
				Log.i(TAG, "DeviceModel Manufacturer = " + deviceManifacturer);
				Log.i(TAG, "DeviceModel Model = " + deviceModel);
				Log.i(TAG, "DeviceModel OS = " + deviceOS);
				Log.i(TAG, "PushID = " + pushID);
				Log.i(TAG, "Version Code = " + versionCode);
				Log.i(TAG, "Birthday = " + birthday);
				
				// Creating object for DEVICE MODEL
				DeviceModel device = new DeviceModel(serialNumber, deviceManifacturer, deviceModel, deviceOS, pushID, 
						versionCode);
				
				// The same DeviceModel instance is the one onPostExecute later reads through
				// getDevice() to set the server's device id.
				TangleApplication.getTangleUser().setDevice(device);

				this.jsonToSend.put("serial", serialNumber);
				this.jsonToSend.put("manufacturer", deviceManifacturer);
				this.jsonToSend.put("model", deviceModel);
				this.jsonToSend.put("os_version", deviceOS);
				this.jsonToSend.put("type", "android");
				this.jsonToSend.put("birthday", birthday);
				
			    // push_id is always present in the body: either the real push ID or a fixed
			    // placeholder string when none is available.
			    if (pushID != null) 
			    {
			    	this.jsonToSend.put("push_id", pushID);
			    } 
			    else 
			    {
			    	final String fakePushID = "#mannaggiagliegiziani";
			        this.jsonToSend.put("push_id", fakePushID);
			    }
			    
			    this.jsonToSend.put("app_version", versionCode);
			    this.jsonToSend.put("access_token", this.facebookToken);
			    this.jsonToSend.put("expiry_date", this.facebookTokenExpireDate);
			    // share_info is the flag IntroTutorialFragment's checkbox writes under the same
			    // key.
			    this.jsonToSend.put("share_info", TangleApplication.getStorage().getBoolean("share_info"));

			    Log.i(TAG, "Service Input prepared");
			} 
			catch (JSONException e) 
			{
				// A JSONException here leaves jsonToSend holding only the keys put before the
				// failure, and the request still goes ahead with them.
				e.printStackTrace();
			}
			
			Log.i(TAG, "FacebookID before Url = " + TangleApplication.getStorage().getString("facebook_id"));
			// The URL is the base URL, then the stored facebook_id, then the FACEBOOK_USER_INFO
			// suffix. For example, base B and id F give B + F + suffix.
			this.url = this.service.getUrl() + TangleApplication.getStorage().getString("facebook_id") + 
					RESTApiConstant.FACEBOOK_USER_INFO;
			Log.i(TAG, "URL = " + this.url);
		}
	}

	@Override
	protected JSONObject doInBackground(Void... arg0) {

		// ADS ID
		String ads_id = null;
		// If the advertising-ID lookup fails with any of the four caught exceptions, ads_id stays
		// null and the request is sent without it.
		try 
		{
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(TangleApplication.getAppContext());
			ads_id = adInfo.getId();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (GooglePlayServicesRepairableException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (GooglePlayServicesNotAvailableException e) 
		{
			e.printStackTrace();
		}
		
		// With a null session no body was prepared, so the request is reported as failed.
		if (this.jsonToSend == null)
		{
			return null;
		}
		
		// The ads_id key is added only when a value was obtained.
		if(ads_id != null) 
		{
			try 
			{
				jsonToSend.put("ads_id", ads_id);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		// Fetching all user information from the server
		JSONObject result = restClient.requestHandler(this.url, "POST", this.jsonToSend);

		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		
		super.onPostExecute(result);

		// A null result covers both the missing-session case and a null return from RESTClient.
		if (result == null) 
		{
			// The error message carries GetUserInfoService's simple name, so the handler sees one
			// source for every failure of this step.
			HandlerUtility.sendMessage(this.handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetUserInfoService.class.getSimpleName());
		} 
		else 
		{
			try 
			{	
				// Analyze the server response		
				if (result.getString("status").compareToIgnoreCase("success") == 0) {
					// A missing "data" or "user" key throws JSONException, which reaches the catch
					// and sends the error message.
					jsonData = (JSONObject) result.get("data");
					JSONObject json = (JSONObject) jsonData.get("user");
					
					// Storing user information locally 
					Log.i(TAG, "Getting & Storing user info from SERVER:");
					// user_id is parsed from its decimal string into a BigInteger, so ids beyond
					// the long range are kept.
					BigInteger userId = new BigInteger(json.getString("user_id"));
					// The current alias is read only for logging. It is then replaced by the
					// encrypted alias derived from the user id, and pushAlias is reassigned so the
					// new value is logged.
					String pushAlias = PushManager.shared().getAlias();
					Log.i(TAG, "Alias = " + pushAlias);
					PushManager.shared().setAlias(TangleApplication.getEncriptedAlias(userId.toString()));
					pushAlias = TangleApplication.getEncriptedAlias(userId.toString());
					
					Log.i(TAG, "ALIAS = " + pushAlias);
					// We get all the information again to populate locally
                    String fb_user_id = json.getString("id");
                    
                    // Reading first and last name
                    String first_name = json.getString("first_name");
                    String last_name = json.getString("last_name");
                    
                    // Reading birthday
                    String birthday = json.getString("birthday");

                    // Reading gender
                    String gender = json.getString("gender"); 
                    
                    // Reading short about me
                    String aboutMe = json.getString("about_me");  
                    
                    // Reading looking for
                    int lookingFor = json.getInt("looking_for");
                    
                    // Reading interested in
                    String interestedIn = json.getString("interested_in");                   
                    
                    // Reading min age
                    int minAge = json.getInt("min_age");
                    
                    // Reading max age
                    int maxAge = json.getInt("max_age");
                    
                    // Reading discover mode
                    boolean discoveryMode = json.getBoolean("discoverable");
                    
                    // Reading distance range
                    int distanceRange = json.getInt("max_distance");
                    
                    // Reading Device ID
                    String deviceId = json.getString("device_id");
                    
                    // Reading notifications boolean
                    boolean notifWalkedBy = json.getBoolean("proximity");
                    boolean notifMatch = json.getBoolean("match");
                    boolean notifChat = json.getBoolean("chat");                    
 
                    // Storing ID in Facebook user model
        			Log.e(TAG, "Storing in the FacebookUserModel");
        			// Every field was read above before this first write. A missing key or wrong
        			// type therefore jumps to the catch with the user model unchanged, although
        			// the push alias has already been replaced.
        			TangleApplication.getTangleUser().getFacebookUser().setId(fb_user_id);
        			
        			// Storing ID in Tangle user model
        			Log.e(TAG, "Storing in the TangleUserModel");
        			// The server's user id and the Facebook id are both stored on the Tangle user.
        			TangleApplication.getTangleUser().setId(userId);
        			TangleApplication.getTangleUser().setFacebookId(fb_user_id);
        			
        			// Storing First name
        			TangleApplication.getTangleUser().setFirstName(first_name);
        			
        			// Storing last name
        			TangleApplication.getTangleUser().setLastName(last_name);
        			
        			// Storing birthday
        			TangleApplication.getTangleUser().setBirthday(DateTimeUtility.getBirthdayFromServer(birthday));
        			
        			// Storing gender
        			if (gender.compareTo("m") == 0) 
        			{
						// The match is exact and case-sensitive: "m" stays male, and any other
						// value, such as "M" or an empty string, becomes "f".
						TangleApplication.getTangleUser().setGender("m");
					} 
					else 
					{
						TangleApplication.getTangleUser().setGender("f");
					}
        			
        			// Storing about me information
        			if (aboutMe.equalsIgnoreCase("null"))
        			{
        				// A literal "null" in any case and an empty string both map to null, so
        				// setAboutMe never receives empty text.
        				aboutMe = null;
                    } 
        			else if (aboutMe.equalsIgnoreCase("")) 
        			{        				
        				aboutMe = null;
					}
        			TangleApplication.getTangleUser().setAboutMe(aboutMe);
        			
        			// Storing looking for int
        			TangleApplication.getTangleUser().setLookingFor(lookingFor);
        			
        			// Storing interested in
        			TangleApplication.getTangleUser().getPreferences().setInterestedIn(interestedIn);
        			
        			// Storing min and max age
        			TangleApplication.getTangleUser().getPreferences().setMinAgeRange(minAge);
        			// Age limits are stored as the server sent them, with no check that minAge is
        			// at most maxAge.
        			TangleApplication.getTangleUser().getPreferences().setMaxAgeRange(maxAge);
        			
        			// Storing discover mode
        			TangleApplication.getTangleUser().getPreferences().setDiscoveryMode(discoveryMode);
        			
        			// Storing maximum distance range
        			TangleApplication.getTangleUser().getPreferences().setDistanceRange(distanceRange);
        			
        			// Storing notifications preferences
        			TangleApplication.getTangleUser().getSettings().setWalkedPastPush(notifWalkedBy);
        			TangleApplication.getTangleUser().getSettings().setMatchPush(notifMatch);
        			TangleApplication.getTangleUser().getSettings().setChatPush(notifChat);
        			
        			Log.e(TAG, "Storing in the Device Id");
        			// getDevice() returns the DeviceModel attached in onPreExecute, which is why
        			// that step has to run first.
        			TangleApplication.getTangleUser().getDevice().setDeviceId(deviceId);
        			Log.i(TAG, "Device ID = " + deviceId);
        			Log.i(TAG, "Stored Device ID = " + TangleApplication.getTangleUser().getDevice().getDeviceId());
        			
        			// Save to Sharedpreferences
    				TangleApplication.getTangleUser().saveToDevice();
                   
                    // RUNNING NEXT SERVICE... PHOTOS
					new GetPhotosService(this.handler, this.session).run();     
				} 
			    else if (result.getString("status").compareToIgnoreCase("not_online") == 0) {
			    	// A "not_online" status shows the no_connection toast before sending the same
			    	// error message that other failures send.
			    	Log.i(TAG, "No Internet Connection!");
			    	Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
			    	HandlerUtility.sendMessage(this.handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetUserInfoService.class.getSimpleName());
				} 
				else 
				{
					// Any other status string is also reported as an error.
					HandlerUtility.sendMessage(this.handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetUserInfoService.class.getSimpleName());
				}			

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				// A malformed or incomplete response ends the step the same way as a failed
				// request.
				HandlerUtility.sendMessage(this.handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, GetUserInfoService.class.getSimpleName());
			}
		}
	}

	@Override
	protected void onCancelled() 
	{
		this.running = false;
	}
}
