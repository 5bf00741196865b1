package me.tangle.animation_listeners;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.tangle.R;

/**
 * Loops walk_people on four ImageViews at once.
 */
public class WalkPeopleListener implements Animation.AnimationListener
{
	
	private FragmentActivity activity = null;
	private ImageView imageView1 = null;
	private ImageView imageView2 = null;
	private ImageView imageView3 = null;
	private ImageView imageView4 = null;
	
	/**
	 * Consructor of WalkPeopleListener
	 * @param activity The activity calling the animation
	 * @param imageView1 The ImageView that needs to be animated
	 * @param imageView2 The ImageView that needs to be animated
	 * @param imageView3 The ImageView that needs to be animated
	 * @param imageView4 The ImageView that needs to be animated
	 */
	public WalkPeopleListener(FragmentActivity activity, ImageView imageView1, ImageView imageView2,
                              ImageView imageView3, ImageView imageView4)
	{
		this.activity = activity;
		this.imageView1 = imageView1;
		this.imageView2 = imageView2;
		this.imageView3 = imageView3;
		this.imageView4 = imageView4;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) 
	{
		// One Animation object and one listener serve all four views, so they restart together at
		// every end. None of the four views may be null.
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.walk_people);
		anim.setAnimationListener(this);
		this.imageView1.startAnimation(anim);
		this.imageView2.startAnimation(anim);
		this.imageView3.startAnimation(anim);
		this.imageView4.startAnimation(anim);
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
