/*
 * Confirmation dialog shown the first time a card is swiped left, built in onCreateDialog from the
 * activity of the card screen passed to the three-argument constructor. One button closes the
 * dialog and has the listener put the card back. The other records the left swipe in the stored
 * "user_swiped" flag and has the listener finish the swipe. Meanwhile the swiped person's photo
 * loads and the card and effect views animate. If the fragment is re-created through the
 * no-argument constructor, the card screen is null and the dialog dismisses itself.
 */
package me.tangle.tabs.cards.first_use_dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.cards.CardsFragment;
import me.tangle.tabs.cards.swipe_listeners.SwipeListener;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;

public class SwipeLeftDialog extends SherlockDialogFragment {

	private static final String TAG = SwipeLeftDialog.class.getSimpleName();
	/**
	 * Supplies the activity used for the builder and the inflater. It is null after the system
	 * re-creates the fragment, which is what onCreateDialog checks.
	 */
	private CardsFragment fragment;
	/**
	 * Receives the outcome: restoreLeftCard when the user backs out, swipeLeftCard when the swipe
	 * is confirmed.
	 */
	private SwipeListener listener;
	private String personPhotoSource;
	private TextView button1;
	private TextView button2;
	private ImageView photo;
	private RelativeLayout card;
	private LinearLayout effect;

	/**
	 * Lets the framework re-create the fragment; every field stays null.
	 */
	public SwipeLeftDialog() {
	}

	public SwipeLeftDialog(CardsFragment fragment, SwipeListener listener,
			String personPhotoSource) {
		this.fragment = fragment;
		this.listener = listener;
		this.personPhotoSource = personPhotoSource;
		Log.d("TESTING DIALOGS", "Dialog CREATION");
	} 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		if (fragment == null) {
			// Re-created by the system without its card and listener, so there is nothing to ask.
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		LayoutInflater inflater = fragment.getActivity()
				.getLayoutInflater();

		View v = inflater.inflate(R.layout.dialog_swipe_left, null);

		builder.setView(v);

		Log.d(TAG, "button1 is " + button1);
		Log.d(TAG, "button2 is " + button2);

		button1 = (TextView) v.findViewById(R.id.dialog_swipe_left_button1);
		button2 = (TextView) v.findViewById(R.id.dialog_swipe_left_button2);
		photo = (ImageView) v.findViewById(R.id.dialog_swipe_person_picture);
		card = (RelativeLayout) v.findViewById(R.id.dialog_swipe_left_card);
		effect = (LinearLayout) v.findViewById(R.id.dialog_swipe_left_effect);

		// Back-out choice: the dialog closes first, then the listener puts the card back.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getDialog().dismiss();

				listener.restoreLeftCard();

			}
		});

		// Confirm choice: the flag is saved before the listener completes the swipe.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getDialog().dismiss();

				saveLeftSwipe();

				listener.swipeLeftCard();
			}
		});
		
		// Load picture
		TangleApplication
			.getImageLoader()
			.displayImage(personPhotoSource, photo, ImageLoader.IMAGE_SIZE_MEDIUM,
					Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES_GRADIENT, new SimpleImageLoadingListener() {

				@SuppressLint("NewApi")
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// While loading, the image is shown centred and unscaled on the shadowed
					// rounded background.
					photo.setScaleType(ScaleType.CENTER);
					photo.setBackgroundResource(R.drawable.shadow_images_roudned_corners);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Once the bitmap arrives, CENTER_CROP makes it fill the frame.
					photo.setScaleType(ScaleType.CENTER_CROP);
				}

			});

		// Tilts the card 20 degrees counterclockwise about its bottom-right corner (pivot 1.0, 1.0
		// of its own size) over 200 ms; fill-after holds the tilt instead of snapping back.
		RotateAnimation anim = new RotateAnimation(0.0f, -20.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setDuration(200);
		anim.setFillAfter(true);
		card.setAnimation(anim);

		// Widens the effect strip from zero to full width, anchored at its right edge and vertical
		// centre, so it grows leftward.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 1, 1,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(200);
		scale.setFillAfter(true);
		effect.setAnimation(scale);

		return builder.create();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Taps outside the dialog do not dismiss it.
		getDialog().setCanceledOnTouchOutside(false);

		return container;
	}

	
	/**
	 * Saves the flag of the left swipe by the user: stores 1 if no swipe
	 * was recorded yet, or 3 if a right swipe (2) was already recorded.
	 */
	private void saveLeftSwipe() {
		
		// Example: a stored 2 becomes 3; a stored 1 or 3 is left as it is, so repeated left swipes
		// change nothing.
		if (TangleApplication.getStorage().getInt("user_swiped") == 0) {
			TangleApplication.getStorage().storeInt("user_swiped", 1);
			
		} else if (TangleApplication.getStorage().getInt("user_swiped") == 2) {
			TangleApplication.getStorage().storeInt("user_swiped", 3);
		}
		
	}
	
}
