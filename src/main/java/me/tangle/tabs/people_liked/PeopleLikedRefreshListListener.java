/*
 * Reloads the liked list from scratch when the user pulls to refresh. When online, it hides the
 * no-connection notice, clears stored paging and sorting, asks the handler to hide the sorting bar
 * and clear the adapter, shows loading, then runs a new GetPeopleLikedService on the same handler.
 * When offline, it records the was_off_line flag and reports the offline state through the
 * handler.
 */
package me.tangle.tabs.people_liked;

import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

public class PeopleLikedRefreshListListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String TAG = PeopleLikedRefreshListListener.class.getSimpleName();
	/**
	 * Must be non-null, because its activity supplies the OnScreenHandler; the fragment passes the
	 * activity's PeopleLikedHandler.
	 */
	private PeopleLikedHandler handler = null;

	public PeopleLikedRefreshListListener(PeopleLikedHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//Reload people liked data
		Log.d(TAG, "GetPeopleLiked() by pull to refresh");

		if (RESTClient.isOnline()) {
			HandlerUtility.sendMessage(handler.getActivity().getOnScreenHandler(), OnScreenHandler.ACTIONBAR_HIDE_NO_CONNECTION);

			//Resetting pagination and sorting
			TangleApplication.getStorage().storeString("paging", null);
			// Both paging keys are cleared before the service runs, so the new run finds no stored
			// paging.
			TangleApplication.getStorage().storeString("paging_people_liked", null);
			// With SORTING_ORDER gone, the fragment's sorting-bar methods hide the bar.
			TangleApplication.getStorage().storeString("SORTING_ORDER", null);

			HandlerUtility.sendMessage(handler, PeopleLikedHandler.HIDE_SORTING_TOP_BAR);

			// The clear is posted before the service starts, so the reload is not added after the
			// old rows.
			HandlerUtility.sendMessage(handler, PeopleLikedHandler.CLEAR_ADAPTER);

			HandlerUtility.sendMessage(handler.getActivity().getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING);
			Log.i(TAG, "ONLINE ON REFRESH: Calling GetPeopleLikedService");
			GetPeopleLikedService service = new GetPeopleLikedService(handler);
			// A fresh service object is made on each pull, and run() is called directly in this
			// callback.
			service.run();
		} else {
			// Only set to true here; nothing in this listener clears it.
			TangleApplication.getStorage().storeBoolean("was_off_line", true);
			HandlerUtility.sendMessage(handler, PeopleLikedHandler.IS_NOT_ONLINE);
		}
	}
}
