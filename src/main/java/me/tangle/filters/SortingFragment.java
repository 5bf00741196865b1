package me.tangle.filters;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.filters.first_use_dialogs.SortingDialog;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.OnScreenHandler;
import me.tangle.tabs.people_liked.GetPeopleLikedService;
import me.tangle.tabs.people_liked.PeopleLikedHandler;
import me.tangle.utility.HandlerUtility;

/**
 * Fragment to sorting people.
 * 
 */
public class SortingFragment extends SherlockFragment {

    private static ScrollView sortingContainer;
    /**
     * Same key that SplashActivity.resetSharedVariables() clears with null, so each app start
     * reopens this fragment with no stored order.
     */
    public static final String SORTING_ORDER_KEY = "SORTING_ORDER";
    /**
     * Resolved from string resources when the class loads, so the application context must already
     * exist by then. The stored order is this display text, so a saved value matches a constant
     * only if the resource text is unchanged.
     */
    public static final String SORTING_ORDER_TIME_LIKED = TangleApplication.getAppContext().getResources()
	    .getString(R.string.sorting_order_1);
    public static final String SORTING_ORDER_TIME_LAST_SEEN = TangleApplication.getAppContext().getResources()
	    .getString(R.string.sorting_order_2);
    public static String sortingOrder;
    private static ImageView sortingShadow;
    private View fragmentLayout;
    private HomeActivity activity;
    private PeopleLikedHandler peopleLikedHandler;
    private static ImageView iconTop;
    private static ImageView iconMiddle;
    private static ImageView iconBottom;
    private TextView ordering1;
    private TextView ordering2;
    private boolean showAnimations = true;
    public static final String IS_SORTING_FRAGMENT_OPEN = "sorting_fragment_status";
    private AnalyticsEventsHandler analyticsEventsHandler;
    public static final String SORTING_DIALOG = "sorting_dialog";
    // FLAGS
    public static final int DIALOG_NOT_SHOWED = 0;
    public static final int DIALOG_SHOWED = 1;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// The host must be a HomeActivity or the cast throws. The handler is read once here and reused
	// by every later order() call.
	this.activity = (HomeActivity) getActivity();
	this.peopleLikedHandler = this.activity.getPeopleLikedHandler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	// define the layout
	fragmentLayout = inflater.inflate(R.layout.sorting_fragment, container, false);
	sortingShadow = (ImageView) fragmentLayout.findViewById(R.id.sorting_shadow);
	sortingContainer = (ScrollView) fragmentLayout.findViewById(R.id.sorting_container);
	iconTop = (ImageView) fragmentLayout.findViewById(R.id.sorting_order_icon_top);
	iconMiddle = (ImageView) fragmentLayout.findViewById(R.id.sorting_order_icon_middle);
	iconBottom = (ImageView) fragmentLayout.findViewById(R.id.sorting_order_icon_bottom);

	ordering1 = (TextView) fragmentLayout.findViewById(R.id.sorting_order_selection1);
	ordering2 = (TextView) fragmentLayout.findViewById(R.id.sorting_order_selection2);

	ordering1.setText(SORTING_ORDER_TIME_LIKED);
	ordering2.setText(SORTING_ORDER_TIME_LAST_SEEN);

	return fragmentLayout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	analyticsEventsHandler = new AnalyticsEventsHandler();
	// dim background
	sortingShadow.setVisibility(View.VISIBLE);
	// setOrders() below must run before the order is restored. It preselects ordering1 and
	// installs the listeners that restorePreviousFilter() then overrides.
	sortingShadow.startAnimation(FiltersAnimationsManager.showShadow());
	// animated dialog
	sortingContainer.startAnimation(FiltersAnimationsManager.slideInAnimation(getActivity()));

	// define filter views
	setOrders();
	// restore values
	sortingOrder = TangleApplication.getStorage().getString(SORTING_ORDER_KEY);
	// Null means nothing stored yet, either never chosen or cleared at app start. Only that case
	// keeps the icon animations on.
	Log.i("FILTERS", "FilterPlace retrieve " + sortingOrder);
	// FILTER ORDER
	if (sortingOrder != null) {
	    // do not start animations
	    this.showAnimations = false;

	} else {
	    // first time select "time liked" by default
	    sortingOrder = FiltersButtonManager.selectButtonOrder(ordering1);
	}

	// Clears both buttons and reselects from sortingOrder. A value equal to neither constant
	// leaves both buttons cleared and sortingOrder unchanged.
	restorePreviousFilter();

