package me.tangle.menu.profile.edit.pictures;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.menu.profile.edit.EditProfileActivity;
import me.tangle.menu.profile.edit.EditProfileHandler;
import me.tangle.menu.profile.edit.pictures.facebook.albums.ChooseFacebookAlbumActivity;
import me.tangle.menu.profile.edit.pictures.mainpic.UpdateMainPictureService;
import me.tangle.utility.HandlerUtility;

/**
 * 
 * Dialog in which user chooses what he wants to do with a picture?
 *
 */
public class EditPictureFragmentDialog extends SherlockDialogFragment {
	
	/** Storage key for the picture id */
	public static final String PICTURE_TO_DELETE_ID = "picture_id";
	/** Storage key for the picture sequence number */
	public static final String PICTURE_SEQUENCE_NUMBER = "picture_sequence_number";
	
	/** For Log messages*/
	private static final String TAG = EditPictureFragmentDialog.class.getSimpleName();
	
	/** Picture sequence number */
	private int sequenceNumber;
	/** Picture id */
	private String pictureId;
	
	/** Edit Profile handler */
	private EditProfileHandler handler;
	/** Edit Profile Activity */
	private EditProfileActivity activity;
	
	/** A shared preferences where temporary variables will be stored */
	private AppStorage storage;

	private AnalyticsEventsHandler analyticsEventsHandler;
	
	/**
	 * Class Constructor - No parameters. Each subclass should implement this, or if they don't they 
	 * must explicitly remove it and deal with any dialog restoration themselves (or be okay without 
	 * having restoration).
	 */
	public EditPictureFragmentDialog(){
		// no parameters
	}
	
	/**
	 * Every click handler uses these four values. A dialog re-created without them closes itself.
	 */
	public EditPictureFragmentDialog(String pictureId, int sequenceNumber, EditProfileHandler handler, EditProfileActivity activity) {
		this.pictureId = pictureId;
		this.sequenceNumber = sequenceNumber;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (handler == null) {
			// Re-created by the system without the picture, so there is nothing to act on.
			dismiss();
		}
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		analyticsEventsHandler = new AnalyticsEventsHandler();
		// Window features must be requested before content is set. Requesting it here, ahead of
		// inflation, keeps the dialog free of a title bar.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.dialog_my_profile_edit_choose_action, container);
		
		//get reference for all views
		TextView makePrimary = (TextView)view.findViewById(R.id.dialog_edit_profile_choose_action_make_primary);
		makePrimary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Dismiss is guarded, so a second tap, or a dialog that is already gone, does not
				// dismiss twice.
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
				// analytics event: make primary picture
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.EDIT_PROFILE_PICTURE_SET_AS_MAIN);
				UpdateMainPictureService service = new UpdateMainPictureService(handler, pictureId, sequenceNumber);
				service.run();
			}
		});
		
		TextView changePicture = (TextView)view.findViewById(R.id.dialog_edit_profile_choose_action_change_pic);
		changePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// analytics event: change picture
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.EDIT_PROFILE_CHANGE_PICTURE_CLICKED);
				Intent intent = new Intent(TangleApplication.getAppContext(), ChooseFacebookAlbumActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				
				/** publish picture to be deleted in AppStorage */
				storage = AppStorage.getInstance();
				storage.setContext(activity);
				storage.storeString(PICTURE_TO_DELETE_ID, pictureId);
				storage.storeInt(PICTURE_SEQUENCE_NUMBER, sequenceNumber);
				storage.save();

				Log.e(TAG, "picture_id to delete = " + pictureId);
				
				// The activity is started from the edit activity, not from the application context
				// used for the intent. This lets overridePendingTransition apply the slide.
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_slide_in_dx, R.anim.activity_slide_hold);
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
			}
		});
		
		TextView deletePicture = (TextView)view.findViewById(R.id.dialog_edit_profile_choose_action_delete_pic);
		deletePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// This dialog closes first, so only the delete confirmation stays on screen.
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
				// The same id and sequence are handed on unchanged, so the confirmation deletes
				// the picture this dialog was opened for.
				DeletePictureDialog deletePictureDialog = new DeletePictureDialog (handler, pictureId, sequenceNumber);
				deletePictureDialog.show(activity.getSupportFragmentManager(), "directMessagelDialog");
				deletePictureDialog.setCancelable(false);
			}
		});
		
		return view;
	}
}
