/*
 * Builds the view animations for the filters screen: fades for a shadow and a time section, slides
 * across the screen width, a timed cascade of map pins, and clock and sorting animations loaded
 * from XML. Factory methods return a new Animation for the caller to start, while mapAnimation,
 * clockAnimation and sortingAnimation start animations on the views passed in. mapAnimation keeps
 * its pin animations in static fields that its delayed callbacks read when they run. Only
 * slideInAnimation calls DisplayUtility.setup; slideOutAnimation reads the width without doing so.
 */
package me.tangle.filters;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import me.tangle.R;
import me.tangle.utility.DisplayUtility;

public class FiltersAnimationsManager {

	// =========================================================================
	// Private members
	// =========================================================================

	private static AnimationSet pinInAnimation;
	/**
	 * Both pin animations are rebuilt on every mapAnimation call, and the posted runnables read
	 * these fields at run time, so a second call changes what callbacks still pending from the
	 * first call will start.
	 */
	private static Animation pinOutAnimation;

	/**
	 * Fades from transparent to opaque in 200 ms; fill-after keeps the view opaque after the end
	 * instead of snapping back.
	 */
	public static Animation showShadow() {
		Animation shadowInAnimation = new AlphaAnimation(0.0f, 1.0f);
		shadowInAnimation.setFillAfter(true);
		shadowInAnimation.setDuration(200);
		return shadowInAnimation;
	}

	public static Animation dismissShadow() {
		Animation shadowOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		shadowOutAnimation.setFillAfter(true);
		shadowOutAnimation.setDuration(200);
		return shadowOutAnimation;
	}

	public static Animation slideInAnimation(FragmentActivity context) {
		// Setup runs before the width query below; slideOutAnimation skips it and reads whatever
		// DisplayUtility last held.
		DisplayUtility.setup(context);
		float PDW = DisplayUtility.getPixels(DisplayUtility.getDpWidth());

		// Starts one screen width to the right (the dp width converted to pixels) and ends at the
		// view's own place, so the view enters from the right edge and slows down over 500 ms.
		Animation slideIn = new TranslateAnimation(PDW, 0, 0, 0);
		slideIn.setInterpolator(new DecelerateInterpolator());
		slideIn.setFillAfter(true);
		slideIn.setDuration(500);
		return slideIn;
	}

	public static Animation slideOutAnimation(FragmentActivity context) {
		float PDW2 = DisplayUtility.getPixels(DisplayUtility.getDpWidth());
		// Reverse of slideIn: moves from the view's place to one screen width right, speeding up
		// so it leaves quickly.
		Animation slideOut = new TranslateAnimation(0, PDW2, 0, 0);
		slideOut.setInterpolator(new AccelerateInterpolator());
		slideOut.setFillAfter(true);
		slideOut.setDuration(500);
		return slideOut;
	}

	
	
	public static void mapAnimation(final ImageView pin1,
			final ImageView pin2, final ImageView pin3, final ImageView pin4) {

		// Passing true makes the children share the set's interpolator; no duration is set on the
		// set, so the drop runs 1000 ms while the fade is done at 400 ms.
		pinInAnimation = new AnimationSet(true);
		pinInAnimation.setFillAfter(true);

		// Drops the pin into place from 40 pixels above.
		TranslateAnimation translatePin = new TranslateAnimation(0, 0, -40, 0);
		translatePin.setDuration(1000);
		translatePin.setFillAfter(true);

		AlphaAnimation alphaPin = new AlphaAnimation(0, 1);
		alphaPin.setDuration(400);
		alphaPin.setFillAfter(true);

		// No fill-after here; the GONE callbacks posted 400 ms after each fade-out hide the pin as
		// the fade ends.
		pinOutAnimation = new AlphaAnimation(1, 0);
		pinOutAnimation.setDuration(400);

		pinInAnimation.addAnimation(translatePin);
		pinInAnimation.addAnimation(alphaPin);

		// Pins appear one after another: 2, 4, 3, 1
		final Handler pinCascadeHandler = new Handler();
		// Timeline from the call: 1000 ms pin2 in; 2000 ms pin2 fades, pin4 in; 2400 pin2 gone;
		// 3000 pin4 fades, pin3 in; 3400 pin4 gone; 4000 pin3 fades, pin1 in; 4400 pin3 gone,
		// leaving pin1 shown. The Handler binds to the calling thread's Looper, so this must be
		// called on a thread that has one.
		pinCascadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pin2.setVisibility(View.VISIBLE);
				pin2.startAnimation(pinInAnimation);

			}
		}, 1000);

		pinCascadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pin2.startAnimation(pinOutAnimation);

				pin4.setVisibility(View.VISIBLE);

				pin4.startAnimation(pinInAnimation);

			}
		}, 2000);

		pinCascadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pin2.setVisibility(View.GONE);
			}
		}, 2400);

		pinCascadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pin4.startAnimation(pinOutAnimation);
				pin3.setVisibility(View.VISIBLE);
				pin3.startAnimation(pinInAnimation);

			}
		}, 3000);

		pinCascadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pin4.setVisibility(View.GONE);
			}
		}, 3400);

		pinCascadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pin3.startAnimation(pinOutAnimation);
				pin1.setVisibility(View.VISIBLE);
				pin1.startAnimation(pinInAnimation);

			}
		}, 4000);

		pinCascadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pin3.setVisibility(View.GONE);
			}
		}, 4400);

	}

	/**
	 * Both hands get the same 4000 ms and an ease-in-out curve, overriding the duration and
	 * interpolator from the XML, and start together.
	 */
	public static void clockAnimation(FragmentActivity fragmentActivity, ImageView clockMinutes, ImageView clockHours ) {
		int minutesTime = 4000;
		int hoursTime = minutesTime;
		
		Animation housAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.feedback_filters_clock_finite_hours);	
		housAnimation.setDuration(hoursTime);
		housAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		Animation minutesAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.feedback_filters_clock_finite_minutes);	
		minutesAnimation.setDuration(minutesTime);
		minutesAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		clockHours.startAnimation(housAnimation);
		clockMinutes.startAnimation(minutesAnimation);

	}

	public static void sortingAnimation(FragmentActivity fragmentActivity,
			ImageView sortingTop, ImageView sortingMiddle, ImageView sortingBottom) {

		// Each bar's timing comes entirely from its XML resource; the three are started back to
		// back.
		Animation sortingTopAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.sorting_top);
		sortingTop.startAnimation(sortingTopAnimation);

		Animation sortingMiddleAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.sorting_middle);
		sortingMiddle.startAnimation(sortingMiddleAnimation);

		Animation sortingBottomAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.sorting_bottom);
		sortingBottom.startAnimation(sortingBottomAnimation);

	}


	/**
	 * Fades in over 400 ms and holds; dismissTimeSection fades out in half that time, 200 ms.
	 */
	public static Animation showTimeSection() {
		Animation fadeTimeIn = new AlphaAnimation(0.0f , 1.0f);
		fadeTimeIn.setFillAfter(true);
		fadeTimeIn.setDuration(400);
		return fadeTimeIn;
	
	}

	public static Animation dismissTimeSection() {
		Animation fadeTimeOut = new AlphaAnimation(1.0f , 0.0f);
		fadeTimeOut.setFillAfter(true);
		fadeTimeOut.setDuration(200);
		return fadeTimeOut;
	}
	
	

}
