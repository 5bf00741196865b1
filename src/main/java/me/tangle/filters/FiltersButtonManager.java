/*
 * Sets the look and state flags of the filter screen's TextView buttons and turns a selected
 * button's label into a filter value. Buttons move between three states: available (grey frame,
 * activated, not selected), disabled (light frame, clicks replaced by a toast) and selected (red,
 * activated and selected). The selected flag is what clearButtonsTimeSelected checks to reset only
 * the chosen time button. The select methods return the filter value: place returns the label
 * itself, time maps localized labels to fixed keys, and order matches labels against
 * SortingFragment constants.
 */
package me.tangle.filters;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.tangle.R;
import me.tangle.application.TangleApplication;

public class FiltersButtonManager {

	/**
	 * Available state, used by every clear method to reset buttons. It does not change the click
	 * listener, so a toast listener installed by deactivateButton stays in place.
	 */
	public static void activateButton(TextView buttonToActivate) {

		buttonToActivate.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.text_secondary));
		buttonToActivate.setBackgroundResource(R.drawable.frame_grey);
		buttonToActivate.setActivated(true);
		buttonToActivate.setSelected(false);
		
	}

	public static void deactivateButton(TextView buttonToDeactivate) {

		buttonToDeactivate.setTextColor(TangleApplication.getAppContext()
				.getResources().getColor(R.color.text_hint));
		buttonToDeactivate.setBackgroundResource(R.drawable.frame_greylight);
		// Replaces any earlier click listener with one that only shows a short toast saying the
		// button is off, so a tap no longer selects a filter.
		buttonToDeactivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(
						TangleApplication.getAppContext(),
						TangleApplication
								.getAppContext()
								.getResources()
								.getString(
										R.string.filters_deactivated_button),
						Toast.LENGTH_SHORT).show();
			}
		});
		// With both flags cleared, the button is neither activated nor selected, so
		// clearButtonsTimeSelected skips it.
		buttonToDeactivate.setLongClickable(false);
		buttonToDeactivate.setActivated(false);
		buttonToDeactivate.setSelected(false);
		
		
	}

	public static String selectButtonPlace(TextView buttonToSelectToogle) {
		buttonToSelectToogle.setTextColor(TangleApplication.getAppContext()
				.getResources().getColor(R.color.red));
		buttonToSelectToogle.setBackgroundResource(R.drawable.button_selector_color_red);
		buttonToSelectToogle.setActivated(true);
		buttonToSelectToogle.setSelected(true);
		// The displayed label is returned unmapped as the place filter value, so the value follows
		// the button text.
		String FilterPlace = (String) buttonToSelectToogle.getText();
		return FilterPlace;
	}

	public static String selectButtonTime(TextView buttonToSelectToogle) {
		buttonToSelectToogle.setTextColor(TangleApplication.getAppContext()
				.getResources().getColor(R.color.red));
		buttonToSelectToogle.setBackgroundResource(R.drawable.button_selector_color_red);
		buttonToSelectToogle.setActivated(true);
		buttonToSelectToogle.setSelected(true);
		// Stays null when the label matches none of the five strings below.
		String FilterTime = null;
		
		// Compares the visible label with each localized string so the returned key does not
		// depend on language: a button showing the filter_time_last_week text yields "last_week".
		if (TextUtils.equals(buttonToSelectToogle.getText(), TangleApplication.getAppContext()
				.getResources().getString(R.string.filter_time_today))) {
			FilterTime = "today";
		} else if (TextUtils.equals(buttonToSelectToogle.getText(), TangleApplication.getAppContext()
				.getResources().getString(R.string.filter_time_yesterday))) {
			FilterTime = "yesterday";
		} else if (TextUtils.equals(buttonToSelectToogle.getText(), TangleApplication.getAppContext()
				.getResources().getString(R.string.filter_time_last_weekend))) {
			FilterTime = "last_weekend";
		} else if (TextUtils.equals(buttonToSelectToogle.getText(), TangleApplication.getAppContext()
				.getResources().getString(R.string.filter_time_last_week))) {
			FilterTime = "last_week";
		} else if (TextUtils.equals(buttonToSelectToogle.getText(), TangleApplication.getAppContext()
				.getResources().getString(R.string.filter_time_more))) {
			FilterTime = "more";
		}
		return FilterTime;
	}

	public static String selectButtonOrder(TextView buttonToSelectToogle) {
		buttonToSelectToogle.setTextColor(TangleApplication.getAppContext()
				.getResources().getColor(R.color.red));
		buttonToSelectToogle.setBackgroundResource(R.drawable.button_selector_color_red);
		buttonToSelectToogle.setActivated(true);
		buttonToSelectToogle.setSelected(true);
		String FilterOrder = null;
		// Unlike time, the label is compared directly to the SortingFragment constants and the
		// matching constant itself is returned; any other label gives null.
		if (TextUtils.equals(buttonToSelectToogle.getText(), SortingFragment.SORTING_ORDER_TIME_LIKED)) {
			FilterOrder = SortingFragment.SORTING_ORDER_TIME_LIKED;
		} else if (TextUtils.equals(buttonToSelectToogle.getText(), SortingFragment.SORTING_ORDER_TIME_LAST_SEEN)) 
		{
			FilterOrder = SortingFragment.SORTING_ORDER_TIME_LAST_SEEN;
		}
		return FilterOrder;
	}

	/**
	 * numberOfPlaces picks which buttons are in use: 1 resets only placeOdd, 2 the first pair, 3
	 * the first pair plus placeOdd, 4 the four regular ones, and any other value resets nothing.
	 * place3 and place4 are reset only in case 4.
	 */
	public static void clearButtonsPlace(int numberOfPlaces, TextView place1,
			TextView place2, TextView place3, TextView place4, TextView placeOdd) {
		switch (numberOfPlaces) {
		case 1:
			activateButton(placeOdd);
			break;
		case 2:
			activateButton(place1);
			activateButton(place2);
			break;
		case 3:
			activateButton(place1);
			activateButton(place2);
			activateButton(placeOdd);
			break;
		case 4:
			activateButton(place1);
			activateButton(place2);
			activateButton(place3);
			activateButton(place4);
			break;

		default:
			break;
		}
	}

	/**
	 * Resets all five time buttons to available, including any that deactivateButton had greyed
	 * out, whose toast listener remains.
	 */
	public static void clearButtonsTime(TextView timeToday,
			TextView timeYesterday, TextView timeLastWeekend,
			TextView timeLastWeek, TextView timeMore) {
		activateButton(timeToday);
		activateButton(timeYesterday);
		activateButton(timeLastWeekend);
		activateButton(timeLastWeek);
		activateButton(timeMore);
	}

	/**
	 * Unlike clearButtonsTime, resets only buttons whose selected flag is set: if only
	 * timeYesterday was selected, only it is repainted and disabled buttons keep their look.
	 */
	public static void clearButtonsTimeSelected(TextView timeToday,
            TextView timeYesterday, TextView timeLastWeekend,
            TextView timeLastWeek, TextView timeMore) {
		
	    if (timeToday.isSelected()) {
	        activateButton(timeToday);
        }
	    if (timeYesterday.isSelected()) {
	        activateButton(timeYesterday);
        }
	    if (timeLastWeekend.isSelected()) {
	        activateButton(timeLastWeekend);
        }
	    if (timeLastWeek.isSelected()) {
	        activateButton(timeLastWeek);
        }
	    if (timeMore.isSelected()) {
	        activateButton(timeMore);
        }
       
    }

	public static void clearButtonsOrder(TextView ordering1, TextView ordering2) {
		activateButton(ordering1);
		activateButton(ordering2);
	}
	
	/**
	 * The three footer states share the big text size, passed as raw pixels because getDimension
	 * already converts the dimen to pixels; any other unit would scale it twice.
	 */
	public static void showButtonDone(TextView filtersButton) {
		filtersButton.setBackgroundResource(R.drawable.frame_red_full);
		filtersButton.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.white));
		filtersButton.setText(R.string.filters_done);
		filtersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TangleApplication.getAppContext().getResources().getDimension(R.dimen.text_button_big));
	}
	
	public static void showButtonCancel(TextView filtersButton){
		filtersButton.setBackgroundResource(R.drawable.frame_grey_full);
		filtersButton.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.white));
		filtersButton.setText(R.string.filters_cancel);
		filtersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TangleApplication.getAppContext().getResources().getDimension(R.dimen.text_button_big));
	}
	
	/**
	 * Resting state: white background from a color resource, secondary text colour and the filters
	 * message.
	 */
	public static void dismissButton(TextView filtersButton){
		filtersButton.setBackgroundResource(R.color.white);
		filtersButton.setTextColor(TangleApplication.getAppContext().getResources().getColor(R.color.text_secondary));
		filtersButton.setText(R.string.filters_message);
		filtersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TangleApplication.getAppContext().getResources().getDimension(R.dimen.text_button_big));
	}

}
