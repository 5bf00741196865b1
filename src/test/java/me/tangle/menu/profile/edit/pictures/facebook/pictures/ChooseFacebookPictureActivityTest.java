/*
 * Covers adding and replacing a profile picture with a photo from a Facebook album. Tapping the
 * third slot, or the change action of a filled slot, leads to the album list and then to the photo
 * grid of one album. Tapping a photo ends the picker, and each test compares the database list
 * with the backend list. The album's grid holds two photos, 300113 800x600 and 300114 600x800.
 */
package me.tangle.menu.profile.edit.pictures.facebook.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import java.util.List;

import me.tangle.R;
import me.tangle.menu.profile.SignedInTestBase;
import me.tangle.menu.profile.edit.EditProfileActivity;
import me.tangle.menu.profile.edit.pictures.facebook.albums.ChooseFacebookAlbumActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChooseFacebookPictureActivityTest extends SignedInTestBase {

	@Test
	public void addTakesAPhotoFromAnAlbum() throws Exception {
		EditProfileActivity edit = openEditProfile();
		edit.findViewById(R.id.picture_3).performClick();
		ChooseFacebookPictureActivity photos = pickFromSecondAlbum(0);
		assertTrue(photos.isFinishing());
		assertEquals(List.of("300111 720x960", "300112 960x720", "300113 800x600"), databasePictures());
		assertEquals(databasePictures(), backendPictures());
	}

	@Test
	public void changeReplacesThePicture() throws Exception {
		changeSecondPicture();
		ChooseFacebookPictureActivity photos = pickFromSecondAlbum(1);
		assertTrue(photos.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("300111 720x960", "300114 600x800"), databasePictures());
		assertEquals(databasePictures(), backendPictures());
	}

	@Test
	public void addAfterAnAbandonedChangeAddsAndReplacesNothing() throws Exception {
		EditProfileActivity edit = changeSecondPicture();
		phone.startNext(ChooseFacebookAlbumActivity.class).onBackPressed();
		phone.settle();
		edit.findViewById(R.id.picture_3).performClick();
		pickFromSecondAlbum(0);
		assertEquals(List.of("300111 720x960", "300112 960x720", "300113 800x600"), backendPictures());
	}

	private EditProfileActivity changeSecondPicture() throws Exception {
		EditProfileActivity edit = openEditProfile();
		edit.findViewById(R.id.picture_2).performClick();
		phone.settle();
		// No settle follows this tap; pickFromSecondAlbum takes the album activity this action
		// started.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_profile_choose_action_change_pic).performClick();
		return edit;
	}

	/** In the album list that opened, taps "Mobile Uploads", then the n-th photo of its grid. */
	private ChooseFacebookPictureActivity pickFromSecondAlbum(int n) throws Exception {
		ChooseFacebookAlbumActivity albums = phone.startNext(ChooseFacebookAlbumActivity.class);
		albums.getListView().getChildAt(1).findViewById(R.id.albumRow).performClick();
		ChooseFacebookPictureActivity photos = phone.startNext(ChooseFacebookPictureActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridViewPictures);
		// The grid must hold exactly two photos, so n can only be 0 or 1.
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(n).findViewById(R.id.pictureCell).performClick();
		phone.settle();
		return photos;
	}
}
