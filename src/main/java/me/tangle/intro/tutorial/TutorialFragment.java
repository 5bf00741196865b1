/*
 * Bar shown under the plain tutorial pages. It inflates the shared bar layout, fills its title and
 * body with the tutorial1 strings, and scrolls the host activity's pager to the second page on
 * continue. The host must be a TutorialActivity, because getActivity() is cast to it.
 */
package me.tangle.intro.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import me.tangle.R;

public class TutorialFragment extends SherlockFragment 
{
	 private static final String TAG = IntroTutorialFragment.class.getSimpleName();
	 private ImageView continueButton;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	 {
		 View view = inflater.inflate(R.layout.intro_tutorial_fragment_bar, container, false);
		 
		 // Logging for LogCat:
	     Log.d(TAG, "onCreateView()");

	     //Getting the view pager from the Activity
	     final ViewPager pager = ((TutorialActivity) getActivity()).getPager();
	      
	     // Title and body are set from resources every time the view is created.
	     TextView title = (TextView) view.findViewById(R.id.first_fragment_title);
	     TextView text = (TextView) view.findViewById(R.id.first_fragment_body);
	     
	     title.setText(R.string.tutorial1_title);
	     text.setText(R.string.tutorial1_body);
	      
	     continueButton = (ImageView) view.findViewById(R.id.first_fragment_continue_button);
	     
	     continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// pager was captured when the view was created; index 1 is the second page,
				// scrolled with animation.
				pager.setCurrentItem(1, true);
			}
		});

	      return view;
	}
}
