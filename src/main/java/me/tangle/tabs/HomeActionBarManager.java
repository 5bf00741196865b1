/*
 * Drives the home screen's action bar: the logo, the filters and sorting buttons, the tab icons, a
 * no-connection banner and the reaction to the sliding menu opening or closing. The constructor
 * registers this object with the activity's OnScreenHandler, and page-dependent changes are sent
 * to that handler as messages. setActionBar looks up the views and wires the buttons, so it must
 * run once the activity's layout is in place, before the banner methods are used. The filters and
 * sorting panels are fragments added over android.R.id.content. The filtersOpen and sortingOpen
 * flags decide what a button click or back press does.
 */
package me.tangle.tabs;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.actionbarsherlock.internal.app.ActionBarWrapper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.filters.FiltersFragment;
import me.tangle.filters.SortingFragment;
import me.tangle.utility.HandlerUtility;

public class HomeActionBarManager {

	private static final String TAG = HomeActionBarManager.class.getSimpleName();

	private HomeActivity activity;
	private ActionBar actionBar;
	private SlidingMenu slidingMenu;

	/**
	 * These views are static, so every instance shares them, and each call to setActionBar
	 * overwrites them. Their show and hide methods check for null, so those methods do nothing if
	 * setActionBar has not yet run.
	 */
	private static RelativeLayout logo;
	private static RelativeLayout filtersButton;
	private static RelativeLayout sortingButton;
	private LinearLayout noConnectionLayout;

	/**
	 * filtersOpen is true only after a fragment has been created here. closeFiltersFragment relies
	 * on that, so setting the flag to true by hand without a fragment would leave the close call
	 * with nothing to close.
	 */
	public FiltersFragment filtersFragment = null;
	public boolean filtersOpen = false;

	public SortingFragment sortingFragment = null;
	public boolean sortingOpen = false;

	private AnalyticsEventsHandler analyticsEventsHandler;

	public HomeActionBarManager(HomeActivity activity, ActionBar actionBar,
			SlidingMenu slidingMenu) {
		this.activity = activity;
		this.actionBar = actionBar;
		this.slidingMenu = slidingMenu;

		this.analyticsEventsHandler = new AnalyticsEventsHandler();

		// Lets the OnScreenHandler call back into this manager.
		activity.getOnScreenHandler().setActionBarManager(this);
	}

