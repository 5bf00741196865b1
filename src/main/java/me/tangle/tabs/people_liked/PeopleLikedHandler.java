package me.tangle.tabs.people_liked;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.models.PersonSeenModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

/**
 * This class is the handler responsible to update the People Liked View, i.e. 
 * the fragment in which the People Liked are shown. You can access this fragment
 * using the getCurrentActivity() method on the TangleApplication object and 
 * after that using the getPeopleLikedFragment() method on the 
 * HomeActivity (container of the tabs and of the fragments). 
 */

public class PeopleLikedHandler extends Handler {
	
	private static final String TAG = PeopleLikedHandler.class.getSimpleName();
	
	/**
	 * These are msg.what values; handleMessage ignores any other value.
	 */
	public static final int NOTIFY_CHANGE = 1;
	
	public static final int ADD = 0;
	
	public static final int LOADING_MORE_PEOPLE = 2;
	
	public static final int CLEAR_ADAPTER = 11;
	
	public static final int REFRESH = 10;
	
	public static final int NO_MORE_PEOPLE = 3;
	
	public static final int NO_PEOPLE_RETURNED = 4;
	
	private HomeActivity activity = null;
	
	public static final int HIDE_SORTING_TOP_BAR = 7;
	
	// error handling
	public static final int NETWORK_ERROR = 12;
	public static final int SERVER_ERROR = 13;
	
	public static final int ERROR_OCCURRED = 20;
	public static final int IS_NOT_ONLINE = 21;
	public static final int TAKING_MORE_TIME = 22;
	
	public PeopleLikedHandler(HomeActivity activity){
		setActivity(activity);
	}
	
	public void setActivity(HomeActivity activity){
		this.activity = activity;
	}
	
	public HomeActivity getActivity(){
		return this.activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
			case ADD:
				Log.i(TAG, "[ADD] Add a person liked");
				// showList() runs before the row is added. A null fragment or adapter is caught
				// and the message dropped. msg.obj must be a PersonSeenModel or the cast throws.
				try{
					// Need to close the actual feedbacks and show the list
					activity.getPeopleLikedFragment().showList();
					activity.getPeopleLikedFragment().getAdapter().add((PersonSeenModel)msg.obj);
				} catch(NullPointerException ex){
					ex.printStackTrace();
				}
				break;
			case NOTIFY_CHANGE:
				Log.i(TAG, "[NOTIFY] People seen updated, update the fragment!");
				try{
					activity.getPeopleLikedFragment().getAdapter().notifyDataSetChanged();
					// Ends the pull-to-refresh indicator once the adapter is notified.
					activity.getPeopleLikedFragment().getPtrListView().onRefreshComplete();
				} catch(NullPointerException ex){
					ex.printStackTrace();
				}
				break;
			case CLEAR_ADAPTER:
				Log.i(TAG, "CLEAR THE ADAPTER AFTER REFRESH");
				try{
					activity.getPeopleLikedFragment().getAdapter().clear();
				} catch(NullPointerException ex){
					ex.printStackTrace();
				}
				break;
			// This case and the ones after it don't catch a null fragment or adapter outside the
			// toast calls, so one throws out of handleMessage.
			case LOADING_MORE_PEOPLE:
				Log.i(TAG, "LOADING MORE PEOPLE");
				activity.getPeopleLikedFragment().showFooter();
				break;
			case NO_MORE_PEOPLE:
				Log.e(TAG, "NO MORE PEOPLE");
				activity.getPeopleLikedFragment().dismissFooter();
				break;
			// An empty adapter means nothing was returned at all, so the no-people feedback is
			// shown. Otherwise paging has ended and only the footer is dismissed.
			case NO_PEOPLE_RETURNED:
				// No people has been returned by the Server
				if(activity.getPeopleLikedFragment().getAdapter().getCount() == 0){
					// No People Liked to be shown
					Log.e(TAG, "NO PEOPLE LIKED");
					activity.getPeopleLikedFragment().noPeopleLiked();
				} else{
					// No more People Liked
					Log.e(TAG, "NO MORE PEOPLE");
					activity.getPeopleLikedFragment().dismissFooter();
				}
				break;
			case REFRESH:
				Log.i(TAG, "[REFRESH] Clear the adapter, so we can show the latest people seen!");
				// Same effect as CLEAR_ADAPTER but without the NullPointerException guard.
				activity.getPeopleLikedFragment().getAdapter().clear();
				break;
			case HIDE_SORTING_TOP_BAR:
				Log.i(TAG, "Hide top bar.");
				activity.getPeopleLikedFragment().hideSortingTopBar();
				break;
			case NETWORK_ERROR:
				Log.i(TAG, "NETWORK ERROR");
				// With an empty list no toast is shown. NETWORK_ERROR and SERVER_ERROR both show
				// the no_connection text.
				if((activity.getPeopleLikedFragment().getAdapter().getCount() == 0)){
					// No on screen feedbacks has to be shown, so no toast should be shown
				} else{
					try{
						Toast.makeText(activity.getPeopleLikedFragment().getActivity(), activity.getPeopleLikedFragment().getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
					} catch(NullPointerException ex){
						ex.printStackTrace();
					}
				}
				// Runs in every branch, so the pull-to-refresh indicator stops whether or not a
				// toast appears.
				activity.getPeopleLikedFragment().getPtrListView().onRefreshComplete();
				break;
			case SERVER_ERROR:
				Log.i(TAG, "SERVER ERROR");
				if((activity.getPeopleLikedFragment().getAdapter().getCount() == 0)){
					// No on screen feedbacks has to be shown, so no toast should be shown
				} else{
					try{
						Toast.makeText(activity.getPeopleLikedFragment().getActivity(), activity.getPeopleLikedFragment().getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
					} catch(NullPointerException ex){
						ex.printStackTrace();
					}
				}
				activity.getPeopleLikedFragment().getPtrListView().onRefreshComplete();
				break;
			case ERROR_OCCURRED:
				Log.i(TAG, "ERROR OCCURRED");
				// The error toast is shown only if the list has some people, otherwise the Error Occurred feedback is shown.
				if((activity.getPeopleLikedFragment().getAdapter().getCount() == 0)){
					// Empty list: show the Error Occurred feedback through the onScreenHandler
					HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_ERROR_OCCURRED);
				} else{
					try{
						// Uses the HomeActivity as context, unlike the error toasts above, which
						// use the fragment's activity.
						Toast.makeText(activity, activity.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
					} catch(NullPointerException ex){
						ex.printStackTrace();
					}
				}
				activity.getPeopleLikedFragment().getPtrListView().onRefreshComplete();
				break;
			case IS_NOT_ONLINE:
				Log.i(TAG, "SHOW FEEDBACK IS NOT ONLINE");
				// Forwarding to the onScreenHandler of the activity, which shows the feedback
				HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.ACTIONBAR_SHOW_NO_CONNECTION);
				break;
			case TAKING_MORE_TIME:
				Log.i(TAG, "SHOW FEEDBACK TAKING MORE TIME");
				// Forwarding to the onScreenHandler of the activity, which shows the feedback
				HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_TAKING_MORE_TIME);
				break;
		}
	}

}
