/*
 * Builds Android view animations for a swipeable card and for its like or hide feedback overlay.
 * During a drag, each move gets a 1 ms animation with fill-after, so the card jumps to the finger
 * position and stays there. On release, 200 ms animations either fling the card away or bring it
 * back to rest. Drag rotation is the horizontal pixel offset divided by rotationRatio, and button
 * swipes turn by a fixed rotation times an orientation sign. Each snap-back method starts from the
 * angle its matching swipe method ends at, so the card turns back from where it stopped.
 */
package me.tangle.tabs.cards;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import me.tangle.utility.DisplayUtility;

public class CardsSwipeManager {

    /**
     * Degrees reached by a button swipe, scaled by orientation: 1 gives 20 degrees, -1 gives -20.
     */
    static final int rotation = 20;
    /**
     * Pixels of horizontal offset per degree of tilt; an offset of 200 gives 200/40 = 5 degrees.
     */
    private static int rotationRatio = 40;

    float DisplayDpWidth = DisplayUtility.getDpWidth();
	float DisplayPixelWidth = DisplayUtility.getPixels(DisplayDpWidth);

	/**
	 * When Touch drag to remove the card
	 */
	public static AnimationSet swipeManualAnimation(float fromX, float toX, float fromY, float toY){
	
		AnimationSet swipeAnimation;
		// Passing true makes every child animation share the set's interpolator.
		swipeAnimation = new AnimationSet(true);
		swipeAnimation.setFillAfter(true);
			
		TranslateAnimation changePositionAnimation = new TranslateAnimation(fromX,toX,fromY,toY);
		// A 1 ms duration makes the move effectively instant, and fill-after keeps the card at the
		// new position until the next touch event replaces the animation.
		changePositionAnimation.setDuration(1);
		changePositionAnimation.setFillAfter(true);
		
		// Tilt follows the drag. Pivot defaults to the view's top-left corner, and a move from 80
		// to 120 pixels turns the card from 2 to 3 degrees.
		RotateAnimation changeOrientationAnimation = new RotateAnimation(fromX/rotationRatio, toX/rotationRatio);
		changeOrientationAnimation.setDuration(1);
		changeOrientationAnimation.setFillAfter(true);
		
		swipeAnimation.addAnimation(changePositionAnimation);
		swipeAnimation.addAnimation(changeOrientationAnimation);
		return swipeAnimation;
	}
	

		
	/**
	 * Hide the feedback
	 */
	public static AlphaAnimation hideFeedbackManual(){
		// Alpha held at 0 with fill-after keeps the overlay invisible while the drag continues.
		AlphaAnimation hidingAnimationFeedback = new AlphaAnimation(0,0);
		hidingAnimationFeedback.setDuration(1);
		hidingAnimationFeedback.setFillAfter(true);
		return hidingAnimationFeedback;
	}
	

	
	/**
	 * Show the feedback
	 */
	public static AlphaAnimation showFeedbackManual(float swipeRatio){
		// swipeRatio is applied as a constant alpha, so 0.5 leaves the overlay half opaque until
		// the next call.
		AlphaAnimation showingAnimationFeedback = new AlphaAnimation(swipeRatio,swipeRatio);
		showingAnimationFeedback.setDuration(1);
		showingAnimationFeedback.setFillAfter(true);
		return showingAnimationFeedback;
	}
		
	/**
	 * When touch drag but not enough to remove the cards
	 */
	public static AnimationSet noSwipeAnimation(float fromX, float fromY){
	
		AnimationSet nullSwipeButtonAnimation = new AnimationSet(true);
		nullSwipeButtonAnimation.setFillAfter(true);
		
		// Slides back from the current offset to rest over 200 ms. The start angle fromX/40
		// matches what swipeManualAnimation left when given the same offset.
		TranslateAnimation changePosition = new TranslateAnimation(fromX,0,fromY,0);
		changePosition.setDuration(200);
		changePosition.setFillAfter(true);
		
		RotateAnimation changeOrientation = new RotateAnimation(fromX/rotationRatio, 0);
		changeOrientation.setDuration(200);
		changeOrientation.setFillAfter(true);
		
		nullSwipeButtonAnimation.addAnimation(changePosition);
		nullSwipeButtonAnimation.addAnimation(changeOrientation);
		return nullSwipeButtonAnimation;
	}
	
	/**
	 * Hide the feedback
	 */
	public static AlphaAnimation hideFeedbackNoSwipe(float swipeRatio){
		// Fades from the current overlay alpha to 0 over the same 200 ms, so the overlay and the
		// card finish together.
		AlphaAnimation hidingAnimationFeedback = new AlphaAnimation(swipeRatio,0);
		hidingAnimationFeedback.setDuration(200);
		hidingAnimationFeedback.setFillAfter(true);
		return hidingAnimationFeedback;
	}
	
