/*
 * Confirmation dialog for blocking a person, shown over the profile activity. onCreateDialog
 * inflates the layout and keeps the message view and both buttons. onCreateView then fills the
 * message and wires the buttons, so it depends on onCreateDialog having run first. Cancel just
 * dismisses the dialog. Block starts a BlockPersonService with the host activity's handler, the
 * person's id and name, the list position and the source screen, then finishes the activity and
 * dismisses.
 */
package me.tangle.person_seen.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.math.BigInteger;

import me.tangle.R;
import me.tangle.person_seen.profile.block.BlockPersonService;

public class PersonSeenBlockDialog extends SherlockDialogFragment {
	private PersonSeenProfileActivity activity = null;
	private TextView text, button1, button2;
	private String blockPersonDialogMsg;
	private BigInteger personId;
	private String personName;
	private int position;
	private int fromFragment;
	
	/**
	 * Used when the system re-creates the fragment. It leaves activity and every block detail
	 * unset, which both lifecycle methods check for.
	 */
	public PersonSeenBlockDialog() {
	}
	
	public PersonSeenBlockDialog(PersonSeenProfileActivity activity, String blockPersonDialogMsg, BigInteger personId, String personName, int position, int fromFragment) {
		this.activity = activity;
		this.blockPersonDialogMsg = blockPersonDialogMsg;
		this.personId = personId;
		this.personName = personName;
		this.position = position;
		this.fromFragment = fromFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		if (activity == null) {
			// Re-created by the system without the person, so there is nothing to block.
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_person_profile_block, null);
        builder.setView(v);
		
        text = (TextView) v.findViewById(R.id.dialog_person_profile_block_text);
		button1 = (TextView) v.findViewById(R.id.dialog_person_profile_block_button1);
		button2 = (TextView) v.findViewById(R.id.dialog_person_profile_block_button2);
        
		return builder.create();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Set before the null check, so a tap outside closes even a re-created, empty dialog.
		getDialog().setCanceledOnTouchOutside(true);
		if (activity == null) {
			return container;
		}
		
		// Concatenating "" still yields a String when the message is null, and that String then
		// shows as "null".
		text.setText(blockPersonDialogMsg + "");
		
		// Button 1 - Cancel
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
 		});

		// Button 2 - Block
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is taken from the host activity at click time, not from the activity
				// passed to the constructor.
				BlockPersonService blockPersonService = new BlockPersonService(((PersonSeenProfileActivity)getActivity()).getHandler(), personId, personName, position, fromFragment);
				blockPersonService.run();
				
				// The activity is closed right after the request starts, without waiting for its
				// result.
				activity.finish();
				getDialog().dismiss();
			}
 		});

		// The visible content is the layout given to the builder in onCreateDialog. This method
		// only fills that layout and wires its buttons.
		return container;
	}
}
