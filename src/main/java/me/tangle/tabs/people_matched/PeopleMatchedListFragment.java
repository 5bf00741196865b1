package me.tangle.tabs.people_matched;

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
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.animation_listeners.HeartBeatListener;
import me.tangle.models.MatchModel;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.tabs.people_liked.PeopleLikedListFragment;
import me.tangle.utility.HandlerUtility;

/**
 * Shows matched people in a pull-to-refresh list with an endless-scroll footer. Feedback screens
 * are driven by messages to the on-screen handler.
 */
public class PeopleMatchedListFragment extends SherlockListFragment {

	private static final String TAG = PeopleMatchedListFragment.class.getSimpleName();
	
	private PeopleMatchedFeedbackManager peopleMatchedFeedbackManager = null;

	private HomeActivity activity;
	private PullToRefreshListView ptrListView;
	private ArrayList<MatchModel> peopleMatched;
	private PeopleMatchedAdapter adapter;
	private OnScreenHandler onScreenHandler = null;
	
	private GetPeopleMatchedService getPeopleMatchedService = null;
	private PeopleMatchedRefreshListListener ptrListener = null;
	private PeopleMatchedEndlessScrollListener scrollListener = null;
	private View loadingFooter;
	private View fragmentView;
	
	// analytics object 
	private AnalyticsHandler analyticsHandler;
	
	/**
	 * Receives intent from the dialogs to update the UI after blocking a person.
	 */
	private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			Log.d(TAG, "NOTIFY BLOCK DONE");
			
			final Bundle extras = intent.getExtras();
			// Bundle.getInt gives 0 when "position" is absent. -1 means there is no item to
			// remove. getExtras must not be null.
			int position = extras.getInt("position");
			
			// 2: the block came from the people matched fragment
			if (extras.getInt("from_fragment") == 2 && position != -1) {
		        getAdapter().remove(getAdapter().getItem(position));
		        getAdapter().notifyDataSetChanged();
			} 
			
