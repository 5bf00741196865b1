/*
 * Dialog fragment that offers to resend one failed chat message through its ChatActivity.
 */
package me.tangle.tabs.people_matched.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;

/**
 * Offered for a chat message that failed to send: retry sends it again through the activity, and
 * close leaves it marked as failed.
 */
public class ChatErrorDialog extends SherlockDialogFragment
{

	private ChatActivity		activity;
	private ChatMessageModel	message;


	/**
	 * For re-creation by the system; both fields stay null, and onCreateDialog handles that by
	 * dismissing.
	 */
	public ChatErrorDialog()
	{
	}


	public ChatErrorDialog(final ChatActivity activity, final ChatMessageModel message)
	{
		this.activity = activity;
		this.message = message;
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		if (message == null)
		{
			// Re-created by the system without the failed message, so there is nothing to retry.
			dismiss();
			// A Dialog must still be returned, so the plain one from the base class is used.
			return super.onCreateDialog(savedInstanceState);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(R.string.chat_error_title);
		builder.setMessage(R.string.chat_error_message);
		builder.setPositiveButton(R.string.chat_error_retry, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// The same message object is handed back, so the activity resends exactly the
				// message that failed.
				activity.tryAgain(message);
			}
		});
		// A null listener means this button only dismisses the dialog.
		builder.setNegativeButton(R.string.chat_error_close, null);

		return builder.create();
	}

}