	// start animations
	if (showAnimations) {
	    // Runs only when no order was stored, i.e. the first open after an app start.
	    FiltersAnimationsManager.sortingAnimation(getActivity(), iconTop, iconMiddle, iconBottom);
	}

    }

    @Override
    public void onStart() {
	super.onStart();
	// track the screen view
	HandlerUtility.sendMessage(new AnalyticsHandler(getActivity(), SortingFragment.class.getName()), AnalyticsHandler.ANALYTICS_ON_START_FRAGMENT);

    }

    @Override
    public void onResume() {
	super.onResume();

	// set in AppStorage the sorting fragment status
	TangleApplication.getStorage().storeBoolean(IS_SORTING_FRAGMENT_OPEN, true);

	// check if it's the first time that the user open this dialog
	if (TangleApplication.getStorage().getInt(SORTING_DIALOG) == DIALOG_NOT_SHOWED) {
	    // show dialog
	    SortingDialog firstUseDialog = new SortingDialog(this);
	    // Shown on every resume while the stored value equals DIALOG_NOT_SHOWED. Only the dialog's
	    // own button stores DIALOG_SHOWED.
	    firstUseDialog.show(getActivity().getSupportFragmentManager(), SORTING_DIALOG);
	}

    }

    @Override
    public void onPause() {
	super.onPause();

	// set in AppStorage the sorting fragment status
	TangleApplication.getStorage().storeBoolean(IS_SORTING_FRAGMENT_OPEN, false);

    }

    /**
     * prepare the filters order
     */
    private void setOrders() {
	// select the default button
	FiltersButtonManager.selectButtonTime(ordering1);

	// order
	// TIME LIKE
	ordering1.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// clearButtonsOrder old selection
		FiltersButtonManager.clearButtonsOrder(ordering1, ordering2);

		// set the selected button
		if (ordering1.isSelected()) {
		    // Both branches call order(), so every tap persists the order, reloads the list and
		    // closes the fragment.
		    sortingOrder = FiltersButtonManager.selectButtonOrder(ordering2);
		    order();
		} else {
		    sortingOrder = FiltersButtonManager.selectButtonOrder(ordering1);
		    order();
		}

	    }
	});

	// TIME LAST SEEN
	ordering2.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// clearButtonsOrder old selection
		FiltersButtonManager.clearButtonsOrder(ordering1, ordering2);
		// set the selected button
		if (ordering2.isSelected()) {
		    // Both branches call order(), so every tap persists the order, reloads the list and
		    // closes the fragment.
		    sortingOrder = FiltersButtonManager.selectButtonOrder(ordering1);
		    order();
		} else {
		    sortingOrder = FiltersButtonManager.selectButtonOrder(ordering2);
		    order();
		}

	    }
	});

    }

    /**
     * restore previous selected filter
     */
    private void restorePreviousFilter() {

	FiltersButtonManager.clearButtonsOrder(ordering1, ordering2);
	if (SORTING_ORDER_TIME_LIKED.equals(sortingOrder)) {
	    // Restoring uses selectButtonTime, not selectButtonOrder, and takes its return value as
	    // the order.
	    sortingOrder = FiltersButtonManager.selectButtonTime(ordering1);
	} else if (SORTING_ORDER_TIME_LAST_SEEN.equals(sortingOrder)) {
	    sortingOrder = FiltersButtonManager.selectButtonTime(ordering2);
	}
    }

    /**
     * order the people liked list
     */
    public void order() {
	// reset paging
	TangleApplication.getStorage().storeString("paging_people_liked", null);
	// store the new order
	TangleApplication.getStorage().storeString(SORTING_ORDER_KEY, sortingOrder);
	// Paging is reset before the reload so the list starts again from its first page rather than
	// continuing the previous order's paging.
	Log.i("FILTERS", "SortingOrder saving " + sortingOrder);
	// notify the screen handler of the new order
	HandlerUtility.sendMessage(activity.getOnScreenHandler(), OnScreenHandler.PEOPLE_LIKED_SHOW_LOADING_WITH_FILTERS);
	// get People Liked order
	if (sortingOrder.equalsIgnoreCase(SORTING_ORDER_TIME_LIKED)) {
	    // analytics
	    HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SORTING_LIKE_TIME_USED);
	    // download people list already sorted by the newly selected order
	    GetPeopleLikedService servicePeopleLiked = new GetPeopleLikedService(peopleLikedHandler, "like_time");
	    // run() is called directly, so its body executes on the thread handling the click, before
	    // close() below.
	    servicePeopleLiked.run();

	} else {

	    // analytics
	    HandlerUtility
		    .sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.SORTING_LAST_TIME_SEEN_USED);
	    // download people list already sorted by the newly selected
	    // order
	    GetPeopleLikedService servicePeopleLiked = new GetPeopleLikedService(peopleLikedHandler,
		    "last_time_seen");
	    // Any order other than time liked, compared ignoring case, falls through to
	    // "last_time_seen". sortingOrder must be non-null here.
	    servicePeopleLiked.run();

	}
	// close extended action bar
	close();
    }

    // PRIVATE
    /**
     * Close the sorting fragment on the action bar.
     */
    private void close() {
	((HomeActivity) getActivity()).getActionBarManager().closeSortingFragment();
    }

    /**
     * animate out and remove the fragment
     */
    public void closeFragment() {

	// get shadow off
	sortingShadow.startAnimation(FiltersAnimationsManager.dismissShadow());
	// getting sorting off
	sortingContainer.startAnimation(FiltersAnimationsManager.slideOutAnimation(getActivity()));
	// remove fragment from stack
	Handler handler = new Handler();
	// The 500 ms delay lets the shadow and slide-out animations play before the fragment is
	// removed.
	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (getActivity() == null) {
		    return;
		}
		getActivity().getSupportFragmentManager().beginTransaction().remove(getFragment()).commitAllowingStateLoss();
	    }
	}, 500L);
    }

    /**
     * @return the fragment
     */
    private SortingFragment getFragment() {
	// Needed because inside the Runnable in closeFragment() "this" refers to the Runnable, not the
	// fragment.
	return this;
    }
}
