package me.tangle.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.tangle.R;
import me.tangle.database.DatabaseManager;
import me.tangle.database.DbHelper;
import me.tangle.models.TangleUserModel;
import me.tangle.notifications.UrbanAirshipReceiver;
import me.tangle.tabs.cards.CardsFeedbackManager;
import me.tangle.tabs.people_liked.PeopleLikedFeedbackManager;
import me.tangle.tabs.people_matched.PeopleMatchedFeedbackManager;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Application subclass holding process-wide statics. The static getters return null until onCreate
 * has assigned them.
 */
public class TangleApplication extends Application {

	public static final String APP_PUBLIC_KEY="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static final String TAG = TangleApplication.class.getSimpleName();

	/* IN-APP BILLING TEST CONSTANT */
	public static String ANDROID_TEST_PURCHASE = "android.test.purchased";

	/* STAGING CONSTANTS */
	public static final int PRODUCTION_MODE = 0;
	public static final int STAGING_MODE = 1;
	public static final int TESTING_MODE = 2;
	/**
	 * Only TESTING_MODE switches Urban Airship to its development keys. PRODUCTION_MODE and
	 * STAGING_MODE both use the production keys.
	 */
	public static int DEVELOPMENT_STAGE_MODE = PRODUCTION_MODE;

	/* URBAN AIRSHIP CONSTANTS */
	private static final String GCM = "gcm";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String UA_PRODUCTION_APP_KEY = "YOUR_UA_PRODUCTION_APP_KEY";
	private static final String UA_PRODUCTION_APP_SECRET_KEY = "YOUR_UA_PRODUCTION_APP_SECRET";
	private static final String UA_DEVELOPMENT_APP_KEY = "YOUR_UA_DEVELOPMENT_APP_KEY";
	private static final String UA_DEVELOPMENT_APP_SECRET_KEY = "YOUR_UA_DEVELOPMENT_APP_SECRET";

	/* MINT CONSTANTS */
	public static final String MINT_PRODUCTION_API_KEY = "YOUR_MINT_PRODUCTION_API_KEY";
	public static final String MINT_TESTING_API_KEY = "YOUR_MINT_TESTING_API_KEY";

	/* APPLICATION CONTEXT TO BE PASSED WHERER NEEDED */
	private static Context context;
	private static ImageLoader imageLoader;

	/* FACEBOOK SESSION */
	private static Session session = null;

	/* TO STORE DATA ON THE DEVICE */
	private static AppStorage storage = null;

	/* GLOBAL VARIABLE OF THE USER */
	public static final TangleUserModel tangleUser = new TangleUserModel();

	/* CURRENTLY SHOWN ACTIVITIES */
	private SherlockFragmentActivity mCurrentActivity = null;
	private SherlockListActivity mCurrentListActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");

		// The context and storage are set first, so the later steps in onCreate and the static
		// getters can use them.
		context = getApplicationContext();
		storage = AppStorage.getInstance();
		storage.setContext(context);

		// Initialised once per process here. getImageLoader hands out this same instance.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(Configurations.IMAGE_LOADER_CONFIGURATION);

