package me.tangle.tabs.people_liked.direct_message.send;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.people_matched.chat.ChatHandler;
import me.tangle.utility.HandlerUtility;

/**
 * Handles showing the correct state of the Direct Message Send Process
 * 
 */
public class DirectMessageSendDialogManager
{

	private static final String				TAG	= DirectMessageSendDialogManager.class.getSimpleName();

	// variables
	private ChatHandler						handler;
	private SendDirectMessageActivity				activity;
	private DirectMessageSendDialog				sendDialog;
	private AnalyticsEventsHandler			analyticsEventsHandler;


	// animation
	private AlphaAnimation					hideAnimation, showAnimation;
	private AlphaAnimation					hideAnimationFast, showAnimationFast;


	/**
	 * Constructor for the DirectMessageSendDialogManager class
	 * Creates a new DirectMessageSendDialog object for the process of sending a direct message
	 * @param activity
	 *            the parent activity from which the direct message was called
	 * @param handler
	 *            the handler to handle chat data
	 */
	public DirectMessageSendDialogManager(final SendDirectMessageActivity activity, final ChatHandler handler)
	{
		this.activity = activity;
		this.handler = handler;

		// One dialog instance per manager. It is created here, but it is shown only through
		// showDialog.
		sendDialog = new DirectMessageSendDialog(handler, activity);
	}

	/**
	 * Creates all of the animations used in the Dialog
	 */
	public void createDialogAnimations()
	{
		// Normal fades last 500 ms and fast ones 200 ms. setFillAfter keeps the end alpha, so a
		// view left after a hide fade stays invisible.
		hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setDuration(500);
		hideAnimation.setFillAfter(true);

		showAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.setDuration(500);
		showAnimation.setFillAfter(true);

		hideAnimationFast = new AlphaAnimation(1f, 0f);
		hideAnimationFast.setDuration(200);
		hideAnimationFast.setFillAfter(true);

		showAnimationFast = new AlphaAnimation(0f, 1f);
		showAnimationFast.setDuration(200);
		showAnimationFast.setFillAfter(true);
	}


	/**
	 * shows the DirectMessageSendDialog object and creates the Animations when the Dialog exists
	 */
	public void showDialog()
	{
		// show() commits a fragment transaction that runs later, so the dialog's views stay null
		// until that transaction executes.
		sendDialog.show(activity.getSupportFragmentManager(), "directMessageSendDialog");
		// Stops the back key and outside touches from closing the dialog while a send is in
		// progress.
		sendDialog.setCancelable(false);

		Log.d(TAG, "directMessageSendDialog after show" + sendDialog);

		// The animations are rebuilt on every show. Every showDialog* state method uses them, so
		// showDialog must run first.
		createDialogAnimations();
	}


	/**
	 * dismisses the DirectMessageSenDialog
	 */
	public void dismissDialog()
	{
		sendDialog.dismiss();
		Log.d(TAG, "Dismiss Diolog.");
	}


	/**
	 * Shows the "Sending ..." text in the dialog
	 */
	public void showDialogSending()
	{
		Log.d(TAG, "Show Sending");
		// Starting a second animation on the same view replaces the first, so the visible effect
		// is the 500 ms fade-in of the updated text.
		sendDialog.getIcon().startAnimation(hideAnimation);
		sendDialog.getText().startAnimation(hideAnimation);

		// While sending, the button is hidden and the progress bar is shown.
		if (sendDialog.getButton().getVisibility() == View.VISIBLE)
		{
			sendDialog.getButton().setVisibility(View.GONE);
		}
		sendDialog.getText().setText(R.string.direct_message_send_dialog_sending);

		sendDialog.getIcon().startAnimation(showAnimation);
		sendDialog.getText().startAnimation(showAnimation);

		if (sendDialog.getProgressbar().getVisibility() == View.GONE)
		{
			sendDialog.getProgressbar().setVisibility(View.VISIBLE);
		}

	}


