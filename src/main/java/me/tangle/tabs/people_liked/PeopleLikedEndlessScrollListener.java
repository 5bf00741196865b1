package me.tangle.tabs.people_liked;

import android.util.Log;
import android.widget.AbsListView;

import me.tangle.application.TangleApplication;
import me.tangle.utility.HandlerUtility;

/**
 * Requests the next page of people liked once the list is scrolled halfway through the adapter's
 * rows. It only does so while a "paging_people_liked" value is stored; a null value there means no
 * page is left.
 */
public class PeopleLikedEndlessScrollListener implements
		AbsListView.OnScrollListener {
	
	private static final String TAG = PeopleLikedEndlessScrollListener.class.getSimpleName();
	
	private PeopleLikedHandler handler = null;
	
	private boolean isNewPageLoaded = false;
	private boolean isLoading = false;
	/**
	 * Stays -1 until the first page request records the total it started from.
	 */
	private int previousTotal = -1;
	/**
	 * The request started last, whose end also ends the loading state.
	 */
	private GetPeopleLikedService service = null;
	
	public PeopleLikedEndlessScrollListener(PeopleLikedHandler handler){
		this.handler = handler;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		Log.v(TAG, "FIRST VISIBLE = " + firstVisibleItem);
		Log.v(TAG, "COUNT VISIBLE = " + visibleItemCount);
		
		// the total is taken from the adapter, so header and footer views are not counted
		try {
			// If any link in this chain is null, the count passed in by the list view is kept.
			totalItemCount = handler.getActivity().getPeopleLikedFragment().getAdapter().getCount();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		Log.v(TAG, "TOTAL = " + totalItemCount);
		if(isLoading){
			// A page of people is being requested: it is loaded once the total has grown past the previous one.
			Log.i(TAG, "PREVIOUS TOTAL = " + previousTotal);
			Log.i(TAG, "ACTUAL TOTAL = " + totalItemCount);
			if(previousTotal == -1){
				isNewPageLoaded = false;
			} else{
				// Growth or the end of the request ends the loading state, so a request that
				// failed or added no rows lets a later scroll ask again.
				isNewPageLoaded = (totalItemCount > previousTotal) || service.isFinished();
			}
			if(isNewPageLoaded){
				isLoading = false;
				previousTotal = totalItemCount;
				
				if(TangleApplication.getStorage().getString("paging_people_liked") == null){
					// No more people to load, need to indicate that to the user.
					Log.v(TAG, "NO MORE PEOPLE SCROLL");
					HandlerUtility.sendMessage(handler, PeopleLikedHandler.NO_MORE_PEOPLE);
				}
			}
		} 
		// With 20 rows the threshold is 10, so a request starts once row 10 is the first visible
		// one. With 0 rows any position meets it.
		int threshold = totalItemCount/2;
		Log.v(TAG, "THRESHOLD = " + threshold);
		if(!isLoading && (firstVisibleItem >= threshold) && (TangleApplication.getStorage().getString("paging_people_liked") != null)){
			// Set before the request runs, so later onScroll calls don't start a second one.
			isLoading = true;
			previousTotal = totalItemCount;
			service = new GetPeopleLikedService(handler);
			service.run();
			Log.v(TAG, "LOADING_MORE_PEOPLE SCROLL");
			HandlerUtility.sendMessage(handler, PeopleLikedHandler.LOADING_MORE_PEOPLE);
		} else{
			Log.v(TAG, "NO MORE PEOPLE SCROLL");
		}
	}

}