	/**
	 * Fling the card over the screen
	 */
	public static AnimationSet swipeEdgeAnimation(float fromX, float toX, float fromY, float toY){
	
		AnimationSet swipeEdgeAnimation;
		swipeEdgeAnimation = new AnimationSet(true);
		swipeEdgeAnimation.setFillAfter(true);
			
		TranslateAnimation changePosition = new TranslateAnimation(fromX,toX,fromY,toY);
		changePosition.setDuration(200);
		
		// The end angle is twice the start angle, so the card keeps turning as it leaves. For
		// fromX 160, it turns from 4 to 8 degrees.
		RotateAnimation changeOrientation = new RotateAnimation(fromX/rotationRatio, 2*fromX/rotationRatio);
		changeOrientation.setDuration(200);
		
		swipeEdgeAnimation.addAnimation(changePosition);
		swipeEdgeAnimation.addAnimation(changeOrientation);
		return swipeEdgeAnimation;
	}
	
	/**
	 * Series of Animation that replace the card to its original position maintaining its original
	 * position and orientation
	 */
	public static AnimationSet nullSwipeEdgeAnimation(float fromX, float fromY, float fromRotation, boolean setDurationTrue){
	
	    int timeAnimation;
	    // true gives a 0 ms duration and an instant reset; false animates over 200 ms.
	    if(!setDurationTrue)
	        timeAnimation = 200;
	    else timeAnimation = 0;

		AnimationSet nullSwipeEdgeAnimation = new AnimationSet(true);
		nullSwipeEdgeAnimation.setFillAfter(true);
		
		TranslateAnimation changePosition = new TranslateAnimation(fromX,0,fromY,0);
		changePosition.setDuration(timeAnimation);
		
		// Starts at 2*fromRotation/40, the end angle of swipeEdgeAnimation when fromRotation
		// equals that call's fromX. For 160, it turns from 8 degrees back to 0.
		RotateAnimation changeOrientation = new RotateAnimation(2*fromRotation/rotationRatio,0);
		changeOrientation.setDuration(timeAnimation);
		
		
		nullSwipeEdgeAnimation.addAnimation(changePosition);
		nullSwipeEdgeAnimation.addAnimation(changeOrientation);
		return nullSwipeEdgeAnimation;
	}
	
	/**
	 * Hide the feedback
	 */
	public static AlphaAnimation hideFeedbackEdge(){
		// Fades from fully opaque to clear in 50 ms after a 150 ms delay, so it ends at 200 ms
		// together with the fling.
		AlphaAnimation hidingAnimationFeedback = new AlphaAnimation(1,0);
		hidingAnimationFeedback.setDuration(50);
		hidingAnimationFeedback.setStartOffset(150);
		hidingAnimationFeedback.setFillAfter(true);
		return hidingAnimationFeedback;
	}
		
	/**
	 * Series of animation that replace the card taking in account its orientation
	 *
	 *
	 * Swipe Animation when dragged on like or hide button
	 */
    public static AnimationSet swipeButtonAnimation(float toX, float orientation, float rotationAnchor){

        AnimationSet swipeButtonAnimation;
        swipeButtonAnimation = new AnimationSet(true);
        swipeButtonAnimation.setFillAfter(true);

        // Kept as a float but cast to int for each setDuration call.
        float duration = 200;

        TranslateAnimation changePosition = new TranslateAnimation(0,toX,0,0);
        changePosition.setDuration((int) duration);

        // Turns about the point (rotationAnchor, 0) on the card's top edge. The sign of
        // orientation sets the direction.
        RotateAnimation changeOrientation = new RotateAnimation(0,rotation*orientation,rotationAnchor,0);
        changeOrientation.setDuration((int) duration);

        swipeButtonAnimation.addAnimation(changePosition);
        swipeButtonAnimation.addAnimation(changeOrientation);
        return swipeButtonAnimation;
    }

	/**
	 * Series of Animation that replace the card to its original position maintaining its original
	 * position and orientation
     *
	 * Swipe Animation when dragged on like or hide button
	 */
	public static AnimationSet nullSwipeButtonAnimation(float fromX, float orientation, float rotationAnchor, boolean setDurationTrue){

	    int timeAnimation;
	    // Same switch as nullSwipeEdgeAnimation: true snaps instantly, false takes 200 ms.
	    if(!setDurationTrue)
	        timeAnimation = 200;
	    else timeAnimation = 0;

		AnimationSet nullSwipeEdgeAnimation = new AnimationSet(true);
		nullSwipeEdgeAnimation.setFillAfter(true);
		
		// The return is horizontal only, matching swipeButtonAnimation, which never moves the card
		// vertically.
		TranslateAnimation changePosition = new TranslateAnimation(fromX,0,0,0);
		changePosition.setDuration(timeAnimation);
		
		// Starts from the end angle of swipeButtonAnimation, about the same anchor, so the card turns
		// back from where it stopped.
		RotateAnimation changeOrientation = new RotateAnimation(rotation*orientation,0,rotationAnchor,0);
		changeOrientation.setDuration(timeAnimation);
		
		nullSwipeEdgeAnimation.addAnimation(changePosition);
		nullSwipeEdgeAnimation.addAnimation(changeOrientation);

		return nullSwipeEdgeAnimation;
	}
		
}
