package me.tangle.tabs.people_liked.direct_message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.models.PersonSeenModel;
import me.tangle.tabs.people_liked.PeopleLikedListFragment;
import me.tangle.tabs.people_liked.direct_message.send.SendDirectMessageActivity;
import me.tangle.utility.HandlerUtility;

/**
 * Dialog that allows the user to send an direct message
 */
public class DirectMessageDialog extends SherlockDialogFragment
{

	/**
	 * Log tag for this dialog, taken from the class name.
	 */
	private static final String			TAG						= DirectMessageDialog.class.getSimpleName();

	// views
	private ImageView					icon;
	private TextView					body1, body2;
	private TextView					button1, button2;
	private TextView					remainingNumber, remainingText;

	// variables
	private PersonSeenModel				recipient				= null;
	private String						personName, personGender;
	private PeopleLikedListFragment				fragment;

	private AnalyticsEventsHandler		analyticsEventsHandler;


	/**
	 * Empty constructor used by the framework when it recreates the dialog, which then closes
	 */
	public DirectMessageDialog()
	{
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}


	/**
	 * Constructor for the DirectMessageDialog, creates the analyticsEventsHandler
	 * 
	 * @param fragment
	 *            the fragment which calls the dialog
	 */
	public DirectMessageDialog(final PeopleLikedListFragment fragment)
	{
		// All views and resources in onCreateDialog come from this fragment's activity, so the
		// fragment must be attached before the dialog is shown.
		this.fragment = fragment;
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}


	/**
	 * Save the name and gender of the user for whom the dialog is created
	 * 
	 * @param name
	 *            the name of the users
	 * @param gender
	 *            the gender of the user
	 */
	public void settingValues(final String name, final String gender)
	{
		// Must be called before the dialog is shown: onCreateDialog builds both body texts from
		// these fields, and Java concatenation turns an unset field into the text "null".
		personName = name;
		personGender = gender;
	}


	/**
	 * Create the dialog with all it's views, add the onClickListeners and set
	 * the dialogs text
	 * 
	 * @param savedInstanceState
	 *            the savedInstanceState with the saved memory
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		if (fragment == null)
		{
			// Re-created by the system without its recipient, so there is nothing to send.
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_direct_message, null);
		builder.setView(v);

		icon = (ImageView) v.findViewById(R.id.dialog_direct_message_icon);
		body1 = (TextView) v.findViewById(R.id.dialog_direct_message_body1);
		body2 = (TextView) v.findViewById(R.id.dialog_direct_message_body2);

		button1 = (TextView) v.findViewById(R.id.dialog_direct_message_button1);

		// Each body text is a resource prefix, then the value, then a resource suffix.
		body1.setText(TangleApplication.getAppContext().getResources().getString(R.string.direct_message_dialog_body1_pre) + personName + TangleApplication.getAppContext().getResources().getString(R.string.direct_message_dialog_body1_post));
		body2.setText(TangleApplication.getAppContext().getResources().getString(R.string.direct_message_dialog_body2_pre) + personGender + TangleApplication.getAppContext().getResources().getString(R.string.direct_message_dialog_body2_post));

		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The recipient is read when the button is tapped, not when the dialog is built.
				// setPersonRecipient must have run by then, because sendDirectMessage dereferences
				// it and a null recipient throws.
				sendDirectMessage(getPersonRecipient());
			}
		});

		return builder.create();
	}


	/**
	 * calls the superclass onCreateView and sets the dialog to be canceled on
	 * touch outside
	 * 
	 * @param savedInstanceState
	 *            the savedInstanceState with the saved memory
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The Dialog already exists here because DialogFragment calls onCreateDialog before
		// onCreateView.
		getDialog().setCanceledOnTouchOutside(true);
		return container;
	}


	/**
	 * Getter for the icon view in the dialog
	 * 
	 * @return the icon ImageView of the dialog
	 */
	public ImageView getIcon()
	{
		// Null until onCreateDialog has run.
		return icon;
	}


	/**
	 * Getter for the button1 view in the dialog
	 * 
	 * @return the button1 TextView of the dialog
	 */
	public TextView getButton1()
	{
		// Null until onCreateDialog has run.
		return button1;
	}


	/**
	 * Getter for the button2 view in the dialog
	 * 
	 * @return the button2 TextView of the dialog
	 */
	public TextView getButton2()
	{
		return button2;
	}


	/**
	 * Getter for the remainigNumber view in the dialog
	 * 
	 * @return the remainigNumber TextView of the dialog
	 */
	public TextView getRemainingNumber()
	{
		return remainingNumber;
	}


	/**
	 * Getter for the remaingText view in the dialog
	 * 
	 * @return the remaingText TextView of the dialog
	 */
	public TextView getRemainingText()
	{
		return remainingText;
	}


	/**
	 * Getter for the person recipient
	 * 
	 * @return the recipient PersonSeenModel object
	 */
	public PersonSeenModel getPersonRecipient()
	{
		return recipient;
	}


	/**
	 * Setter for the person recipient
	 * 
	 * @param personSeenModel
	 *            of the Person to set
	 */
	public void setPersonRecipient(final PersonSeenModel personSeenModel)
	{
		recipient = personSeenModel;
	}


	/**
	 * Sends an DirectMessage to the person, starts the
	 * SendDirectMessageActivity with the person's data
	 * 
	 * @param personSeen
	 *            the person as PersonSeenModel, the direct message should be
	 *            send to
	 */
	public void sendDirectMessage(final PersonSeenModel personSeen)
	{
		Log.i(TAG, "Send Direct Message");

		// Reports analytics event 40 before leaving the dialog.
		HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_BUTTON_CLICKED_DIALOG);

		// Started from the application context rather than an activity. That is why
		// FLAG_ACTIVITY_NEW_TASK below is needed.
		Intent intent = new Intent(TangleApplication.getAppContext(), SendDirectMessageActivity.class);
		intent.putExtra("id", personSeen.getTangleUser().getUserId());
		intent.putExtra("first_name", personSeen.getTangleUser().getFirstName());
		intent.putExtra("age", personSeen.getTangleUser().getAge());
		intent.putExtra("main_picture", personSeen.getProfilePhotoUrl());
		intent.putExtra("bio", personSeen.getTangleUser().getAboutMe());
		intent.putExtra("looking_for", personSeen.getTangleUser().getLookingFor());
		intent.putExtra("pictures", personSeen.getTangleUser().getFacebookUser().getPhotos());
		intent.putExtra("common_friends", personSeen.getCommonFriends());
		intent.putExtra("common_interests", personSeen.getCommonInterests());
		// Always false when the message screen is opened from this dialog.
		intent.putExtra("matched", false);
		// SINGLE_TOP reuses a SendDirectMessageActivity already on top of the task, which then
		// receives the intent through onNewIntent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		TangleApplication.getAppContext().startActivity(intent);

		// Closes this dialog only after the activity start has been requested.
		dismiss();
	}

}
