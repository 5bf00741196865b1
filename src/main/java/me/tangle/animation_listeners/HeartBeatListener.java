package me.tangle.animation_listeners;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.tangle.R;

/**
 * Loops the heart_beat animation on one ImageView by restarting it each time it ends.
 */
public class HeartBeatListener implements Animation.AnimationListener
{
	
	private FragmentActivity activity = null;
	private ImageView imageView = null;
	/**
	 * Consructor of HeartBeatListener
	 * @param activity The activity calling the animation
	 * @param imageView The ImageView that needs to be animated
	 */
	public HeartBeatListener(FragmentActivity activity, ImageView imageView)
	{
		this.activity = activity;
		this.imageView = imageView;
	}
	
	
	
	@Override
	public void onAnimationEnd(Animation arg0) 
	{
		// A fresh animation carrying this same listener starts at every end, so the beat repeats
		// until the view's animation is cleared or replaced.
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.heart_beat);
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