			// Runs for every block broadcast, even ones from other fragments. Any broadcast that
			// finds the list empty sends 53.
			if (getAdapter().getCount() == 0) {
				HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_MATCHED_SHOW_NO_PEOPLE_MATCHED);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach()");
		// Uses getActivity() rather than the parameter. The cast requires a HomeActivity.
		this.activity = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.people_matched_list_fragment, container, false);
		
		// The handler may already have been given through setOnScreenHandler. Otherwise it comes
		// from the activity, and a new one is built as a last resort.
		if (onScreenHandler == null) {
			if (activity == null) {
				activity = (HomeActivity) getActivity();
			}
			onScreenHandler = activity.getOnScreenHandler();
			Log.e(TAG, "* Recovered onScreenHandler (was null)");
			if (onScreenHandler == null) {
				onScreenHandler = new OnScreenHandler(activity);
				Log.e(TAG, "* Created a new onScreenHandler (was still null)");
			}
		}
		
		// A new manager is built on every view creation and rebinds the shared feedback views. It
		// must exist before any feedback message is handled.
		peopleMatchedFeedbackManager = new PeopleMatchedFeedbackManager(this, fragmentView);
		peopleMatchedFeedbackManager.settingFeedbacks();
		
		// On first creation ptrListView is still null (it is assigned in onActivityCreated), so
		// only the message is sent.
		clearScreen();
		
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG,"onActivityCreated()");
		
		analyticsHandler = new AnalyticsHandler(getActivity(), PeopleMatchedListFragment.class.getName());
		
		// setting up PullToRefresh view
		ptrListView = (PullToRefreshListView) this.getActivity().findViewById(R.id.matches_pull_to_refresh_list);
		peopleMatched = new ArrayList<MatchModel>();
		adapter = new PeopleMatchedAdapter(activity, R.layout.people_matched_list_item, peopleMatched);
		// The adapter wraps peopleMatched directly, so adapter changes show in getMatches().
		ptrListView.setAdapter(adapter);
		adapter.setFragment(this);
		// add footer
		addLoadPeopleMatchedFooter();
		
		// add listeners
		ptrListener = new PeopleMatchedRefreshListListener(activity.getPeopleMatchedHandler());
		if (ptrListView == null)
			Log.d(TAG,"List NULL");
		else
			ptrListView.setOnRefreshListener(ptrListener);
		
		// endless scroll
		final ListView actualListView = ptrListView.getRefreshableView();
		// Both the refresh and scroll listeners report to the activity's PeopleMatchedHandler, not
		// to this fragment.
		scrollListener = new PeopleMatchedEndlessScrollListener(activity.getPeopleMatchedHandler());
		actualListView.setOnScrollListener(scrollListener);
		
		// Must run after addLoadPeopleMatchedFooter, because dismissFooter dereferences
		// loadingFooter.
		showLoadingPeopleMatched();
	}
	
	/**
	 * Sends a message to show the feedback "loading people matched".
	 */
	public void showLoadingPeopleMatched() {
		clearList();
		dismissFooter();
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_MATCHED_SHOW_LOADING);
	}
	
	/**
	 * Sends a message to dismiss the feedback "loading people matched".
	 */
	public void dismissLoadingPeopleMatched() {
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_MATCHED_HIDE_LOADING);
	}
	
	/**
	 * Sends a message to show the list of people, instead of the feedback "loading people matched".
	 */
	public void showList() {
		dismissFooter();
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_MATCHED_CLEAR_FEEDBACKS);
		if (ptrListView != null)
			ptrListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the list of people matched.
	 */
	public void clearList() {
		if (ptrListView != null)
			ptrListView.setVisibility(View.GONE);
	}
	
	/**
	 * Clears everything that's being displayed.
	 */
	private void clearScreen() {
		clearList();
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_MATCHED_CLEAR_FEEDBACKS);
	}
	
	/**
	 * Shows the footer (loading more people matched).
	 */
	public void showFooter() {
		// Animating the footer heart
		ImageView footerImage = (ImageView) loadingFooter.findViewById(R.id.footer_image);
		Animation heartBeatAnim = AnimationUtils.loadAnimation(activity, R.anim.heart_beat);
		heartBeatAnim.setAnimationListener(new HeartBeatListener(activity, footerImage));
		footerImage.startAnimation(heartBeatAnim);

		// Any earlier copy is removed first, so the footer is attached once. Dismissing only sets
		// GONE.
		getListView().removeFooterView(loadingFooter);
		getListView().addFooterView(loadingFooter);
		loadingFooter.setVisibility(View.VISIBLE);
	}

	/**
	 * Dismisses the footer (loading more people matched).
	 */
	public void dismissFooter() {
		loadingFooter.clearAnimation();
		loadingFooter.setVisibility(View.GONE);
	}
	
	/**
	 * No matches to be displayed.
	 */
	public void noPeopleMatched() {
		HandlerUtility.sendMessage(onScreenHandler, OnScreenHandler.PEOPLE_MATCHED_SHOW_NO_PEOPLE_MATCHED);
	}
	
	/**
	 * Inflate the footer layout
	 */
	private void addLoadPeopleMatchedFooter() {
		Log.d(TAG,"   loading people footer");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. It is attached to the list in showFooter.
        loadingFooter = inflater.inflate(R.layout.old_people_seen_footer,null,false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		HandlerUtility.sendMessage(analyticsHandler, AnalyticsHandler.ANALYTICS_ON_START_FRAGMENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver lives as long as the fragment, so a block made on the profile in front of
		// this screen still reaches the list.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blockReceiver, new IntentFilter("block_person_done"));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blockReceiver);
		super.onDestroy();
	}
	
	public void setOnScreenHandler(OnScreenHandler onScreenHandler) {
		this.onScreenHandler = onScreenHandler;
	}
	
	public OnScreenHandler getOnScreenHandler() {
		return onScreenHandler;
	}
	
	public ArrayList<MatchModel> getMatches() {
		return peopleMatched;
	}
	
	public void setMatches(ArrayList<MatchModel> matches) {
		this.peopleMatched = matches;
	}
	
	public PeopleMatchedAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(PeopleMatchedAdapter adapter) {
		this.adapter = adapter;
	}
	
	public PullToRefreshListView getPtrListView() {
		return ptrListView;
	}
	
	public void setPtrListView(PullToRefreshListView ptrListView) {
		this.ptrListView = ptrListView;
	}
	
	public void setGetPeopleMatchedService(GetPeopleMatchedService getPeopleMatchedService) {
		this.getPeopleMatchedService = getPeopleMatchedService;
	}
	
	public GetPeopleMatchedService getGetPeopleMatchedService() {
		return getPeopleMatchedService;
	}
	
}
