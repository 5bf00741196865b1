/*
 * Keeps the signed-in user's profile in memory and moves it between this object, the app's
 * key-value storage from TangleApplication.getStorage(), and the SQLite tables of Facebook albums,
 * photos, interests and friends. saveToDevice writes the non-null fields under fixed keys.
 * fetchFromDevice reads those keys back, rebuilds the device, preferences and settings objects,
 * and reloads photos from the database. removeFromDevice deletes the keys, empties the album,
 * photo and interest tables, and resets the fields through clean. isFetched combines field checks
 * with database and push-id checks to decide whether the profile is complete, and each method that
 * opens the shared DatabaseManager closes it before returning normally.
 */
package me.tangle.models;

import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookAlbumDAO;
import me.tangle.database.dao.FacebookFriendsDAO;
import me.tangle.database.dao.FacebookInterestDAO;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.models.facebook.FacebookUserModel;
import me.tangle.utility.DateTimeUtility;

public class TangleUserModel
{
	private static final String TAG = TangleUserModel.class.getSimpleName();
	/**
	 * Reassigned each time a method opens the database. It only carries the handle for that call,
	 * so no state survives between calls.
	 */
	private SQLiteDatabase database;
	
	
	
	// Attributes of the real user
		private BigInteger id = null;
		private String facebook_id;
		private String firstName;
		private String lastName;
		private Date birthday;
		private String email;
		private String gender;
		private String aboutMe;
		private String locale;
		private int numWhoLikesYou = 0;
		/**
		 * Expected to be one of UNDECIDED, CHAT, NOTHING_SERIOUS or RELATIONSHIP (0 to 3).
		 * isFetched and saveToDevice treat any value outside 0..3 as unset.
		 */
		private int lookingFor;
		/**
		 * A free-standing string that nothing here derives from birthday. getAgeFromBirthday
		 * computes the age separately.
		 */
		private String age;
		private DateFormat df = new DateFormat();
		/**
		 * Final and created up front, so getFacebookUser never returns null. The photo list and
		 * Facebook id live inside this object.
		 */
		private final FacebookUserModel fbUser = new FacebookUserModel();
		private DeviceModel device;
		private PreferencesModel preferences;
		private SettingsModel settings;
	
	// Key list to create user object
	public static final String USER 			= "user";
	/**
	 * Storage keys shared by saveToDevice, fetchFromDevice and removeFromDevice. Device,
	 * preference and setting keys are written as inline literals in those same three methods, so a
	 * key renamed in one must be renamed in all three.
	 */
	public static final String USER_ID 			= "user_id";
	public static final String FIRST_NAME 		= "first_name";
	public static final String LAST_NAME 		= "last_name";
	public static final String BIRTHDAY  		= "birthday";
	public static final String AGE	 	 		= "age";
	public static final String GENDER 	 		= "gender";
	public static final String LOOKING_FOR		= "looking_for";
	public static final String EMAIL	 		= "email";
	public static final String ABOUT_ME  		= "about_me";
	public static final String NUM_WHO_LIKES_YOU	= "num_who_likes_you";
	public static final String FACEBOOK_ID 			= "facebook_id";
	public static final String IS_NEW_USER			= "is_new_user";
	public static final String IS_FIRST_SESSION 	= "is_first_session";
	
	
	// List of values for some user objects
	public static final String MALE_SHORT = "m";
	public static final String FEMALE_SHORT = "f";
	public static final String BOTH_SHORT = "b";
	public static final String MALE = "male";
	public static final String FEMALE = "female";
	public static final String BOTH = "both";
	
	/**
	 * Codes stored in lookingFor. The 0 and 3 bounds are what the range checks in isFetched and
	 * saveToDevice test against.
	 */
	public static final int UNDECIDED 		= 0;
	public static final int CHAT 			= 1;
	public static final int NOTHING_SERIOUS	= 2;
	public static final int RELATIONSHIP	= 3;
	
