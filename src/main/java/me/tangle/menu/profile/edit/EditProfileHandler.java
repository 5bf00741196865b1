/*
 * Turns numbered messages into UI work for the attached EditProfileActivity: error toasts, showing
 * and hiding one progress dialog, and local edits to stored photos. DELETE_PICTURE and
 * SET_MAIN_PICTURE both take an Integer sequence number in msg.obj. Each opens the database
 * through DatabaseManager, changes rows with a FacebookPhotoDAO, closes the database, then
 * restarts the activity so it reloads. SAVE_INFO takes the JSONObject that was sent to the server
 * and copies the fields flagged as changed under the EditProfileService keys into the current user
 * and AppStorage. Failures post ERROR_HAPPENED back to this handler, so their toast appears after
 * the current message finishes.
 */
package me.tangle.menu.profile.edit;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.menu.MenuFragment;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A UI-Thread handler. There is an Activity Handler
 * @see this{@link EditProfileHandler#setActivity(EditProfileActivity)}
 * @see this{@link EditProfileHandler#getActivity()}
 *
 */
public class EditProfileHandler extends Handler {

	/** Part of a Log message */
	private static final String TAG = EditProfileHandler.class.getSimpleName();
	/** An id of a main fragment */
	private static final int MAIN = 0;
	/** An error happened */
	public static final int ERROR_HAPPENED = 0;
	/** A progress dialog will pop up */
	public static final int SHOW_DIALOG = 1;
	/** A progress dialog will disappear */
	public static final int DISMISS_DIALOG = 2;
	/** Delete an entry from the list of pictures */
	public static final int DELETE_PICTURE = 4;
	/** Add a picture to the list of pictures */
	public static final int ADD_PICTURE = 5;
	/** Finish this activity */
	public static final int FINISH_ACTIVITY = 6;
	/** Something went wrong when trying to connect with the server */
	public static final int NETWORK_ERROR = 7;
	/** Save info. */
	public static final int SAVE_INFO = 8;
	
	/** Set Main Picture */
	public static final int SET_MAIN_PICTURE = 3;
	
	/** An activity this handler is attached to */
	private EditProfileActivity activity = null;
	
	/**
	 * A single dialog is created in the constructor and shared by SHOW_DIALOG and DISMISS_DIALOG,
	 * so repeated shows reuse the same window.
	 */
	private ProgressDialog dialog;
	private SQLiteDatabase database;
	private AppStorage storage;
	private FacebookPhotoModel pictureStored;
	private FacebookPhotoDAO facebookDao;
	
	/**
	 * Overwritten by each DELETE_PICTURE or SET_MAIN_PICTURE message; it keeps only the most
	 * recent value.
	 */
	private int sequenceNumber = 0;
	private Intent intent = null;
	private AnalyticsEventsHandler analyticsEventsHandler;


	/**
	 * The activity must be set before the ProgressDialog is built, because the dialog takes
	 * getActivity() as its context.
	 */
	public EditProfileHandler(EditProfileActivity activity) {
		this.setActivity(activity);

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(activity.getString(R.string.loading));
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}

	/** Getters and Setters */
	public void setActivity(EditProfileActivity activity) {
		this.activity = activity;
	}
	public EditProfileActivity getActivity() {
		return this.activity;
	}

	@Override
	public void handleMessage(Message msg) {
	    int what = msg.what;

	    switch(what) {

		case ERROR_HAPPENED:
				Log.d(TAG, "Some ERROR HAPPEND inside EditProfile!");
				Toast.makeText(getActivity(), getActivity().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
			break;


		case SHOW_DIALOG:
			Log.i(TAG, "Dialog show");
			dialog.show();
			break;
			
		case DISMISS_DIALOG:
			Log.i(TAG, "Dialog dismiss");
			// The isShowing check lets DISMISS_DIALOG arrive before SHOW_DIALOG, or twice, without
			// acting on a dialog that is not visible.
			if (dialog.isShowing()) dialog.dismiss();
			break;

			
		case DELETE_PICTURE:
			Log.i(TAG, "DELETE PHOTO");
			// msg.obj must be an Integer; a null obj throws NullPointerException when it is
			// unboxed to int.
			sequenceNumber = (Integer) msg.obj;
			
			// get the database
			database = DatabaseManager.getInstance().openDatabase();
			
			// get FacebookPhotoDAO object
			facebookDao = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
			
			// delete from database
			Log.e(TAG, "Sequence:" + sequenceNumber);
			// The renumbering call below runs even if this delete fails, and each failure queues
			// its own ERROR_HAPPENED, so one message can produce two toasts.
			if (!facebookDao.deleteFacebookPicture(sequenceNumber)) {
				Log.i(TAG, "SOMETHING WENT WRONG!");
				HandlerUtility.sendMessage(this, ERROR_HAPPENED);
				Log.e(TAG, "Sequence:" + sequenceNumber);
			}
			
			// update the sequence number
			if (!facebookDao.udateSequenceNumbers(sequenceNumber)) {
				Log.e(TAG, "Sequence:" + sequenceNumber);
				Log.i(TAG, "SOMETHING WENT WRONG!");
				HandlerUtility.sendMessage(this, ERROR_HAPPENED);
			}
			
			// close the database
			DatabaseManager.getInstance().closeDatabase();
			
			// get a new activity
			intent = new Intent(getActivity(), EditProfileActivity.class);
			// Finishing and then starting the same activity class rebuilds the screen from the
			// updated database. NO_ANIMATION together with overridePendingTransition replaces the
			// default transition with a fade.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			getActivity().finish();
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			
			break;
			
		case ADD_PICTURE:
			Log.i(TAG, "ADD_PICTURE");
			break;

		case NETWORK_ERROR:
			Log.d(TAG, "Network error!");
			Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();

			break;
			
		case SAVE_INFO:
			
			// This local variable hides the storage field, so the field is only set by
			// setBackFlag.
			AppStorage storage = TangleApplication.getStorage();
			storage.setContext(TangleApplication.getAppContext());
			JSONObject jsonResponse = new JSONObject();
			JSONObject dataSent = (JSONObject) msg.obj;
			try {
				// Fields are copied one at a time. If looking_for is missing from dataSent, the
				// JSONException leaves about_me already stored and skips the saved toast.
				if (storage.getBoolean(EditProfileService.ABOUT_ME_CHANGED)) {
					jsonResponse.put("about_me", dataSent.getString("about_me"));
					String about_me = jsonResponse.getString("about_me");
					// Both the literal text "null", in any case, and an empty string are stored as
					// a real null, so the user and storage never hold "null" as text.
					if (about_me.equalsIgnoreCase("null") || about_me.equalsIgnoreCase("")) {
						about_me = null;
					}
					TangleApplication.getTangleUser().setAboutMe(about_me);
					storage.storeString("about_me", about_me);
				}
				if (storage.getBoolean(EditProfileService.LOOKING_FOR_CHANGED)) {
					jsonResponse.put("looking_for", dataSent.getInt("looking_for"));
					int lookingFor = jsonResponse.getInt("looking_for");
					TangleApplication.getTangleUser().setLookingFor(lookingFor);
					storage.storeInt("looking_for", lookingFor);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			// This toast is reached only when neither JSON read threw an exception.
			Toast.makeText(getActivity(), getActivity().getString(R.string.saved_user_info), Toast.LENGTH_SHORT).show();
			
			
			
			break;
			
		case SET_MAIN_PICTURE:
			Log.e(TAG, "Set Main Picture");
			sequenceNumber = (Integer) msg.obj;
			
			// get the database
			database = DatabaseManager.getInstance().openDatabase();
			
			// get FacebookPhotoDAO object
			facebookDao = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
			
			// update main picture
			ContentValues exMainPicture = new ContentValues();
			// The first value set carries the chosen picture's sequence number and the second
			// carries 0. The DAO decides which rows each set is written to.
			exMainPicture.put("sequence", sequenceNumber);
			ContentValues newMainPicture = new ContentValues();
			newMainPicture.put("sequence", 0);
			if (!facebookDao.updateMainPicture(exMainPicture, newMainPicture, sequenceNumber)) {
				Log.i(TAG, "SOMETHING WENT WRONG!");
				HandlerUtility.sendMessage(this, ERROR_HAPPENED);
			}
			
			
			// close the database
			DatabaseManager.getInstance().closeDatabase();
			
			// get a new activity
			intent = new Intent(getActivity(), EditProfileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			getActivity().finish();
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			// This static call runs after the restart is requested, so the menu's picture also
			// reflects the new main photo.
			MenuFragment.updateProfilePicture();

			break;
		}
	}
	
	/**
	 * The flag is written under "checkBackEdit" using the activity as context. save() is needed
	 * for the value to be kept.
	 */
	public void setBackFlag(boolean value) {
		storage = AppStorage.getInstance();
		storage.setContext(activity);
		storage.storeBoolean("checkBackEdit", value);
		storage.save();
	}

}
