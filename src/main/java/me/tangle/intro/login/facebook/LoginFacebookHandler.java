/*
 * Drives the Facebook login flow from messages on this Handler's queue: each msg.what code picks
 * one action, such as opening or closing the session, showing a login dialog, counting errors,
 * asking for a birthday or checking age. The Session that arrives with FACEBOOK_SESSION_OPEN is
 * kept in a field and reused by the retry dialogs, by birthday cancellation and by the user-info
 * fetch started after an adult birthday. Error and dismiss messages carry the simple class name of
 * the sending step as a String, and that name picks the branch. After three errors a contact
 * dialog replaces the retry dialog.
 */
package me.tangle.intro.login.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.Session;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.intro.login.facebook.dialogs.InsertBirthdayDialog;
import me.tangle.intro.login.facebook.dialogs.LoginDialogsManager;
import me.tangle.intro.login.facebook.friends.GetFriendsService;
import me.tangle.intro.login.facebook.interests.GetInterestsService;
import me.tangle.intro.login.facebook.photos.GetPhotosService;
import me.tangle.intro.login.facebook.userinfo.GetUserInfoService;
import me.tangle.intro.tutorial.IntroTutorialActivity;
import me.tangle.utility.HandlerUtility;
import me.tangle.utility.facebook.FetchFacebookUserTask;

public class LoginFacebookHandler extends Handler
{

	private static final String TAG = LoginFacebookHandler.class.getSimpleName();

	public static final String FACEBOOK_ID = "facebook_id";
	/**
	 * Fragment tag used when the birthday date picker is shown in SHOW_DIALOG_INSERT_AGE.
	 */
	public static final String DATE_PICKER_DIALOG_FRAGMENT = "date_picker_dialog_fragment";

	/**
	 * msg.obj depends on the code: a Session for the three session codes, a class-name String for
	 * SHOW_DIALOG_ERROR and DISMISS_DIALOG, and a Date for CHECK_BIRTHDAY.
	 */
	public static final int FACEBOOK_SESSION_OPEN = 0;
	public static final int FACEBOOK_SESSION_CLOSED = 1;
	public static final int FACEBOOK_SESSION_ERROR = 2;
	public static final int SHOW_DIALOG_INFO = 3;
	public static final int SHOW_DIALOG_AGE_RESTRICTION = 4;
	public static final int SHOW_DIALOG_PICTURES = 5;
	public static final int SHOW_DIALOG_INTERESTS_FRIENDS = 6;
	public static final int SHOW_DIALOG_ERROR = 7;
	public static final int DISMISS_DIALOG = 8;
	public static final int FINISH_ACTIVITY = 9;
	public static final int SHOW_DIALOG_INSERT_AGE = 10;
	public static final int CHECK_BIRTHDAY = 11;

	private IntroTutorialActivity activity = null;
	private Session fbSession;
	private LinearLayout contactUsLayout;
	private Intent intent;
	/**
	 * Counts every SHOW_DIALOG_ERROR for the life of this handler and is never reset here, so all
	 * steps share one budget of retries.
	 */
	private int errorCounter = 0;
	private LoginDialogsManager loginDialog;
	private InsertBirthdayDialog insertBirthdayDialog;
	private AnalyticsEventsHandler analyticsEventsHandler;

	public LoginFacebookHandler(IntroTutorialActivity activity)
	{
		// Must run before the dialogs manager is built, because that constructor receives
		// this.activity.
		this.setActivity(activity);

		analyticsEventsHandler = new AnalyticsEventsHandler();
		loginDialog = new LoginDialogsManager(this.activity, this);
	}

	public void setActivity(IntroTutorialActivity activity)
	{
		this.activity = activity;
	}

	public IntroTutorialActivity getActivity()
	{
		return this.activity;
	}

