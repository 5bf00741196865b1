/*
 * Hosts the main screen, where three fragments (cards, people liked, people matched) sit in a
 * ViewPager that is kept in step with three action bar tabs. onCreate builds the fragments and
 * their handlers before createActionBar attaches the pager adapter, because the adapter hands back
 * those exact instances. Data loads through services that report to the handlers, and they run
 * from three places. onConnected and onConnectionFailed run them on the first session after login.
 * onResume runs them after the activity was restored from saved state. The discovery broadcast
 * receiver runs them when the user turns discovery back on. All three share AppStorage flags such
 * as IS_FIRST_TIME, "discoverable" and the paging keys.
 */
package me.tangle.tabs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Date;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsManager;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.application.token.FacebookTokenUtility;
import me.tangle.application.token.UpdateAccessTokenService;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.LocationDAO;
import me.tangle.location.WhereTheMagicHappen;
import me.tangle.menu.BaseActivity;
import me.tangle.menu.profile.wholikedme.GetWhoLikedMeService;
import me.tangle.models.CityModel;
import me.tangle.tabs.cards.CardsFragment;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.tabs.cards.GetCardsService;
import me.tangle.tabs.people_liked.GetPeopleLikedService;
import me.tangle.tabs.people_liked.PeopleLikedHandler;
import me.tangle.tabs.people_liked.PeopleLikedListFragment;
import me.tangle.tabs.people_matched.GetPeopleMatchedService;
import me.tangle.tabs.people_matched.PeopleMatchedHandler;
import me.tangle.tabs.people_matched.PeopleMatchedListFragment;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;
import me.tangle.utility.LocationEnabledInspector;

/**
 * Acts as its own tab listener, pager listener and location client callback target, so tab taps,
 * page swipes and location connection results all arrive in this one instance.
 */
public class HomeActivity extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{
	
	private static final String TAG = HomeActivity.class.getSimpleName();
	
	/**
	 * Pager positions and action bar tab indices: MainPagerAdapter, onPageSelected and the order
	 * in which createActionBar adds tabs all rely on these values matching.
	 */
	public static final int CARD_FRAGMENT = 0;
	public static final int PEOPLE_LIKED_FRAGMENT = 1;
	public static final int PEOPLE_MATCHED_FRAGMENT = 2;
	
	/**
	 * Used both as the adapter page count and to set the offscreen page limit to 2, which with
	 * three pages keeps every fragment alive.
	 */
	private static final int TABS_NUMBER = 3;
	
	/**
	 * Request code passed to startResolutionForResult when Google Play services offers a
	 * resolution for a failed connection.
	 */
	private static final int CONNECTION_FAILURE_REQUEST = 9000;
	
	/**
	 * AppStorage keys, not Bundle keys: onSaveInstanceState records here whether each fragment was
	 * put into the Bundle, and onRestoreInstanceState reads them before asking the fragment
	 * manager for it.
	 */
	private static final String CARDS_FRAGMENT_STORED = "CardsFragmentStored";
	private static final String PEOPLE_LIKED_FRAGMENT_STORED = "PeopleLikedFragmentStored";
	private static final String PEOPLE_MATCHED_FRAGMENT_STORED = "PeopleMatchedFragmentStored";
	/**
	 * Bundle key holding pageSelected at save time, read back into lastPageSelected.
	 */
	private static final String PAGER_POSITION = "PagerCurrentPosition";
	/**
	 * Local broadcast action that mMessageReceiver listens for while the activity is resumed.
	 */
	public static final String NOTIFY_DISCOVERY_MODE = "discovery_mode_changed";
	
	/**
	 * Bundle keys used with putFragment and getFragment for the three fragments.
	 */
	private static final String CARDS_FRAGMENT_INSTANCE = "CardsFragment";
	private static final String PEOPLE_LIKED_FRAGMENT_INSTANCE = "PeopleLikedFragment";
	private static final String PEOPLE_MATCHED_FRAGMENT_INSTANCE = "PeopleMatchedFragment";
	
