/*
 * Binds each Facebook album model to a list row showing its cover image, name and photo count, and
 * turns a tap on a row into a launch of the picture chooser for that album. The list given to the
 * constructor is handed to the ArrayAdapter superclass and also kept in albums, so rows read the
 * same list that add() appends to. The owning activity must be supplied through setActivity before
 * any row is tapped, because the click listeners use it to start the next screen and set its
 * transition.
 */
package me.tangle.menu.profile.edit.pictures.facebook.albums;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.menu.profile.edit.pictures.facebook.pictures.ChooseFacebookPictureActivity;
import me.tangle.models.facebook.FacebookAlbumModel;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;

public class FacebookAlbumsListAdapter extends ArrayAdapter<FacebookAlbumModel> {

	private final static String TAG = FacebookAlbumsListAdapter.class.getSimpleName();
	
	private ArrayList<FacebookAlbumModel> albums;
	private ChooseFacebookAlbumActivity activity;

	/**
	 * albums is kept as the same reference passed to super, so positions in getView match the
	 * items the superclass counts and adds.
	 */
	public FacebookAlbumsListAdapter(Context mContext, int layoutResourceId, ArrayList<FacebookAlbumModel> albums) {
		super(mContext, layoutResourceId, albums);
		Log.v(TAG,
				"Inside Adapter Constructor");
		this.albums = albums;
	}

	/**
	 * Inflates and caches child views only when no recycled row is given; otherwise the holder
	 * stored in the row's tag is reused, so findViewById runs once per row view rather than once
	 * per bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view = convertView;
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it, which the ListView does itself.
			view = inflater.inflate(R.layout.choose_facebook_album_item, parent, false);

			holder = new ViewHolder();

			assert view != null;
			holder.coverPicture = (ImageView) view.findViewById(R.id.albumCover);
			holder.albumName = (TextView) view.findViewById(R.id.albumName);
			holder.pictureNumber = (TextView) view.findViewById(R.id.pictureNumber);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		FacebookAlbumModel album = albums.get(position);

		if (albums != null) {
			
			// The anonymous listener below needs a final copy of the holder to reach the cover
			// ImageView.
			final ViewHolder listenerHolder = holder;
			
            // The cover is centred while loading, so a placeholder is not stretched, then switched
            // to CENTER_CROP once the bitmap arrives to fill the square.
            TangleApplication.getImageLoader().displayImage(album.getAlbumCoverSource(),
            									holder.coverPicture,
            									ImageLoader.IMAGE_SIZE_SMALL,
            									Configurations.IMAGE_LOADER_OPTIONS_FACEBOOK_ALBUM_COVERS,
            									new SimpleImageLoadingListener() {
            									@Override
            									public void onLoadingStarted(String imageUri, View view) {
            										listenerHolder.coverPicture.setScaleType(ImageView.ScaleType.CENTER);
            									}
            									@Override
            									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            										listenerHolder.coverPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            									}
            									});

					
			holder.albumName.setText(album.getName());
			holder.pictureNumber.setText(album.getPictureNumber() + " photos");
		}

		//Creating & Setting Click Listeners for the ListView Items
		View albumListView = view.findViewById(R.id.albumRow);
		// The listener is set again on every bind, so a recycled row always opens the album at its
		// current position, not the one it first showed.
		albumListView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				//Go to next screen (Pictures of Each Album)
				Intent intent = new Intent(getActivity(), ChooseFacebookPictureActivity.class);
				// The album id goes under the key "id", which the picture activity reads from its
				// extras.
				intent.putExtra("id", albums.get(position).getId());
				Log.i(TAG, "Selected AlbumID = " + albums.get(position).getId());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_slide_in_dx, R.anim.activity_slide_hold);
			}
		});

		return view;
	}

	/**
	 * Returns null until setActivity has been called.
	 */
	public ChooseFacebookAlbumActivity getActivity() {
		return activity;
	}

	public void setActivity(ChooseFacebookAlbumActivity activity) {
		this.activity = activity;
	}  

	/**
	 * The ViewHolder class is to improve the ListView performance by reducing 
	 * the number of findViewById() method calls. 
	 * 
	 */
	static class ViewHolder {
		  TextView albumName;
		  ImageView coverPicture;
		  TextView pictureNumber;
		  ProgressBar progressBar;  
		 }
}