	@Override
	public void handleMessage(final Message msg)
	{
		switch (msg.what) {

		case FACEBOOK_SESSION_OPEN:
			Log.v(TAG, "Facebook session open");
			loginDialog.showDialog();
			// Stored before FetchFacebookUserTask starts, so later retries and checkAge find the
			// open session.
			fbSession = (Session) msg.obj;
			setFacebookSession(fbSession);
			FetchFacebookUserTask user = new FetchFacebookUserTask(fbSession, this);
			user.execute();
			break;

		case FACEBOOK_SESSION_CLOSED:
			Log.v(TAG, "Facebook session closed");
			fbSession = (Session) msg.obj;
			// Only closes the session; the error case below also clears the saved token
			// information.
			fbSession.close();
			break;

		case FACEBOOK_SESSION_ERROR:
			Log.v(TAG, "Facebook session error");
			fbSession = (Session) msg.obj;
			fbSession.closeAndClearTokenInformation();
			break;

		case SHOW_DIALOG_INFO:
			Log.v(TAG, "Dialog show");
			loginDialog.showDialogInfo();
			break;

		case SHOW_DIALOG_AGE_RESTRICTION:
			Log.v(TAG, "Dialog show");
			// Clear storage
			activity.setLoginDone(false);
			TangleApplication.clearStorage();
			// SHOW DIALOG
			loginDialog.showDialogAgeRestricion();
			break;

		case SHOW_DIALOG_PICTURES:
			Log.v(TAG, "Dialog show");
			loginDialog.showDialogPhotos();
			break;

		case SHOW_DIALOG_INTERESTS_FRIENDS:
			Log.v(TAG, "Dialog show");
			loginDialog.showDialogInterestsFriends();
			break;

		case SHOW_DIALOG_ERROR:
			Log.e(TAG, "Error!");
			++errorCounter;
			Log.e(TAG, "Error Counter = " + errorCounter);
			// Worked example: the first and second errors (counter 1 and 2) show a retry dialog,
			// and the third (counter 3) shows the contact dialog instead.
			if (errorCounter < 3)
			{
				// msg.obj must be a non-null String; a name matching none of the five steps shows
				// no dialog.
				if (((String) msg.obj).equalsIgnoreCase(GetUserInfoService.class.getSimpleName()))
				{
					// send: user info try again
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGIN_ERROR_INFO);
					loginDialog.showDialogTryAgain(GetUserInfoService.class.getSimpleName(), fbSession);
					// This break leaves the whole switch, so no later name is tested.
					break;
				}
				if (((String) msg.obj).equalsIgnoreCase(GetPhotosService.class.getSimpleName()))
				{
					// send: photos try again
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGIN_ERROR_ALBUMS_PHOTOS);
					loginDialog.showDialogTryAgain(GetPhotosService.class.getSimpleName(), fbSession);
					break;
				}
				if (((String) msg.obj).equalsIgnoreCase(GetFriendsService.class.getSimpleName()))
				{
					// send: friends try again
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGIN_ERROR_FRIENDS);
					loginDialog.showDialogTryAgain(GetFriendsService.class.getSimpleName(), fbSession);
					break;
				}
				if (((String) msg.obj).equalsIgnoreCase(GetInterestsService.class.getSimpleName()))
				{
					// send: interests try again
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGIN_ERROR_INTERESTS);
					loginDialog.showDialogTryAgain(GetInterestsService.class.getSimpleName(), fbSession);
					break;
				}
				if (((String) msg.obj).equalsIgnoreCase(StoreFacebookLoginDataTask.class.getSimpleName()))
				{
					// send: store try again
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.FACEBOOK_LOGIN_ERROR_STORING_LOCAL_DATA);
					loginDialog.showDialogTryAgain(StoreFacebookLoginDataTask.class.getSimpleName(), fbSession);
					break;
				}

			}
			else
			{
				loginDialog.showDialogContactUs();
			}

			break;

		case DISMISS_DIALOG:
			Log.v(TAG, "Dialog dismiss");
			// Names are compared ignoring case; the first two branches only dismiss the dialog.
			if (((String) msg.obj).equalsIgnoreCase(StoreFacebookLoginDataTask.class.getSimpleName()))
			{
				loginDialog.dismissDialog();
			}
			else if (((String) msg.obj).equalsIgnoreCase(LoginFacebookHandler.class.getSimpleName()))
			{
				loginDialog.dismissDialog();
			}
			else if (((String) msg.obj).equalsIgnoreCase(InsertBirthdayDialog.class.getSimpleName()))
			{
				loginDialog.dismissDialog();
				// send fb session to be closed
				HandlerUtility.sendMessage(this, FACEBOOK_SESSION_ERROR, fbSession);
			}
			break;

		case FINISH_ACTIVITY:
			Log.v(TAG, "FINISH_ACTIVITY");
			getActivity().finish();
			break;

		case SHOW_DIALOG_INSERT_AGE:
			Log.v(TAG, "SHOW DIALOG INSERT AGE");
			// A new dialog is built for each request and shown through the activity's fragment
			// manager.
			insertBirthdayDialog = new InsertBirthdayDialog(this, activity);
			insertBirthdayDialog.show(activity.getFragmentManager(), DATE_PICKER_DIALOG_FRAGMENT);

			break;

		case CHECK_BIRTHDAY:
			Log.v(TAG, "CHECK IF AGE IS MORE THAN 18");
			Date userBirthday = (Date) msg.obj;
			checkAge(userBirthday);
			break;

		default:
			break;
		}
	}

	/**
	 * An adult birthday calls run() on GetUserInfoService directly, on this handler's thread, with
	 * the stored session. Otherwise it queues a session error and then the age-restriction dialog,
	 * in that order, so the session is cleared before the user sees the dialog.
	 */
	private void checkAge(Date userBirthday)
	{
		if (isAdult(userBirthday))
		{
			GetUserInfoService service = new GetUserInfoService(this, fbSession);
			service.run();
		}
		else
		{
			HandlerUtility.sendMessage(this, FACEBOOK_SESSION_ERROR, fbSession);
			HandlerUtility.sendMessage(this, LoginFacebookHandler.SHOW_DIALOG_AGE_RESTRICTION, fbSession);
		}
	}

	/**
	 * Returns true when the birthday, cut to midnight, is not after the current moment minus 18
	 * years. Someone whose 18th birthday is today counts as an adult, because midnight of their
	 * birthday is not after now minus 18 years. Someone born one day later is a minor.
	 */
	private boolean isAdult(Date userBirtday)
	{
		boolean ageOK = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(userBirtday);
		// Rebuilds the date with year, month and day only, so the time of day in the given Date is
		// dropped.
		Calendar userAge = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		Calendar minAdultAge = new GregorianCalendar();
		// Keeps the current time of day, so only the date part of the birthday decides the result.
		minAdultAge.add(Calendar.YEAR, -18);
		if (minAdultAge.before(userAge))
		{
			Log.d(TAG, "USER BEFORE 18 ");
			ageOK = false;
		}
		else
			Log.d(TAG, "USER AFTER 18 ");
		return ageOK;
	}

	public Session getFacebookSession()
	{
		return fbSession;
	}

	public void setFacebookSession(Session fbSession)
	{
		this.fbSession = fbSession;
	}
}
