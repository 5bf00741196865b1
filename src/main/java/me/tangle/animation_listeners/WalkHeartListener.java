/*
 * Loops one of four heart walk animations on an ImageView. When a run ends, onAnimationEnd loads
 * the resource chosen by count, attaches itself as listener and restarts it on the same view, so
 * each end starts the next identical run.
 */
package me.tangle.animation_listeners;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.tangle.R;

public class WalkHeartListener implements Animation.AnimationListener
{
	/**
	 * Values for count that match the four branches in onAnimationEnd, which load walk_heart_1
	 * through walk_heart_4.
	 */
	public static final int ANIMATION_HEART_1 = 1;
	public static final int ANIMATION_HEART_2 = 2;
	public static final int ANIMATION_HEART_3 = 3;	
	public static final int ANIMATION_HEART_4 = 4;	


	private FragmentActivity activity = null;
	private ImageView imageView = null;
	private int count = 0;
	/**
	 * Consructor of WalkHeartListener
	 * @param activity The activity calling the animation
	 * @param imageView The ImageView that needs to be animated
	 * @param count number indicating which animation to call
	 */
	public WalkHeartListener(FragmentActivity activity, ImageView imageView, int count)
	{
		this.activity = activity;
		this.imageView = imageView;
		this.count = count;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) 
	{
		Animation anim = null;
		// count never changes, so a listener built with count 3 loads walk_heart_3 on every pass
		// and repeats the same heart.
		if(this.count == 1)
			anim = AnimationUtils.loadAnimation(activity, R.anim.walk_heart_1);
		else if(this.count == 2)
			anim = AnimationUtils.loadAnimation(activity, R.anim.walk_heart_2);
		else if(this.count == 3)
			anim = AnimationUtils.loadAnimation(activity, R.anim.walk_heart_3);
		else if(this.count == 4)
			anim = AnimationUtils.loadAnimation(activity, R.anim.walk_heart_4);

		// Setting this as the listener of the newly loaded animation chains the next run; the
		// activity serves only as the context for loading the resource.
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
