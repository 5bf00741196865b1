/*
 * Two-step dialog shown the first time a card is swiped right. onCreateDialog loads the swiped
 * person's photo and tilts the card clockwise with a growing effect strip. The first button closes
 * the dialog and has the listener restore the card. The second has the listener complete the swipe
 * and records it in the "user_swiped" flag. It then calls updateContent, which rewrites the same
 * open dialog into a second step showing the user's own profile card and rebinds that button to
 * only dismiss. If the fragment is re-created through the no-argument constructor, the card screen
 * is null and the dialog dismisses itself.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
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
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.tabs.cards.CardsFragment;
import me.tangle.tabs.cards.swipe_listeners.SwipeListener;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;

public class SwipeRightDialog extends SherlockDialogFragment {

	private static final String TAG = SwipeLeftDialog.class.getSimpleName();
	/**
	 * Supplies the activity for the builder and the inflater; null after re-creation by the
	 * system.
	 */
	private CardsFragment fragment;
	/**
	 * Told restoreRightCard on back-out or swipeRightCard on confirm.
	 */
	private SwipeListener listener;
	private String personPhotoSource;
	private TextView button1;
	private TextView button2;
	/**
	 * title, body and icon get second-step text and artwork in updateContent.
	 */
	private TextView title;
	private TextView body;
	private ImageView icon;
	private ImageView photo;
	/**
	 * The user's own photo and card, filled and shown only once updateContent runs.
	 */
	private ImageView myPhoto;
	private RelativeLayout card;
	private RelativeLayout myCard;
	private LinearLayout effect;

	/**
	 * Lets the framework re-create the fragment; every field stays null.
	 */
	public SwipeRightDialog() {
	}

	public SwipeRightDialog(CardsFragment fragment, SwipeListener listener,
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
		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();

		View v = inflater.inflate(R.layout.dialog_swipe_right, null);

		builder.setView(v);

		Log.d(TAG, "button1 is " + button1);
		Log.d(TAG, "button2 is " + button2);

		button1 = (TextView) v.findViewById(R.id.dialog_swipe_right_button1);
		button2 = (TextView) v.findViewById(R.id.dialog_swipe_right_button2);
		title = (TextView) v.findViewById(R.id.dialog_swipe_right_title);
		body = (TextView) v.findViewById(R.id.dialog_swipe_right_body);
		icon = (ImageView) v.findViewById(R.id.dialog_swipe_right_icon);
		photo = (ImageView) v.findViewById(R.id.dialog_swipe_person_picture);
		myPhoto = (ImageView) v.findViewById(R.id.dialog_swipe_my_picture);
		card = (RelativeLayout) v.findViewById(R.id.dialog_swipe_right_card);
		myCard = (RelativeLayout) v.findViewById(R.id.dialog_swipe_right_my_card);
		effect = (LinearLayout) v.findViewById(R.id.dialog_swipe_right_effect);

		// Back-out choice: the dialog closes, then the listener puts the card back.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getDialog().dismiss();

				listener.restoreRightCard();

			}
		});

		// Does not dismiss. After the swipe and the saved flag, the dialog stays open in its
		// second step, and a replacement listener handles the next press.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				listener.swipeRightCard();
				
				saveRightSwipe();

				updateContent();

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
					// Loading shows the image centred on the shadowed rounded background; the
					// loaded bitmap is then centre-cropped.
					photo.setScaleType(ScaleType.CENTER);
					photo.setBackgroundResource(R.drawable.shadow_images_roudned_corners);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					photo.setScaleType(ScaleType.CENTER_CROP);
				}

			});

		// Mirror of the left dialog: rotates 20 degrees clockwise about the card's bottom-left
		// corner over 200 ms and holds the end pose.
		RotateAnimation anim = new RotateAnimation(0.0f, 20.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setDuration(200);
		anim.setFillAfter(true);
		card.setAnimation(anim);

		// The effect strip widens from zero anchored at its left edge, so it grows rightward.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 1, 1,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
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
	 * Saves the flag of the right swipe by the user: stores 2 if no swipe
	 * was recorded yet, or 3 if a left swipe (1) was already recorded.
	 */
	private void saveRightSwipe() {
		
		// Example: a stored 1 becomes 3; a stored 2 or 3 stays, so the value only moves toward 3.
		if (TangleApplication.getStorage().getInt("user_swiped") == 0) {
			TangleApplication.getStorage().storeInt("user_swiped", 2);
			
		} else if (TangleApplication.getStorage().getInt("user_swiped") == 1) {
			TangleApplication.getStorage().storeInt("user_swiped", 3);
		}
		
	}
	
	
	/**
	 * Switches the dialog to its second step, showing the user's own card
	 * next to the swiped one.
	 */
	private void updateContent() {
		
		title.setText(getResources().getString(R.string.swipe_right_2_dialog_title));
		body.setText(getResources().getString(R.string.swipe_right_2_dialog_body));
		// The swipe has already been carried out by this point, so the restore choice is hidden.
		button1.setVisibility(View.GONE);
		button2.setText(getResources().getString(R.string.swipe_right_2_dialog_button));
		icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab3_red_24));
		// Clearing the fill-after animation drops its held end state along with the view.
		effect.clearAnimation();
		effect.setVisibility(View.GONE);
		
		// false lets each child keep its own interpolator. The 0 ms rotation applies a fixed
		// 6-degree counterclockwise tilt about the top-left corner at once, while the alpha fades
		// the card in over 200 ms. Fill-after keeps both results.
		AnimationSet my_card_animation = new AnimationSet(false);
		my_card_animation.setFillAfter(true);

		AlphaAnimation alpha = new AlphaAnimation(0,1);
		alpha.setDuration(200);
		alpha.setFillAfter(true);

		RotateAnimation rotate = new RotateAnimation(0.0f, -6.0f, Animation.RELATIVE_TO_SELF, 0.0f , Animation.RELATIVE_TO_SELF, 0.0f);
		rotate.setDuration(0);
		rotate.setFillAfter(true);

		my_card_animation.addAnimation(alpha);
		my_card_animation.addAnimation(rotate);

		myCard.setVisibility(View.VISIBLE);
		myCard.setAnimation(my_card_animation);


		// Load picture
		
		FacebookPhotoDAO fbDAO = new FacebookPhotoDAO(
				DatabaseManager.getInstance().openDatabase(),
				TangleApplication.getAppContext());
		
		// The user's own profile photo source is read from the local database. The database is
		// closed straight after this read, since the image load needs only the string.
		String pictureSource = fbDAO.getPictureProfile().getSource();
		
		DatabaseManager.getInstance().closeDatabase();
		
		TangleApplication
			.getImageLoader()
			.displayImage(pictureSource, myPhoto, ImageLoader.IMAGE_SIZE_MEDIUM,
					Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES_GRADIENT, new SimpleImageLoadingListener() {

				@SuppressLint("NewApi")
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Same loading behaviour as the swiped person's photo: centred on the shadow
					// background, then centre-cropped when loaded.
					myPhoto.setScaleType(ScaleType.CENTER);
					myPhoto.setBackgroundResource(R.drawable.shadow_images_roudned_corners);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					myPhoto.setScaleType(ScaleType.CENTER_CROP);
				}

			});

		
		// Replaces the confirm listener set in onCreateDialog. In the second step a press only
		// closes the dialog, so the swipe and the flag save are not repeated.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getDialog().dismiss();

			}
		});


	}

}
