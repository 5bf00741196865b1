package me.tangle.tabs.people_matched;

import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

/**
 * Listens to on refresh event to refresh (get people matched) list
 *
 */
public class PeopleMatchedRefreshListListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "RefreshListListner";
	
	private PeopleMatchedHandler handler = null;
    
	public PeopleMatchedRefreshListListener(PeopleMatchedHandler handlerMatches) {
		this.handler = handlerMatches;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "GetMatches() by pull to refresh");
		// When offline, no request is made. The lost connection is stored as "was_off_line" and
		// IS_NOT_ONLINE is sent.
		if (RESTClient.isOnline()) {
			HandlerUtility.sendMessage(handler.getActivity().getOnScreenHandler(), OnScreenHandler.ACTIONBAR_HIDE_NO_CONNECTION);
			
			// paging variables have to be erased when we pull to refresh
			TangleApplication.getStorage().storeString("paging", null);
			// Both paging keys are cleared, so the next request starts from the beginning rather
			// than the last stored page.
			TangleApplication.getStorage().storeString("paging_people_matched", null);
			// clear the list when refreshing
			HandlerUtility.sendMessage(handler, PeopleMatchedHandler.CLEAR_ADAPTER);
			// show loading 
			HandlerUtility.sendMessage(handler.getActivity().getOnScreenHandler(), OnScreenHandler.PEOPLE_MATCHED_SHOW_LOADING);
			Log.i(TAG, "ONLINE ON REFRESH: Calling GetPeopleMatchedService");
			// Uses this listener's handler, the same one the fragment's scroll listener reports
			// to.
			GetPeopleMatchedService service = new GetPeopleMatchedService(handler);
        	service.run();
		} else {
			// remember that the connection was lost
			TangleApplication.getStorage().storeBoolean("was_off_line", true);
			HandlerUtility.sendMessage(handler, PeopleMatchedHandler.IS_NOT_ONLINE);
		}
	}
}
