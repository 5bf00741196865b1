/*
 * Shows the signed-in user's own profile: a swipeable pager of profile pictures, the number of
 * people who liked them, the bio, a coloured "looking for" status and a horizontal row of at most
 * fifty interests. onCreate sizes the galleries from the screen width and binds the views once.
 * onResume then rebuilds every section from the application's current user and the local SQLite
 * tables, so data changed while the screen was hidden is shown again when it returns. The action
 * bar's edit button opens the editing screen, while its back button, onBackPressed and the back
 * key all leave through finishActivity.
 */
package me.tangle.menu.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookInterestDAO;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.intro.tutorial.PagerAdapter;
import me.tangle.menu.profile.edit.EditProfileActivity;
import me.tangle.menu.profile.wholikedme.GetWhoLikedMeService;
import me.tangle.models.facebook.FacebookInterestModel;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;
import me.tangle.utility.font.TextViewCustomFont;

public class MyProfileActivity extends AppBaseActivity
{

	// - - - Variables - - - //

	// - TAGS
	private static final String TAG = MyProfileActivity.class.getSimpleName();
	public static final String CODE_MY_PROFILE = "my_profile";

	// - CONSTANTS
	private static final String EMPTY_STRING = "";
	public static final int USERNAME_ALREADY_TAKEN = 1;
	public static final int SERVER_ERROR = 2;
	public static final int USERNAME_VALID = 3;
	public static final String USERNAME_ERROR_CODE = "usernameErrorCode";
	public static final String USERNAME_VALID_CODE = "usernameValidCode";

	// - DIMENSIONS

	private int pictureSize;
	private int interestSize;
	/**
	 * Pixels per density-independent unit, set by galleriesSetting; for example 2.0 on a screen
	 * 360 dp and 720 px wide.
	 */
	private float displayRatio;
	private int displayPadding = 32; // px

	// - Views
	private TextView firstName;
	private RelativeLayout firstNameContainer;
	private TextView likesNumber;
	private RelativeLayout likesContainer;
	private TextView bioBody;
	private RelativeLayout bioContainer;
	private TextView lookingForBody;
	private ImageView lookingForColor;
	private RelativeLayout interestsContainer;
	private TextView interestsNumber;

	private ImageView editButton;
	private ImageView backButton;

	// - Vertical Scroll Views
	private ViewPager pager;
	private List<Fragment> fragments;
	private PageIndicator mIndicator;
	/**
	 * Reloaded from the database on every resume and turned into one pager fragment per picture.
	 */
	private ArrayList<FacebookPhotoModel> pictures = null;

	// - Horizontal Scroll Views
	private LinearLayout interestsGallery;

	// - Dynamic Pictures Galleries
	private int galleryPicsHeight;
	/**
	 * These gallery sizes are all in device pixels and are written only by galleriesSetting, which
	 * must run before updateProfile reads them.
	 */
	private int galleryPicsWidth;
	private int galleryPicsPadding;
	private int galleryPicsOffset;
	private int galleryThumbHeight;
	private int galleryThumbWidth;
	private int galleryThumbPadding;
	private int galleryThumbOffset;

	// - Fragments and Adapters
	private PagerAdapter mPagerAdapter = null;

	// - Facebook Data
	private ArrayList<FacebookInterestModel> interests = null;

	// - Image Loader
	private ImageLoader imageLoader = null;

	// - SQLite DB
	private SQLiteDatabase database;
	private FacebookPhotoDAO fbPictureDAO;
	private FacebookInterestDAO fbInterestDAO;


	// - Analytics
	private AnalyticsHandler analyticsHandler;
	private AnalyticsEventsHandler analyticsEventsHandler;

	// - - - End Variables - - - //


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("Analytics","UserProfileFragment: " + MyProfileActivity.class.getSimpleName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_activity);

		// - - - ACTION BAR - - - //
		createActionBar(); 

		// - - - IMAGE LOADER - - - //
		imageLoader = TangleApplication.getImageLoader();		

		// - - - ANALYTICS - - - //
		analyticsHandler = new AnalyticsHandler(this, MyProfileActivity.class.getName());
		analyticsEventsHandler = new AnalyticsEventsHandler();