	/**
	 * shows the "sent!" text in the dialog
	 */
	public void showDialogSent()
	{
		Log.d(TAG, "Show Pics");
		sendDialog.getIcon().startAnimation(hideAnimation);
		sendDialog.getText().startAnimation(hideAnimation);

		if (sendDialog.getProgressbar().getVisibility() == View.VISIBLE)
		{
			sendDialog.getProgressbar().setVisibility(View.GONE);
		}
		sendDialog.getText().setText(R.string.direct_message_send_dialog_sent);
		sendDialog.getButton().setText(R.string.direct_message_send_dialog_button_done);

		sendDialog.getIcon().startAnimation(showAnimation);
		sendDialog.getText().startAnimation(showAnimation);

		if (sendDialog.getButton().getVisibility() == View.GONE)
		{
			sendDialog.getButton().setVisibility(View.VISIBLE);
		}

		// The listener is replaced on every state change. Done closes the dialog, finishes the
		// activity and reports analytics event 48.
		sendDialog.getButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				sendDialog.dismiss();
				activity.finish();
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_SUCCESSFULLY_PAYED_SENT);
			}
		});
	}


	/**
	 * shows the "try again" error text in the dialog
	 * 
	 * @param serviceName
	 *            the name of the service that did throw the error
	 */
	public void showDialogTryAgain(final String serviceName)
	{
		Log.d(TAG, "Show TryAgain");
		sendDialog.getIcon().startAnimation(hideAnimation);
		sendDialog.getText().startAnimation(hideAnimation);

		if (sendDialog.getProgressbar().getVisibility() == View.VISIBLE)
		{
			sendDialog.getProgressbar().setVisibility(View.GONE);
		}

		// No other state method resets the icon, so the error icon stays after a later state
		// change.
		sendDialog.getIcon().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_error_grey_48));
		sendDialog.getText().setText(R.string.dialog_error);

		// Only the listener is replaced here, so the button keeps the text set by the previous
		// state.
		sendDialog.getButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The purchase is already consumed: the message goes again with its order id
				sendDialog.dismiss();
				activity.sendPaidMessage();
			}
		});

		sendDialog.getIcon().startAnimation(showAnimation);
		sendDialog.getText().startAnimation(showAnimation);

		if (sendDialog.getButton().getVisibility() == View.GONE)
		{
			sendDialog.getButton().setVisibility(View.VISIBLE);
		}
	}


	/**
	 * shows the "contact us" error text in the dialog
	 * calls the mail function to send an email with a set string if problem
	 */
	public void showDialogContactUs()
	{
		Log.d(TAG, "Show Contact Us");
		sendDialog.getIcon().startAnimation(hideAnimation);
		sendDialog.getText().startAnimation(hideAnimation);

		if (sendDialog.getProgressbar().getVisibility() == View.VISIBLE)
		{
			sendDialog.getProgressbar().setVisibility(View.GONE);
		}

		sendDialog.getIcon().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_error_grey_48));
		sendDialog.getText().setText(R.string.dialog_contact_us);
		sendDialog.getButton().setText(R.string.dialog_contact_us_button);

		sendDialog.getButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The mail chooser opens only when online; otherwise a short toast is shown.
				if (RESTClient.isOnline())
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@support.example" });
					// The subject is the resource text followed directly by the current user's
					// Facebook id, with no separator.
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getText(R.string.contact_us_mail_problem_direct_message)+TangleApplication.getTangleUser().getFacebookUser().getId());
					intent.putExtra(Intent.EXTRA_TEXT, "");
					activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.contact_us_title)));
				} else
				{
					Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});

		sendDialog.getIcon().startAnimation(showAnimation);
		sendDialog.getText().startAnimation(showAnimation);

		if (sendDialog.getButton().getVisibility() == View.GONE)
		{
			sendDialog.getButton().setVisibility(View.VISIBLE);
			// The fast fade-in runs only when the button goes from GONE to visible.
			sendDialog.getButton().startAnimation(showAnimationFast);
		}

	}

}
