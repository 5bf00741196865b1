/*
 * Carries out, on the handler's thread, the UI steps of account deletion that
 * DeleteUserAccountTask requests by message code. These steps are showing and dismissing one
 * progress dialog, toasts for network and server errors, and the local wipe on DELETE_USER. The
 * wipe closes the Facebook session, clears app storage, reloads the user from the cleared device
 * data, deletes the local database, marks the app as first run, and restarts at the intro tutorial
 * in a new task while finishing the settings activity. Server errors and completion are also
 * forwarded as event codes to an analytics handler.
 */
package me.tangle.menu.settings.account.delete;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.database.DbHelper;
import me.tangle.intro.tutorial.IntroTutorialActivity;
import me.tangle.menu.settings.SettingsActivity;
import me.tangle.utility.HandlerUtility;

public class DeleteUserAccountHandler extends Handler
{
	public static final int ERROR_OCCURRED  = 0;
	public static final int SHOW_DIALOG     = 1;
	public static final int DISMISS_DIALOG  = 2;
	public static final int NETWORK_ERROR   = 3;
	public static final int SERVER_ERROR    = 4;
	public static final int DELETE_USER     = 5;
	
	private static final String TAG = DeleteUserAccountHandler.class.getSimpleName();
	private SettingsActivity activity = null;
	
	/**
	 * An intent extra key; the intro tutorial receives it as true only on the successful wipe
	 * path, not after a local failure.
	 */
	public final static String  SHOW_DELETE_USER_TOAST = "DeleteUserDialog";
	
	// analytics
    private AnalyticsEventsHandler analyticsEventsHandler;
	
	private ProgressDialog dialog;
	
	public DeleteUserAccountHandler(SettingsActivity activity)
	{
		setActivity(activity);
		// The dialog is built once from the constructor's activity; a later setActivity does not
		// rebuild it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(activity.getString(R.string.loading));
		
		// analytics
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	
	public void setActivity(SettingsActivity activity)
	{
		this.activity = activity;
	}
	
	public SettingsActivity getActivity()
	{
		return this.activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		Intent i;
		switch (msg.what) 
		{
			case SHOW_DIALOG:
			{
				Log.i(TAG, "Dialog show");
				dialog.show();
				break;
			}
			case DISMISS_DIALOG:
			{
				Log.i(TAG, "Dialog Dismiss");
				// The guard makes repeated DISMISS_DIALOG messages harmless; the task sends one
				// before every outcome message.
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;
			}
			case NETWORK_ERROR:
				Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				
				break;
			case SERVER_ERROR:
				Log.i(TAG, "SERVER_ERROR");
				Toast.makeText(getActivity(), getActivity().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DELETE_ACCOUNT_SERVER_ERROR);
				break;
			case DELETE_USER:
				Log.i(TAG, "DELETE_USER");
				
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DELETE_ACCOUNT_COMPLETED);
				
				try
				{ 	
					Session session = Session.getActiveSession();
					if (session != null)
					{
						session.closeAndClearTokenInformation();
					} 
					else
					{
						// With no active session, one is opened with login UI disabled only so its
						// token information can be cleared.
						Session session_temp = Session.openActiveSession(getActivity(), false, null);
						if (session_temp != null)
						{
							session_temp.closeAndClearTokenInformation();
						}
	                }
					
					// Deleting User
					TangleApplication.clearStorage();
					// After clearStorage, the in-memory user is reloaded from the now-empty device
					// storage.
					TangleApplication.getTangleUser().fetchFromDevice();
					// Deleting Database
					if(TangleApplication.getAppContext().deleteDatabase(DbHelper.getDataBaseName()))
						Log.i(TAG, "Database removed sucefully!");
					else
						Log.i(TAG, "Database NOT REMOVED!");
					
					if(dialog.isShowing())
					{
						dialog.dismiss();
					}
					// Stored after clearStorage, so the clear cannot erase it.
					TangleApplication.getStorage().storeBoolean("is_first_time", true);
					
					i = new Intent(TangleApplication.getAppContext(), IntroTutorialActivity.class);
					// NEW_TASK is required because the start comes from the application context;
					// CLEAR_TASK drops existing activities so back cannot return to settings.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.putExtra(SHOW_DELETE_USER_TOAST, true);
					TangleApplication.getAppContext().startActivity(i);
					getActivity().finish();
				}
				catch(Exception ex)
				{
					// A failure partway through leaves earlier steps done. It is logged, reported to
					// analytics and shown to the user, and the app still restarts at the intro tutorial.
					ex.printStackTrace();
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DELETE_ACCOUNT_LOCAL_ERROR);
					if(dialog.isShowing())
					{
						dialog.dismiss();
					}
					Toast.makeText(getActivity(), getActivity().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
					i = new Intent(TangleApplication.getAppContext(), IntroTutorialActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					TangleApplication.getAppContext().startActivity(i);
					getActivity().finish();
				}
				break;
		}
	}
}
