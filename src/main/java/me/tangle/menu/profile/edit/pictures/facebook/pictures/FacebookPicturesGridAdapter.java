package me.tangle.menu.profile.edit.pictures.facebook.pictures;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.application.AppStorage;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.menu.profile.edit.pictures.add.AddPictureService;
import me.tangle.menu.profile.edit.pictures.change.ChangePictureService;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;

/**
 * The FacebookPicturesGridAdapter class extends the ArrayAdapter.
 * 
 * The class defines the implementation for displaying the pics.
 */
public class FacebookPicturesGridAdapter extends ArrayAdapter<FacebookPhotoModel> {

	/**
	 * Tag used for every log line of this adapter.
	 */
	private static final String TAG = FacebookPicturesGridAdapter.class.getSimpleName();

	private int columnWidth;
	private ArrayList<FacebookPhotoModel> pictures;
	private Context context;
	private String pictureToDeleteId = "";
	private int sequenceNumber;
	private AppStorage storage;
	private SQLiteDatabase database;
	private FacebookPhotoDAO fbDAO;
	/**
	 * Shared by all cells and overwritten on every click. Only the click handler reads it, and it
	 * keeps its last value between clicks.
	 */
	private boolean pictureExist = false;

	/**
	 * Must be set through setActivity before any cell is clicked, because the click handler takes
	 * its handler and strings from it.
	 */
	private ChooseFacebookPictureActivity activity;

	static class ViewHolder {
		ImageView pictureView;
		View pictureGridView;
	}

	/**
	 * Instantiates a new facebook pictures grid adapter.
	 * 
	 * @param context
	 * @param layoutResourceId
	 * @param pictures
	 * @param columnWidth
	 */
	public FacebookPicturesGridAdapter(Context context, int layoutResourceId, ArrayList<FacebookPhotoModel> pictures, int columnWidth) {
		super(context, layoutResourceId, pictures);
		Log.v(TAG, "Inside Adapter Constructor");
		this.context = context;
		this.pictures = pictures;
		this.columnWidth = columnWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View gridView = convertView;
		ViewHolder pictureHolder;

		// If instatiated view == null, invoke the inflater service to instatiate the view, else return the stored view
		if (gridView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root layout params of the item layout are not
			// applied. The image size is set explicitly further down.
			gridView = inflater.inflate(R.layout.choose_facebook_picture_item, null);

			pictureHolder = new ViewHolder();
			pictureHolder.pictureView = (ImageView) gridView.findViewById(R.id.pictureFb);
			pictureHolder.pictureGridView = gridView.findViewById(R.id.pictureCell);
			gridView.setTag(pictureHolder);
		} else {

			// Recycled views carry the holder stored in their tag, so the view lookups happen only
			// once per inflated view.
			pictureHolder = (ViewHolder) gridView.getTag();
		}

		final FacebookPhotoModel picture = pictures.get(position);
		if (pictures != null) {

			TangleApplication.getImageLoader().displayImage(picture.getSource(), pictureHolder.pictureView, ImageLoader.IMAGE_SIZE_SMALL,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// While loading, the image is shown unscaled in the centre. Once the
							// bitmap arrives it is cropped to fill the square cell.
							pictureHolder.pictureView.setScaleType(ImageView.ScaleType.CENTER);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							pictureHolder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					});
		}

		// Cells are square. For example, a columnWidth of 240 gives every image 240 x 240 pixels
		// whatever the photo's own size.
		pictureHolder.pictureView.getLayoutParams().height = columnWidth;
		pictureHolder.pictureView.getLayoutParams().width = columnWidth;

		// A new listener replaces the old one on each bind, so a recycled view always acts on the
		// picture at its current position.
		pictureHolder.pictureGridView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checking first if the picture selected is already present in the grid
				database = DatabaseManager.getInstance().openDatabase();
				// The database is opened only for this read and closed before either picture
				// service is started.
				fbDAO = new FacebookPhotoDAO(database, TangleApplication.getAppContext());
				ArrayList<FacebookPhotoModel> picturesStored = fbDAO.getAllFacebookPictures();
				DatabaseManager.getInstance().closeDatabase();

				for (int i = 0; i < picturesStored.size(); i++) {

					Log.v(TAG, "Id1=" + picturesStored.get(i).getFacebookId() + "" + " Id2=" + picture.getFacebookId());

					// Duplicates are detected by Facebook id only, and the first match stops the
					// scan.
					if (picturesStored.get(i).getFacebookId().equals(picture.getFacebookId())) {

						pictureExist = true;
						break;
					} else {
						pictureExist = false;
					}
				}

				Log.v(TAG, "Picture exist controll = " + pictureExist);

				if (pictureExist == true) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.edit_profile_choose_picture_already_selected),
							Toast.LENGTH_SHORT).show();
				} else {

					// Take info from shared preferences to know if it is activity is in change picture flow
					storage = AppStorage.getInstance();
					storage.setContext(context);
					// A stored picture_id means this screen was opened to replace an existing
					// picture. A null id leads to the add flow instead.
					pictureToDeleteId = storage.getString("picture_id");
					sequenceNumber = storage.getInt("picture_sequence_number");

					Log.v(TAG, "PictureId in shared = " + pictureToDeleteId);

					if ((pictureToDeleteId != null)) {

						Log.v(TAG, "Calling change picture");

						// Enter the second flow: old pic need to be substituted with the new selected one
						ChangePictureService service = new ChangePictureService(getActivity().getHandler(), pictureToDeleteId, sequenceNumber,
								pictures.get(position));
						service.run();

						// Remove the old picture to change info from the shared
						storage.remove("picture_id");
						// Both keys are cleared once the change has been started, so the next
						// selection takes the add flow.
						storage.remove("picture_sequence_number");
						Log.v(TAG,
								"PictureId in shared afeter removed = "
										+ storage.getString("picture_id"));

					} else {

						Log.v(TAG, "Calling add picture");

						// Start the first flow: new Picture need to be added to the server
						AddPictureService service = new AddPictureService(getActivity().getHandler(), pictures.get(position));
						service.run();
					}
				}
			}
		});

		return gridView;
	}

	public ChooseFacebookPictureActivity getActivity() {
		return activity;
	}

	public void setActivity(ChooseFacebookPictureActivity activity) {
		this.activity = activity;
	}

}
