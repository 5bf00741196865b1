package me.tangle.menu.profile.edit.pictures.facebook.albums;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookAlbumDAO;
import me.tangle.models.facebook.FacebookAlbumModel;

/**
 * This class is to show list of albums that current user has in facebook.
 * A user is able to choose an albums and then choose a picture.
 */
public class ChooseFacebookAlbumActivity extends SherlockListActivity {


	/**
	 * Tag shared by every log line in this activity.
	 */
	private final static String TAG = ChooseFacebookAlbumActivity.class.getSimpleName();
	private AnalyticsHandler analyticsHandler;
	
	private AppStorage storage;

	//Creating Adapter Objects & Other objects
	private FacebookAlbumsListAdapter adapter;
	private ArrayList<FacebookAlbumModel> albums;
	private FacebookAlbumModel album;	

	//Data Base Objects											 
	private FacebookAlbumDAO fbAlbumDAO;
	private SQLiteDatabase database;
	private TangleApplication tangleApp;

	//ActionBar
	private ImageView imageViewButtonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Setting Layout.
		setContentView(R.layout.choose_facebook_album_activity);
		Log.e(TAG, "onCreate ChooseAlbum");

		//Getting TangleApplication Application Object
		tangleApp = (TangleApplication) getApplicationContext();

		createActionBar();
		
		//Initializing Analytics
		analyticsHandler = new AnalyticsHandler(this);

		// The adapter keeps this exact list as its backing data. The field is reassigned to the
		// DAO result below, so albums reach the list view only by being copied in through
		// adapter.add().
		albums =  new ArrayList<FacebookAlbumModel>();

		//Instantiating the FacebookAlbumsListAdapter
		adapter = new FacebookAlbumsListAdapter(TangleApplication.getAppContext(), R.layout.choose_facebook_album_item, albums);
		setListAdapter(adapter);
		adapter.setActivity(this);

		//Open the DB
		database = DatabaseManager.getInstance().openDatabase();
		fbAlbumDAO = new FacebookAlbumDAO(database, TangleApplication.getAppContext());

		//Get the Albums From DB
		albums = fbAlbumDAO.getAllFacebookAlbums();

		//Showing on ListView
		if(fbAlbumDAO.getAllFacebookAlbums()!= null){
			Log.i(TAG, "ALBUM NUMBER = " + albums.size());
			for(int i = 0; i < albums.size(); i++ ){
				album = new FacebookAlbumModel();
				album = albums.get(i);
				// This appends to the list that was passed to the adapter's constructor.
				adapter.add(album);            //adding albums to adapter and ListView
			}
			adapter.notifyDataSetChanged();
		}

		//Close DB
		DatabaseManager.getInstance().closeDatabase();

		Log.e(TAG, "After Calling the GetAlbumTask");
	}

	public void createActionBar(){

		getSupportActionBar().setCustomView(R.layout.actionbar_choose_facebook_album);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		imageViewButtonBack = (ImageView)findViewById(R.id.actionbar_choose_facebook_album_back);
		imageViewButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
		});

	}
	/**
	 * Set the current adapter of this activity.
	 */
	public void setAdapter(FacebookAlbumsListAdapter adapter){
		this.adapter = adapter;
	}

	/**
	 * Returns the current adapter of this activity.
	 */
	public FacebookAlbumsListAdapter getAdapter(){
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
		// Registers this screen as the current list activity before the base resume runs.
		tangleApp.setCurrentListActivity(this);
		TangleApplication.activityResumed();
		super.onResume();	

		storage = AppStorage.getInstance();
		storage.setContext(TangleApplication.getAppContext());

		Log.i(TAG, "Check Edit value = " + storage.getBoolean("checkBackEdit"));
		// The picture screen's handler sets this flag to true after a picture is stored or on
		// error. Finishing here as well sends the user back past the album list. The key matches
		// ChooseFacebookPictureActivity.CHECK_BACK_TO_EDIT.
		if(storage.getBoolean("checkBackEdit")){
			finishActivity();
		}
	}

	@Override
	public void onPause() {
		TangleApplication.activityPaused();
		Log.v(TAG, "onPause()");
		
		super.onPause();
	}
	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.i(TAG, "on DESTROY unbind Drawables");
		// If this id is not in the current layout, findViewById returns null and unbindDrawables
		// does nothing.
		unbindDrawables(findViewById(R.id.activityPersonLayout));
		System.gc();
	}

	/**
	 * unBinding Drawables.
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {

		// Detaches background drawables from the view tree, then removes the views. A null view is
		// ignored.
		if (view != null && view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		Log.d(TAG, "CHOOSE_ALBUM_FACEBOOK_unbind_drawables");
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
		finishActivity();
	}

	/**
	 * Operating the back key action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Only the back key is consumed. It ends the screen the same way as onBackPressed.
		boolean checked = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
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
		// Must follow finish() directly for the slide-out animation to replace the default
		// transition.
		overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);
	}	
}
