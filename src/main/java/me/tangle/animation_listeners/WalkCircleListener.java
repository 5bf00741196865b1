package me.tangle.animation_listeners;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.tangle.R;

/**
 * Loops the walk_circle animation on one ImageView.
 */
public class WalkCircleListener implements Animation.AnimationListener
{
	
	private FragmentActivity activity = null;
	private ImageView imageView = null;
	/**
	 * Consructor of WalkCircleListener
	 * @param activity The activity calling the animation
	 * @param imageView The ImageView that needs to be animated
	 */
	public WalkCircleListener(FragmentActivity activity, ImageView imageView)
	{
		this.activity = activity;
		this.imageView = imageView;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) 
	{
		// Loading a new animation with this listener at every end keeps the loop going until the
		// view's animation is cleared or replaced.
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.walk_circle);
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
