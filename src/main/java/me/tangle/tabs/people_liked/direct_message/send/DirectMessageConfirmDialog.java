/*
 * Asks the user to confirm a direct message from SendDirectMessageActivity, with two buttons that
 * both send the same analytics event before closing the dialog. Only the second button calls back
 * into the activity to send. The button views are looked up in onCreateDialog, and their listeners
 * are attached in onCreateView, so that order of calls is required.
 */
package me.tangle.tabs.people_liked.direct_message.send;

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
import me.tangle.utility.HandlerUtility;

public class DirectMessageConfirmDialog extends SherlockDialogFragment
{

	
	private AnalyticsEventsHandler	analyticsEventsHandler;
	private TextView				button1, button2;
	private SendDirectMessageActivity			activity;


	public DirectMessageConfirmDialog()
	{
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}


	public DirectMessageConfirmDialog(final SendDirectMessageActivity activity)
	{
		this.activity = activity;

		analyticsEventsHandler = new AnalyticsEventsHandler();
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		// After recreation through the empty constructor no activity was passed in, so the host
		// activity is used, and it must be a SendDirectMessageActivity or the cast fails.
		if (activity == null)
			activity = (SendDirectMessageActivity) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View v = activity.getLayoutInflater().inflate(R.layout.dialog_direct_message_confirm, null);
		builder.setView(v);

		button1 = (TextView) v.findViewById(R.id.dialog_direct_message_confirm_button1);
		button2 = (TextView) v.findViewById(R.id.dialog_direct_message_confirm_button2);

		return builder.create();
	}


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().setCanceledOnTouchOutside(true);

		// This button only records the event and dismisses, leaving the activity untouched.
		button1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_DIALOG_SEND_CLICKED);
				getDialog().dismiss();
			}
		});

		button2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_DIALOG_SEND_CLICKED);
				// The send is requested before dismissing, while the activity reference is still
				// in use.
				activity.sendMessage();
				getDialog().dismiss();
			}
		});

		return container;
	}

}
