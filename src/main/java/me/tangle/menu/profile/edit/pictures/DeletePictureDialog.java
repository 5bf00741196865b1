package me.tangle.menu.profile.edit.pictures;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.menu.profile.edit.EditProfileHandler;
import me.tangle.menu.profile.edit.pictures.delete.DeletePictureService;
import me.tangle.utility.HandlerUtility;

/**
 * Delete picture dialog builder class
 *
 */
public class DeletePictureDialog extends SherlockDialogFragment{

	/** Dialog buttons */
	private TextView button1, button2;
	
	/** The ID of the picture to be deleted */
	private String pictureId;
	/** The sequence number of the picture to be deleted */
	private int sequenceNumber;
	
	/** An EditProfileHandler */
	private EditProfileHandler handler = null;

	private AnalyticsEventsHandler analyticsEventsHandler;
	
	public DeletePictureDialog() {
	}

	/**
	 * Class Constructor.
	 * @param handler - the handler of the activity calling this dialog
	 * @param pictureId - the ID of the picture to be deleted
	 * @param sequenceNumber - the sequence number the picture to be deleted
	 */
	public DeletePictureDialog(EditProfileHandler handler, String pictureId, int sequenceNumber){
		this.handler = handler;
		this.pictureId = pictureId;
		this.sequenceNumber = sequenceNumber;
		
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		if (handler == null) {
			// Re-created by the system without the picture, so there is nothing to delete.
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}

		// The builder and the inflater both use the handler's activity, not this fragment's host.
		AlertDialog.Builder builder = new AlertDialog.Builder(handler.getActivity());
		
		LayoutInflater inflater = handler.getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_my_profile_delete_picture, null);
		builder.setView(v);

		// The buttons are looked up here and wired in onCreateView. This works because a
		// DialogFragment creates its dialog before it calls onCreateView.
		button1 = (TextView) v.findViewById(R.id.dialog_my_profile_delete_picture_button1);
		button2 = (TextView) v.findViewById(R.id.dialog_my_profile_delete_picture_button2);

		return builder.create();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		getDialog().setCanceledOnTouchOutside(true);
		if (handler == null) {
			return container;
		}

		// The first button only closes the dialog and deletes nothing.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getDialog().dismiss();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// analytics event: picture deleted
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.EDIT_PROFILE_PICTURE_DELETED);
				// The dialog closes as soon as run() returns, without waiting for the deletion
				// result.
				DeletePictureService service = new DeletePictureService(handler, pictureId, sequenceNumber);
				service.run();
				
				getDialog().dismiss();
			}
		});
		
		return container;
	}
	
}
