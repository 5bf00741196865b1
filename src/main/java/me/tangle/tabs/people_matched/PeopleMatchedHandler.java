/*
 * Receives messages for the people-matched list, switches on msg.what, and applies each one to the
 * fragment held by the bound HomeActivity: adding a match, redrawing the list, showing or hiding
 * the loading footer, and clearing the adapter. Error, no-connection and taking-more-time messages
 * are not acted on here but forwarded to the activity's OnScreenHandler under its own message
 * codes.
 */
package me.tangle.tabs.people_matched;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.models.MatchModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

/**
 * Handles Matches update messages, to get latest People Matched.
 *
 */
public class PeopleMatchedHandler extends Handler {

	private static final String TAG = PeopleMatchedHandler.class.getSimpleName();
	
	/**
	 * Replaced through setActivity; every case reaches the fragment through it, so it must be set
	 * before messages arrive.
	 */
	private HomeActivity activity = null;
	private AnalyticsEventsHandler analyticsEventsHandler;
	
	/**
	 * Message codes read from msg.what; codes not listed fall to the default case and are ignored.
	 */
	public static final int ADD = 0;
	public static final int NOTIFY_CHANGE = 1;
	public static final int LOADING_MORE_PEOPLE = 2;
	public static final int NO_MORE_MATCH = 3;
	public static final int NO_MATCHES = 4;
	public static final int REFRESH = 10;
	public static final int CLEAR_ADAPTER = 11;
	public static final int ERROR_OCCURRED = 20;
	public static final int IS_NOT_ONLINE = 21;
	public static final int TAKING_MORE_TIME = 22;
	
	public PeopleMatchedHandler(HomeActivity homeTab) {
		setActivity(homeTab);
		analyticsEventsHandler = new AnalyticsEventsHandler();
	}
	
	public void setActivity(HomeActivity activity) {
		this.activity = activity;
	}
	
	public HomeActivity getActivity() {
		return this.activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// msg.obj must hold a MatchModel. The list is made visible before the item is added; a
		// NullPointerException, such as when the fragment or adapter is not yet created, is
		// printed and the message dropped.
		case ADD:
			Log.e(TAG, "[ADD] Add a person matched");
			
			try {
				activity.getPeopleMatchedFragment().showList();
				activity.getPeopleMatchedFragment().getAdapter().add((MatchModel) msg.obj);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			break;
		case NOTIFY_CHANGE:
			Log.e(TAG, "[NOTIFY] People matched updated, update the fragment");
			try {
				// Redraws the list and ends the pull-to-refresh indicator, so this message closes
				// a refresh cycle.
				activity.getPeopleMatchedFragment().getAdapter().notifyDataSetChanged();
				activity.getPeopleMatchedFragment().getPtrListView().onRefreshComplete();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case LOADING_MORE_PEOPLE:
			Log.i(TAG, "LOADING MORE PEOPLE");
			activity.getPeopleMatchedFragment().showFooter();
			break;
		case NO_MORE_MATCH:
			Log.e(TAG, "NO MORE PEOPLE");
			activity.getPeopleMatchedFragment().dismissFooter();
			break;
		case NO_MATCHES:
			Log.e(TAG, "NO MATCHES");
			activity.getPeopleMatchedFragment().noPeopleMatched();
			break;
		case REFRESH:
			Log.e(TAG, "[REFRESH] Clear the adapter, so we can show the latest people seen");
			// Same clear as CLEAR_ADAPTER, but without the NullPointerException catch.
			activity.getPeopleMatchedFragment().getAdapter().clear();
			break;
		case CLEAR_ADAPTER:
			Log.i(TAG, "CLEAR THE ADAPTER AFTER REFRESH");
			try {
				activity.getPeopleMatchedFragment().getAdapter().clear();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case ERROR_OCCURRED:
			Log.e(TAG, "ERROR_OCCURRED");
			// empty list: show the error feedback (54), otherwise just a toast
			if (activity.getPeopleMatchedFragment().getAdapter().getCount() == 0) {
				HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_MATCHED_SHOW_ERROR_OCCURRED);
			} else {
				try {
					Toast.makeText(activity, activity.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			activity.getPeopleMatchedFragment().getPtrListView().onRefreshComplete();
			break;
		case IS_NOT_ONLINE:
			Log.e(TAG, "IS NOT ONLINE");
			// Only the action bar notice is requested; the list and feedback views are left
			// unchanged.
			HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.ACTIONBAR_SHOW_NO_CONNECTION);
			break;
		case TAKING_MORE_TIME:
			Log.i(TAG, "SHOW FEEDBACK TAKING MORE TIME");
			HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_MATCHED_TAKING_MORE_TIME);
			break;
		default:
			break;
		}
	}
}
