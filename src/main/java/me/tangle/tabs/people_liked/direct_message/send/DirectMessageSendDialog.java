package me.tangle.tabs.people_liked.direct_message.send;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.tabs.people_matched.chat.ChatHandler;

/**
 * Send Dialog for the Direct Message Process, allows to show the sending progress
 * and success or fail at sending
 * 
 */
public class DirectMessageSendDialog extends SherlockDialogFragment
{

	/**
	 * These views are null until onCreateDialog inflates the layout, and so is every getter below.
	 * DirectMessageSendDialogManager calls the getters only after the dialog is shown.
	 */
	private ImageView						icon;
	private ProgressBar						progressbar;
	private TextView						text;
	private TextView						button;

	// variables
	private ChatHandler handler;
	private SendDirectMessageActivity         activity;


	/**
	 * empty constructor required for recreating the fragment
	 */
	public DirectMessageSendDialog()
	{
	}


	/**
	 * constructor for the DirectMessageSendDialog
	 * 
	 * @param handler
	 *            the handler to handle chat data
	 * @param activity
	 *            the parent activity from which the dialog is called
	 */
	public DirectMessageSendDialog(final ChatHandler handler, final SendDirectMessageActivity activity)
	{
		this.handler = handler;
		this.activity = activity;
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		// Uses the attached activity from getActivity(), not the activity passed to the
		// constructor. onCreateDialog therefore only works once the fragment is attached.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_direct_message_send, null);
		builder.setView(v);

		icon = (ImageView) v.findViewById(R.id.dialog_direct_message_send_icon);
		progressbar = (ProgressBar) v.findViewById(R.id.dialog_direct_message_send_progressbar);
		text = (TextView) v.findViewById(R.id.dialog_direct_message_send_text);
		button = (TextView) v.findViewById(R.id.dialog_direct_message_send_button);

		return builder.create();
	}


	/**
	 * Getter for the icon view in the dialog
	 * @return the icon ImageView of the dialog
	 */
	public ImageView getIcon()
	{
		return icon;
	}


	/**
	 * Getter for the progressbar
	 * @return the progressbar ProgressBar of the dialog
	 */
	public ProgressBar getProgressbar()
	{
		return progressbar;
	}


	/**
	 * Getter for the text view
	 * @return the text TextView of the dialog
	 */
	public TextView getText()
	{
		return text;
	}


	/**
	 * Getter for the button
	 * @return the button TextView of the dialog
	 */
	public TextView getButton()
	{
		return button;
	}
}
