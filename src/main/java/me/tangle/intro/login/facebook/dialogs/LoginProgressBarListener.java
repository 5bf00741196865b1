/*
 * Makes the intro progress bar animation loop. Each time a run ends, it loads a new instance of
 * the intro_progress_bar animation, attaches itself as that instance's listener, and starts it on
 * the same image view. The start and repeat callbacks do nothing.
 */
package me.tangle.intro.login.facebook.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import me.tangle.R;

public class LoginProgressBarListener implements Animation.AnimationListener {

    private FragmentActivity    activity    = null;
    private ImageView           imageView   = null;

    public LoginProgressBarListener(FragmentActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    /**
     * Nothing here stops the loop; it continues for as long as each run reaches its end.
     */
    public void onAnimationEnd(Animation animation) {

        Animation loading = AnimationUtils.loadAnimation(activity, R.anim.intro_progress_bar);
        loading.setAnimationListener(this);
        imageView.startAnimation(loading);

    }

    public void onAnimationRepeat(Animation animation) {}

    public void onAnimationStart(Animation animation) {}

}
