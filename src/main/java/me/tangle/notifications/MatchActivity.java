/*
 * Shows the screen that announces a match between the user and another person, with both profile
 * pictures, the other person's name and two buttons. onCreate reads the person's id, name and
 * picture URL from the launching intent, builds the views (reading the user's own picture source
 * from the local database), then tilts and offsets the two picture containers. Tapping the picture
 * or either button starts another activity (profile, chat or, from a push, home) and closes this
 * one. The opened-from-push flag flows from the intent into analytics, the chat intent and the
 * Keep Playing behavior.
 */
package me.tangle.notifications;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigInteger;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.intro.SplashActivity;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.people_matched.chat.ChatActivity;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.HandlerUtility;

public class MatchActivity extends AppBaseActivity{


	private static final String TAG = MatchActivity.class.getSimpleName();
	
	private SQLiteDatabase database;
	
	/**
	 * Intent extra keys shared with ChatActivity. PushNotificationHandler writes the same strings
	 * as literals (for example "sender_id" and "new_match"), so changing a value here must be
	 * matched there.
	 */
	public static final String SENDER_ID = "sender_id";
	public static final String SENDER_MAIN_PICTURE = "sender_picture";
	public static final String RECIPIENT_MAIN_PICTURE = "recipient_picture";
	public static final String SENDER_FIRST_NAME = "sender_firstname";
	public static final String RECIPIENT_FIRST_NAME = "recipient_firstname";
	public static final String RECIPIENT_ID = "recipient_id";
	public static final String MATCH_TIME = "match_time";
	public static final String IS_NEW_MATCH = "new_match";
	public static final String IS_DIRECT_MESSAGE = "is_direct_message";
    public static final String IS_FROM_PUSH = "is_from_push";
	
	RelativeLayout myPictureContainer;
	RelativeLayout personTangledPictureContainer;
	
	AnimationSet myPictureAnimation;
	AnimationSet personTangledPictureAnimation;
	
	private String mainPicture;
	private String personName;
	private BigInteger personId;
	private AnalyticsHandler analyticsHandler;
	private AnalyticsEventsHandler analyticsEventsHandler;
	
	private Bundle extras;
	
	ImageView myPicture;
    ImageView personTangledPicture;

    boolean isFromPush = false;
    boolean isNewMatch = false;

