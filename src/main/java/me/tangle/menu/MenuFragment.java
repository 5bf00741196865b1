/*
 * Builds the sliding menu's content: a profile header with the user's first name and Facebook
 * photo, and a list of entries. Each entry sends an analytics message, then opens a screen or a
 * share or email chooser, or puts the home screens into a test state. onCreateView only inflates
 * and binds views. onActivityCreated must run after it to fill the header, attach the adapter and
 * add click listeners. Screen launches go through the private startActivity, which uses the intent
 * field set just before the call.
 */
package me.tangle.menu;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.intro.tutorial.TutorialActivity;
import me.tangle.menu.preferences.DiscoveryPreferencesActivity;
import me.tangle.menu.profile.MyProfileActivity;
import me.tangle.menu.settings.SettingsActivity;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.HandlerUtility;

/**
 * The sliding menu fragment: shows the user's profile and the list of menu entries.
 */
public class MenuFragment extends SherlockListFragment {
  
  // TAG
  private static final String TAG = MenuFragment.class.getSimpleName();
  
  // Tangle Activity object
  private HomeActivity activity;
  
  // Menu objects
  private RelativeLayout profile;
  /**
   * Static so that the static updateProfilePicture can reach them; each call of onCreateView
   * rebinds them to the newest views.
   */
  private static ImageView profilePic;
  private static ImageView profileBg;
  private TextView profileUsername;
  private MenuItemAdapter adapter = null;
  
  /**
   * Filled from the stored profile photo in onActivityCreated; left null when no profile photo is
   * stored.
   */
  private String pictureSource;
  
  //Int variables
  private static final int USER_PROFILE = -1;
  /**
   * These values are list positions and must match the order in which entries are added to the
   * adapter in onActivityCreated.
   */
  private static final int DISCOVERY_PREFERENCES = 0;
  private static final int SETTINGS = 1;
  private static final int SHARE = 2;
  private static final int CONTACT_US = 3;
  private static final int TUTORIAL = 4;
  private static final int TEST_FEEDBACK = 5;
  private static final int TEST_FIRST_USE_DIALOGS = 6;
  /**
   * Starts at -2, which matches no entry constant, meaning nothing has been chosen yet; each click
   * stores the chosen constant.
   */
  private int menuItemSelected = -2;
  
  // Intent
  private Intent intent;
 
  // DB
  private SQLiteDatabase database;
  private FacebookPhotoDAO fbDAO;
  
  // Analytics Events Handler
  private AnalyticsEventsHandler analyticsEventsHandler;
  
  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
	Log.i(TAG, "Inflating the Menu fragment");
    View view = inflater.inflate(R.layout.menu_fragment, null);
    
