/*
 * Drives one IntroTutorialDialog through the steps of Facebook login. showDialog displays it as
 * non-cancelable and builds the fade animations. Each showDialog* step then fades the icon and
 * text, swaps the drawable and string, and shows or hides the progress bar and button. The
 * try-again step wires the button to rerun a named fetch service or task, and the contact step
 * wires it to an email chooser. Call order matters: the animations exist only after showDialog,
 * and the dialog's views only after its onCreateDialog has run.
 */
package me.tangle.intro.login.facebook.dialogs;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.facebook.Session;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.login.facebook.StoreFacebookLoginDataTask;
import me.tangle.intro.login.facebook.friends.GetFriendsService;
import me.tangle.intro.login.facebook.interests.GetInterestsService;
import me.tangle.intro.login.facebook.photos.GetPhotosService;
import me.tangle.intro.login.facebook.userinfo.GetUserInfoService;
import me.tangle.intro.tutorial.IntroTutorialActivity;

public class LoginDialogsManager {

    private static final String TAG = LoginDialogsManager.class.getSimpleName();

    private IntroTutorialActivity   activity;
    private LoginFacebookHandler    handler;

    /**
     * A single dialog instance is created here and reused for every step, so the steps change its
     * views in place.
     */
    private IntroTutorialDialog     tutorialDialog;

    public LoginDialogsManager(IntroTutorialActivity activity, LoginFacebookHandler handler) {
        this.activity = activity;
        this.handler = handler;
        this.tutorialDialog = new IntroTutorialDialog(handler, activity);

    }

    /**
     * These animations stay null until createDialogAnimations runs, which happens in showDialog.
     */
    private AlphaAnimation  hideAnimation;
    private AlphaAnimation  showAnimation;

    private AlphaAnimation  hideAnimationFast;
    private AlphaAnimation  showAnimationFast;

    /**
     * Builds two 500 ms and two 200 ms alpha fades. setFillAfter keeps each view at its final
     * alpha after the fade ends.
     */
    public void createDialogAnimations() {

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(500);
        hideAnimation.setFillAfter(true);

        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(500);
        showAnimation.setFillAfter(true);
        
        hideAnimationFast = new AlphaAnimation(1.0f, 0.0f);
        hideAnimationFast.setDuration(200);
        hideAnimationFast.setFillAfter(true);

        showAnimationFast = new AlphaAnimation(0.0f, 1.0f);
        showAnimationFast.setDuration(200);
        showAnimationFast.setFillAfter(true);
    }

    public void showDialog() {

        // The dialog is made non-cancelable right after it is shown, so it cannot be dismissed
        // until showDialogAgeRestricion turns cancelling back on.
        tutorialDialog.show(activity.getSupportFragmentManager(), "tutorialDialog");
        tutorialDialog.setCancelable(false);
        Log.d(TAG, "tutorialDialog after show" + tutorialDialog);
        
        createDialogAnimations();
    }
    
    public void dismissDialog() {
        
        tutorialDialog.dismiss();
        Log.d(TAG, "Dismiss Diolog.");
    }
    
