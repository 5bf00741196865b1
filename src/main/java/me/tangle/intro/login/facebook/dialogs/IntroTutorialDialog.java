/*
 * Builds the dialog used during the Facebook login intro from the dialog_intro_tutorial layout. It
 * keeps references to the layout's icon, progress container, progress bar image, text and button.
 * Right after building, it starts the progress bar animation, which LoginProgressBarListener keeps
 * restarting so that it loops. The getters hand these views to callers such as
 * LoginDialogsManager, which change their content for each login step. Every view reference is
 * null until onCreateDialog has run.
 */
package me.tangle.intro.login.facebook.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.tutorial.IntroTutorialActivity;

public class IntroTutorialDialog extends SherlockDialogFragment {

    /* TAG used for LOG */
    private static final String TAG = IntroTutorialDialog.class.getSimpleName();

    private LoginFacebookHandler    handler;
    private IntroTutorialActivity   activity;
    
    /**
     * These view references are assigned only in onCreateDialog, from the inflated layout.
     */
    private ImageView               icon;
    private RelativeLayout          progressbar;
    private ImageView               progressbar_bar;
    private TextView                text;
    private TextView                button;
    
    /**
     * Leaves handler and activity null. The activity is taken from the host when the dialog is built.
     */
    public IntroTutorialDialog() {
        
    }
    
    public IntroTutorialDialog(LoginFacebookHandler handler, IntroTutorialActivity activity) {
        this.handler = handler;
        this.activity = activity;
        Log.d(TAG, "Dialog CREATION");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // through setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_intro_tutorial, null);

        builder.setView(v);

        icon = (ImageView) v.findViewById(R.id.dialog_registration_icon);
        progressbar = (RelativeLayout) v.findViewById(R.id.dialog_registration_progressbar);
        progressbar_bar = (ImageView) v.findViewById(R.id.dialog_registration_progressbar_bar);
        text = (TextView) v.findViewById(R.id.dialog_registration_text);
        button = (TextView) v.findViewById(R.id.dialog_registration_button);
        
        // The bar already moves when the dialog first appears, because its animation starts while
        // the dialog is being built.
        setProgressBarAnimation();

        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    private void setProgressBarAnimation() {

        // After the no-argument constructor, activity is null, so the host activity is used
        // instead. The cast requires the host to be an IntroTutorialActivity.
        if (activity == null) {
            activity = (IntroTutorialActivity) getActivity();
        }
        Animation loading = AnimationUtils.loadAnimation(activity, R.anim.intro_progress_bar);
        // The listener reloads and restarts this animation each time it ends, which turns the
        // single animation into a loop.
        loading.setAnimationListener(new LoginProgressBarListener(activity, progressbar_bar));
        progressbar_bar.startAnimation(loading);
    }
    

    /**
     * Like the other getters, this returns null if it is called before onCreateDialog.
     */
    public ImageView getIcon() {
        return icon;
    }

    public RelativeLayout getProgressbar() {
        return progressbar;
    }

    public TextView getText() {
        return text;
    }

    public TextView getButton() {
        return button;
    }

    
}