		JodaTimeAndroid.init(this);
		// Urban Airship must take off in onCreate, before getUAPushId or any other
		// PushManager.shared() call is made.
		registerUrbanAirshipService();
		initializeDatabase();
		tangleUser.fetchFromDevice();
		Log.i(TAG, "First Fetch - After Ferch From DeviceModel TangleApplication");
	}

	/**
	 * The application outlives its activities, so a stored activity reference stays until it is
	 * replaced or set to null.
	 */
	public SherlockFragmentActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(SherlockFragmentActivity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}

	public SherlockListActivity getCurrentListActivity() {
		return mCurrentListActivity;
	}

	public void setCurrentListActivity(SherlockListActivity mCurrentListActivity) {
		this.mCurrentListActivity = mCurrentListActivity;
	}

	/**
	 * Get the APP Context
	 * 
	 * @return Application context
	 */
	public static Context getAppContext() {
		return context;
	}

	/**
	 * Get the Android Version through it's version code
	 * 
	 * @return API of Android Device
	 */
	public static final int getAndroidVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Return the user object
	 * 
	 * @return UserModel
	 */
	public static TangleUserModel getTangleUser() {
		return tangleUser;
	}

	/**
	 * Return the image loader object
	 * 
	 * @return ImageLoader
	 */
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Return the storage object
	 * 
	 * @return AppStorage
	 */
	public static AppStorage getStorage() {
		return storage;
	}

	/**
	 * Clear the storage data and variables
	 */
	public static void clearStorage() {
		// Only removes the user from the device. Keys such as the ones reset in
		// resetSharedVariables are left untouched.
		tangleUser.removeFromDevice();
	}
	
	/**
	 * Reset all the shared variables in:
	 * Tabs: Cards - People Liked - People Matched
	 */
	public static void resetSharedVariables() {
		// RESET USER VARIABLES
		getStorage().storeInt("user_swiped", 0);
		// Zeroes the stored per-user counters, then clears each tab's shared state.
		getStorage().storeInt("filters_dialog", 0);
		getStorage().storeInt("sorting_dialog", 0);
		CardsFeedbackManager.clearSharedVariables();
		PeopleLikedFeedbackManager.clearSharedVariables();
		PeopleMatchedFeedbackManager.clearSharedVariables();
	}

	/**
	 * Get the Facebook session
	 * 
	 * @return Facebook Session
	 */
	public static Session getSession() {
		return session;
	}

	/**
	 * Set the Facebook session
	 */
	public static void setSession(Session session) {
		TangleApplication.session = session;
	}

	/**
	 * Get the device application version number
	 * 
	 * @return The Applcation version code
	 */
	public static int getAppVersionCode() {
		String pkg = getAppContext().getPackageName();
		int mVersionNumber;

		try {
			PackageInfo info = getAppContext().getPackageManager().getPackageInfo(pkg, 0);
			mVersionNumber = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// A failed lookup yields 0 instead of throwing, so callers must treat 0 as "unknown".
			mVersionNumber = 0;
			e.printStackTrace();
		}

		return mVersionNumber;
	}

	/**
	 * Get application version name
	 * 
	 * @return The Applcation version name
	 */
	public static String getAppVersionName() {
		String pkg = getAppContext().getPackageName();
		String mVersionName;

		try {
			PackageInfo info = getAppContext().getPackageManager().getPackageInfo(pkg, 0);
			mVersionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// A failed lookup yields "?" instead of throwing.
			mVersionName = "?";
			e.printStackTrace();
		}

		return mVersionName;
	}

	/**
	 * Method to get the phone serial number
	 * 
	 * @return Device Serial Number
	 */
	public static String getSerialNumber() {
		TelephonyManager telephonyMgr = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneSN = telephonyMgr.getDeviceId();
		// getDeviceId returns null when no device id is available, so Build.SERIAL is used
		// instead.
		if (phoneSN == null) {
			phoneSN = Build.SERIAL;
		}
		return phoneSN;
	}

	public void registerUrbanAirshipService() {
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
		options.transport = GCM;
		options.gcmSender = SENDER_ID;

		options.developmentAppKey = UA_DEVELOPMENT_APP_KEY;
		options.developmentAppSecret = UA_DEVELOPMENT_APP_SECRET_KEY;
		options.productionAppKey = UA_PRODUCTION_APP_KEY;
		options.productionAppSecret = UA_PRODUCTION_APP_SECRET_KEY;
		options.analyticsEnabled = false;

		// Any mode other than TESTING_MODE runs in production.
		if (DEVELOPMENT_STAGE_MODE == TESTING_MODE) {
			// use development keys
			options.inProduction = false;
		}
		else {
			// use production keys
			options.inProduction = true;
		}

		// takeOff configures the shared instance, so it must come before the PushManager calls
		// below.
		UAirship.takeOff(this, options);
		PushManager.enablePush();
		Log.i(TAG, "My UA App APID: " + PushManager.shared().getAPID());

		// Incoming push intents are delivered to UrbanAirshipReceiver.
		PushManager.shared().setIntentReceiver(UrbanAirshipReceiver.class);
	}

	/**
	 * Method to get device Urban Airship push id
	 * 
	 * @return Device UA APID
	 */
	public static String getUAPushId() {
		String UAPushId;
		UAPushId = PushManager.shared().getAPID();
		Log.i(TAG, "My UA App APID: " + UAPushId);
		return UAPushId;
	}

	/**
	 * Method to initialise the Database Helper
	 */
	public static void initializeDatabase() {
		// Uses the static context, so call this only after onCreate has run.
		DatabaseManager.initializeInstance(new DbHelper(context));
	}

	/**
	 * Method to get the SHA-256 hashed Alias as a Hex string
	 * 
	 * @param toBeEncripted
	 *            User input Alias
	 * @return Ecripted user input Alias
	 */
	public static String getEncriptedAlias(String toBeEncripted) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			String ecriptedString = toBeEncripted;
			// getBytes() uses the platform default charset. The same alias only hashes to the same
			// digest under the same charset.
			md.update(ecriptedString.getBytes());
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] digest = md.digest();
		String alias = bin2hex(digest);

		Log.i(TAG, "DIGEST = " + alias);
		return alias;
	}

	/**
	 * Method to convert the digits to Hexadecimal
	 * @param data Byte array of Hashed string
	 * @return String in Hex format
	 */
	public static String bin2hex(byte[] data) {
		// Signum 1 reads the bytes as unsigned. The width of two digits per byte keeps leading
		// zeros: {0x00, 0x0f} gives "000f", not "f". A SHA-256 digest of 32 bytes always gives 64
		// characters.
		return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
	}
	
	/**
	 * Field telling whether an Activity is visible at the moment
	 */
	private static boolean activityVisible;

	/**
	 * Method to know if the activity is visible at the moment 
	 * @return Returns true or false
	 */
	public static boolean isActivityVisible() {
		// A single flag, not a counter: whichever of activityResumed or activityPaused was called
		// last decides the result.
		return activityVisible;
	}

	/**
	 * Method to call when an Activity is shown
	 */
	public static void activityResumed() {
		activityVisible = true;
	}

	/**
	 * Method to call when an activity is hidden
	 */
	public static void activityPaused() {
		activityVisible = false;
	}
	
	/**
	 * Getting the google analytics tracker
	 */
	synchronized public Tracker getTracker() {
		// Every call builds a new Tracker. synchronized only serialises that creation.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getAppContext());
		Tracker tracker = analytics.newTracker(R.xml.analytics);

		// Enable advertising id collection
		tracker.enableAdvertisingIdCollection(true);

		return tracker;
	}
	
}
