/*
 * Loops one of three sorting animations on an ImageView. Each time a run ends, onAnimationEnd
 * loads the animation chosen by count and starts it on the same view with this listener attached,
 * so the next end repeats the cycle.
 */
package me.tangle.animation_listeners;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.tangle.R;

public class SortingAnimationListener implements Animation.AnimationListener
{
	/**
	 * Values for count that match the branches in onAnimationEnd: 1 is top, 2 is middle and 3 is
	 * bottom.
	 */
	public static final int ANIMATION_SORTING_TOP = 1;
	public static final int ANIMATION_SORTING_MIDDLE = 2;
	public static final int ANIMATION_SORTING_BOTTOM = 3;

	private FragmentActivity activity = null;
	private ImageView imageView = null;
	private int count = 0;
	/**
	 * Consructor of SortingAnimationListener
	 * @param activity The activity calling the animation
	 * @param imageView The ImageView that needs to be animated
	 * @param count number indicating which animation to call
	 */
	public SortingAnimationListener(FragmentActivity activity, ImageView imageView, int count)
	{
		this.activity = activity;
		this.imageView = imageView;
		this.count = count;
	}
	
	
	@Override
	public void onAnimationEnd(Animation arg0) 
	{
		Animation anim = null;
		// count is fixed at construction; for example, count 2 loads sorting_middle on every pass.
		if(this.count == 1)
			anim = AnimationUtils.loadAnimation(activity, R.anim.sorting_top);
		else if(this.count == 2)
			anim = AnimationUtils.loadAnimation(activity, R.anim.sorting_middle);
		else if(this.count == 3)
			anim = AnimationUtils.loadAnimation(activity, R.anim.sorting_bottom);
		
		// Reattaching this listener is what keeps the loop going; without it the animation would
		// play once more and stop.
		anim.setAnimationListener(this);
		this.imageView.startAnimation(anim);
	}

	@Override
	public void onAnimationRepeat(Animation arg0)
	{
		
		
	}

	@Override
	public void onAnimationStart(Animation arg0)
	{
		
		
	}

}