		// - - - OBJECT INITIALISATION - - - //
		galleriesSetting(this);
		// Both calls run here so the sizes and view references exist before the first onResume,
		// which reads them in updateProfile.
		settingProfile();			
	}

	private void settingProfile() {

		// - - - FIND VIEWS - - - //
		// - Name
		firstName = (TextView) findViewById(R.id.my_profile_username);
		// - Likes
		likesNumber = (TextView) findViewById(R.id.likes_number); 
		likesContainer = (RelativeLayout) findViewById(R.id.likes);
		// A tap only reports an analytics event through the handler; it does not open another
		// screen.
		likesContainer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.MY_PROFILE_WHO_LIKES_ME_CLICKED);				
			}
		});
		// - Bio
		bioBody = (TextView) findViewById(R.id.bio_text);
		bioContainer = (RelativeLayout) findViewById(R.id.my_profile_bio);
		bioContainer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {}
		});
		// - Looking for
		lookingForBody = (TextView) findViewById(R.id.looking_for_text);
		lookingForColor = (ImageView) findViewById(R.id.looking_for_image);
		// - Interests Gallery
		interestsGallery = (LinearLayout) findViewById(R.id.gallery_interests);
		interestsContainer = (RelativeLayout) findViewById(R.id.my_profile_interests);
		interestsNumber = (TextView) findViewById(R.id.interests_number);									 
	}


	@Override
	public void onResume() {
		// The activity registers itself as the application's current activity before the
		// superclass resumes it.
		tangleApp.setCurrentActivity(this);    	
		super.onResume();

		// - - - UPDATE LIKES - - - //
		Log.e(TAG, "Calling update Person Profile");
		// run() is called directly, so the service's work happens on this thread before
		// updateProfile runs.
		GetWhoLikedMeService etService = new GetWhoLikedMeService();
		etService.run();	

		// - - - UPDATE MY PROFILE - - - //		
		updateProfile();
	}

	/**
	 * The database is opened once here and closed after the interests are read; any new DAO read
	 * has to sit between the open and close calls so the pair stays balanced.
	 */
	private void updateProfile() {

		// - - - USERNAME - - - // 
		firstName.setText(TangleApplication.getTangleUser().getFirstName());

		// - Database Instance
		database = DatabaseManager.getInstance().openDatabase();

		// - - - FACEBOOK PROFILE PICTURES - - - //
		fbPictureDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
		pictures = fbPictureDAO.getAllFacebookPictures();
		int i;
		Log.i(TAG, "Numero Pictures dopo DB = " + String.valueOf(pictures.size()));
		fragments = new Vector<Fragment>();		
		for (i = 0; i < pictures.size(); i++) {
			Log.d("mainpic","PIC " + i + " - " + pictures.get(i).getSource());
			// Every page gets galleryPicsHeight, which equals the screen width, so each picture is
			// shown as a square.
			PictureProfileFragment fragment = new PictureProfileFragment(pictures.get(i).getSource(), imageLoader, galleryPicsHeight);
			fragments.add(fragment);
		}			
		// A new adapter and fragment list replace the previous ones on each resume instead of
		// updating them.
		mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
		pager = (ViewPager) findViewById(R.id.my_profile_viewpager);
		pager.setAdapter(mPagerAdapter);
		setPager(pager);
		mPagerAdapter.notifyDataSetChanged();
		// The indicator is bound to the new pager and reset to the first picture on every resume.
		mIndicator = (CirclePageIndicator) findViewById(R.id.my_profile_indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setCurrentItem(0);

		// - - - FACEBOOK LIKES - - - //

		likesNumber.setText(Integer.toString(TangleApplication.getTangleUser().getNumWhoLikesYou()));

		// - - - BIO - - - //

		// - Set Bio Text Text
		String currentAboutMe = TangleApplication.getTangleUser().getAboutMe();
		// A null or empty bio shows the default prompt string instead.
		if (currentAboutMe != null && !EMPTY_STRING.equals(currentAboutMe))
		{
			bioBody.setText(currentAboutMe);
		}
		else
		{
			bioBody.setText(getResources().getString(R.string.profile_about_me_message));
		}

		// - - - LOOKING FOR - - - //

		// - Set Looking For Color and Text
		int lookingFor = TangleApplication.getTangleUser().getLookingFor();
		// Values 1, 2 and 3 select green, yellow and red, and 0 selects grey with the fourth
		// message; any other value leaves the image and text as they were.
		if (lookingFor == 1)
		{
			lookingForColor.setImageResource(R.drawable.shape_circle_green);
			lookingForBody.setText(getResources().getString(R.string.profile_looking_for_1));
		}
		else if (lookingFor == 2)
		{
			lookingForColor.setImageResource(R.drawable.shape_circle_yellow);
			lookingForBody.setText(getResources().getString(R.string.profile_looking_for_2));
		}
		else if (lookingFor == 3)
		{
			lookingForColor.setImageResource(R.drawable.shape_circle_red);
			lookingForBody.setText(getResources().getString(R.string.profile_looking_for_3));
		}
		else if (lookingFor == 0)
		{
			lookingForColor.setImageResource(R.drawable.shape_circle_grey);
			lookingForBody.setText(getResources().getString(R.string.profile_looking_for_4));
		}

		// - - - INTERESTS - - - //

		// - Facebook Interests
		fbInterestDAO = new FacebookInterestDAO(database, TangleApplication.getAppContext()); 
		// Interests are read before the database is closed, since the DAO uses the shared
		// connection.
		interests = fbInterestDAO.getAllFacebookInterests();	

		// - Close Database
		DatabaseManager.getInstance().closeDatabase();

		// The gallery is emptied before it is filled, so repeated resumes do not add duplicate
		// columns.
		if (interests != null && interests.size() != 0 ) {			
			interestsGallery.removeAllViews();
			// Up to fifty interests show their exact count; above that only the first fifty are
			// added and the label reads "(50+)", so 73 interests give "(50+)" with items 0 to 49.
			if (interests.size() <= 50) {
				interestsNumber.setText("(" + interests.size() + ")");		
				for (i=0; i<interests.size(); i++) {
					interestsGallery.addView(addInterest(interests.get(i).getInterestSource(), interests.get(i).getInterestName()));
				}
			}
			else if (interests.size() > 50) {
				interestsNumber.setText("(" + "50+" + ")");
				for (i=0; i<50; i++) {
					interestsGallery.addView(addInterest(interests.get(i).getInterestSource(),interests.get(i).getInterestName()));
				}
			}
		}
		else {
			interestsContainer.setVisibility(View.GONE);
		}

		interestsGallery.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/** ACTION BARS */

	/** Custom ActionBar for View Profile*/
	public void createActionBar()
	{
		// The custom layout is set first so that findViewById below can reach the edit and back
		// buttons inside the action bar.
		getSupportActionBar().setCustomView(R.layout.actionbar_my_profile);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		editButton = (ImageView) findViewById(R.id.actionbar_my_profile_edit);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TangleApplication.getAppContext(), EditProfileActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MyProfileActivity.this.startActivity(intent);
				// overridePendingTransition must follow startActivity for the animation to apply
				// to that transition.
				MyProfileActivity.this.overridePendingTransition(R.anim.activity_slide_in_dx, R.anim.activity_slide_hold);
			}			
		});

		backButton = (ImageView) findViewById(R.id.actionbar_my_profile_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}			
		});
	}


	/** MY PROFILE GALLERIES DIMENSIONS */

	public void galleriesSetting(Context context) {

		// DisplayUtility must be set up before its width getters are used. Worked example at a
		// ratio of 2 on a 360 dp screen: 720 px picture width and height, thumbnail width 720 -
		// 48*2 = 624, thumbnail height 624 / 4 = 156, interest image 156 - 8*2 = 140 px.
		DisplayUtility.setup(context);
		float DisplayDpWidth = DisplayUtility.getDpWidth();
		float DisplayPixelWidth = DisplayUtility.getPixels(DisplayDpWidth);

		// - Pixels per Display Unit
		displayRatio = DisplayPixelWidth / DisplayDpWidth;
		Log.d(TAG, "Display Ratio = " + displayRatio);

		// - Pictures Gallery Dimensions
		// - In px for device
		galleryPicsWidth = (int) DisplayPixelWidth;
		Log.d(TAG, "Gallery Pics Width = " + galleryPicsWidth);
		galleryPicsHeight = galleryPicsWidth;
		Log.d(TAG, "Gallery Pics Height = " + galleryPicsHeight);

		// - Thumbnails Gallery
		galleryThumbOffset = 8;
		galleryThumbPadding = 48;
		// The padding and offset constants are in dp and are converted with displayRatio before
		// being taken from pixel widths.
		galleryThumbWidth = (int) (DisplayPixelWidth - (galleryThumbPadding * displayRatio));
		galleryThumbHeight = galleryThumbWidth / 4;
		interestSize = (int) (galleryThumbHeight - (galleryThumbOffset * displayRatio));
	}	

	/** OPERATIONS WITH THE GALLERIES */

	private View addInterest(String imageUrl, String name) {

		// Each interest becomes a vertical column galleryThumbHeight wide, a square image of
		// interestSize on top of a caption; four columns together span galleryThumbWidth.
		final ViewHolder holder = new ViewHolder();

		final LinearLayout interestRow = new LinearLayout(this);
		interestRow.setLayoutParams(new ViewGroup.LayoutParams(galleryThumbHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
		interestRow.setOrientation(LinearLayout.VERTICAL);
		interestRow.setHorizontalScrollBarEnabled(false);
		interestRow.setGravity(Gravity.CENTER_HORIZONTAL);	

		holder.imageView = new ImageView(this);
		holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(interestSize,interestSize));

		// While the load runs the image is centred without scaling, and once the bitmap arrives it
		// is cropped to fill the square.
		imageLoader.displayImage(imageUrl, holder.imageView , ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_INTERESTS_PICTURES, new SimpleImageLoadingListener() {
			@Override
			@SuppressLint("NewApi")
			public void onLoadingStarted(String imageUri, View view) {
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		});	

		TextViewCustomFont interestText = new TextViewCustomFont(this);			        	 
		interestText.setLayoutParams(new ViewGroup.LayoutParams(interestSize, ViewGroup.LayoutParams.WRAP_CONTENT));			        	
		interestText.setText(name);

		interestText.setMaxLines(4);			        	
		interestText.setTextColor(getResources().getColor(R.color.text_secondary));
		// getDimension already returns pixels, so the size is set in PX to avoid scaling it a
		// second time.
		interestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_caption_small));
		interestText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		interestText.setPadding(2, 4, 2, 16);

		interestRow.addView(holder.imageView);
		interestRow.addView(interestText);

		return interestRow;

	}	

	public void setPager(ViewPager pager) {
		this.pager = pager;		
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroyView()");

		// Clears the interest columns and detaches drawable callbacks from the root layout so the
		// drawables stop pointing back at this activity's views; System.gc only requests a
		// collection.
		interestsGallery.removeAllViews();
		unbindDrawables(findViewById(R.id.my_profile_fragment));
		System.gc();
	}

	/**
	 * Walks the view tree depth first, clearing background callbacks, then detaching each group
	 * from its parent and emptying it; a null view ends the walk.
	 */
	private void unbindDrawables(View view) {
		if (view == null) {
			return;
		}

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
				((ViewGroup) view).removeAllViews();
			}

			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			parentViewGroup.removeView(view);
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and closes the screen; any other key returns false without
		// reaching super.onKeyDown.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finishActivity();
			result = true;
		}

		return result;
	}

	private void finishActivity() {
		// The transition is set right after finish so it applies to this screen closing: the
		// screen below holds still while this one slides out.
		finish();
		overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);
	}

	/** VIEW HOLDER CLASS */
	static class ViewHolder {
		/**
		 * Lets the anonymous loading listener reach the image view through a final holder
		 * reference.
		 */
		ImageView imageView;
	}
}
