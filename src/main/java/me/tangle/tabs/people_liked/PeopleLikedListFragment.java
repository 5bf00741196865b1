/*
 * Shows the people the user has liked, in a pull-to-refresh list inside HomeActivity. Most
 * screen-state changes (loading, empty, feedbacks, the sorting action bar) are posted as messages
 * to an OnScreenHandler rather than made on views directly. Refresh and endless scrolling are
 * handed to listeners that post to the activity's PeopleLikedHandler. Two local broadcasts edit
 * the adapter: one drops a blocked person, the other moves a person into the matched fragment's
 * adapter. onCreateView must run first, since it sets fragmentView and onScreenHandler;
 * onActivityCreated then builds the list, the adapter and the footer that the show and dismiss
 * methods rely on.
 */
package me.tangle.tabs.people_liked;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.animation_listeners.HeartBeatListener;
import me.tangle.application.TangleApplication;
import me.tangle.filters.SortingFragment;
import me.tangle.models.MatchModel;
import me.tangle.models.PersonSeenModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.utility.HandlerUtility;

public class PeopleLikedListFragment extends SherlockListFragment {

    private static final String TAG = PeopleLikedListFragment.class.getSimpleName();
    private View fragmentView, loadingFooter;
    private PullToRefreshListView ptrListView;
    /**
     * Backing list for the adapter; a new empty list is made in each onActivityCreated, so earlier
     * rows are dropped when the view is rebuilt.
     */
    private ArrayList<PersonSeenModel> peopleLiked;
    private PeopleLikedAdapter adapter;
    private PeopleLikedRefreshListListener ptrListener = null;
    private PeopleLikedEndlessScrollListener scrollListener = null;
    /**
     * Only written and read through its accessors; nothing in this class calls it.
     */
    private GetPeopleLikedService getPeopleLikedService = null;
    private HomeActivity activity;
    private OnScreenHandler onScreenHandler;
    private LinearLayout barFilterApplied;
    private PeopleLikedFeedbackManager peopleLikedFeedbackManager;
    private AnalyticsEventsHandler analyticsEventsHandler;
    private AnalyticsHandler analyticsHandler;
    private TextView sorting;

    /**
     * Acts on a block broadcast. It removes the row only when from_fragment is 1 and position is
     * not -1, so position 3 removes the fourth row. A missing extra reads as 0. The empty-list
     * check runs for every broadcast, whatever its source.
     */
    private BroadcastReceiver blockPersonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int position = extras.getInt("position");
            int fragment = extras.getInt("from_fragment");

            Log.d(TAG, "NOTIFY BLOCK DONE");

