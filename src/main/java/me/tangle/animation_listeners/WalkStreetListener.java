package me.tangle.animation_listeners;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.tangle.R;

/**
 * Loops the walk_street animation on one ImageView.
 */
public class WalkStreetListener implements Animation.AnimationListener
{
	
	private FragmentActivity activity = null;
	private ImageView imageView = null;
	
	/**
	 * Consructor of WalkStreetListener
	 * @param activity The activity calling the animation
	 * @param imageView The ImageView that needs to be animated
	 */
	public WalkStreetListener(FragmentActivity activity, ImageView imageView)
	{
		this.activity = activity;
		this.imageView = imageView;
	}
	
	
	@Override
	public void onAnimationEnd(Animation arg0) 
	{
		// A new walk_street animation carrying this listener starts at every end, so the street
		// keeps moving until the view's animation is replaced.
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.walk_street);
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
