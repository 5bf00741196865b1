/*
 * RelativeLayout for one person card, which setCard fills from a PersonSeenModel. The picture
 * loads through the app's ImageLoader in the medium size class, the name line adds the age when it
 * is known, and the details line joins three counts with resource strings.
 */
package me.tangle.tabs.cards.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.models.PersonSeenModel;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;

/**
 * One person card. Its children come from the layout: the picture, the name with the age, a line
 * of what is in common, and the like/hide feedback labels that the swipe listeners show.
 */
public class CardView extends RelativeLayout
{
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fills the card with the person's picture, first name and age, and the numbers of photos,
	 * common friends and common interests.
	 */
	public void setCard(PersonSeenModel personSeen) {
		// Children are looked up on every call, so setCard must run after the layout has been
		// inflated into this view, or these are null. picture is final because the anonymous
		// listener below uses it.
		final ImageView picture = (ImageView) findViewById(R.id.card_picture);
		TextView name = (TextView) findViewById(R.id.card_name);
		TextView details = (TextView) findViewById(R.id.card_details);

		// CENTER while loading, CENTER_CROP once the bitmap arrives, as on the other screens.
		TangleApplication.getImageLoader().displayImage(personSeen.getProfilePhotoUrl(), picture, ImageLoader.IMAGE_SIZE_MEDIUM,
				Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES_GRADIENT, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				picture.setScaleType(ImageView.ScaleType.CENTER);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		});

		// getTangleUser must not return null, since its result is dereferenced here and below.
		String age = personSeen.getTangleUser().getAge();
		if (age != null) {
			// Example: an age of 27 gives the first name followed by ", 27".
			name.setText(personSeen.getTangleUser().getFirstName() + ", " + age);
		} else {
			name.setText(personSeen.getTangleUser().getFirstName());
		}

		// The counts are joined to the strings with no separators in code, so any spacing must
		// come from the resources. With 3 photos, 2 friends and 5 interests the text is 3,
		// card_photos, 2, card_common_friends, 5, card_common_interests, in that order.
		details.setText(personSeen.getNumPhotos() + getResources().getString(R.string.card_photos)
				+ personSeen.getNumCommonFriends() + getResources().getString(R.string.card_common_friends)
				+ personSeen.getNumCommonInterests() + getResources().getString(R.string.card_common_interests));
	}
}
