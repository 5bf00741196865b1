/*
 * Loads the next page of matches once the user scrolls past half the list. The storage entry under
 * PAGING_MATCHED, written by GetPeopleMatchedTask, tells whether a next page exists. isLoading,
 * previousTotal and the last service created keep a second request from starting before the first
 * one ends.
 */
package me.tangle.tabs.people_matched;

import android.util.Log;
import android.widget.AbsListView;

import me.tangle.application.TangleApplication;
import me.tangle.utility.HandlerUtility;

public class PeopleMatchedEndlessScrollListener implements AbsListView.OnScrollListener {
    private static final String TAG = PeopleMatchedEndlessScrollListener.class
            .getSimpleName();

    private PeopleMatchedHandler handler = null;
    private boolean isNewPageLoaded = false;
    private boolean isLoading = false;
    /**
     * Starts at -1; afterwards holds the row count when the last request began or finished
     * loading.
     */
    private int previousTotal = -1;
    /**
     * The request started last, whose end also ends the loading state.
     */
    private GetPeopleMatchedService getPeopleMatched = null;

    public PeopleMatchedEndlessScrollListener(PeopleMatchedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        Log.v(TAG, "FIRST VISIBLE = " + firstVisibleItem);
        Log.v(TAG, "COUNT VISIBLE = " + visibleItemCount);

        try {
            // Uses the adapter's row count in place of the list's; if any link in this chain is
            // null, the list's own count is kept.
            totalItemCount = handler.getActivity()
                    .getPeopleMatchedFragment().getAdapter().getCount();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Log.v(TAG, "TOTAL = " + totalItemCount);

        if (isLoading) {
            Log.i(TAG, "PREVIOUS TOTAL = " + previousTotal);
            Log.i(TAG, "ACTUAL TOTAL = " + totalItemCount);

            if (previousTotal == -1) {
                isNewPageLoaded = false;
            } else {
                // A load counts as done when the count has grown beyond what it was when the
                // request started, or when the request ended without adding rows.
                isNewPageLoaded = (totalItemCount > previousTotal) || getPeopleMatched.isFinished();
            }

            // Once the page is in, loading clears, and NO_MORE_MATCH is sent when no next URL was
            // saved.
            if (isNewPageLoaded) {
                isLoading = false;
                previousTotal = totalItemCount;
                if (TangleApplication.getStorage().getString(
                        GetPeopleMatchedTask.PAGING_MATCHED) == null) {
                    HandlerUtility.sendMessage(handler,
                            PeopleMatchedHandler.NO_MORE_MATCH);
                    Log.v(TAG, "NO MORE MATCH TO SCROLL");
                }
            }
        }

        // Example: 20 rows give a threshold of 10, so a request starts once row 10 is the first
        // visible row and a next URL is stored.
        int threshold = totalItemCount / 2;

        Log.v(TAG, "THRESHOLD = " + threshold);

        if (!isLoading && (firstVisibleItem >= threshold)
                && TangleApplication.getStorage().getString(GetPeopleMatchedTask.PAGING_MATCHED) != null) {
            isLoading = true;
            previousTotal = totalItemCount;
            // The new service registers itself with the fragment from its constructor.
            getPeopleMatched = new GetPeopleMatchedService(handler);
            getPeopleMatched.run();
            HandlerUtility.sendMessage(handler,
                    PeopleMatchedHandler.LOADING_MORE_PEOPLE);
            Log.v(TAG, "LOADING_MORE_MATCH SCROLL");
        } else {
            Log.v(TAG, "NO MORE PEOPLE SCROLL");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