    public void showDialogInfo() {

        Log.d(TAG, "Show Info");

        // The hide and the show are started in the same call on the same views, and a view holds
        // one animation at a time. The fade-in started after the content swap therefore replaces
        // this fade-out.
        tutorialDialog.getIcon().startAnimation(hideAnimation);
        tutorialDialog.getText().startAnimation(hideAnimation);

        // During progress steps, the button is hidden and the progress bar is made visible again
        // if an error step had removed it.
        if (tutorialDialog.getButton().getVisibility() == View.VISIBLE)
            tutorialDialog.getButton().setVisibility(View.GONE);

        tutorialDialog.getIcon().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_settings_96));
        tutorialDialog.getText().setText(R.string.registration_dialog1);

        tutorialDialog.getIcon().startAnimation(showAnimation);
        tutorialDialog.getText().startAnimation(showAnimation);

        if (tutorialDialog.getProgressbar().getVisibility() == View.GONE)
            tutorialDialog.getProgressbar().setVisibility(View.VISIBLE);
    }
    
    /**
     * Error screen for the age check. It removes both the progress bar and the button, and it is
     * the only step that makes the dialog cancelable again.
     */
    public void showDialogAgeRestricion() {

        Log.d(TAG, "Show AgeRestriction");

        tutorialDialog.getIcon().startAnimation(hideAnimation);
        tutorialDialog.getText().startAnimation(hideAnimation);

        if (tutorialDialog.getProgressbar().getVisibility() == View.VISIBLE)
            tutorialDialog.getProgressbar().setVisibility(View.GONE);

        tutorialDialog.getButton().setVisibility(View.GONE);
        tutorialDialog.getIcon().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_error_grey_96));
        tutorialDialog.getText().setText(R.string.registration_dialog_age_restriction);

        tutorialDialog.getIcon().startAnimation(showAnimation);
        tutorialDialog.getText().startAnimation(showAnimation);
        
        // With cancelling allowed, the user can close the dialog, since no button is offered here.
        tutorialDialog.setCancelable(true);
    }

    public void showDialogPhotos() {

        Log.d(TAG, "Show Pics");

        tutorialDialog.getIcon().startAnimation(hideAnimation);
        tutorialDialog.getText().startAnimation(hideAnimation);

        if (tutorialDialog.getButton().getVisibility() == View.VISIBLE)
            tutorialDialog.getButton().setVisibility(View.GONE);

        tutorialDialog.getIcon().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pictures_96x160));
        tutorialDialog.getText().setText(R.string.registration_dialog2);

        tutorialDialog.getIcon().startAnimation(showAnimation);
        tutorialDialog.getText().startAnimation(showAnimation);

        if (tutorialDialog.getProgressbar().getVisibility() == View.GONE)
            tutorialDialog.getProgressbar().setVisibility(View.VISIBLE);
    }
    
    /**
     * The retry branches for the friends service, the interests service and the store task all
     * come back to this same screen.
     */
    public void showDialogInterestsFriends() {

        Log.d(TAG, "Show Interests and Friends");

        tutorialDialog.getIcon().startAnimation(hideAnimation);
        tutorialDialog.getText().startAnimation(hideAnimation);

        if (tutorialDialog.getButton().getVisibility() == View.VISIBLE)
            tutorialDialog.getButton().setVisibility(View.GONE);

        tutorialDialog.getIcon().setImageDrawable(
                activity.getResources().getDrawable(R.drawable.ic_interests_and_friends_96x160));
        tutorialDialog.getText().setText(R.string.registration_dialog3);

        tutorialDialog.getIcon().startAnimation(showAnimation);
        tutorialDialog.getText().startAnimation(showAnimation);

        if (tutorialDialog.getProgressbar().getVisibility() == View.GONE)
            tutorialDialog.getProgressbar().setVisibility(View.VISIBLE);
    }
    
    /**
     * Switches to the error screen and arms the button to retry. serviceName is compared, ignoring
     * case, with the simple class names of the four services and the store task. Each matching
     * branch first restores that step's screen and then reruns with the same handler and session.
     * A name that matches none makes the click do nothing.
     */
    public void showDialogTryAgain(final String serviceName, final Session fbSession) {

        Log.d(TAG, "Show TryAgain");

        tutorialDialog.getIcon().startAnimation(hideAnimation);
        tutorialDialog.getText().startAnimation(hideAnimation);
        
        if (tutorialDialog.getProgressbar().getVisibility() == View.VISIBLE)
            tutorialDialog.getProgressbar().setVisibility(View.GONE);

        tutorialDialog.getIcon().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_error_grey_96));
        tutorialDialog.getText().setText(R.string.dialog_error);
        
        
        // Each call replaces the button's click listener, so the most recent error decides what a
        // click retries.
        tutorialDialog.getButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            
                if (serviceName.equalsIgnoreCase(GetUserInfoService.class.getSimpleName())) {
                    showDialogInfo();
                    GetUserInfoService service = new GetUserInfoService(handler, fbSession);
                    service.run();
                }
                else if (serviceName.equalsIgnoreCase(GetPhotosService.class.getSimpleName())) {
                    showDialogPhotos();
                    GetPhotosService service = new GetPhotosService(handler, fbSession);
                    service.run();
                }
                else if (serviceName.equalsIgnoreCase(GetFriendsService.class.getSimpleName())) {
                    showDialogInterestsFriends();
                    GetFriendsService service = new GetFriendsService(handler, fbSession);
                    service.run();
                }
                else if (serviceName.equalsIgnoreCase(GetInterestsService.class.getSimpleName())) {
                    showDialogInterestsFriends();
                    GetInterestsService service = new GetInterestsService(handler, fbSession);
                    service.run();
                }
                else if (serviceName.equalsIgnoreCase(StoreFacebookLoginDataTask.class.getSimpleName())) {
                    // The store task is started with execute rather than run and receives only the
                    // handler, not the session.
                    showDialogInterestsFriends();
                    StoreFacebookLoginDataTask task = new StoreFacebookLoginDataTask(handler);
                    task.execute();
                }
            }
        });

        tutorialDialog.getIcon().startAnimation(showAnimation);
        tutorialDialog.getText().startAnimation(showAnimation);
        
        // The button is made visible only after its retry listener is attached.
        if (tutorialDialog.getButton().getVisibility() == View.GONE)
            tutorialDialog.getButton().setVisibility(View.VISIBLE);
    }

    /**
     * Final error screen. The progress bar is hidden, and the button is relabelled and rewired to
     * open an email to support.
     */
    public void showDialogContactUs() {

        Log.d(TAG, "Show Contact Us");

        tutorialDialog.getIcon().startAnimation(hideAnimation);
        tutorialDialog.getText().startAnimation(hideAnimation);

        if (tutorialDialog.getProgressbar().getVisibility() == View.VISIBLE)
            tutorialDialog.getProgressbar().setVisibility(View.GONE);

        tutorialDialog.getIcon().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_error_grey_96));
        tutorialDialog.getText().setText(R.string.dialog_contact_us);
        tutorialDialog.getButton().setText(R.string.dialog_contact_us_button);
        
        tutorialDialog.getButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Connectivity is checked first. When offline, only a short toast is shown and no
                // email chooser opens.
                if (RESTClient.isOnline()) {
                    /* Contact Us per email */
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
                    // The subject is the localized problem text followed directly by the user's
                    // Facebook id, which ties the message to the account.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getText(
                            R.string.contact_us_mail_problem_login)
                            + TangleApplication.getTangleUser().getFacebookUser().getId());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getText(
                            R.string.contact_us_title)));
                }
                else {
                    Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tutorialDialog.getIcon().startAnimation(showAnimation);
        tutorialDialog.getText().startAnimation(showAnimation);

        // The quick fade-in runs only when the button was hidden before this call, so a button
        // that is already visible does not flash.
        if (tutorialDialog.getButton().getVisibility() == View.GONE) {
            tutorialDialog.getButton().setVisibility(View.VISIBLE);
            tutorialDialog.getButton().startAnimation(showAnimationFast);
        }
    }
}