	/**
	 * Storage key holding the last date string for which the daily active user event was sent.
	 */
	private static final String DAU = "Dau";
	private static final String OLD_APP_VERSION_CODE = "old_app_version_code";
	/**
	 * True during the first session after login; onConnected or onConnectionFailed clears it after
	 * running the initial fetches, and while it is true onResume skips the restore-time fetches.
	 */
	public static final String IS_FIRST_TIME = "is_first_time";
	/**
	 * Set to true only on the first-login path of onConnected.
	 */
	public static final String SEND_LOCATION_FIRST_ACCESS = "send_location_first_access";
	
	private TangleApplication tangleApp;

	private AppStorage storage;
	
	
	//true while the activity is started
	static boolean active = false;
	//to save the current position of the ViewPager of the fragment
	private static int pageSelected;
	
	/**
	 * Receives every lifecycle call (create, resume, pause, stop, destroy, save) so the Facebook
	 * SDK can track the session alongside this activity.
	 */
	private UiLifecycleHelper uiHelper;	
	
	private CustomViewPager mViewPager;
	
	// Fragments of the three tabs
	private CardsFragment cardsFragment;
	private PeopleLikedListFragment peopleLikedFragment;
	private PeopleMatchedListFragment peopleMatchedFragment;
	
	/**
	 * Receives page changes and back presses; built at the end of createActionBar, so it is null
	 * before that runs.
	 */
	private HomeActionBarManager actionBarManager;
	
	private AnalyticsEventsHandler analyticsEventsHandler;
	/**
	 * Connected in onStart and disconnected in onStop; its results arrive in onConnected or
	 * onConnectionFailed.
	 */
	private LocationClient locationClient;
		
	/**
	 * Set only on the first-login path of onConnected, for the single location write.
	 */
	private LocationDAO locationDAO;
	private SQLiteDatabase database;
	
	private ArrayList<CityModel> cities;
	
	/**
	 * Rebuilt on every onResume, so the location check always runs against the current activity.
	 */
	private LocationEnabledInspector locationInspector = null;
	
	/**
	 * Created once in onCreate and handed to the fetch services, which report their results
	 * through them.
	 */
	private CardsHandler cardsHandler = null;
	private PeopleLikedHandler peopleLikedHandler = null;
	private PeopleMatchedHandler peopleMatchedHandler = null;
	/**
	 * Shared by all three fragments and by mMessageReceiver to drive the loading and
	 * discovery-mode displays.
	 */
	private OnScreenHandler onScreenHandler = null;
	
	/**
	 * Lifecycle order makes this work: onStart clears it, onRestoreInstanceState (which runs after
	 * onStart only when there is saved state) sets it, and onResume consumes it.
	 */
	private boolean wasActivityKilled = false;
	
	/**
	 * This variable changes when the activity was killed and re-created by itself.
	 * It save the page where the user was before the Activity was killed.
	 * When the OS kill the activity we have to save the page where the user was.
	 */
	private int lastPageSelected = 0;
	
	private AlertDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");
		
		setContentView(R.layout.home_activity_layout);
		
		// New instances are made on every create; when there is saved state,
		// onRestoreInstanceState may replace them with the instances the fragment manager
		// restores.
		cardsFragment = new CardsFragment();
		peopleLikedFragment = new PeopleLikedListFragment();
		peopleMatchedFragment = new PeopleMatchedListFragment();
		
		Mint.enableDebug();
		// DEVELOPMENT_STAGE_MODE 0 selects the development key for the crash reporting session;
		// any other value selects the other key.
		if (TangleApplication.DEVELOPMENT_STAGE_MODE == 0)
			Mint.initAndStartSession(this, "YOUR_MINT_DEV_API_KEY");
		else Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		
		// The cast requires the manifest application class to be TangleApplication.
		tangleApp = (TangleApplication) getApplicationContext();
		// Passes this for both callback interfaces; no connection is attempted until onStart.
		locationClient = new LocationClient(this, this, this);
		
		storage = TangleApplication.getStorage();
		
		cardsHandler = new CardsHandler(this);
		peopleLikedHandler = new PeopleLikedHandler(this);
		peopleMatchedHandler = new PeopleMatchedHandler(this);
		onScreenHandler = new OnScreenHandler(this);
		// Handlers are attached to the fresh fragments before the adapter can add them to the
		// pager.
		cardsFragment.setCardsHandler(cardsHandler);
		cardsFragment.setOnScreenHandler(onScreenHandler);
		peopleLikedFragment.setOnScreenHandler(onScreenHandler);
		peopleMatchedFragment.setOnScreenHandler(onScreenHandler);
		