	/**
	 * Order matters: analyticsEventsHandler must exist before gettingExtras, which may send
	 * through it. settingLayout must find the picture views and containers before settingButtons,
	 * which it calls, and settingPicturesAnimation use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.match_activity);

        analyticsHandler = new AnalyticsHandler(this);
        analyticsEventsHandler = new AnalyticsEventsHandler();

		gettingExtras();

		settingLayout();

		settingPicturesAnimation();
	}

	private void gettingExtras() {
		
		try
        {            
			// With no extras, extras is null and the next line throws. The catch below then leaves
			// personId, personName and mainPicture null and both flags false, and onCreate goes on
			// building the screen.
			extras = getIntent().getExtras();
			// "id", "first_name" and "main_picture" are the keys PushNotificationHandler puts for
			// a new match; the id arrives there as a BigInteger extra, hence the cast.
			personId = (BigInteger) extras.get("id");
			personName = extras.getString("first_name");
			mainPicture = extras.getString("main_picture");
            isFromPush = extras.getBoolean(IS_FROM_PUSH);
            if (isFromPush) {
                // Analytics event for a match opened from a push notification
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.PUSH_NEW_MATCH_OPENED);
            }
            isNewMatch = extras.getBoolean(IS_NEW_MATCH);
        }catch(NullPointerException e)
        {
			e.printStackTrace();
        }
	}
	
	private void settingLayout() 
	{
		
		// The user's own profile picture source comes from the local database. The database is
		// opened only for this DAO read and closed after the first displayImage call, before the
		// other picture is requested.
		database = DatabaseManager.getInstance().openDatabase();
		FacebookPhotoDAO fbDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
		String pictureSource = fbDAO.getPictureProfile().getSource();
		
		myPicture = (ImageView) findViewById(R.id.my_picture);

        // While the image loads, the view is centered without scaling. Once the bitmap arrives it
        // switches to CENTER_CROP, so the picture fills the view and is cropped at the edges.
        TangleApplication.getImageLoader().displayImage(pictureSource, myPicture, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {
            @SuppressLint("NewApi")
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                myPicture.setScaleType(ImageView.ScaleType.CENTER);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                myPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });

		DatabaseManager.getInstance().closeDatabase();
		
		personTangledPicture = (ImageView) findViewById(R.id.person_matched_picture);

        // Same loading pattern for the matched person's picture, using the URL taken from the
        // intent extras.
        TangleApplication.getImageLoader().displayImage(mainPicture, personTangledPicture, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {
            @SuppressLint("NewApi")
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                personTangledPicture.setScaleType(ImageView.ScaleType.CENTER);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                personTangledPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });
		
		TextView name = (TextView) findViewById(R.id.person_matched_name);
		name.setText(personName);
		
		myPictureContainer 			= (RelativeLayout) 	findViewById(R.id.my_picture_container);
		personTangledPictureContainer 	= (RelativeLayout) 	findViewById(R.id.person_matched_picture_container);
		
		settingButtons();
	}
	
	private void settingButtons()
	{
		TextView sendMessage 	= (TextView) findViewById(R.id.match_button_message);
		TextView keepPlaying	= (TextView) findViewById(R.id.match_button_keep_playing);
		
		// Tapping the matched person's picture opens their profile with "matched" set to true and
		// closes this screen. The intent is started from the application context, not an activity,
		// which is why FLAG_ACTIVITY_NEW_TASK is set.
		personTangledPicture.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(TangleApplication.getAppContext(), PersonSeenProfileActivity.class);
				intent.putExtra("id", personId);
				intent.putExtra("from_fragment", 0);
				intent.putExtra("matched", true);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        TangleApplication.getAppContext().startActivity(intent);
		        finish();			        
			}
		});
		        
		sendMessage.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{				
				// Opens the chat with the matched person under the RECIPIENT_* keys. IS_NEW_MATCH
				// is always true here, and isFromPush is passed on unchanged.
				Intent intent = new Intent(TangleApplication.getAppContext(), ChatActivity.class);
				intent.putExtra(RECIPIENT_ID, personId);
				intent.putExtra(RECIPIENT_FIRST_NAME, personName);
				intent.putExtra(RECIPIENT_MAIN_PICTURE, mainPicture);
				intent.putExtra(IS_NEW_MATCH, true);
                intent.putExtra(IS_FROM_PUSH, isFromPush);

		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        TangleApplication.getAppContext().startActivity(intent);	
		        
		        Log.d(TAG, "SEND MESSAGE");
		        finish();
			}
		});
        
		keepPlaying.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{	
                // When the screen was opened from a push, shared state in SplashActivity is reset
                // and HomeActivity is launched before finishing. Otherwise finishing alone returns
                // to the activity beneath this one.
                if (isFromPush) {
                    SplashActivity.resetSharedVariables();

                    Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
				
		        Log.d(TAG, "KEEP PLAYING");
			}
		});
	}
	
	/**
	 * Sets a static tilt and offset, with no animation. The user's container is turned 8 degrees
	 * and shifted 100 px right; the other container is turned -12 degrees and shifted 100 px left.
	 * Its final vertical offset is -24 px, because the second setTranslationY call replaces the
	 * 16.
	 */
	private void settingPicturesAnimation()
	{
		myPictureContainer.setRotation(8);
		myPictureContainer.setTranslationX(100);
		
		personTangledPictureContainer.setTranslationY(16);
		personTangledPictureContainer.setRotation(-12);
		personTangledPictureContainer.setTranslationX(-100);
		personTangledPictureContainer.setTranslationY(-24);
	}
	
	private void startPicturesAnimation()
	{
		myPictureContainer.startAnimation(myPictureAnimation);
		personTangledPictureContainer.startAnimation(personTangledPictureAnimation);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Registers this activity as the application's current one each time it comes to the
        // foreground.
        tangleApp.setCurrentActivity(this);
	}
	
	static class ViewHolder
	{
		ImageView imageView;
	}


	@Override
	protected void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();  
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Reports the back key as consumed by returning true, and leaves every other key unhandled.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	        return true;
		return false;
    }
}