	public void setSlidingMenu() {
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {

				// Page 0 hides the time-travel control, page 1 hides sorting, and page 2 hides
				// both; any other page sends nothing.
				switch (activity.getPageSelected()) {
				case 0:
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_HIDE_TIME_TRAVEL);
					break;
				case 1:
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_HIDE_SORTING);
					break;
				case 2:
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_HIDE_TIME_TRAVEL);
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_HIDE_SORTING);
					break;
				default:
					break;
				}

				// Standard navigation removes the tabs while the menu is open, and the visible
				// menu icon and logo are shown.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				actionBar.setLogo(R.drawable.ic_menu_24);

				showLogo();
			}
		});

		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {

				// Closing restores each page's control: time travel on page 0, sorting on page 1.
				// Page 2 sends hide messages for both, so neither is shown there after the menu
				// closes.
				switch (activity.getPageSelected()) {
				case 0:
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_SHOW_TIME_TRAVEL);
					break;
				case 1:
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_SHOW_SORTING);
					break;
				case 2:
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_HIDE_TIME_TRAVEL);
					HandlerUtility.sendMessage(activity.getOnScreenHandler(),
							OnScreenHandler.ACTIONBAR_HIDE_SORTING);
					break;
				default:
					break;
				}
				// This reverses the open listener: tabs come back, the logo drawable becomes the
				// transparent variant, and the logo view is hidden.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setLogo(R.drawable.ic_menu_transparent_24);

				hideLogo();
			}
		});
	}

	public void setActionBar() {
		// Logo.
		logo = (RelativeLayout) activity
				.findViewById(R.id.actionbar_home_logo);

		// Filters button.
		filtersButton = (RelativeLayout) activity
				.findViewById(R.id.actionbar_home_filters);
		filtersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!filtersOpen) {
					// FiltersFragment does not exist, open it.
					openFiltersFragment();

				} else {
					closeFiltersFragment();
				}
			}
		});

		// Sorting button.
		sortingButton = (RelativeLayout) activity
				.findViewById(R.id.actionbar_home_sorting);
		sortingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sortingOpen) {
					// SortingFragment does not exist, open it.
					openSortingFragment();

				} else {
					closeSortingFragment();
				}
			}
		});

		// ActionBarSherlock provides its own ActionBarImpl on older platforms and an
		// ActionBarWrapper around the native bar on newer ones. The embedded-tabs call has to
		// reach the real bar in either case.
		if (actionBar instanceof ActionBarImpl) {
			Log.i(TAG, "Embedding TABS PRE ICS");
			enableEmbeddedTabs(activity.getSupportActionBar());

		} else if (actionBar instanceof ActionBarWrapper) {

			try {
				Log.i(TAG, "Embedding TABS POST ICS");
				// The wrapper's private field mActionBar holds the native action bar. Any
				// reflection failure is logged, and the tabs stay in their default layout.
				Field actionBarField = actionBar.getClass().getDeclaredField(
						"mActionBar");
				actionBarField.setAccessible(true);
				Object someActionBar = actionBarField.get(actionBar);
				enableEmbeddedTabs(someActionBar);
			} catch (Exception e) {
				Log.e(TAG, "Error enabling embedded tabs", e);
			}
		}

		noConnectionLayout = (LinearLayout) activity
				.findViewById(R.id.no_connection);

		// Sorting starts hidden. INVISIBLE keeps the button's space in the layout, whereas
		// hideLogo uses GONE and frees it.
		hideSortingButton();
	}

	/**
	 * Calls the non-public setHasEmbeddedTabs(true) by reflection so that the tabs sit inside the
	 * action bar. A missing method or any other exception is logged and not rethrown.
	 */
	private void enableEmbeddedTabs(Object actionBar) {
		Log.i(TAG, "Embedding TABS");

		try {
			Method setHasEmbeddedTabsMethod = actionBar.getClass()
					.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);

			setHasEmbeddedTabsMethod.setAccessible(true);
			setHasEmbeddedTabsMethod.invoke(actionBar, true);
		} catch (Exception e) {
			Log.e(TAG, "Error marking actionbar embedded", e);
		}
	}

	// Returns true if the back press has been handled
	public boolean onBackPressed() {
		// Only one layer closes per press, in this order: sliding menu, then filters, then
		// sorting. With the menu and filters both open, the first press toggles the menu shut, the
		// second closes filters, and the third returns false so the activity handles it.
		final boolean isSlidingMenuNotNull = (slidingMenu == null) ? false
				: true;
		final boolean isSlidingMenuOpen = (isSlidingMenuNotNull) ? slidingMenu
				.isMenuShowing() : false;

		if (isSlidingMenuOpen) {
			slidingMenu.toggle();
		} else if (filtersOpen) {
			closeFiltersFragment();
		} else if (sortingOpen) {
			closeSortingFragment();
		} else {
			return false;
		}

		return true;
	}

	/**
	 * The selected tab gets the solid icon and the other two get transparent ones. Tabs at indexes
	 * 0 to 2 must exist; any other page value changes nothing and sends no message.
	 */
	public void onPageSelected(int pageSelected) {
		Resources res = activity.getResources();
		switch (pageSelected) {
		case 0:
			HandlerUtility.sendMessage(activity.getOnScreenHandler(),
					OnScreenHandler.PAGE_SELECTED_CARDS);

			actionBar.getSelectedTab().setIcon(
					res.getDrawable(R.drawable.ic_tab1_24));
			actionBar.getTabAt(1).setIcon(
					res.getDrawable(R.drawable.ic_tab2_transparent_24));
			actionBar.getTabAt(2).setIcon(
					res.getDrawable(R.drawable.ic_tab3_transparent_24));
			break;
		case 1:
			HandlerUtility.sendMessage(activity.getOnScreenHandler(),
					OnScreenHandler.PAGE_SELECTED_PEOPLE_LIKED);

			actionBar.getTabAt(0).setIcon(
					res.getDrawable(R.drawable.ic_tab1_transparent_24));
			actionBar.getSelectedTab().setIcon(
					res.getDrawable(R.drawable.ic_tab2_24));
			actionBar.getTabAt(2).setIcon(
					res.getDrawable(R.drawable.ic_tab3_transparent_24));
			break;
		case 2:
			HandlerUtility.sendMessage(activity.getOnScreenHandler(),
					OnScreenHandler.PAGE_SELECTED_PEOPLE_MATCHED);

			actionBar.getTabAt(0).setIcon(
					res.getDrawable(R.drawable.ic_tab1_transparent_24));
			actionBar.getTabAt(1).setIcon(
					res.getDrawable(R.drawable.ic_tab2_transparent_24));
			actionBar.getSelectedTab().setIcon(
					res.getDrawable(R.drawable.ic_tab3_24));
			break;
		default:
			break;
		}
	}

	public void showLogo() {
		if (logo != null)
			logo.setVisibility(View.VISIBLE);
	}

	public void hideLogo() {
		if (logo != null)
			logo.setVisibility(View.GONE);
	}

	/**
	 * noConnectionLayout has no null check, so this and dismissNoConnectionFeedback need
	 * setActionBar to have run first.
	 */
	public void showNoConnectionFeedback() {
		noConnectionLayout.setVisibility(View.VISIBLE);
	}

	public void dismissNoConnectionFeedback() {
		noConnectionLayout.setVisibility(View.GONE);
	}

	/**
	 * The analytics event depends on the stored is_first_session flag. Whether or not a fragment
	 * is added, the action bar always switches to standard mode with the home button disabled.
	 */
	public void openFiltersFragment() {
		if (TangleApplication.getStorage().getBoolean(
				"is_first_session")) {
			// First session
			HandlerUtility.sendMessage(analyticsEventsHandler,
					AnalyticsEventsHandler.TIME_TRAVEL_OPENED_FIRST_SESSION);
		} else {
			// Not the first session
			HandlerUtility.sendMessage(analyticsEventsHandler,
					AnalyticsEventsHandler.TIME_TRAVEL_OPENED);
		}

		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);

		// A fragment is added only when android.R.id.content holds none. If the sorting panel is
		// already there, no filters fragment is created and filtersOpen stays false.
		if (fragment == null) {
			filtersFragment = new FiltersFragment();
			fm.beginTransaction().add(android.R.id.content, filtersFragment)
					.commit();

			setFiltersOpen(true);
		}

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	/**
	 * The fragment closes itself through closeFragment, and the home button and tabs are then
	 * restored. This mirrors the action bar changes in openFiltersFragment.
	 */
	public void closeFiltersFragment() {
		// Close fragment
		filtersFragment.closeFragment();

		setFiltersOpen(false);

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	public void setFiltersOpen(boolean open) {
		filtersOpen = open;
	}

	public void showFiltersButton() {
		if (filtersButton != null)
			filtersButton.setVisibility(View.VISIBLE);
	}

	public void hideFiltersButton() {
		if (filtersButton != null)
			filtersButton.setVisibility(View.INVISIBLE);
	}

	public void openSortingFragment() {
		// Analytics stuff
		HandlerUtility.sendMessage(analyticsEventsHandler,
				AnalyticsEventsHandler.SORTING_OPENED);

		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);

		// The same guard as for filters: an already-present fragment, such as the filters panel,
		// prevents adding sorting and leaves sortingOpen false.
		if (fragment == null) {
			sortingFragment = new SortingFragment();
			fm.beginTransaction().add(android.R.id.content, sortingFragment)
					.commit();

			setSortingOpen(true);
		}

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	/**
	 * This depends on sortingFragment having been set by openSortingFragment. The click handler
	 * and onBackPressed only call it while sortingOpen is true.
	 */
	public void closeSortingFragment() {
		// Close fragment
		sortingFragment.closeFragment();

		setSortingOpen(false);

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	public void setSortingOpen(boolean open) {
		sortingOpen = open;
	}

	public void showSortingButton() {
		if (sortingButton != null)
			sortingButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike hideLogo, this uses INVISIBLE, so the button keeps its place in the bar.
	 */
	public void hideSortingButton() {
		if (sortingButton != null)
			sortingButton.setVisibility(View.INVISIBLE);
	}
}