		analyticsEventsHandler = new AnalyticsEventsHandler();
		
		AnalyticsManager.filterInternalTraffic();
		
		// The daily event fires at most once per distinct formatted date: on first launch lastDau
		// is null, so it is sent and stored; a second launch on the same day finds an equal string
		// and skips it.
		String today = DateTimeUtility.getDateTimeMonth(new Date(), DateTimeUtility.COMPLETE);
		
		String lastDau = storage.getString(DAU);
		if (lastDau == null || !today.equals(lastDau)){
			storage.storeString(DAU, today);
			
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.ACTIVE_USER_DAILY);
		}

		//Facebook part		
		uiHelper = new UiLifecycleHelper(this, callback);
        // Must receive the same savedInstanceState so the Facebook helper can restore its pending
        // session state.
        uiHelper.onCreate(savedInstanceState);
		
        //initialize the ActionBar, the tabs and the ViewPager
		createActionBar();
		
		//log the old and the current version of the app
		checkWhatsNewDialog();
	}

	@Override
	public void onStart(){
		super.onStart();
		Log.v(TAG, "onStart()");
		wasActivityKilled = false;
		active = true;
		// Asynchronous: the result later arrives in onConnected or onConnectionFailed.
		locationClient.connect();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState()");
		Log.v(TAG, "Fragments Position stored = "+pageSelected);
		Log.v(TAG, "Cards Queue stored = "+cardsFragment.getCurrentQueueSize());
		
		// Only fragments currently attached can go into the Bundle; the matching flag is stored as
		// false otherwise, so restore does not ask for a missing entry.
		if (cardsFragment.isAdded()) {
	    	TangleApplication.getStorage().storeBoolean(CARDS_FRAGMENT_STORED, true);
	    	getSupportFragmentManager().putFragment(outState, CARDS_FRAGMENT_INSTANCE, cardsFragment);
	    }else TangleApplication.getStorage().storeBoolean(CARDS_FRAGMENT_STORED, false);
		
		if (peopleLikedFragment.isAdded()) {
	    	TangleApplication.getStorage().storeBoolean(PEOPLE_LIKED_FRAGMENT_STORED, true);
	    	getSupportFragmentManager().putFragment(outState, PEOPLE_LIKED_FRAGMENT_INSTANCE, peopleLikedFragment);
	    }else TangleApplication.getStorage().storeBoolean(PEOPLE_LIKED_FRAGMENT_STORED, false);
		
		if (peopleMatchedFragment.isAdded()) {
	    	TangleApplication.getStorage().storeBoolean(PEOPLE_MATCHED_FRAGMENT_STORED, true);
	    	getSupportFragmentManager().putFragment(outState, PEOPLE_MATCHED_FRAGMENT_INSTANCE, peopleMatchedFragment);
	    }else TangleApplication.getStorage().storeBoolean(PEOPLE_MATCHED_FRAGMENT_STORED, false);

	    
	    // Saves the static pageSelected, which onPageSelected keeps current.
	    outState.putInt(PAGER_POSITION, pageSelected);
	    super.onSaveInstanceState(outState);
		// The Facebook helper writes into the same Bundle after the superclass has saved the
		// fragment state.
		uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    Log.v(TAG, "onRestoreInstanceState");
	    // Read and cleared by onResume, which then reloads all lists from their first page.
	    wasActivityKilled = true;
		Log.i(TAG, "Was Activity Killed = "+wasActivityKilled);
	    
		//reset the preferences
		TangleApplication.getStorage().storeString("SORTING_ORDER", null);
		// Clearing sort, filter and paging values makes the reload in onResume start with default
		// filters and from the first page.
		TangleApplication.getStorage().storeString("FILTER_PLACE", null);
		TangleApplication.getStorage().storeString("FILTER_TIME", null);
		TangleApplication.getStorage().storeString("FILTER_TIME", null);
		
		TangleApplication.getStorage().storeString("paging_cards", null);
		TangleApplication.getStorage().storeString("paging_people_liked", null);
		TangleApplication.getStorage().storeString("paging_people_matched", null);
		TangleApplication.getStorage().storeString("paging", null);
		
		/**
		 * When the OS kill the app and the user relaunch the app
		 * we restore the last page of the Viewpager where the user was 
		 */
	    lastPageSelected = savedInstanceState.getInt(PAGER_POSITION);
	    Log.v(TAG, "Fragments Position resumed = "+lastPageSelected);
	    
	    // Swaps the fields to the restored instances, so the getters and later adapter getItem
	    // calls return what the fragment manager actually holds.
	    if (TangleApplication.getStorage().getBoolean(CARDS_FRAGMENT_STORED))
	    		cardsFragment = (CardsFragment) getSupportFragmentManager().getFragment(savedInstanceState, CARDS_FRAGMENT_INSTANCE);
	    
	    if (TangleApplication.getStorage().getBoolean(PEOPLE_LIKED_FRAGMENT_STORED))
    		peopleLikedFragment = (PeopleLikedListFragment) getSupportFragmentManager().getFragment(savedInstanceState, PEOPLE_LIKED_FRAGMENT_INSTANCE);
	    
	    if (TangleApplication.getStorage().getBoolean(PEOPLE_MATCHED_FRAGMENT_STORED))
    		peopleMatchedFragment = (PeopleMatchedListFragment) getSupportFragmentManager().getFragment(savedInstanceState, PEOPLE_MATCHED_FRAGMENT_INSTANCE);
    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		
		// Paired with activityPaused in onPause.
		TangleApplication.activityResumed();
		
		tangleApp.setCurrentActivity(this);
		
		Mint.startSession(this);
		Mint.setUserIdentifier(TangleApplication.getTangleUser().getUserId().toString());
		
		try{
			
			// When location services are off, the inspector's dialog asks the user to turn them
			// on; the dialog is shown only if it is not already visible.
			locationInspector = new LocationEnabledInspector(this, this);
			
			//if GPS is disable show to the user to enable it
			if (!locationInspector.isLocationEnabled()){
				dialog = locationInspector.showEnableLocationDialog();
				if (!dialog.isShowing()) dialog.show();
			}
			
		}catch(NullPointerException ex){
	    	ex.printStackTrace();
	    }
		
		
		if (!locationInspector.isLocationEnabled()){
			dialog = locationInspector.showEnableLocationDialog();
			if (!dialog.isShowing()) dialog.show();
		}
		
		//Facebook part
		Session session = Session.getActiveSession();
		if (session != null &&
	           (session.isOpened() || session.isClosed()) ) {
	         onSessionStateChange(session, session.getState(), null);
	    }

	    uiHelper.onResume();

	    // Registered here and unregistered in onPause, so discovery changes are only handled while
	    // this screen is in the foreground.
	    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(NOTIFY_DISCOVERY_MODE));
	    
	    Log.d(TAG, "Feedback visibility == "+TangleApplication.getStorage().getBoolean("visibility_loading_cards"));
	    
	    /*
	     *  The filters and the paging preferences were reset in onRestoreInstanceState,
	     *  so the cards, the people liked and the people matched are loaded again.
	     */
	    if (wasActivityKilled){
	    	
	    	// Cleared first so the reload runs once per restore, not on every later resume.
	    	wasActivityKilled = !wasActivityKilled;
	    	
	    	Log.w(TAG, "Activity was killed by the OS, so restore cards and people liked list.");

	    	// On the first session after login the location callbacks do the fetching, so this
	    	// branch skips it to avoid loading twice.
	    	if (!TangleApplication.getStorage().getBoolean(IS_FIRST_TIME)) { //if user is not in the first session after login
	    	//****************************** Get Cards **********************************
		    	Log.d(TAG, "IS NOT THE FIRST TIME");
		    	// Cards are fetched only while the user is discoverable; the liked and matched
		    	// lists are always fetched.
		    	if (TangleApplication.getStorage().getBoolean("discoverable")){
			    	Log.i(TAG, "User was NOT in INVISIBLE MODE.");
			    	GetCardsService serviceCards = null;
		    		serviceCards = new GetCardsService(getCardsHandler());
	    			serviceCards.run();
		    	}
		    	
		    	//****************************** Get People Liked *****************************
		    	GetPeopleLikedService servicePeopleLiked = null;
		    	servicePeopleLiked = new GetPeopleLikedService(peopleLikedHandler);
	    		servicePeopleLiked.run();
	    		
	    		//****************************** Get People Matched ***************************
	    		GetPeopleMatchedService servicePeopleMatched = null;
		    	servicePeopleMatched = new GetPeopleMatchedService(peopleMatchedHandler);
	    		servicePeopleMatched.run();
	    	}else {
	    		Log.d(TAG, "WAS THE FIRST TIME");
	    	}
	    } 
	}
	
	/**
	 * Given to UiLifecycleHelper in onCreate; every session state change it reports goes to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state,
	            Exception exception) {
	    	Log.v(TAG, "call()");
	    	onSessionStateChange(session, state, exception);
	    }
	};

	/**
	 * Routes the session callback to the same handling as the helper callback.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		Log.v(TAG, "onSessionStateChange()");
		onSessionStateChange(session, state, exception);
	}

	/**
	 * Only an opened session does work: it runs the token update service when the session token
	 * differs from the stored one. Closed states and exceptions are only logged, and the exception
	 * branch is reached only when the state is neither opened nor closed.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.v(TAG, "onSessionStateChange()");
		
	    if (state.isOpened()) {
	    	
	    	Log.v(TAG, "Facebook session is open :)");
	    	
	    	if (FacebookTokenUtility.isAccessTokenChanged(session.getAccessToken())) {
	    		UpdateAccessTokenService service = new UpdateAccessTokenService(session);
				service.run();
			}
			
	    } else if (state.isClosed()) {
	    	Log.i(TAG, "Facebook session is closed :(");
	    } else if (exception != null){
	    	Log.i(TAG, "Facebook exception session ;(");
	    	exception.printStackTrace();
	    }
	}
	
	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d(TAG, "onConnected()");
		
		//check if the user is already logged or it is the first time that he logged in
		if (TangleApplication.getStorage().getBoolean(IS_FIRST_TIME)) { // If TRUE user is the first time he logged in.
			TangleApplication.getStorage().storeBoolean(IS_FIRST_TIME, false);
			TangleApplication.getStorage().storeBoolean(SEND_LOCATION_FIRST_ACCESS, true);
			
			//*************************** Who liked me service **********************
			GetWhoLikedMeService service = new GetWhoLikedMeService();
			service.run();
			

			try{
			
				// May return null when the device has no last known location, which the branch
				// below handles.
				Location location = locationClient.getLastLocation();
				
				database = DatabaseManager.getInstance().openDatabase();
				
				Log.i(TAG, "Before to store the user location.");
				locationDAO = new LocationDAO(database, TangleApplication.getAppContext());
				// With no location nothing is written: the database is closed, the same fetches as
				// below run, and the early return keeps them from running a second time.
				if (location == null) {
					Log.i(TAG, "Location is NULL. Location not stored!");
					DatabaseManager.getInstance().closeDatabase();
					
					//execute all the services. Get Cards, Get People liked and Get People Matched Service
					//*************************** Get Cards ********************************
					if (TangleApplication.getStorage().getBoolean("discoverable")){

						Log.i(TAG, "User was NOT in INVISIBLE MODE!");
						
						Intent startServiceIntent = new Intent(TangleApplication.getAppContext(), WhereTheMagicHappen.class);
				        TangleApplication.getAppContext().startService(startServiceIntent);

				        GetCardsService serviceCards = null;
				        serviceCards = new GetCardsService(cardsHandler);
				        serviceCards.run();
					}
					
					//*************************** Get People Liked ********************************
					
					GetPeopleLikedService servicePeopleLiked = null;
			    	servicePeopleLiked = new GetPeopleLikedService(peopleLikedHandler);
		    		servicePeopleLiked.run();
		    		
		    		//*************************** Get People Matched ***************************
		    		
		    		GetPeopleMatchedService servicePeopleMatched = null;
			    	servicePeopleMatched = new GetPeopleMatchedService(peopleMatchedHandler);
		    		servicePeopleMatched.run();
					
					return;
				}
				
				// Stores the location, closes the database, then falls through to the fetches
				// below.
				locationDAO.createUserLocation(location);
				DatabaseManager.getInstance().closeDatabase();

			}catch(IllegalStateException ex){
				ex.printStackTrace();
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.LOCATION_NOT_SENT_LOCAL_ERROR);
			}
			
			//*************************** Get Cards ********************************
			if (TangleApplication.getStorage().getBoolean("discoverable")){

				Log.i(TAG, "User was NOT in INVISIBLE MODE!");
				
				// When discoverable, the WhereTheMagicHappen service is started before the first
				// card request.
				Intent startServiceIntent = new Intent(TangleApplication.getAppContext(), WhereTheMagicHappen.class);
		        TangleApplication.getAppContext().startService(startServiceIntent);
		        
		        GetCardsService serviceCards = null;
		        serviceCards = new GetCardsService(cardsHandler);
		        serviceCards.run();
			}
			
			//***************************** Get People Liked ******************************
			
			GetPeopleLikedService servicePeopleLiked = null;
	    	servicePeopleLiked = new GetPeopleLikedService(peopleLikedHandler);
    		servicePeopleLiked.run();
    		
    		//*************************** Get People Matched ***************************
    		
    		GetPeopleMatchedService servicePeopleMatched = null;
	    	servicePeopleMatched = new GetPeopleMatchedService(peopleMatchedHandler);
    		servicePeopleMatched.run();
			
		}
	}

	@Override
	public void onDisconnected() {
		Log.e(TAG, "onDisconnected()");
	}
	
	/**
	 * With a resolution, the user is sent to resolve it. Without one, the failure is logged to
	 * analytics and, on the first session only, the flag is cleared and the fetches run without
	 * storing a location; SEND_LOCATION_FIRST_ACCESS is not set on this path.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "onConnectionFailed()");
		
		if(connectionResult.hasResolution()){
			try {
				
				// The outcome comes back with CONNECTION_FAILURE_REQUEST as the request code.
				connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_REQUEST);
				
			} catch (IntentSender.SendIntentException e1) {
				
				e1.printStackTrace();
			}
		
		} else {
	    	
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.LOCATION_NOT_SENT_LOCAL_ERROR);
			
			if (TangleApplication.getStorage().getBoolean(IS_FIRST_TIME)) {
				
				TangleApplication.getStorage().storeBoolean(IS_FIRST_TIME, false);
				
				//***************************** Get Cards ******************************
				if (TangleApplication.getStorage().getBoolean("discoverable")){

					Log.i(TAG, "User was NOT in INVISIBLE MODE!");
					
					Intent startServiceIntent = new Intent(TangleApplication.getAppContext(), WhereTheMagicHappen.class);
			        TangleApplication.getAppContext().startService(startServiceIntent);

			        GetCardsService serviceCards = null;
			        serviceCards = new GetCardsService(getCardsHandler());
			        serviceCards.run();
				}
				
		    	//***************************** Get People Liked ******************************
		    	GetPeopleLikedService servicePeopleLiked = null;
		    	servicePeopleLiked = new GetPeopleLikedService(peopleLikedHandler);
	    		servicePeopleLiked.run();
	    		
	    		//*************************** Get People Matched ***************************
	    		GetPeopleMatchedService servicePeopleMatched = null;
		    	servicePeopleMatched = new GetPeopleMatchedService(peopleMatchedHandler);
	    		servicePeopleMatched.run();
			}
		}
	}
	
	
	/*
	 * Set up the custom ActionBar with the three tabs, the ViewPager
	 * and the sliding menu.
	 */
	public void createActionBar(){
		// Tab navigation with a custom view and no title; the home button stays enabled so
		// onMenuItemSelected can toggle the sliding menu.
		getSupportActionBar().setCustomView(R.layout.actionbar_home);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_menu_transparent_24);
    
        mViewPager = (CustomViewPager)findViewById(R.id.pager);
		// The adapter reads the fragment fields, so those fields must be set before this line,
		// which onCreate guarantees.
		mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOffscreenPageLimit(TABS_NUMBER-1);
		
		// Pager swipes reach onPageSelected and tab taps reach onTabSelected, which keeps the two
		// in step in both directions.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setPagingEnabled(true);
		
		// Tabs are added in the order of the CARD_FRAGMENT, PEOPLE_LIKED_FRAGMENT and
		// PEOPLE_MATCHED_FRAGMENT indices.
		getSupportActionBar().addTab(getSupportActionBar().newTab().setIcon(R.drawable.ic_tab1_24).setTabListener(this));
		getSupportActionBar().addTab(getSupportActionBar().newTab().setIcon(R.drawable.ic_tab2_transparent_24).setTabListener(this));
		getSupportActionBar().addTab(getSupportActionBar().newTab().setIcon(R.drawable.ic_tab3_transparent_24).setTabListener(this));
		
		getSlidingMenu().setMode(0);
		getSlidingMenu().setTouchModeAbove(0);
		
		setSlidingActionBarEnabled(false);
		// Built last, after the tabs and sliding menu exist, because it is given both.
		actionBarManager = new HomeActionBarManager(this,getSupportActionBar(), getSlidingMenu());
		
		actionBarManager.setSlidingMenu();
		actionBarManager.setActionBar();
	}
	
	/**
	 * Returns the activity's own fragment instances instead of creating new ones, so handlers set
	 * in onCreate and the getters refer to the same objects shown in the pager.
	 */
	private class MainPagerAdapter extends FragmentStatePagerAdapter{
		
		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment fragment = null;
			
			switch(position){
			case CARD_FRAGMENT:
				fragment = cardsFragment;
				break;
			case PEOPLE_LIKED_FRAGMENT:
				fragment = peopleLikedFragment;
				break;
			case PEOPLE_MATCHED_FRAGMENT:
				fragment = peopleMatchedFragment;
				break;
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			return TABS_NUMBER;
		}

	}
	
	//listener for sliding menu
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		int itemId = item.getItemId();
		
		switch(itemId){
		case android.R.id.home:
			toggle();
			break;
		}
		
		return true;
	}
	
	
	/*
	 * Enable and disable the swipe of the ViewPager.
	 */
	public void setSwipeable(boolean swipe){
		if (swipe) mViewPager.setPagingEnabled(true);
		else mViewPager.setPagingEnabled(false);
	}
	
	/* *****************************************************************************************
	 * 
	 * On Page Change Listener 
	 * 
	 ******************************************************************************************/
	@Override
	public void onPageSelected(int position) {
		
		try{
			getSupportActionBar().setSelectedNavigationItem(position);
		}catch(IllegalStateException ex){
			
			ex.printStackTrace();
		}
		
		Log.i(TAG, "TABS position = "+position);
		
		switch(position){
		case 0:
			pageSelected = CARD_FRAGMENT;
			break;
		case 1:
			pageSelected = PEOPLE_LIKED_FRAGMENT;
			break;
		case 2:
			pageSelected = PEOPLE_MATCHED_FRAGMENT;
			break;
		}
		
		// Lets the action bar manager update its display for the new page.
		actionBarManager.onPageSelected(pageSelected);
		
	}
	
	/**
	 * pageSelected is static, so it outlives this instance and is what onSaveInstanceState stores.
	 */
	public int getPageSelected() {
		return pageSelected;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		mViewPager.setCurrentItem(tab.getPosition());
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		
	}
	
	@Override
	public void onPause() {
		TangleApplication.activityPaused();
		Log.v(TAG, "onPause()");
		// Must be paired with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		uiHelper.onPause();
		super.onPause();	
	}
	
	/* *****************************************************************************************
	 * 
	 * Broadcast Receiver to get all the Cards in background when the user turn ON Discoverable
	 * 
	 ******************************************************************************************/
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		   
		/**
		 * Receives the broadcast sent when the discovery mode changes.
		 * When the user turns ON Discoverable it resets the cards Queue, starts the
		 * WhereTheMagicHappen service and asks for new cards.
		 * When the user turns it OFF it stops the WhereTheMagicHappen service.
		 */
		@Override
	    public void onReceive(Context context, Intent intent) {
	     
			Log.d(TAG, "DISCOVERY RECEIVER");
			// Reads the discovery flag from storage at the moment the broadcast arrives, which
			// chooses between restarting card loading and showing the discovery-mode screen.
			if (storage.getBoolean("discoverable")){

				/** ******************** Analytics ********************* **/
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_DISCOVERY_MODE_ON);
				/** ******************** Analytics ********************* **/
				
				/**
				 * Removes all the cards from Cards Queue and asks for new cards.
				 */
				getCardsFragment().clearScreen();
				try{
					HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_LOADING);
				}catch (NullPointerException ex){
					ex.printStackTrace();
					
					HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_LOADING);
				}
		        
		        // Clearing the paging value, then resetting the queue, makes the new request start
		        // from the first page with no stale cards left on screen.
		        TangleApplication.getStorage().storeString("paging_cards", null);
		        			        
		        getCardsFragment().resetCardsQueue();
		        
		        // Started before the card request, as in the other fetch paths.
		        Intent startServiceIntent = new Intent(TangleApplication.getAppContext(), WhereTheMagicHappen.class);
		        TangleApplication.getAppContext().startService(startServiceIntent);
		        
		        GetCardsService serviceCards = null;
		        		        
		        serviceCards = new GetCardsService(cardsHandler);
	    		serviceCards.run();
		        
		        
			}else{
				
				/** ******************** Analytics ********************* **/
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DISCOVERY_PREFERENCES_DISCOVERY_MODE_OFF);
				/** ******************** Analytics ********************* **/
				
				HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.CARDS_SHOW_DISCOVERY_MODE);
				
				// Stops the same service component that the ON branch starts.
				Intent startServiceIntent = new Intent(TangleApplication.getAppContext(), WhereTheMagicHappen.class);
		        TangleApplication.getAppContext().stopService(startServiceIntent);
			}
	    }
	};
	
	@Override
	public void onStop() {
		// Clears the first-session flag, closes and flushes the crash reporting session, and
		// disconnects the location client to match the connect in onStart.
		Log.e(TAG, "onStop()");
		TangleApplication.getStorage().storeBoolean("is_first_session", false);
		Mint.closeSession(tangleApp);
		Mint.flush();
		uiHelper.onStop();
		locationClient.disconnect();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy()");
		active = false;
		
		uiHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		// The manager returns true when it closed something open; only otherwise does the default
		// back navigation run.
		boolean somethingOpen = actionBarManager.onBackPressed();
		if (!somethingOpen) super.onBackPressed();
		
	}
	
	public static boolean isActive(){
		return active;
	}
	
	/**
	 * Returns 0 unless the value was restored from saved state or set through setLastPageSelected.
	 */
	public int getLastPageSelected() {
		Log.d(TAG, "Last Page Selected = "+lastPageSelected);
		return lastPageSelected;
	}

	public void setLastPageSelected(int lastPageSelected) {
		HomeActivity.this.lastPageSelected = lastPageSelected;
	}
	
	/**
	 * Logs the app version stored before and the current app version
	 */
	public void checkWhatsNewDialog(){
		
		Integer oldAppVersion = storage.getInt(OLD_APP_VERSION_CODE);
		
		Log.i(TAG, "Old Version = "+oldAppVersion);
		Log.i(TAG, "Current Version = "+TangleApplication.getAppVersionCode());
	}
	
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it are seen by
	 * getCities.
	 */
	public void setCities(ArrayList<CityModel> cities) {
		this.cities = new ArrayList<CityModel>();
		this.cities = cities;
	}

	public ArrayList<CityModel> getCities() {
		return cities;
	}
	
	public CardsFragment getCardsFragment(){
		return cardsFragment;
	}
	
	public PeopleLikedListFragment getPeopleLikedFragment() {
		return peopleLikedFragment;
	}

	public PeopleMatchedListFragment getPeopleMatchedFragment() {
		return peopleMatchedFragment;
	}

	public CardsHandler getCardsHandler() {
		return cardsHandler;
	}

	public PeopleLikedHandler getPeopleLikedHandler() {
		return peopleLikedHandler;
	}

	public void setPeopleLikedHandler(PeopleLikedHandler peopleLikedHandler) {
		this.peopleLikedHandler = peopleLikedHandler;
	}
	
	public void setPeopleMatchedHandler(PeopleMatchedHandler peopleMatchedHandler) {
		this.peopleMatchedHandler = peopleMatchedHandler;
	}
	
	public PeopleMatchedHandler getPeopleMatchedHandler() {
		return peopleMatchedHandler;
	}
	
	public OnScreenHandler getOnScreenHandler(){
		return onScreenHandler;
	}
	
	public TangleApplication getTangleApplication(){
		return tangleApp;
	}
	
	public HomeActionBarManager getActionBarManager() {
		return actionBarManager;
	}
	
}
