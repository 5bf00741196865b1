/*
 * Confirmation dialog shown when leaving the direct message screen. It holds the activity whose
 * goBack it calls and an analytics handler for its button events.
 */
package me.tangle.tabs.people_liked.direct_message.send;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.utility.HandlerUtility;

/**
 * Asks before leaving the direct message screen. Exit finishes the activity without sending, and
 * stay only dismisses. Both report analytics event 47.
 */
public class DirectMessageExitDialog extends SherlockDialogFragment
{

	private AnalyticsEventsHandler		analyticsEventsHandler;
	private SendDirectMessageActivity	activity;


	/**
	 * Used when the system re-creates the fragment; activity stays null until onCreateDialog looks
	 * it up.
	 */
	public DirectMessageExitDialog()
	{
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}


	/**
	 * Keeps the activity given here; on re-creation the no-argument constructor runs instead.
	 */
	public DirectMessageExitDialog(final SendDirectMessageActivity activity)
	{
		this.activity = activity;

		analyticsEventsHandler = new AnalyticsEventsHandler();
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		if (activity == null)
			activity = (SendDirectMessageActivity) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(R.string.direct_message_exit_title);
		builder.setMessage(R.string.direct_message_exit_message);
		builder.setPositiveButton(R.string.direct_message_exit_leave, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// The analytics message goes out before goBack, so it is sent even if leaving ends
				// the activity.
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_DIALOG_CANCEL_CLICKED);
				activity.goBack();
			}
		});
		builder.setNegativeButton(R.string.direct_message_exit_stay, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// Apart from this message, nothing else happens here; the AlertDialog dismisses
				// itself on any button click.
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_DIALOG_CANCEL_CLICKED);
			}
		});

		return builder.create();
	}

}
