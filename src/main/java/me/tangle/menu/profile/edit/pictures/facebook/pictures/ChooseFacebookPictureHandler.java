/*
 * Receives integer message codes in msg.what and, on the thread of its Looper, updates the picture
 * activity's grid adapter, shows or hides a loading dialog, and edits the stored Facebook photo
 * rows. Replacing a photo takes two messages in order: DELETE_PICTURE_BEFORE_ADD removes the row
 * with a given sequence number and shifts the ones after it, then ADD_PICTURE stores the chosen
 * photo with a sequence equal to the remaining row count. Outcomes that close the activity write
 * true to the shared "checkBackEdit" flag in AppStorage, which the album chooser checks in
 * onResume to close itself as well; back navigation writes false.
 */
package me.tangle.menu.profile.edit.pictures.facebook.pictures;

import android.app.ProgressDialog;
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
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.utility.HandlerUtility;

/**
 * This class is to do database operations and get the adapters handled.
 */
public class ChooseFacebookPictureHandler extends Handler {

	private final static String TAG = ChooseFacebookPictureHandler.class.getSimpleName();
	
	/**
	 * Handles messages type
	 */
	public static final int ADD = 0;
	public static final int SHOW_DIALOG = 1;
	public static final int DISMISS_DIALOG = 2;
	public static final int NETWORK_ERROR = 3;
	public static final int NOTIFY_CHANGE = 4;
	public static final int DELETE_PICTURE_BEFORE_ADD = 5;
	public static final int ADD_PICTURE = 6;
	public static final int CLOSE_ACTIVITY_ERROR = 7;
	public static final int ERROR_HAPPENED = 8;
	
	private static final int MAIN = 0;

	private ChooseFacebookPictureActivity activity = null;
	/**
	 * Holds the sequence number last deleted; ADD_PICTURE declares its own local of the same name
	 * and does not read this field.
	 */
	private int sequenceNumber = 0;
	/**
	 * Set true once a delete is done and false when an add, a network error or a closing error is
	 * handled.
	 */
	private boolean changingPicture = false;
	private Intent intent = null;

	private ProgressDialog dialog;
	private AnalyticsEventsHandler analyticsEventsHandler;

	private AppStorage storage;

	//Database Objects & Models
	private SQLiteDatabase database;
	private FacebookPhotoDAO facebookDao;

	private FacebookPhotoModel pictureStored;
	
	/**
	 * Constructor
	 * @param activity
	 */
	public ChooseFacebookPictureHandler(ChooseFacebookPictureActivity activity) {
		setActivity(activity);
		// setActivity runs first so the dialog can use the activity as its context; the dialog is
		// built once and reused for every show and dismiss.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(activity.getString(R.string.loading));
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}

	/**
	 * Set the current activity.
	 * @param activity
	 */
	public void setActivity(ChooseFacebookPictureActivity activity){
		this.activity = activity;
	}

	/**
	 * Return the current activity.
	 * @return Picture Activity
	 */
	public ChooseFacebookPictureActivity getActivity(){
		return activity;
	}

	/**
	 * handle the messages 
	 */
	@Override
	public void handleMessage(Message msg){
		int what = msg.what;
		FacebookPhotoModel newPicture;
		switch(what){
		//Adding the PictureModel to the Adapter
		case ADD:
			// msg.obj must be a FacebookPhotoModel; appending to the adapter does not redraw the
			// grid by itself, which NOTIFY_CHANGE does.
			getActivity().getAdapter().add((FacebookPhotoModel) msg.obj);
			Log.d(TAG, "Populating the listView with the albums.");
			break;
		//Showing a ProgressDialog.
		case SHOW_DIALOG:
			Log.i(TAG, "Dialog show");
			dialog.show();
			break;
			//Dismiss the ProgressDialog.
		case DISMISS_DIALOG:
			Log.i(TAG, "Dialog dismiss");
			// Guards against dismissing a dialog that was never shown or was already closed.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
			//Showing a Message
		case NETWORK_ERROR:
			Log.i(TAG, "NETWORK ERROR");
			changingPicture = false;
			Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			break;
			//Notifying the adapter of grid view change
		case NOTIFY_CHANGE:
			Log.d(TAG, "Notify Change.");
			getActivity().getAdapter().notifyDataSetChanged();
			break;
		case DELETE_PICTURE_BEFORE_ADD:
			Log.i(TAG, "DELETE PHOTO");
			// msg.obj must be a non-null Integer, since it is unboxed here.
			sequenceNumber = (Integer) msg.obj;
			database = DatabaseManager.getInstance().openDatabase();
			facebookDao = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
			
			// A failure only queues a NETWORK_ERROR message, handled after this one; the update
			// step still runs and the database is still closed.
			if(!facebookDao.deleteFacebookPicture(sequenceNumber)){
				Log.i(TAG, "SOMETHING WENT WRONG!");
				HandlerUtility.sendMessage(this, NETWORK_ERROR);
			}
			if(!facebookDao.udateSequenceNumbers(sequenceNumber)){
				Log.i(TAG, "SOMETHING WENT WRONG!");
				HandlerUtility.sendMessage(this, NETWORK_ERROR);
			}
			// Pairs with the openDatabase call above so the shared manager's open count stays
			// balanced.
			DatabaseManager.getInstance().closeDatabase();
			
			changingPicture = true;
			break;
			
		case ADD_PICTURE:
			Log.i(TAG, "Add Picture");
			
			database = DatabaseManager.getInstance().openDatabase();
			facebookDao = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
			
			// The new photo takes the current row count as its sequence; for example, with three
			// rows left after a delete, it is stored with sequence 3.
			int sequenceNumber = facebookDao.getAllFacebookPictures().size();;
			Log.i(TAG, "Number of the DB pictures = " + sequenceNumber);
			Log.i(TAG, "Sequence Number new picture = " + sequenceNumber);
			
			//Get the selected picture data into here.
			newPicture = (FacebookPhotoModel) msg.obj;
			
			pictureStored = facebookDao.createFacebookPicture(newPicture.getFacebookId(),
							newPicture.getWidth(),
							newPicture.getHeight(),
							newPicture.getSource(),
							sequenceNumber);
			
			Log.e(TAG, "Pic ID  =" + pictureStored.getFacebookId());
			Log.e(TAG, "Pic SEQUENCE =" + pictureStored.getSequence());
			
			Log.e(TAG, "After the NEW picture store in the DB.");
			DatabaseManager.getInstance().closeDatabase();
			
			// The flag is stored before finishing so the album chooser, resumed next, sees true
			// and closes too, returning to the edit screen.
			setBackFlag(true);
			getActivity().finish();
			changingPicture = false;
			break;
		
		case CLOSE_ACTIVITY_ERROR:
			
			Log.i(TAG, "CLOSE_ACTIVITY_ERROR");
			setBackFlag(true);
			getActivity().finish();
			changingPicture = false;
			break;
		
		// Closes both choosers like CLOSE_ACTIVITY_ERROR, and also shows an error message.
		case ERROR_HAPPENED:
			
			Log.i(TAG, "ERROR_HAPPENED");
			setBackFlag(true);
			getActivity().finish();
			changingPicture = false;
			Toast.makeText(getActivity(), getActivity().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Writes under the same key the activity exposes as CHECK_BACK_TO_EDIT, and save() keeps it
	 * for the album chooser's next onResume.
	 */
	public void setBackFlag(boolean flag){
		//Saving the result in storage.
		storage = AppStorage.getInstance();
		storage.setContext(activity);
		storage.storeBoolean(ChooseFacebookPictureActivity.CHECK_BACK_TO_EDIT, flag);
		storage.save();
	}
}
