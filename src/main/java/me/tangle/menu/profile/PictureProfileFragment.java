/*
 * Shows one profile picture as a ViewPager page, at a fixed height given by the hosting screen.
 * The URL and height are stored in the fragment arguments, so onCreate restores them the same way
 * whether the activity built the fragment or the system rebuilt it with the empty constructor.
 * onCreateView inflates the layout only when there is a container and then passes the image view
 * to the image loader.
 */
package me.tangle.menu.profile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;

public class PictureProfileFragment extends Fragment {
	
	private String imageUrl;
	
	private int galleryPicsHeight;
	
	private ImageLoader imageLoader;
	
	private static final String TAG = PictureProfileFragment.class.getSimpleName();
	private static final String IMAGE_URL = "image_url";
	private static final String GALLERY_PICS_HEIGHT = "gallery_pics_height";
	
	/**
	 * The system uses this constructor when it recreates the fragment; onCreate then reads the
	 * picture and its height back from the arguments.
	 */
	public PictureProfileFragment() {
	}
	
	/**
	 * The picture and its height are also kept in the arguments, so they survive re-creation.
	 */
	public PictureProfileFragment(String imageUrl, ImageLoader imageLoader, int picHeight) {		
		this.imageUrl = imageUrl;
		this.imageLoader = imageLoader;
		this.galleryPicsHeight = picHeight;
		Bundle arguments = new Bundle();
		arguments.putString(IMAGE_URL, imageUrl);
		arguments.putInt(GALLERY_PICS_HEIGHT, picHeight);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments().getString(IMAGE_URL);
		galleryPicsHeight = getArguments().getInt(GALLERY_PICS_HEIGHT);
		// The loader always comes from the application, replacing any passed in, because a rebuilt
		// instance never received one.
		imageLoader = TangleApplication.getImageLoader();
	}
		
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
    	
        // With no container no layout is inflated and the fragment returns a null view.
        final View rootView = container == null ? null : inflater.inflate(
                R.layout.my_profile_picture_fragment, container, false);
        
        // - Set the layout
        if (rootView != null) {
            showPicture(rootView);
        }
                
        return rootView;
      
      }
    
    /**
     * Returns the URL restored from the arguments in onCreate.
     */
    public String getImageUrl() {
    	return this.imageUrl;
    }
    
    private View showPicture(View rootView) {
    	
    	final ViewHolder holder = new ViewHolder();
    	holder.imageView = (ImageView) rootView.findViewById(R.id.picture);    	
    	
    	ViewGroup.LayoutParams parameter = holder.imageView.getLayoutParams();
    	// The height is changed on the existing layout params object, so it takes effect at the
    	// next layout; the width stays as the layout file sets it.
    	parameter.height = galleryPicsHeight;
    	
    	// A null loader only logs the error and leaves the picture empty.
    	try {
    		// Medium-size images are requested; as with interests, they are centred while loading
    		// and centre-cropped once loaded.
    		imageLoader.displayImage(imageUrl, holder.imageView , ImageLoader.IMAGE_SIZE_MEDIUM, Configurations.IMAGE_LOADER_OPTIONS_PROFILE_PICTURES_GRADIENT, new SimpleImageLoadingListener() {
    			@SuppressLint("NewApi") @Override
    			public void onLoadingStarted(String imageUri, View view) {
    				holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
    			}

    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			}
    		});	

    	} catch (NullPointerException e) {
    		Log.e(TAG, "Error loading picture in Profile");
    	}
    	
    	// The caller ignores this return value; the picture is already part of rootView.
    	return holder.imageView;
    }
    
    /** VIEW HOLDER CLASS */
    
    static class ViewHolder {
		ImageView imageView;
	}

}
