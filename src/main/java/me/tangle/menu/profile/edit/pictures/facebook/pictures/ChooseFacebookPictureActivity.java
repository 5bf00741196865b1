package me.tangle.menu.profile.edit.pictures.facebook.pictures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.menu.profile.edit.EditProfileActivity;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.DisplayUtility;

/**
 * This class is to show the current user's facebook account pictures.
 *
 */
public class ChooseFacebookPictureActivity extends AppBaseActivity {

	private final static String TAG = ChooseFacebookPictureActivity.class.getSimpleName();

	/**
	 * Shared storage key. The handler writes it in setBackFlag, and the album activity reads it in
	 * onResume.
	 */
	public static final String CHECK_BACK_TO_EDIT = "checkBackEdit";
	
	private Bundle extras;
	private String albumId;
	
	//Creating Adapter Objects & Other objects
	private FacebookPicturesGridAdapter adapter;
	private ArrayList<FacebookPhotoModel> pictures;

	private ChooseFacebookPictureHandler handler;

	//Variables to set the gridView related contents
	private int GridPadding, PicSize, numColumns, PicOffset, GridWidth;
	private float  DisplayRatio;

	//Objects of Grid View
	private GridView gridView;
	private AnalyticsHandler analyticsHandler;

	//ActionBar
	private ImageView imageViewButtonBack;

	/**
	 * OnCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras throw NullPointerException here. The catch opens EditProfileActivity and
		// finishes this screen, but onCreate still runs on with albumId null.
		try {
			//Getting the information from the previous activities.
			extras = getIntent().getExtras();
			albumId = extras.getString("id");
		} catch (NullPointerException e) {
			e.printStackTrace();
			Intent intent = new Intent(this, EditProfileActivity.class);
			startActivity(intent);
			finishActivity();
		}
		
		//Setting Layout.
		setContentView(R.layout.choose_facebook_picture_activity);

		//Grid View Setting
		gridSetting(ChooseFacebookPictureActivity.this);

		Log.e(TAG, "onCreate ChoosePicture");

		//Creating & Setting ActionBar
		createActionBar();

		//Setting the Handler
		setHandler(new ChooseFacebookPictureHandler(this));
		
		//Initializing Analytics
		analyticsHandler = new AnalyticsHandler(this);

		pictures =  new ArrayList<FacebookPhotoModel>();

		gridView = (GridView) findViewById(R.id.gridViewPictures);
		gridView.setNumColumns(numColumns);
		// Starts empty. Pictures arrive later through the handler's ADD and NOTIFY_CHANGE
		// messages.
		adapter = new FacebookPicturesGridAdapter(this, R.layout.choose_facebook_picture_item, pictures, PicSize);
		gridView.setAdapter(adapter);
		adapter.setActivity(this);

		//Getting Pictures from Facebook Async Task
		GetPicturesFacebookTask task = new GetPicturesFacebookTask(this, handler, albumId);
		task.execute();

		Log.e(TAG, "After Calling the GetPictureTask");
	}

	/**
	 * Setting the Action Bar Icons (Buttons)
	 */
	public void createActionBar(){

		getSupportActionBar().setCustomView(R.layout.actionbar_choose_facebook_picture);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		imageViewButtonBack = (ImageView)findViewById(R.id.actionbar_choose_facebook_picture_back);
		imageViewButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving by back stores false, so the album list stays open when it resumes.
				handler.setBackFlag(false);
				finishActivity();
			}
		});

	}

	/**
	 * Set the current handler for picture activity.
	 */
	public void setHandler(ChooseFacebookPictureHandler handler){
		this.handler = handler;
	}

	/**
	 * Returns the current handler for the activity.
	 */
	public ChooseFacebookPictureHandler getHandler(){
		return handler;
	}

	/**
	 * Set the current adapter of this activity.
	 */
	public void setAdapter(FacebookPicturesGridAdapter adapter){
		this.adapter = adapter;
	}

	/**
	 * Returns the current adapter of this activity.
	 */
	public FacebookPicturesGridAdapter getAdapter(){
		return adapter;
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
	public void onResume(){
		super.onResume();

		Log.i(TAG, "onResume()");
		tangleApp.setCurrentActivity(this);
	}

	@Override
	public void onPause(){
		super.onPause();

	}

	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();

		Log.e(TAG, "on DESTROY unbind Drawables");
		unbindDrawables(findViewById(R.id.activityPersonLayout));
		System.gc();
	}

	/**
	 * unBinding Drawables.
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {

		if (view != null && view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		Log.d(TAG, "CHOOSE_PICTURE_FACEBOOK_unbind_drawables");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
				((ViewGroup) view).removeAllViews();
			}
			((ViewGroup) view.getParent()).removeView(view);
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Override the back key button clicking action.
	 */
	@Override
	public void onBackPressed(){	
		handler.setBackFlag(false);
		finishActivity();
	}

	/**
	 * Operating the back key action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean checked = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			handler.setBackFlag(false);
			finishActivity();
			checked = true;
		}
		return checked;

	}

	/**
	 * Finishes the activity with a defined animation
	 */
	private void finishActivity(){
		finish();
		overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);
	}	

	/**
	 * Configures the Grid View Layout.
	 * 
	 * @param context
	 */
	public void gridSetting(Context context){

		DisplayUtility.setup(context);
		float DisplayDpWidth = DisplayUtility.getDpWidth();
		float DisplayPixelWidth = DisplayUtility.getPixels(DisplayDpWidth);

		// Pixels per dp. For example, 1080 px over 360 dp gives 3.0.
		DisplayRatio = DisplayPixelWidth / DisplayDpWidth;

		Log.d(TAG, "DisplayPixelWidth: " + DisplayPixelWidth);

		/*=== Configures the layout options ===*/
		GridPadding = 0; // in dp
		PicOffset = 2;

		// With GridPadding 0, the grid spans the full pixel width.
		GridWidth = (int) (DisplayPixelWidth - (GridPadding * DisplayRatio));

		// Thresholds are in pixels. A 720 px width gives 3 columns; 1080 px gives 4.
		if (GridWidth < 500) {
			numColumns = 2;
		}
		else if (GridWidth < 1000) {
			numColumns = 3;
		}
		else if (GridWidth < 1500) {
			numColumns = 4;
		}
		else if (GridWidth < 2000) {
			numColumns = 5;
		}
		else {
			numColumns = 6;
		}
		// Each picture loses PicOffset dp on both sides. For example, at 1080 px, 4 columns and
		// ratio 3: (1080 − 2·8·3) / 4 = 1032 / 4 = 258 px.
		PicSize = (int) (GridWidth - PicOffset * (numColumns * 2) * DisplayRatio) / numColumns;

		// Show the variables for debugging
		Log.d(TAG, "GridWidth: " + GridWidth);
		Log.d(TAG, "PicSize: " + PicSize);
	}


}