            if (fragment == 1) {

                if (position != -1) {
                    getAdapter().remove(getAdapter().getItem(position));
                    getAdapter().notifyDataSetChanged();
                }
            }
            if (getAdapter().getCount() == 0) {
                HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_SHOW_NO_PEOPLE_LIKED);
            }
        }
    };

    /**
     * Turns the liked person at position into a MatchModel with no last message and the current
     * time. It removes that person here and inserts the match at index 0 of the matched fragment's
     * adapter, so the newest match is listed first.
     */
    private BroadcastReceiver newMatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int position = extras.getInt("position");
            int fragment = extras.getInt("from_fragment");

            Log.d(TAG, "NOTIFY NEW MATCH UPDATING LISTS");

            if (fragment == 1) {

                try {
                    MatchModel match = new MatchModel();
                    // The person is read before the removal at the next step, because removing
                    // shifts every later index down by one.
                    match.setPersonSeen(getAdapter().getItem(position));
                    match.setLastMessage(null);
                    match.setMatchTime(new Date());

                    if (position != -1) {
                        getAdapter().remove(getAdapter().getItem(position));
                        getAdapter().notifyDataSetChanged();
                    }
                    activity.getPeopleMatchedFragment().getAdapter().insert(match, 0);
                    activity.getPeopleMatchedFragment().getAdapter().notifyDataSetChanged();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }

            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");
        // The host is cast from getActivity() rather than the parameter, so any host other than
        // HomeActivity throws ClassCastException.
        this.activity = (HomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.people_liked_list_fragment, container, false);
        // A handler injected through setOnScreenHandler is kept. Otherwise the activity's handler
        // is used, and a new one bound to the activity is made only if the activity has none.
        if (onScreenHandler == null) {
            if (activity == null)
                activity = (HomeActivity) getActivity();
            onScreenHandler = activity.getOnScreenHandler();
            Log.e(TAG, "* Recovered onScreenHandler (was null)");
            if (onScreenHandler == null) {
                onScreenHandler = new OnScreenHandler(activity);
                Log.e(TAG, "* Created a new onScreenHandler (was still null)");
            }
        }
        peopleLikedFeedbackManager = new PeopleLikedFeedbackManager(this, fragmentView);
        peopleLikedFeedbackManager.settingFeedbacks();
        // On first creation ptrListView is not yet found, so clearList does nothing and only the
        // clear-feedbacks message has an effect.
        clearScreen();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated()");

        analyticsHandler = new AnalyticsHandler(getActivity(), PeopleLikedListFragment.class.getName());
        analyticsEventsHandler = new AnalyticsEventsHandler();

        // The lookup goes through the activity's view hierarchy, so the fragment view must already
        // be attached, which holds by onActivityCreated.
        ptrListView = (PullToRefreshListView) getActivity().findViewById(R.id.people_pull_to_refresh_list);

        peopleLiked = new ArrayList<PersonSeenModel>();
        adapter = new PeopleLikedAdapter(activity, R.layout.people_liked_list_item, peopleLiked);
        ptrListView.setAdapter(adapter);
        adapter.setFragment(this);

        // The footer must exist before showFooter or dismissFooter is called, as both dereference
        // it.
        addLoadPeopleSeenFooter();

        //Setting PullToRefreshListener logic
        ptrListener = new PeopleLikedRefreshListListener(activity.getPeopleLikedHandler());
        if (ptrListView == null) {
            Log.d(TAG, "List NULL");
        } else {
            ptrListView.setOnRefreshListener(ptrListener);
        }

        // Setting EndlessScroll logic
        ListView actualListView = ptrListView.getRefreshableView();
        // The refresh and scroll listeners post to the same PeopleLikedHandler, so loading first
        // pages and loading later pages share one message path.
        scrollListener = new PeopleLikedEndlessScrollListener(activity.getPeopleLikedHandler());
        actualListView.setOnScrollListener(scrollListener);

        // The list stays in the loading state until some handler message replaces it, for example
        // through showList or noPeopleLiked.
        HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING);
    }

    /**
     * The bar is visible only while SORTING_ORDER is stored, and it shows that stored value.
     */
    public void dismissTopBarAfterLoadingDismissed() {

        /*
            Setting visible filter top bar and showing which sorting the user applied
         */

        barFilterApplied = (LinearLayout) fragmentView.findViewById(R.id.people_liked_bar_filters_applied);

        // Needs fragmentView from onCreateView. Unlike settingBarFilterApplied, the stored value
        // is shown as is, with no prefix text, and it is kept in the fields barFilterApplied and
        // sorting.
        if (TangleApplication.getStorage().getString("SORTING_ORDER") != null) {

            sorting = (TextView) fragmentView.findViewById(R.id.people_liked_bar_filters_applied_sorting);

            String sortingSaved = TangleApplication.getStorage().getString("SORTING_ORDER");

            sorting.setText(sortingSaved);

            barFilterApplied.setVisibility(View.VISIBLE);
        } else {
            barFilterApplied.setVisibility(View.GONE);
        }
    }

    public void hideSortingTopBar() {

        /*
            Hide sorting top bar
         */
        try {
            // If fragmentView is still null, the bar is looked up through the activity instead.
            LinearLayout barFilterApplied = (LinearLayout) fragmentView.findViewById(R.id.people_liked_bar_filters_applied);
            barFilterApplied.setVisibility(View.GONE);
        } catch (NullPointerException ex) {
            LinearLayout barFilterApplied = (LinearLayout) activity.findViewById(R.id.people_liked_bar_filters_applied);
            barFilterApplied.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading footer, asks for the feedbacks to be cleared and the sorting action shown,
     * then makes the list visible if it exists.
     */
    public void showList() {

        dismissFooter();
        HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_CLEAR_FEEDBACKS);
        HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.ACTIONBAR_SHOW_SORTING);

        if (ptrListView != null)
            ptrListView.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the list; the adapter and its data are left as they are.
     */
    public void clearList() {
        if (ptrListView != null)
            ptrListView.setVisibility(View.GONE);
    }

    public void clearScreen() {
        clearList();
        HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_CLEAR_FEEDBACKS);
    }

    /**
     * loadingFooter must already be inflated by onActivityCreated. The heart-beat animation runs
     * on the footer's image, with a HeartBeatListener given the activity and that image.
     */
    public void showFooter() {

        ImageView footerImage = (ImageView) loadingFooter.findViewById(R.id.footer_image);
        //Starting heart beat animation
        Animation heartBeatAnim = AnimationUtils.loadAnimation(activity, R.anim.heart_beat);
        heartBeatAnim.setAnimationListener(new HeartBeatListener(activity, footerImage));
        footerImage.startAnimation(heartBeatAnim);

        // Any earlier copy is removed first, so the footer is attached once. dismissFooter only
        // hides it and leaves it attached.
        getListView().removeFooterView(loadingFooter);
        getListView().addFooterView(loadingFooter);
        // Needed because dismissFooter leaves the footer set to GONE.
        loadingFooter.setVisibility(View.VISIBLE);
    }    

    public void dismissFooter() {

        // Clears any animation on the footer view itself and hides it; showList calls this before
        // the list is shown.
        loadingFooter.clearAnimation();
        loadingFooter.setVisibility(View.GONE);

    }

    /**
     * Shows the bar while SORTING_ORDER is stored. The text is set only when the value equals one
     * of the two SortingFragment constants, as sorting_applied_text followed by that value. Any
     * other stored value leaves the old text in place while the bar is still shown.
     */
    public void settingBarFilterApplied(){

        /*
            Setting visible filter top bar and showing which sorting the
            user applied
         */

        LinearLayout barFilterApplied = (LinearLayout) fragmentView.findViewById(R.id.people_liked_bar_filters_applied);

        if (TangleApplication.getStorage().getString("SORTING_ORDER") != null) {

            TextView filterBody = (TextView) fragmentView.findViewById(R.id.people_liked_bar_filters_applied_sorting);

            barFilterApplied.setVisibility(View.VISIBLE);

            //retrieving sorting of applied filter and showing it in the top info bar
            String sorting = TangleApplication.getStorage().getString("SORTING_ORDER");

            Log.d(TAG, "BAR SORTING " + sorting);

            // sorting is non-null here, because the same key was checked just above.
            if (sorting.equals(SortingFragment.SORTING_ORDER_TIME_LIKED)) {

                filterBody.setText(TangleApplication.getAppContext().getResources().
                        getString(R.string.sorting_applied_text) + sorting);

            } else if(sorting.equals(SortingFragment.SORTING_ORDER_TIME_LAST_SEEN)){
                filterBody.setText(TangleApplication.getAppContext().getResources().
                        getString(R.string.sorting_applied_text) + sorting);
            }

        } else {
            barFilterApplied.setVisibility(View.GONE);
        }
    }

    public void noPeopleLiked() {
        HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_LIKED_SHOW_NO_PEOPLE_LIKED);
    }

    /**
     * Inflated with no parent, so the view stands alone until showFooter attaches it to the list.
     */
    private void addLoadPeopleSeenFooter() {

        Log.d(TAG,"   loading people footer");

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFooter = inflater.inflate(R.layout.old_people_seen_footer, null, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // analyticsHandler is created in onActivityCreated, which runs before onStart.
        HandlerUtility.sendMessage(analyticsHandler, AnalyticsHandler.ANALYTICS_ON_START_FRAGMENT);
    }

    /**
     * Registered here and unregistered in onDestroy, so the receiver keeps working while the
     * fragment is stopped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // blockPersonReceiver lives as long as the fragment, so a block made on the profile in
        // front of this screen still reaches the list.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(blockPersonReceiver, new IntentFilter("block_person_done"));
    }

    /**
     * The receiver is unregistered before it is registered, so a pause followed by a resume
     * without onStop does not register it a second time.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");
        // newMatchReceiver stays registered until onStop, so it still receives broadcasts while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMatchReceiver);
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(newMatchReceiver, new IntentFilter("notify_new_match"));

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while getActivity() is still
        // available.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blockPersonReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMatchReceiver);
    }

    /**
     * A handler set before onCreateView is kept, since onCreateView fills the field only when it
     * is null.
     */
    public void setOnScreenHandler(OnScreenHandler onScreenHandler){
        this.onScreenHandler = onScreenHandler;
    }

    public OnScreenHandler getOnScreenHandler(){
        return this.onScreenHandler;
    }

    public ArrayList<PersonSeenModel> getPeopleLiked() {
        return peopleLiked;
    }

    public void setPeopleLiked(ArrayList<PersonSeenModel> peopleLiked) {
        this.peopleLiked = peopleLiked;
    }

    public PeopleLikedAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces only the field that the receivers and getAdapter use; the list view keeps the
     * adapter set in onActivityCreated.
     */
    public void setAdapter(PeopleLikedAdapter adapter) {
        this.adapter = adapter;
    }

    public PullToRefreshListView getPtrListView() {
        return ptrListView;
    }

    /**
     * Replaces only the field; the listeners stay on the list found in onActivityCreated.
     */
    public void setPtrListView(PullToRefreshListView ptrListView) {
        this.ptrListView = ptrListView;
    }

    public PeopleLikedRefreshListListener getPtrListener() {
        return ptrListener;
    }

    public void setPtrListener(PeopleLikedRefreshListListener ptrListener) {
        this.ptrListener = ptrListener;
    }

    public PeopleLikedEndlessScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(PeopleLikedEndlessScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setGetPeopleLikedService(GetPeopleLikedService service) {
        getPeopleLikedService = service;
    }

    public GetPeopleLikedService getGetPeopleLikedService() {
        return getPeopleLikedService;
    }
}
