/*
 * Screen for editing the user's profile: an about-me text, a four-way looking-for choice, and a
 * grid of Facebook pictures read from the local database. onCreate sets up the action bar, the
 * edit-profile handler and analytics, and fills the text and choice from stored values. onResume
 * rebuilds the picture grid each time the screen comes back. The action-bar arrow, the back key
 * and the menu key each call saveUserInfo and then finishActivity. saveUserInfo compares the edits
 * with stored values, updates the in-memory user, and hands only the changed fields to
 * EditProfileService together with handlerEditProfile.
 */
package me.tangle.menu.profile.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.api.RESTClient;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.database.DatabaseManager;
import me.tangle.database.dao.FacebookPhotoDAO;
import me.tangle.menu.profile.edit.pictures.EditPictureFragmentDialog;
import me.tangle.menu.profile.edit.pictures.facebook.albums.ChooseFacebookAlbumActivity;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppBaseActivity {
	

	private EditText editAboutMe;
	
	//Variables to Check if they are changed while editing to ask for update if one was edited
	private boolean aboutMeChanged = false;
	/**
	 * lookingForChanged is set only by a radio click made while online, while aboutMeChanged is
	 * recomputed on every saveUserInfo call.
	 */
	private boolean lookingForChanged = false;
	
	/**
	 * A fresh object is built on each save, holding only the keys whose values changed.
	 */
	private JSONObject data = null; // This object that will have user data to update
	private ImageLoader imageLoader = null;
	private Vibrator vibrator;
	
    public static final String CODE_ADD = "add_picture";
    public static final String CODE_CHANGE = "chage_picture";
    
    /**
     * Number for pictures in grid
     */
    public static final int ONE_PICTURE = 1;
    public static final int TWO_PICTURES = 2;
    public static final int THREE_PICTURES = 3;
    public static final int FOUR_PICTURES = 4;
    public static final int FIVE_PICTURES = 5;
    public static final int SIX_PICTURES = 6;
    
    public static final boolean PICTURE_EXSIST = true;
    public static final boolean NO_PICTURE = false;
    
    private static final String EMPTY_STRING = "";

    private ImageView backButton;
    
    private static final String TAG = EditProfileActivity.class.getName();
    
	/**
	 * Handler to process the messages sent by edit profile service
	 */
	private EditProfileHandler handlerEditProfile = null;	

    
    /**
     * Rebuilt on every settingPictures call over a database handle that is closed again at the end
     * of that call.
     */
    private FacebookPhotoDAO facebookDao;
    private RelativeLayout mainPictureContainer;
    private RelativeLayout picture2Container;
    private RelativeLayout picture3Container;
    private RelativeLayout picture4Container;
    private RelativeLayout picture5Container;
    private RelativeLayout picture6Container;
    private ImageView mainPicture;
    private ImageView picture2;
    private ImageView picture3;
    private ImageView picture4;
    private ImageView picture5;
    private ImageView picture6;

    private AnalyticsHandler analyticsHandler;
	private AnalyticsEventsHandler analyticsEventsHandler;
    
    
    private ScrollView scrollView;
    
    /**
     * Pixel sizes filled in by gridSetting before settingPictures applies them to the layout;
     * GridPadding and PicsOffset are dp amounts multiplied by DisplayRatio.
     */
    private int GridHeight;
    private int GridWidth;
    private int GridPadding;
    private int PicsOffset;
    private int OtherPicSize;
    private int MainPicSize;
    /**
     * Read in settingPictures; entries 1 to 5 fill slots picture2 to picture6, and the choose
     * handler indexes into this list by a slot's content description.
     */
    private ArrayList<FacebookPhotoModel> pictures;
    
    private float DisplayRatio;

    
	private View bgGrid = null;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Analytics", "EditProfileActivity: " + EditProfileActivity.class.getSimpleName());
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_profile_edit_activity);
		
		scrollView = (ScrollView) findViewById(R.id.edit_profile_scroll);
				
	    
		// create the action bar and manage its layout and logic
		createActionBar();		
		
		/*
		 * Edit Profile handler
		 */
		setEditProfileHandler(new EditProfileHandler(this));
		
        /*
         * Analytics Handler Creation
         */
        analyticsHandler = new AnalyticsHandler(this);
        analyticsEventsHandler = new AnalyticsEventsHandler();
        
	
		// Cleared here and again on every onResume.
		handlerEditProfile.setBackFlag(false);
				
		imageLoader = TangleApplication.getImageLoader();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// put the about me and the looking for preferences
		settingAboutMe();
		// Only text and choice are filled here; the picture grid is built in onResume, which runs
		// after onCreate.
		settingLookingFor();
		
		// Reset the stored change flags; saveUserInfo sets each back to true only for a field it
		// actually puts into the request.
		TangleApplication.getStorage().storeBoolean("about_me_changed", false);
		TangleApplication.getStorage().storeBoolean("looking_for_changed", false);
	}

	
	/**
	 * Opens the database, sizes the grid, loads the profile picture into the large tile, then
	 * fills slots 2 to 6 from the stored pictures, giving filled slots a choose handler and empty
	 * ones an add-picture handler.
	 */
	private void settingPictures() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        facebookDao = new FacebookPhotoDAO(db,this);

	    // Must run before the size assignments below, because it computes GridHeight, GridWidth,
	    // MainPicSize and OtherPicSize.
	    gridSetting(this);
        
        View picturesGrid = findViewById(R.id.edit_pictures);
        ViewGroup.LayoutParams params = picturesGrid.getLayoutParams();
        
        params.height = GridHeight;
        params.width = GridWidth;
        
		mainPictureContainer = (RelativeLayout) findViewById(R.id.main_picture_container);
		mainPictureContainer.getLayoutParams().height = MainPicSize;
		mainPictureContainer.getLayoutParams().width = MainPicSize;
		
		mainPictureContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// analytics event: main picture pressed
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.EDIT_PROFILE_MAIN_PICTURE_CLICKED);			
			}
		});
		
		mainPicture = (ImageView) findViewById(R.id.main_picture);
		
		// Scale type is CENTER while the image loads and CENTER_CROP once the bitmap arrives, so
		// the loaded image fills the square tile.
		imageLoader.displayImage(facebookDao.getPictureProfile().getSource(), mainPicture, ImageLoader.IMAGE_SIZE_MEDIUM, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {			
			@Override
			@SuppressLint("NewApi")
			public void onLoadingStarted(String imageUri, View view) {
	    		mainPicture.setScaleType(ImageView.ScaleType.CENTER);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {				
				mainPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		});
				
		mainPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity() , getString(R.string.edit_profile_picture_main_pressed), Toast.LENGTH_SHORT).show();
			}
		});
		
		// The list is read again on each call, so rows changed while another screen was on top
		// show up when this screen resumes.
		pictures = facebookDao.getAllFacebookPictures();
		
		// With an empty list the five small slots are not looked up and get no click handlers.
		if (pictures.size() > 0) {
			Log.i(TAG, "Picture Number ="+pictures.size());
	        
			picture2Container = (RelativeLayout) findViewById(R.id.picture_2_container);
			picture2Container.getLayoutParams().height = OtherPicSize;
			picture2Container.getLayoutParams().width = OtherPicSize;
			picture2 = (ImageView) findViewById(R.id.picture_2);
			
			picture3Container = (RelativeLayout) findViewById(R.id.picture_3_container);
			picture3Container.getLayoutParams().height = OtherPicSize;
			picture3Container.getLayoutParams().width = OtherPicSize;
			picture3 = (ImageView) findViewById(R.id.picture_3);

			picture4Container = (RelativeLayout) findViewById(R.id.picture_4_container);
			picture4Container.getLayoutParams().height = OtherPicSize;
			picture4Container.getLayoutParams().width = OtherPicSize;
			picture4 = (ImageView) findViewById(R.id.picture_4);
			
			picture5Container = (RelativeLayout) findViewById(R.id.picture_5_container);
			picture5Container.getLayoutParams().height = OtherPicSize;
			picture5Container.getLayoutParams().width = OtherPicSize;
			picture5 = (ImageView) findViewById(R.id.picture_5);
			
			picture6Container = (RelativeLayout) findViewById(R.id.picture_6_container);
			picture6Container.getLayoutParams().height = OtherPicSize;
			picture6Container.getLayoutParams().width = OtherPicSize;
			picture6 = (ImageView) findViewById(R.id.picture_6);
		
			// Slot k shows entry k-1 when the list holds k to six entries, otherwise the
			// add-picture selector; for example three entries fill picture2 and picture3 from
			// indices 1 and 2, and picture4 to picture6 become add buttons.
			if (pictures.size() == SIX_PICTURES) {
				imageLoader.displayImage(pictures.get(5).getSource(), picture6, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {			
					@Override
					@SuppressLint("NewApi")
					public void onLoadingStarted(String imageUri, View view) {
			    		picture6.setScaleType(ImageView.ScaleType.CENTER);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {				
						picture6.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				});
				setClickChooseAction(picture6);
			} else {
				picture6.setImageResource(R.drawable.selector_add_picture);
				picture6.setScaleType(ImageView.ScaleType.CENTER);
				setClickAddPicture(picture6);			
			}
			
			// Five or six entries fill picture5 from index 4.
			if ((pictures.size() == FIVE_PICTURES) || (pictures.size() == SIX_PICTURES)) {
				imageLoader.displayImage(pictures.get(4).getSource(), picture5, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {			
					@Override
					@SuppressLint("NewApi")
					public void onLoadingStarted(String imageUri, View view) {
			    		picture5.setScaleType(ImageView.ScaleType.CENTER);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {				
						picture5.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				});
				setClickChooseAction(picture5);			
			} else {
				picture5.setImageResource(R.drawable.selector_add_picture);
				picture5.setScaleType(ImageView.ScaleType.CENTER);
				setClickAddPicture(picture5);		
			}
			
			if ((pictures.size() == FOUR_PICTURES) || (pictures.size() == FIVE_PICTURES) || (pictures.size() == SIX_PICTURES)) {
				imageLoader.displayImage(pictures.get(3).getSource(), picture4, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {			
					@Override
					@SuppressLint("NewApi")
					public void onLoadingStarted(String imageUri, View view) {
			    		picture4.setScaleType(ImageView.ScaleType.CENTER);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {				
						picture4.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				});
				setClickChooseAction(picture4);			
			} else {
				picture4.setImageResource(R.drawable.selector_add_picture);
				picture4.setScaleType(ImageView.ScaleType.CENTER);
				setClickAddPicture(picture4);			
			}		
			
			if ((pictures.size() == THREE_PICTURES) || (pictures.size() == FOUR_PICTURES) || (pictures.size() == FIVE_PICTURES) || (pictures.size() == SIX_PICTURES)) {
				imageLoader.displayImage(pictures.get(2).getSource(), picture3, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {			
					@Override
					@SuppressLint("NewApi")
					public void onLoadingStarted(String imageUri, View view) {
			    		picture3.setScaleType(ImageView.ScaleType.CENTER);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {				
						picture3.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				});
				setClickChooseAction(picture3);			
			} else {
				picture3.setImageResource(R.drawable.selector_add_picture);
				picture3.setScaleType(ImageView.ScaleType.CENTER);	
				setClickAddPicture(picture3);								
			}		
			
			if ((pictures.size() == TWO_PICTURES) || (pictures.size() == THREE_PICTURES) || (pictures.size() == FOUR_PICTURES) || (pictures.size() == FIVE_PICTURES) || (pictures.size() == SIX_PICTURES)) {
				imageLoader.displayImage(pictures.get(1).getSource(), picture2, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES, new SimpleImageLoadingListener() {			
					@Override
					@SuppressLint("NewApi")
					public void onLoadingStarted(String imageUri, View view) {
			    		picture2.setScaleType(ImageView.ScaleType.CENTER);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {				
						picture2.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				});
				setClickChooseAction(picture2);			
			} else {
				picture2.setImageResource(R.drawable.selector_add_picture);
				picture2.setScaleType(ImageView.ScaleType.CENTER);
				setClickAddPicture(picture2);						
			}		
		}
		
		// Closes the handle opened at the top of this method; an exception thrown before this line
		// skips the close.
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void settingAboutMe() {
		editAboutMe = (EditText) findViewById(R.id.edit_bio_text);
		String aboutMe = TangleApplication.getStorage().getString("about_me");
		// With no stored text, the field shows the prompt string as a hint, not as real text.
		// Saving sees an empty field unless the user types something.
		if (aboutMe != null && !aboutMe.equals(EMPTY_STRING)) {
			editAboutMe.setText(aboutMe);
		} else {
			editAboutMe.setHint(getString(R.string.profile_about_me_message));
		}
		
		// Puts the cursor after any loaded text; with only the hint showing the length is 0.
		editAboutMe.setSelection(editAboutMe.getText().length());
		editAboutMe.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void afterTextChanged(Editable s) {

		    	// An empty field gets the hint colour, any typed text the secondary text colour.
		    	if (s.length() == 0) {
		    		editAboutMe.setTextColor(getResources().getColor(R.color.text_hint));
		    	} else {
		    		editAboutMe.setTextColor(getResources().getColor(R.color.text_secondary));
		    	}
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}

	private ImageView radio1;
	private ImageView radio2;
	private ImageView radio3;
	private ImageView radio4;
	
	private void settingLookingFor() {
				
		radio1 = (ImageView) findViewById(R.id.looking_for_1_checkbox);
		radio2 = (ImageView) findViewById(R.id.looking_for_2_checkbox);
		radio3 = (ImageView) findViewById(R.id.looking_for_3_checkbox);
		radio4 = (ImageView) findViewById(R.id.looking_for_4_checkbox);
		
		// looking-for values 1, 2, 3 and 0 map to the four checkboxes
		int lookingFor = TangleApplication.getTangleUser().getLookingFor();
		Log.d(TAG, "looking for " + lookingFor);
		if (lookingFor == 1) {
			radio1.setSelected(true);			
		} else if (lookingFor == 2) {
			radio2.setSelected(true);
		} else if (lookingFor == 3) {
			radio3.setSelected(true);
		} else if (lookingFor == 0) {
			radio4.setSelected(true);
		}

		// Offline, a click shows a toast and leaves both the selection and lookingForChanged
		// untouched; online, each click selects exactly one of the four boxes.
		radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (RESTClient.isOnline()) {				
					lookingForChanged = true;
					radio1.setSelected(true);
					radio2.setSelected(false);
					radio3.setSelected(false);
					radio4.setSelected(false);
				} else {
					Toast.makeText(getActivity() , getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		radio2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (RESTClient.isOnline()) {				
					lookingForChanged = true;
					radio1.setSelected(false);
					radio2.setSelected(true);
					radio3.setSelected(false);
					radio4.setSelected(false);
				} else {
					Toast.makeText(getActivity() , getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		radio3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (RESTClient.isOnline()) {				
					lookingForChanged = true;
					radio1.setSelected(false);
					radio2.setSelected(false);
					radio3.setSelected(true);
					radio4.setSelected(false);
				} else {
					Toast.makeText(getActivity() , getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		radio4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (RESTClient.isOnline()) {				
					lookingForChanged = true;
					radio1.setSelected(false);
					radio2.setSelected(false);
					radio3.setSelected(false);
					radio4.setSelected(true);
				} else {
					Toast.makeText(getActivity() , getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
     * Make the request to save changes of about me and looking for into the Server
     */
    private void saveUserInfo() {
		// get the new about me text
		String newAboutMe = editAboutMe.getText().toString();
		// The trimmed text decides whether anything changed; the untrimmed text is what is stored
		// on the user and sent.
		String newAboutMeTrimmed = newAboutMe.trim();
		
		// check if there is an old stored string
		if (TangleApplication.getStorage().getString("about_me") == null) {
			// check if the new string is empty or not
			if (!newAboutMeTrimmed.equalsIgnoreCase("")) {				
				aboutMeChanged = true;				
				TangleApplication.getTangleUser().setAboutMe(newAboutMe);
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.EDIT_PROFILE_ABOUT_ME_CHANGED);			
			} else {
				aboutMeChanged = false;				
			}
		} else {
			// The comparison ignores surrounding spaces and letter case: stored "Hello" and typed
			// " hello " count as unchanged, so nothing is sent for about me.
			if (!newAboutMeTrimmed.equalsIgnoreCase(TangleApplication.getStorage().getString("about_me").trim())) {
				aboutMeChanged = true;				
				TangleApplication.getTangleUser().setAboutMe(newAboutMe);
			} else {
				aboutMeChanged = false;				
			}
		}
		
		// Stays 0 when no box is selected, the same value the fourth box stands for.
		int checkboxState = 0;
		
		if (radio1.isSelected()) {
			checkboxState = 1;	
		} else if (radio2.isSelected()) {
			checkboxState = 2;	
		} else if (radio3.isSelected()) {
			checkboxState = 3;	
		} else if (radio4.isSelected()) {
			checkboxState = 0;	
		}
		
		// The user object gets the value even when lookingForChanged is false.
		TangleApplication.getTangleUser().setLookingFor(checkboxState);
		
		// Only the keys put below are sent, so an unchanged field is left out of the request.
		data = new JSONObject();

		try {
			if (aboutMeChanged && newAboutMeTrimmed != null){
				// Text made only of spaces is sent as an empty string; for example clearing a
				// stored "abc" down to "  " sends "".
				if(newAboutMeTrimmed.length() == 0){
					data.put("about_me", "");
				}else{
					data.put("about_me", newAboutMe);
				}
				TangleApplication.getStorage().storeBoolean("about_me_changed", true);
			}
		
			if (lookingForChanged) {
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.EDIT_PROFILE_LOOKING_FOR_CHANGED);
				data.put("looking_for", checkboxState);
				TangleApplication.getStorage().storeBoolean("looking_for_changed", true);
			}
		} catch (JSONException e) {
			// On a JSONException the service still runs below with whatever keys were already put.
			e.printStackTrace();
		}

        // Send the changed profile data to the server
		if (aboutMeChanged || lookingForChanged) {
			// run() is called directly rather than through a Thread, so it starts on the thread
			// that called saveUserInfo; results come back through handlerEditProfile.
			EditProfileService service = new EditProfileService(handlerEditProfile, data);
        	service.run();		
		}		
    }

	/**
	 * Click handler for a filled picture slot: online, it vibrates for 25 ms and opens
	 * EditPictureFragmentDialog for that picture; offline, it shows a toast.
	 */
	public void setClickChooseAction(final ImageView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if (RESTClient.isOnline()) {
					vibrator.vibrate(25L);
					
					Log.e(TAG, "Pressed a PHOTO");
					
					// The view's content description must hold an integer; Integer.parseInt throws
					// NumberFormatException otherwise, and the value is then used as an index into
					// pictures.
					int viewPosition = Integer.parseInt(view.getContentDescription().toString());
					Log.e(TAG, "View CHOOSE clicked (in Action) =" + viewPosition);
	
					// The dialog receives the picture's Facebook id, its position and the
					// edit-profile handler.
					EditPictureFragmentDialog editDialog = new EditPictureFragmentDialog(pictures.get(viewPosition).getFacebookId(), viewPosition, handlerEditProfile, getActivity());
	
					editDialog.show(getSupportFragmentManager(), "edit dialog");					
				} else {
					Log.i(TAG, "No Internet Connection!");
					Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}

	public void setClickAddPicture(final ImageView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// analytics event: add picture pressed
				HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.EDIT_PROFILE_ADD_PICTURE_CLICKED);			

				if (RESTClient.isOnline()) {
					vibrator.vibrate(50L);
					
					Log.e(TAG, "PRESSED empty View");				
					
					// The parsed position is only logged here; the chooser is started without it.
					int viewPosition = Integer.parseInt(view.getContentDescription().toString());
					Log.e(TAG, "View CHOOSE clicked (in Add) =" + viewPosition);
					
					Intent intent = new Intent(getActivity(), ChooseFacebookAlbumActivity.class);
					// Clears any stored picture-to-delete id before the album chooser opens.
					TangleApplication.getStorage().remove(EditPictureFragmentDialog.PICTURE_TO_DELETE_ID);
					startActivity(intent);
					// overridePendingTransition applies to the startActivity call just before it.
					overridePendingTransition(R.anim.activity_slide_in_dx, R.anim.activity_slide_hold);				
				} else {
					Log.i(TAG, "No Internet Connection!");
					Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}							
			}
		});
	}
	
	/**
	 * Replaces the default action-bar title and home icon with a custom layout whose back arrow
	 * saves and closes the screen.
	 */
	public void createActionBar() {
		// create the action bar and manage its layout and logic
		
		getSupportActionBar().setCustomView(R.layout.actionbar_my_profile_edit);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		backButton = (ImageView) findViewById(R.id.actionbar_my_profile_edit_back);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same save-and-close path as the back and menu keys.
				saveUserInfo();
				
				finishActivity();
			}
		});
	}

	/**
	 * @return the handlerEditProfile
	 */
	public EditProfileHandler getEditProfileHandler() {
		return handlerEditProfile;
	}

	/**
	 * @param handlerEditProfile
	 *            the handlerEditProfile to set
	 */
	public void setEditProfileHandler(EditProfileHandler handlerEditProfile) {
		this.handlerEditProfile = handlerEditProfile;
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {		
		super.onStop();
	}
	
	@Override
    public void onResume() {
		// Registers this screen as the application's current activity before the superclass resume
		// runs.
		tangleApp.setCurrentActivity(this);
        
		super.onResume();
		
		// The grid is rebuilt on every resume, including the first one after onCreate.
		settingPictures();
		handlerEditProfile.setBackFlag(false);
    }

    /**
     * Derives the pixel sizes of the grid from the display width, as held by DisplayUtility after
     * setup with the given context.
     */
    public void gridSetting(Context context) { 

    	DisplayUtility.setup(context);
	
		float DisplayDpWidth = DisplayUtility.getDpWidth();           	    	    
		float DisplayPixelWidth = DisplayUtility.getPixels(DisplayDpWidth);

		// Pixels per dp for this display, used to scale the dp constants below.
		DisplayRatio = DisplayPixelWidth / DisplayDpWidth;
		Log.d(TAG, "DisplayPixelWidth: " + DisplayPixelWidth);
		
		GridPadding = 32;
		PicsOffset = 2;
		
	    GridWidth = (int) (DisplayPixelWidth - GridPadding*DisplayRatio);
	    GridHeight = GridWidth;

		// For example, with 360 dp mapped to 720 px the ratio is 2, GridWidth is 720 - 32*2 = 656,
		// and OtherPicSize is (int)(656 - 2*6*2) / 3 = 632 / 3 = 210 after integer division.
		OtherPicSize = (int) (GridWidth - PicsOffset*6f*DisplayRatio)/3;
		// Continuing the example, MainPicSize is 210*2 + 2*2*2 = 428, two small tiles plus two
		// scaled offsets.
		MainPicSize = (int) (OtherPicSize*2 + PicsOffset*2f*DisplayRatio);

	    Log.d(TAG, "GridWidth: " + GridWidth);
	    Log.d(TAG, "MainPicSize: " + MainPicSize);
	    Log.d(TAG, "OtherPicSize: " + OtherPicSize);
		
    }        
    
    /**
     * Lets the anonymous listeners reach the activity, since inside them this refers to the
     * listener.
     */
    private EditProfileActivity getActivity() {
    	return this;
    }
    
    /**
     * Implementation to deal with the pressed Back button
     */
    @Override
    public void onBackPressed() {      
        // it will process the same as the back arrow into the action bar
        saveUserInfo();
                
        // The overridden key handlers below take the same save-and-close path.
        finishActivity();
    }    
         
    /** 
	 * Deal with the event of hardware key pressed - back 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
 
	    boolean defaultReturn = false;
		
		// Returning true consumes the back key press; any other key returns false without calling
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        
			// it will process the same as the back arrow into the action bar
			saveUserInfo();
			
			finishActivity();
			
			// Set only after saving and finishing have run.
			defaultReturn = true; 
		}
		
		return defaultReturn;
	}   

	/** 
	 * Deal with the event of hardware key pressed - menu 
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean defaultReturn = false;
		
		// A menu key release also saves and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// it will process the same as the back arrow into the action bar
			saveUserInfo();
			
			finishActivity();
			
			defaultReturn = true;
		} else {
			// Any other key release is left to the superclass.
			defaultReturn = super.onKeyUp(keyCode, event);
		}
		
		return defaultReturn;
	}
	
	/**
	 * Closes the screen with the slide-out animation; any caller that saves changes must call
	 * saveUserInfo before this.
	 */
	private void finishActivity() {
		finish();
		// overridePendingTransition must follow finish() directly for the exit animation to apply.
		overridePendingTransition(R.anim.activity_slide_hold, R.anim.activity_slide_out_dx);			
	}
	
}
