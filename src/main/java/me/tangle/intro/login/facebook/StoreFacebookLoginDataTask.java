/*
 * Runs after the Facebook data has been fetched. It saves the user, then writes the fetched
 * photos, albums and interests to the local database, each through its own DAO and its own open
 * and close of the DatabaseManager. Each kind is written only when its fetched flag on the user is
 * false. Any exception sends SHOW_DIALOG_ERROR with this class's name to LoginFacebookHandler,
 * which shows the store retry dialog. On success, onPostExecute dismisses the progress dialog,
 * sends analytics events chosen by stored flags, starts HomeActivity and finishes the login
 * activity.
 */
package me.tangle.intro.login.facebook;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.application.thread.FlashTask;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookAlbumDAO;
import me.tangle.database.dao.FacebookInterestDAO;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.models.facebook.FacebookAlbumModel;
import me.tangle.models.facebook.FacebookInterestModel;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.utility.HandlerUtility;

public class StoreFacebookLoginDataTask extends FlashTask<Void,Void, Void>
{
	private static final String TAG = StoreFacebookLoginDataTask.class.getSimpleName();

	/**
	 * Receives the dismiss and error messages, and supplies the activity used to start Home.
	 */
	private LoginFacebookHandler handler;
	private ArrayList<FacebookAlbumModel> storedAlbums;
	private ArrayList<FacebookPhotoModel> storedPhotos;
	private ArrayList<FacebookInterestModel> storedInterests;
	private SQLiteDatabase database;
	private AnalyticsEventsHandler analyticsEventsHandler;

	public StoreFacebookLoginDataTask(LoginFacebookHandler handler)
	{
		
		this.handler = handler;
		this.analyticsEventsHandler = new AnalyticsEventsHandler();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{			
		try
		{
			Log.e(TAG, "Saving all the User Info in the SharedPref.");
			// The user is saved first; if this throws, none of the database writes below run.
			TangleApplication.getTangleUser().saveToDevice();
			Log.i(TAG, "SUCCESS: User Info stored.");
	
			// get fetched photos
			storedPhotos = TangleApplication.getTangleUser().getFacebookUser().getPhotos();
			Log.i(TAG, "Photos number = " + storedPhotos.size());
	
			// get fetched albums
			storedAlbums = TangleApplication.getTangleUser().getFacebookUser().getAlbums();
			Log.i(TAG, "Albums number = " + storedAlbums.size());
			
			// get fetched interests
			storedInterests = TangleApplication.getTangleUser().getFacebookUser().getInterests();
			Log.i(TAG, "Interests number = " + storedInterests.size());
	
			// open db
			database = DatabaseManager.getInstance().openDatabase();
	
			// get facebook picture dao
			FacebookPhotoDAO fbPictureDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
	
			// if no photos are stored
			if(!TangleApplication.getTangleUser().arePhotosFetched()){
				// store photos
				for (int j = 0; j < storedPhotos.size(); j++)
				{
					// insert in database
					fbPictureDAO.createFacebookPicture(storedPhotos.get(j).getFacebookId(), storedPhotos.get(j).getWidth(), storedPhotos.get(j).getHeight(),
							storedPhotos.get(j).getSource(), storedPhotos.get(j).getSequence());
				}
				// The read-back query serves only this log line.
				Log.i(TAG, "Stored Photos = " + fbPictureDAO.getAllFacebookPictures().size());
				Log.i(TAG, "SUCCESS: Photos stored.");
			}else{
				Log.i(TAG, "Photos ALREADY stored.");
			}

			// close db
			DatabaseManager.getInstance().closeDatabase();
	
			// open db - second time
			database = DatabaseManager.getInstance().openDatabase();
	
			// get facebook album dao
			FacebookAlbumDAO fbAlbumDAO = new FacebookAlbumDAO(database, TangleApplication.getAppContext());
			
			// if no albums are stored
			if(!TangleApplication.getTangleUser().areAlbumsFetched()){
				// store albums
				for (int j = 0; j < storedAlbums.size(); j++){
					Log.i(TAG, "ALBUM NAME = " + storedAlbums.get(j).getName());
					Log.i(TAG, "ALBUM SOURCE = " + storedAlbums.get(j).getAlbumCoverSource());
					Log.i(TAG, "ALBUM COUNT = " + storedAlbums.get(j).getPictureNumber());
					
					// insert in database
					fbAlbumDAO.createFacebookAlbum(storedAlbums.get(j).getId(), storedAlbums.get(j).getName(), storedAlbums.get(j).getCoverPhotoId(),
							storedAlbums.get(j).getAlbumCoverSource(), storedAlbums.get(j).getType(), storedAlbums.get(j).getPictureNumber());
				}
				Log.i(TAG, "Stored Albums = " + fbAlbumDAO.getAllFacebookAlbums().size());
				Log.i(TAG, "SUCCESS: Albums stored.");
			}else{
				Log.i(TAG, "Albums ALREADY stored.");
			}

			// close db
			DatabaseManager.getInstance().closeDatabase();
	
			// open db - third time
			database = DatabaseManager.getInstance().openDatabase();
	
			// get facebook interest dao
			FacebookInterestDAO fbInterestDAO = new FacebookInterestDAO(database, TangleApplication.getAppContext());
			
			// if no interests are stored
			if(!TangleApplication.getTangleUser().areInterestsFetched()){
				// store interests
				for (int j = 0; j < storedInterests.size(); j++)
				{
					// insert in database
					fbInterestDAO.createFacebookInterest(storedInterests.get(j).getInterestId(), storedInterests.get(j).getInterestName(), storedInterests.get(j).getInterestType(),
							storedInterests.get(j).getInterestSource());
				}
				Log.i(TAG, "Stored Interests = " + fbInterestDAO.getAllFacebookInterests().size());
				Log.i(TAG, "SUCCESS: Interests stored.");
			}else{
				Log.i(TAG, "Interests ALREADY stored.");
			}
			
			// close db
			DatabaseManager.getInstance().closeDatabase();
		}
		catch (Exception e)
		{
			// The handler matches this simple class name to pick the store retry dialog and the
			// local-data analytics event.
			HandlerUtility.sendMessage(handler, LoginFacebookHandler.SHOW_DIALOG_ERROR, StoreFacebookLoginDataTask.class.getSimpleName());
			// Cancelled, onPostExecute does not run: the retry dialog stays and Home is not started.
			cancel(false);
		}
		// The result comes from FlashTask's own doInBackground; this task produces no value.
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);		
		// dismiss progress dialog
		HandlerUtility.sendMessage(handler, LoginFacebookHandler.DISMISS_DIALOG, StoreFacebookLoginDataTask.class.getSimpleName());
		
		Intent intent = new Intent(handler.getActivity(), HomeActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity in its
		// task. FLAG_ACTIVITY_NEW_TASK lets the launch start a task when needed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// user info for tracking
		if(TangleApplication.getStorage().getBoolean("is_new_user")){
			// send: new user
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.REGISTRATION_COMPLETED);
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGIN_COMPLETED);
			// save in pref that is the first session
			TangleApplication.getStorage().storeBoolean("is_first_session", true);
			
			if(TangleApplication.getStorage().getBoolean("share_info")){
				// send: share user info
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.REGISTRATION_COMPLETED_WITH_CONSENSUS);
			}
		}else{
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGIN_COMPLETED);
		}
		
		// Home is started before the login activity finishes, so the activity is still valid when
		// the intent is launched.
		handler.getActivity().startActivity(intent);
		handler.getActivity().finish();
		
	}

}