	public static final String NUM_PICTURES = "num_pictures";
	
	
	
	
	/**
	 * Constructors Methods
	 */

	
	/**
	 * Empty constructor.
	 */
	public TangleUserModel()
	{

	}	
	
	
	/**
	 * Constructor with 3 field.
	 */
	public TangleUserModel(BigInteger id, String gender, Date birthday)
	{
		super();
		
		this.id = id;
		this.gender = gender;
		this.birthday = birthday;
	}
	
	
	
	
	/**
	 * Getter Methods
	 */
	
	public BigInteger getUserId()
	{
		return this.id;
	}
	
	public String getFacebookId()
	{
		return this.facebook_id;
	}
	
	public void setFacebookId(String facebook_id)
	{
		this.facebook_id = facebook_id;
	}
	
	public FacebookUserModel getFacebookUser()
	{
		return this.fbUser;
	}
	
	
	/**
	 * Recomputes on every call from the current time and the birthday field, using the default
	 * locale, through DateTimeUtility.getDiffYears.
	 */
	public int getAgeFromBirthday()
	{
		Date now = new Date();
		final Locale locale = Locale.getDefault();
		final int years = DateTimeUtility.getDiffYears(now, birthday, locale);
		
		return years;
	}
	
	public Date getBirthday()
	{
		return this.birthday;
	}
	
	
	public void setBirthday(Date birthday)
	{
		this.birthday = birthday;
	}
	
	
	public void setId(BigInteger id)
	{
		this.id = id;
	}
	
	
	public String getEmail()
	{
		return this.email;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getFirstName()
	{
		return this.firstName;
	}
	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	
	public String getLastName()
	{
		return this.lastName;
	}
	
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	
	
	
	public String getGender()
	{
		return this.gender;
	}
	
	public void setGender(String gender)
	{
		this.gender = gender;
	}
	
	
	public String getAboutMe()
	{
		return this.aboutMe;
	}
	
	public void setAboutMe(String aboutMe)
	{
		this.aboutMe = aboutMe;
	}
	
	
	public String getLocale()
	{
		return this.locale;
	}
	
	public void setLocale(String locale)
	{
		this.locale = locale;
	}
	
	
	public void setNumWhoLikesYou(int numWhoLikesYou)
	{
		this.numWhoLikesYou = numWhoLikesYou;
	}
	
	public int getNumWhoLikesYou()
	{
		return this.numWhoLikesYou;
	}
	
	public PreferencesModel getPreferences()
	{
		return this.preferences;
	}
	
	
	public void setPreferences(PreferencesModel preferences)
	{
		this.preferences = preferences;
	}
	
	
	public SettingsModel getSettings()
	{
		return this.settings;
	}
	
	
	public void setSettings(SettingsModel settings)
	{
		this.settings = settings;
	}
	
	
	public DeviceModel getDevice()
	{
		return this.device;
	}
	
	
	public void setDevice(DeviceModel device)
	{
		this.device = device;
	}
	
	
	/**
	 * Returns whatever string was set last, which may disagree with getAgeFromBirthday.
	 */
	public String getAge()
	{
		return this.age;
	}
	
	public void setAge(String age)
	{
		this.age = age;
	}
	
	
	public int getLookingFor()
	{
		return this.lookingFor;
	}
	
	public void setLookingFor(int lookingFor)
	{
		this.lookingFor = lookingFor;
	}
	
	
	/**
	 * OTHER METHODS
	 */
	
	public String print()
	{
		// Builds a debug string in which every field, including the last, is followed by ", ", for
		// example "[user_id:null, first_name: null, ... about_me: null, ]". The Facebook id,
		// locale and age are not included.
		String out = "";
    
    	out += "[";
    	out += "user_id:" + id + ", ";
    	out += "first_name: " + firstName + ", ";
    	out += "last_name: " + lastName + ", ";
    	out += "gender: " + gender + ", ";
    	out += "looking_for: " + lookingFor + ", ";
    	out += "birthday: " + birthday + ", ";
    	out += "email: " + email + ", ";
    	out += "about_me: " + aboutMe + ", ";
    	out += "]";
    	
    	return out;
	}
	
	
	public void linkFacebookProfile(GraphUser user)
	{
		// Copies the Graph user's data into the embedded Facebook user object. This object's own
		// name, email and other fields are left alone.
		this.fbUser.update(user);
	}
	
	public boolean isFetched()
	{
		boolean out = true;
		
		// The || chain short-circuits left to right, so later checks run only when every earlier
		// one passes. For example, if firstName is null, checkPushId never runs, so the stored
		// push id is not refreshed, and no database check opens the database. areFriendsFetched is
		// not part of this test.
		if(    this.getUserId() == null
			|| this.getFirstName() == null
			|| this.getLastName() == null
			|| this.getGender() == null
			|| this.getBirthday() == null
			|| this.getLookingFor() < 0
			|| this.getLookingFor() > 3
			|| this.getFacebookUser() == null
			|| this.getDevice() == null
			|| this.getPreferences() == null
			|| this.getSettings() == null
			|| this.checkPushId() == false 
			|| this.arePhotosFetched() == false
			|| this.areAlbumsFetched() == false
			|| this.areInterestsFetched() == false
			)
		{
			Log.i(TAG, "ATTENTION: Some information are missed from fetching.");
			out = false;
		}
		else
		{
			Log.i(TAG, "All user information are fetched!");
		}
		return out;
	}
	
	public boolean arePhotosFetched()
	{
		boolean out = false;
		Log.i(TAG, "Checking photos fetching.");
		
		// Passes only if the database query returns a non-null result and the in-memory photo list
		// is non-empty. The size comes from the Facebook user object, not from the query. For
		// example, a non-null query result with an empty in-memory list still returns false.
		database = DatabaseManager.getInstance().openDatabase();
		FacebookPhotoDAO fbDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
		if(fbDAO.getAllFacebookPictures() == null)
		{
			Log.i(TAG, "ATTENTION: Pictures are NOT fetched!");
			DatabaseManager.getInstance().closeDatabase();
		}
		else
		{
			int size = this.getFacebookUser().getPhotos().size();
			Log.i(TAG, "Number Pictures stored = " + size);
			
			if(size == 0)
			{	
				Log.i(TAG, "ATTENTION: ZERO PICTURE stored.");
				DatabaseManager.getInstance().closeDatabase();
			}
			else
			{
				Log.i(TAG, "GREAT: Pictures are ALL fetched!");
				DatabaseManager.getInstance().closeDatabase();
				out = true;
			}
		}
		
		return out;
	}
	
	public boolean areAlbumsFetched()
	{
		boolean out = false;
		Log.i(TAG, "Checking albums fetching.");
		
		database = DatabaseManager.getInstance().openDatabase();
		FacebookAlbumDAO fbDAO = new FacebookAlbumDAO(database, TangleApplication.getAppContext());
		// Only tests for a non-null result, so an empty album list still counts as fetched. Every
		// branch closes the database.
		if(fbDAO.getAllFacebookAlbums() == null)
		{
			Log.i(TAG, "ATTENTION: Albums are NOT fetched!");
			DatabaseManager.getInstance().closeDatabase();
		}
		else
		{
			Log.i(TAG, "GREAT: Albums are ALL fetched!");
			DatabaseManager.getInstance().closeDatabase();
			out = true;
		}
		
		return out;
	}
	
	
	public boolean areInterestsFetched()
	{
		boolean out = false;
		Log.i(TAG, "Checking Interests fetching.");
		
		database = DatabaseManager.getInstance().openDatabase();
		FacebookInterestDAO fbDAO = new FacebookInterestDAO(database, TangleApplication.getAppContext());
		// As with albums, a non-null but empty interest list counts as fetched.
		if(fbDAO.getAllFacebookInterests() == null)
		{
			Log.i(TAG, "ERROR: No Interests fetched!");
			DatabaseManager.getInstance().closeDatabase();
		}
		else
		{
			Log.i(TAG, "GREAT: Interests are ALL fetched!");
			DatabaseManager.getInstance().closeDatabase();
			out = true;
		}
		
		return out;
	}
	
	public boolean areFriendsFetched()
	{
		boolean out = false;
		Log.i(TAG, "Checking Friends fetching.");
		
		database = DatabaseManager.getInstance().openDatabase();
		// Same non-null test as the album check but without logging. Nothing in this class calls
		// it.
		FacebookFriendsDAO fbDAO = new FacebookFriendsDAO(database, TangleApplication.getAppContext());
		if(fbDAO.getAllFacebookFriends() == null)
		{
			DatabaseManager.getInstance().closeDatabase();
		}
		else
		{
			DatabaseManager.getInstance().closeDatabase();
			out = true;
		}
		
		return out;
	}
	
	
	
	
	
	
	
	/**
	 * User Object Parsing Methods
	 */
	
	
	public void saveToDevice()
	{
		Log.i(TAG, "Saving data on the device");
		
		AppStorage storage = TangleApplication.getStorage();
		
		// User Account Data
		
		if(this.getUserId() != null)
			storage.storeString(USER_ID, this.getUserId().toString());
		
		// Saves the facebook_id field. fetchFromDevice later puts this value into the Facebook
		// user object instead of the field.
		if(this.getFacebookId() != null)
			storage.storeString(FACEBOOK_ID, this.getFacebookId());
		
		
		// Device
		if(this.getDevice() != null)
		{
			storage.storeString("device_id", this.getDevice().getDeviceId());
			storage.storeString("serial", this.getDevice().getDeviceSerialNumber());
			storage.storeString("manufacturer", this.getDevice().getDeviceManufacturer());
			storage.storeString("model", this.getDevice().getDeviceModel());
			storage.storeString("os_version", this.getDevice().getOsVesion());
			storage.storeString("push_id", this.getDevice().getPushId());
			storage.storeString("app_version", this.getDevice().getVerisonCode());
		}
		
		
		// Preferences
		if(this.getPreferences() != null)
		{
			storage.storeString("interested_in", this.getPreferences().getInterestedIn());
			storage.storeInt("min_age", this.getPreferences().getMinAgeRange());
			storage.storeInt("max_age", this.getPreferences().getMaxAgeRange());
			storage.storeInt("max_distance", this.getPreferences().getDistanceRange());
			storage.storeBoolean("discoverable", this.getPreferences().getDiscoveryMode());
		}
		
		
		// Settings
		if(this.getSettings() != null)
		{
			storage.storeBoolean("proximity", this.getSettings().isWalkedPastPush());
			storage.storeBoolean("match", this.getSettings().isMatchPush());
			storage.storeBoolean("chat", this.getSettings().isChatPush());
		}
		
		
		// User data
		if(this.getFirstName() != null)
			storage.storeString(FIRST_NAME, this.getFirstName());
		
		if(this.getLastName() != null)
			storage.storeString(LAST_NAME, this.getLastName());
		
		if(this.getGender() != null)
			storage.storeString(GENDER, this.getGender());
		
		// Same 0..3 range as isFetched, so an out-of-range lookingFor leaves the previously stored
		// value in place.
		if(this.getLookingFor() >= 0 && this.getLookingFor() <= 3)
			storage.storeInt(LOOKING_FOR, this.getLookingFor());
		
		if(this.getBirthday() != null)
		{
			// Dates are saved as year-month-day with the default locale. For example, a birthday
			// of 5 March 1990 is stored as "1990-03-05", and fetchFromDevice parses that text back
			// with DateTimeUtility.getBirthdayFromServer.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String birthdayToSave = df.format(this.getBirthday());
			
			storage.storeString(BIRTHDAY, birthdayToSave);
		}
		
		if(this.getEmail() != null)
			storage.storeString(EMAIL, this.getEmail());
		
		if(this.getAboutMe() != null)
			storage.storeString(ABOUT_ME, this.getAboutMe());
	}
	
	public void fetchFromDevice()
	{
		Log.v(TAG, "Fetching data on the device...");
		
		AppStorage storage = TangleApplication.getStorage();
		
		// User data
		BigInteger userId = storage.getBigInt(USER_ID);
		String firstName = storage.getString(FIRST_NAME);
		String lastName = storage.getString(LAST_NAME);
		String birthday = storage.getString(BIRTHDAY);
		
		Log.v(TAG, "Data toke from SharedPreferences:");
		Log.i(TAG, "UserId = " + userId);
		Log.i(TAG, "FirstName = " + firstName);
		Log.i(TAG, "LastName = " + lastName);
		Log.i(TAG, "Birthday = " + birthday);
		// Stays null when no birthday key is stored, so setBirthday below clears any birthday
		// already in memory.
		Date dateBirthday = null;
		if(birthday != null)
		{
			dateBirthday = DateTimeUtility.getBirthdayFromServer(birthday);
		}
		
		String gender = storage.getString(GENDER);
		int lookingFor = storage.getInt(LOOKING_FOR);
		String aboutMe = storage.getString(ABOUT_ME);
		String email = storage.getString(EMAIL);
		String facebookId = storage.getString(FACEBOOK_ID);
		
		Log.i(TAG, "Gender = " + gender);
		Log.i(TAG, "Looking For = " + lookingFor);
		Log.i(TAG, "About Me = " + aboutMe);
		Log.i(TAG, "Email = " + email + " (pu\u00f2 essere NULL)");
		Log.i(TAG, "Facebook Id = " + facebookId);
		
		
		// Device
		String deviceId = storage.getString("device_id");
		String serialNumber = storage.getString("serial");
		String deviceManifacturer = storage.getString("manufacturer");
		String deviceModel = storage.getString("model");
		String deviceOS = storage.getString("os_version");
		String pushID = storage.getString("push_id");
		String versionCode = storage.getString("app_version");
		
		Log.i(TAG, "DeviceModel Id = " + deviceId);
		Log.i(TAG, "Serial Number = " + serialNumber);
		Log.i(TAG, "DeviceModel Manufacturer = " + deviceManifacturer);
		Log.i(TAG, "DeviceModel Model = " + deviceModel);
		Log.i(TAG, "DeviceModel OS = " + deviceOS);
		Log.i(TAG, "PushID = " + pushID);
		Log.i(TAG, "Version Code = " + versionCode);
		
		
		// Statistic
		int numWhoLikesYou = storage.getInt(NUM_WHO_LIKES_YOU);
		
		
		// Preferences
		String interestedIn = storage.getString("interested_in");
		int maxAge = storage.getInt("max_age");
		int minAge = storage.getInt("min_age");
		int maxDistance = storage.getInt("max_distance");
		boolean discoverable = storage.getBoolean("discoverable");
		
		Log.i(TAG, "How many people like you = " + numWhoLikesYou);
		
		// Settings
		boolean walkedPush = storage.getBoolean("proximity");
		boolean matchPush = storage.getBoolean("match");
		boolean chatPush = storage.getBoolean("chat");
		
		
		
		// Setting the values
		
		// TangleUser basic
		setId(userId);
		setFirstName(firstName);
		setLastName(lastName);
		setBirthday(dateBirthday);
		setGender(gender);
		setLookingFor(lookingFor);
		// The constructor receives every device value read above except deviceId, which is only
		// logged.
		setDevice(new DeviceModel(serialNumber, deviceManifacturer, deviceModel, deviceOS, pushID, versionCode));
		
		// New preference and settings objects are always created, even when nothing was stored.
		// isFetched therefore finds them non-null after a fetch.
		setPreferences(new PreferencesModel(interestedIn, minAge, maxAge, maxDistance, discoverable));
		setSettings(new SettingsModel(walkedPush, matchPush, chatPush));
		
		// Set only when stored, so an email already in memory survives a fetch when the key is
		// absent.
		if(email != null)
			setEmail(email);
		
		if(aboutMe != null)
			setAboutMe(aboutMe);
		
		setNumWhoLikesYou(numWhoLikesYou);
		
		
		// Facebook Data
		getFacebookUser().setId(facebookId);
		
		// Acts on the user held by TangleApplication, which is this object only when this instance
		// is that user. The list is emptied first so a missing query result leaves no stale photos
		// behind.
		TangleApplication.getTangleUser().getFacebookUser().getPhotos().clear();
		
		database = DatabaseManager.getInstance().openDatabase();
		FacebookPhotoDAO fbDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
		if(fbDAO.getAllFacebookPictures() != null)
		{
			// Queries the picture table a second time to get the list it just checked for null.
			TangleApplication.getTangleUser().getFacebookUser().setPictures(fbDAO.getAllFacebookPictures());
			Log.i(TAG, "Getting the pictures from the DB, so getAllPictures != NULL.");
		}
		DatabaseManager.getInstance().closeDatabase();
	}
	
	
	
	
	/**
	 * Compares the stored push id with the current one from TangleApplication, ignoring case. It
	 * returns true only when they match. When the stored id is missing or differs, it stores the
	 * new id and returns false, so a second call in a row returns true if the current id has not
	 * changed. For example, a stored "abc" and a current "ABC" return true and leave storage as it
	 * is.
	 */
	public boolean checkPushId()
	{
		boolean out = false;
		
		AppStorage storage = TangleApplication.getStorage();
		String oldPushId = storage.getString("push_id");
		String newPushId = TangleApplication.getUAPushId();
		
		Log.e(TAG, "Old PushId = " + oldPushId);
		Log.e(TAG, "New PushId = " + newPushId);
		
		if(oldPushId == null)
		{
			storage.storeString("push_id", newPushId);
		}
		else if(oldPushId.equalsIgnoreCase(newPushId) == true)
		{
			out = true;
		}
		else
		{
			storage.storeString("push_id", newPushId);
		}
		
		return out;
	}
	
	/**
	 * Removes every key saveToDevice writes, plus num_who_likes_you. The friends table is not
	 * cleared here.
	 */
	public void removeFromDevice()
	{
		Log.v(TAG, "Removing data on the device...");
		AppStorage storage = TangleApplication.getStorage();
		
		storage.remove(USER_ID);
		storage.remove(FIRST_NAME);
		storage.remove(LAST_NAME);
		storage.remove(BIRTHDAY);
		storage.remove(GENDER);
		storage.remove(LOOKING_FOR);
		storage.remove(ABOUT_ME);
		storage.remove(EMAIL);
		storage.remove(FACEBOOK_ID);
		
		storage.remove(NUM_WHO_LIKES_YOU);
		
		// Device
		storage.remove("device_id");
		storage.remove("serial");
		storage.remove("manufacturer");
		storage.remove("model");
		storage.remove("os_version");
		storage.remove("push_id");
		storage.remove("app_version");
		
		
		storage.remove("interested_in");
		storage.remove("max_age");
		storage.remove("min_age");
		storage.remove("max_distance");
		storage.remove("discoverable");
		
		storage.remove("proximity");
		storage.remove("match");
		storage.remove("chat");
		
		// Clear the Facebook albums, photos and interests tables
		database = DatabaseManager.getInstance().openDatabase();
		FacebookAlbumDAO fbAlbumDAO = new FacebookAlbumDAO(database, TangleApplication.getAppContext());
		fbAlbumDAO.deleteAllFacebookAlbums();
		FacebookPhotoDAO fbPicturesDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
		fbPicturesDAO.deleteAllFacebookPictures();
		FacebookInterestDAO fbInterestsDAO = new FacebookInterestDAO(database, TangleApplication.getAppContext());
		fbInterestsDAO.deleteAllFacebookInterests();
		DatabaseManager.getInstance().closeDatabase();
			
		// Cleaning the Classes
		this.clean();
	}
	
	/**
	 * Resets lookingFor and the like counter to 0, which is UNDECIDED for lookingFor. The
	 * facebook_id field, locale and age keep their values.
	 */
	private void clean()
	{
		this.setId(null);
		this.setFirstName(null);
		this.setLastName(null);
		this.setBirthday(null);
		this.setGender(null);
		this.setLookingFor(0);
		this.setAboutMe(null);
		this.setEmail(null);
		this.setNumWhoLikesYou(0);
		
		this.getFacebookUser().setId(null);
		
		this.setDevice(null);
		
		this.setPreferences(null);
		this.setSettings(null);
		
		// Like fetchFromDevice, this clears the photos and state of the application's current user
		// rather than going through this instance's getFacebookUser.
		TangleApplication.getTangleUser().getFacebookUser().getPhotos().clear();
		TangleApplication.getTangleUser().getFacebookUser().clean();
	}
	
	
}
