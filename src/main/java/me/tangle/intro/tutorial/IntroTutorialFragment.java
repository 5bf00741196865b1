/*
 * First tutorial page bar that combines the pager controls with login. It configures the Facebook
 * login button with read permissions. It resets and toggles a stored share_info flag through a
 * third-party checkbox, and it scrolls the host's pager forward on continue. GetUserInfoTask later
 * sends that flag with the user-info request.
 */
package me.tangle.intro.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Arrays;
import java.util.List;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.intro.login.facebook.FacebookLoginButton;

public class IntroTutorialFragment extends SherlockFragment 
{
	 private static final String TAG = IntroTutorialFragment.class.getSimpleName();
	 
	 /**
	  * Storage key shared with GetUserInfoTask, which reads "share_info" when building its request
	  * body.
	  */
	 public static final String CHECK_BOX_SHARE_INFO = "share_info"; 
	 
	 private ImageView continueButton;
	 private ImageView checkBox;
	 /**
	  * Facebook read permissions, built once per fragment instance in the constructor.
	  */
	 private List<String> readPermissions;
	 
	 public IntroTutorialFragment() 
	 {
		 // Create the Facebook permissions	      
		 readPermissions = Arrays.asList("email", "user_birthday", "user_likes", "user_photos", "user_about_me");
	 }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Uses the same bar layout as TutorialFragment.
		 View view = inflater.inflate(R.layout.intro_tutorial_fragment_bar, container, false);
		 
		 // Logging for LogCat:
	      Log.d(TAG, "onCreateView()");
	      
	      // Initially set the share info boolean false
	      TangleApplication.getStorage().storeBoolean(CHECK_BOX_SHARE_INFO, false);

	      // share_info was just reset to false on every view creation, so a value left from an
	      // earlier visit does not carry over.
	      createFacebookLoginButton(view);
	      
	      // Check if we are intersted to give we info to 3rd parties
	      checkBox = (ImageView) view.findViewById(R.id.third_party_checkbox);
	      // Each click flips the view's selected state and writes the matching boolean, keeping
	      // the two in step.
	      checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Check if is selected or deselected
				if (!checkBox.isSelected())
				{
					checkBox.setSelected(true);
					TangleApplication.getStorage().storeBoolean(CHECK_BOX_SHARE_INFO, true);
				}
				else 
				{
					checkBox.setSelected(false);
					TangleApplication.getStorage().storeBoolean(CHECK_BOX_SHARE_INFO, false);		
				}				
			}
		});
	      
	   // Getting the view pager from the Activity
	      final ViewPager pager = ((IntroTutorialActivity) getActivity()).getPager();
	      
	      continueButton = (ImageView) view.findViewById(R.id.first_fragment_continue_button);
	      
	      // pager comes from the host activity, which must be an IntroTutorialActivity or the cast
	      // fails. Index 1 is the second page, scrolled with animation.
	      continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				pager.setCurrentItem(1, true);
			}
		});

	      return view;
	}
	 
	 private void createFacebookLoginButton(View view) {
		 // Create the fb login button
		 FacebookLoginButton fbLoginButton = (FacebookLoginButton) view.findViewById(R.id.login_fb_button);
		 // The permissions must be set on the button before it is used to log in.
		 fbLoginButton.setReadPermissions(readPermissions);
	 }

	 
}