    // Initializing the View elements
    profile = (RelativeLayout) view.findViewById(R.id.menu_fragment_profile);
    profilePic = (ImageView) view.findViewById(R.id.menu_fragment_profile_picture);
    profileBg = (ImageView)view.findViewById(R.id.menu_fragment_profile_bg);
    profileUsername = (TextView) view.findViewById(R.id.menu_fragment_profile_username);
    return view;
  }
  
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState){
    super.onActivityCreated(savedInstanceState);
	Log.i(TAG, "Creating the Menu fragment");
    
    // Get tangle activity object
    activity = (HomeActivity) getActivity();

	// Set up the Analytics Events Handler
	analyticsEventsHandler = new AnalyticsEventsHandler();
	
	// Getting the profile picture source from the db
	database = DatabaseManager.getInstance().openDatabase();
	// The database is opened and closed around DAO use through DatabaseManager, so every
	// openDatabase here is paired with closeDatabase.
	fbDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
	// getPictureProfile is called twice; a null result only logs an error and leaves pictureSource
	// unset.
	if(fbDAO.getPictureProfile() != null) {
		pictureSource = fbDAO.getPictureProfile().getSource();
	} else {
		Log.e(TAG, "Picture Profile is NULL!");
	}
	DatabaseManager.getInstance().closeDatabase();

    // Injecting the first_name of the user
    String name = TangleApplication.getTangleUser().getFirstName();  
    profileUsername.setText(name);
    
    // Inject facebook pictures 
    updateProfilePicture();
    
    //set the List Menu (below the profile menu item)
    adapter = new MenuItemAdapter(TangleApplication.getAppContext());
    // Adding order sets the positions: preferences 0, settings 1, share 2, contact 3, tutorial 4,
    // matching the constants the click switch tests.
    adapter.add(new ListMenuItem(getString(R.string.menu_discovery_preferences), getString(R.string.menu_discovery_preferences_description), BitmapFactory.decodeResource(TangleApplication.getAppContext().getResources(), R.drawable.ic_preferences_24)));
    adapter.add(new ListMenuItem(getString(R.string.menu_settings), getString(R.string.menu_settings_description), BitmapFactory.decodeResource(TangleApplication.getAppContext().getResources(), R.drawable.ic_settings_24)));
    adapter.add(new ListMenuItem(getString(R.string.menu_share), getString(R.string.menu_share_description), BitmapFactory.decodeResource(TangleApplication.getAppContext().getResources(), R.drawable.ic_share_24)));
    adapter.add(new ListMenuItem(getString(R.string.menu_contact_us), getString(R.string.menu_contact_us_description), BitmapFactory.decodeResource(TangleApplication.getAppContext().getResources(), R.drawable.ic_contact_us_24)));
    adapter.add(new ListMenuItem(getString(R.string.menu_tutorial), getString(R.string.menu_tutorial_description), BitmapFactory.decodeResource(TangleApplication.getAppContext().getResources(), R.drawable.ic_help_24)));
    setListAdapter(adapter);
    
    // Adding event listener to the profile menu 
    profile.setOnClickListener(new View.OnClickListener(){
      // The header is not a list row, so it has its own listener and uses USER_PROFILE (-1), which
      // no list position can equal.
      @Override
      public void onClick(View v) {
    	menuItemSelected = USER_PROFILE;
		HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.MENU_MY_PROFILE_CLICKED);
    	intent = new Intent(getActivity(), MyProfileActivity.class);
    	// Calls the private no-argument startActivity below, which launches the intent just stored
    	// in the field.
    	startActivity();
      }
    });
    
    // Adding event listener to the List Menu
	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // The position is compared against the entry constants; for example, tapping the third
            // row gives position 2, which is SHARE.
            switch(position) {
	            case DISCOVERY_PREFERENCES:
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.MENU_DISCOVERY_PREFERENCES_CLICKED);
		        Log.i(TAG, "Menu Item Position: " + Integer.valueOf(position).toString());
	        	menuItemSelected = position;
                intent = new Intent(getActivity(), DiscoveryPreferencesActivity.class);
                startActivity();
		        break;
	            case SETTINGS:
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.MENU_SETTINGS_CLICKED);
		        Log.i(TAG, "Menu Item Position: " + Integer.valueOf(position).toString());
	        	menuItemSelected = position;
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity();
		        break;
	            // Share and contact only open a chooser when RESTClient reports a connection;
	            // otherwise a short toast is shown and the menu stays open.
	            case SHARE:
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.MENU_SHARE_TANGLE_CLICKED);
		        Log.i(TAG, "Menu Item Position: " + Integer.valueOf(position).toString());
	        	menuItemSelected = position;
	            String packageName = TangleApplication.getAppContext().getPackageName();
	            Log.d(TAG, "Package Name = " + packageName);
	            if(RESTClient.isOnline()){
		            intent = new Intent(android.content.Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_tangle_message));
		            // These chooser launches call the fragment's own startActivity(Intent), so
		            // they get no slide animation and the menu is not closed.
		            startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_tangle_title)));
	            }
	            else
	            	Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
		        break;
	            case CONTACT_US:
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.MENU_CONTACT_US_CLICKED);
		        Log.i(TAG, "Menu Item Position: " + Integer.valueOf(position).toString());
	        	menuItemSelected = position;
	            if(RESTClient.isOnline()){
	            	intent = new Intent(Intent.ACTION_SEND);
	            	intent.setType("text/plain");
	            	intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@app.example" });
	            	// The subject carries the user's Facebook id, so each feedback message can be
	            	// matched to its sender.
	            	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TANGLE USER FEEDBACK - Message from " + TangleApplication.getTangleUser().getFacebookUser().getId());
	            	intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
	            	startActivity(Intent.createChooser(intent, getResources().getText(R.string.contact_us_title)));
	            }	   
	            else
	            	Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
	        	break;
	            case TUTORIAL:
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.MENU_TUTORIAL_CLICKED);
		        Log.i(TAG, "Menu Item Position: " + Integer.valueOf(position).toString());
	        	menuItemSelected = position;
                intent = new Intent(getActivity(), TutorialActivity.class);
                startActivity();
		        break;
	            // Both test cases close the menu and reset the action bar logo directly, as
	            // startActivity does, but launch no activity.
	            case TEST_FEEDBACK:
		        Log.i(TAG, "Menu Item Position: " + Integer.valueOf(position).toString());
	        	menuItemSelected = position;
	        	activity.getSlidingMenu().showContent();
	        	activity.getSupportActionBar().setLogo(R.drawable.ic_menu_transparent_24);
	        	activity.getActionBarManager().hideLogo();
	        	// Messages sent to the home activity's on-screen handler switch the cards, liked
	        	// and matched screens to their empty states.
	        	HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.CARDS_SHOW_NO_NEW_PEOPLE);
	        	HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_NO_PEOPLE_LIKED);
	        	HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_MATCHED_SHOW_NO_PEOPLE_MATCHED);
		        break;
	            case TEST_FIRST_USE_DIALOGS:
		        Log.i(TAG, "Menu Item Position: " + Integer.valueOf(position).toString());
	        	menuItemSelected = position;
	        	activity.getSlidingMenu().showContent();
	        	activity.getSupportActionBar().setLogo(R.drawable.ic_menu_transparent_24);
	        	activity.getActionBarManager().hideLogo();
	        	// Resets the application's shared variables, so dialogs shown on first use appear
	        	// again.
	        	TangleApplication.resetSharedVariables();
		        break;
            }
        }
    });
  }
  
  /**
   * Method that allows you to update the profile picture
   */
  public static void updateProfilePicture(){
	// Injecting the main Facebook Profile Picture
	SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
	FacebookPhotoDAO fbPictureDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
	// Takes the first stored Facebook picture, so at least one picture must be in the database; an
	// empty list makes get(0) throw.
	String mainPicture = ((FacebookPhotoModel) fbPictureDAO.getAllFacebookPictures().get(0)).getSource();
	DatabaseManager.getInstance().closeDatabase();
    // The small image goes to the round avatar and the medium image to the header background, both
    // from the same source.
    TangleApplication.getImageLoader().displayImage(mainPicture, profilePic, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_MENU_PICTURE, new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// While loading, the placeholder is centred unscaled; once the bitmap arrives it is
			// cropped to fill the view.
			profilePic.setScaleType(ImageView.ScaleType.CENTER);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			profilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
    });
	TangleApplication.getImageLoader().displayImage(mainPicture, profileBg, ImageLoader.IMAGE_SIZE_MEDIUM, Configurations.IMAGE_LOADER_OPTIONS_MENU_BACKGROUND, new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			profileBg.setScaleType(ImageView.ScaleType.CENTER);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			profileBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
    });
  }

  /**
   * This method starts a new Activity and creates an animation
   */
  private void startActivity(){
	// Uses the intent field set by the caller just before, so callers must assign intent first.
	activity.startActivity(intent);
	// The new screen slides in while the current one holds still.
	activity.overridePendingTransition(R.anim.activity_slide_in_dx, R.anim.activity_slide_hold);
	// Close the menu shortly after the new activity has been started
	Handler handler = new Handler();
	// The menu closes 500 ms after the launch, behind the incoming activity, so its close
	// animation does not run while the screen changes.
	handler.postDelayed(new Runnable(){
	  @Override
	  public void run(){
		activity.getSlidingMenu().showContent();
		// Closing the menu also swaps the action bar logo to the transparent menu icon and hides
		// it.
		activity.getSupportActionBar().setLogo(R.drawable.ic_menu_transparent_24);
		activity.getActionBarManager().hideLogo();
	  }
	}, 500);
  }
 
  
  @Override
  public void onResume(){
	super.onResume();
	Log.d(TAG, "changed picture menu (from DB) ");
  }
  
  /**
   * Super is given 0 as the resource id because getView inflates each row itself.
   */
  public class MenuItemAdapter extends ArrayAdapter<ListMenuItem>{
	public MenuItemAdapter(Context context) {
	  super(context, 0);
	}
	
	public View getView(int pos, View convertView, ViewGroup parent){
	  // Reuses a recycled row when one is given and inflates a new one only when convertView is
	  // null.
	  if (convertView == null){
		convertView = LayoutInflater.from(TangleApplication.getAppContext()).inflate(R.layout.menu_item_layout, null);
	  }
	  
	  // Inserting the icon
	  ImageView icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
	  // Each row shows the item's icon, title and description; the same layout ids must exist in
	  // menu_item_layout.
	  icon.setImageBitmap(((ListMenuItem) getItem(pos)).icon);
	  
	  // Inserting the title
	  TextView title = (TextView) convertView.findViewById(R.id.menu_item_title);
	  title.setText(((ListMenuItem) getItem(pos)).title);
	  
	  // Inserting the description
	  TextView description = (TextView)convertView.findViewById(R.id.menu_item_description);
	  description.setText(((ListMenuItem) getItem(pos)).description);
	  
	  return convertView;
	}
  }
  
  /**
   * ListMenuItem class contains the following objects:
   * Icon: Bitmap, that represents the icon associated to the compound
   * Title: generally this is the header of the compound
   * Description: generically is a short description of the compound
   */
  public class ListMenuItem{
	/**
	 * Fields are public and read directly by the adapter, so the getters and setters are optional.
	 */
	public String title;
	public String description;
	public Bitmap icon;
	
	public ListMenuItem(String title, String description, Bitmap icon){
	  this.title = title;
	  this.description = description;
	  this.icon = icon;
	}
	
	public String getTitle() {
	  return title;
	}
	
	public void setTitle(String title){
	  this.title = title;
	}
	
	public String getDescription(){
	  return description;
	}
	
	public void setDescription(String description){
	  this.description = description;
	}
	
	public Bitmap getIcon(){
	  return icon;
	}
	
	public void setIcon(Bitmap icon){
	  this.icon = icon;
	}
  }
}
