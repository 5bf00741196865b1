/*
 * Shows another user's profile and lets the viewer like, pass, message or block them. onCreate
 * reads the intent extras, builds the action bar, sizes the galleries from the screen width, and
 * then starts GetUserProfileService with the handler, the origin code and the id. notifyUI
 * receives the loaded PersonSeenModel, overwrites the extras-based fields with the model's values
 * and calls settingLayout. settingLayout fills the photo pager, bio, looking-for badge, the common
 * friend and interest thumbs, and a bottom bar chosen from the matched and liked flags. The size
 * fields set in galleriesSetting must be ready before settingLayout runs, because the pictures and
 * thumbs are built from them.
 */
package me.tangle.person_seen.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.api.RESTClient;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.intro.SplashActivity;
import me.tangle.intro.tutorial.PagerAdapter;
import me.tangle.menu.profile.PictureProfileFragment;
import me.tangle.models.PersonSeenModel;
import me.tangle.models.facebook.FacebookFriendModel;
import me.tangle.models.facebook.FacebookInterestModel;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.notifications.PushNotificationHandler;
import me.tangle.person_seen.SendLikeService;
import me.tangle.person_seen.SendPassService;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.people_liked.direct_message.send.SendDirectMessageActivity;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

/**
 * Person Like/Unlike Profile Activity
 */
public class PersonSeenProfileActivity extends AppBaseActivity {

    /**
     * Every Log call in this class uses the class name as its tag.
     */
    private static final String TAG = PersonSeenProfileActivity.class.getName();

    /*************/
    /* CONSTANTS */
    /*************/

    public static final int NOTHING = 0;
    public static final int LIKED = 1;
    public static final int UNLIKED = 2;

    /**
     * addThumb compares its typeGallery argument with these two constants by reference (==), so
     * only these exact references select an image loading option; any other string adds the thumb
     * with no image request.
     */
    private static final String THUMB_FRIEND = "Friend";
    private static final String THUMB_INTEREST = "Interest";

    /**
     * View Holder for the Gallery's Thumb
     */
    static class ViewHolder {
        /**
         * Holds the thumb's ImageView so the anonymous loading listeners in addThumb can switch
         * its scale type once the load starts or finishes.
         */
        ImageView imageView;
    }

    /******************/
    /* ACTIVITY FIELD */
    /******************/

    // Resources
    private ImageLoader imageLoader = null;

    // Handler
    private PersonSeenProfileHandler handler;
    /**
     * analyticsEventsHandler receives the push-opened and direct-message-click events through
     * HandlerUtility.sendMessage; analyticsHandler is only constructed here.
     */
    private AnalyticsHandler analyticsHandler;
    private AnalyticsEventsHandler analyticsEventsHandler;

    // Activity Life flow
    private boolean isActivityActive = false;

    // Fragments and Gallery
    private Bundle extras;
    private ViewPager pager;
    /**
     * Built in settingLayout with one PictureProfileFragment per photo of the person.
     */
    private PagerAdapter mPagerAdapter;
    private PageIndicator mIndicator;
    private List<Fragment> fragments;

    // Gallery Size
    private int galleryPicsWidth;
    /**
     * Square photo size: both width and height are set to the screen width in pixels.
     */
    private int galleryPicsHeight;
    /**
     * galleryThumbOffset and galleryThumbPadding are in dp and are scaled by displayRatio before
     * they are subtracted from pixel sizes.
     */
    private int galleryThumbOffset;
    private int galleryThumbPadding;
    private int galleryThumbWidth;
    private int galleryThumbHeight;
    /**
     * Side of the square thumb image, and also the width of its label, in pixels.
     */
    private int thumbSize;
    /**
     * Pixels per dp, worked out in galleriesSetting from the screen width.
     */
    private float displayRatio;

    // Containers Layout
    private ScrollView profile;
    private RelativeLayout bioContainer;
    private RelativeLayout friendsContainer;
    private RelativeLayout interestsContainer;
    private RelativeLayout bottomButtons;
    private LinearLayout bottomButtonsPersonSeen;
    private LinearLayout bottomButtonsPersonLiked;
    private LinearLayout friendsGallery;
    private LinearLayout interestsGallery;

    // Individual Elements of Containers
    private RelativeLayout profileMore;
    private TextView friendsNumber;
    private TextView interestsNumber;
    private TextView actionbarTitle;
    private TextView bioBody;
    private TextView lookingForBody;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView lookingForColor;
    private TextView moreBlock;
    private TextView firstNameTextView;
    private ProgressBar progressBar;

    // Data for the User
    private BigInteger personId;
    /**
     * personAge, personBio and lookingFor stay at their defaults until notifyUI copies them from
     * the loaded model.
     */
    private String personName;
    private String personAge;
    private String personBio;
    private int lookingFor;
    /**
     * Origin code read from the extras; it is passed to the profile service and to the block
     * dialog.
     */
    private int fromFragment;
    /**
     * Stays -1 unless the origin code is 1 or 2; the block dialog receives it as the list
     * position.
     */
    private int position = -1;
    private ArrayList<FacebookPhotoModel> pictures;
    private ArrayList<FacebookInterestModel> interests;
    private ArrayList<FacebookFriendModel> friends;
    private PersonSeenModel personSeen;

    /**
     * Together with flagLiked, picks the bottom bar in settingLayout: neither flag shows like and
     * hide, liked only shows message, and matched hides the bar.
     */
    private Boolean flagMatched = false;
    private Boolean flagLiked = false;

    /**
     * Set from the extras; when true, like, pass and back navigation may also start HomeActivity.
     */
    boolean isFromPush;

    /*****************/
    /* LIFECYCLE */
    /*****************/

    /**
     * This method is the first to be triggered. Creates the view and controls
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs these steps in order: the extras, then the action bar that uses
        // personName, then the sizes, then the profile request that uses fromFragment and
        // personId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_seen_profile_activity);
        Log.i(TAG, "onCreate()");

        isFromPush = false;

        // The loader comes from the application object; the same instance is given to every
        // picture fragment and thumb.
        imageLoader = TangleApplication.getImageLoader();

        // Start Handler
        setHandler(new PersonSeenProfileHandler(this));
        analyticsHandler = new AnalyticsHandler(this);
        analyticsEventsHandler = new AnalyticsEventsHandler();

        // Reading the intent extras
        gettingExtras();
        // Creating ActionBar
        createActionBar();

        // Setting the Gallery
        galleriesSetting(this);

        // The service gets the handler created above together with the origin and the id from the
        // extras, so gettingExtras has to run before this point.
        GetUserProfileService getUserProfileService = new GetUserProfileService(handler, fromFragment, personId);
        getUserProfileService.run();
    }

    /**
     * Reads the intent extras
     */
    private void gettingExtras() {

        // If the intent carries no extras, extras is null and the first getBoolean throws a
        // NullPointerException. The catch then leaves every field at its default: isFromPush
        // false, personId null and position -1. Only that exception type is caught.
        try {

            extras = getIntent().getExtras();

            // getBoolean returns false when the key is absent, so a normal launch is not treated
            // as coming from a push.
            isFromPush = extras.getBoolean("is_from_push");
            if (isFromPush) {
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.PUSH_WALKED_PAST_OPENED);

            }

            // The like and pass handlers read this: when it is false, they open HomeActivity
            // before finishing.
            isActivityActive = extras.getBoolean(PushNotificationHandler.IS_ACTIVITY_ACTIVE);

            // The id travels as a serialized object and is cast back here; any other stored type
            // would throw a ClassCastException, which this catch does not handle.
            personId = (BigInteger) extras.get("id");
            personName = extras.getString("first_name");
            // getInt returns 0 when the key is absent.
            fromFragment = extras.getInt("from_fragment");

            // The list position is only passed by these two origins
            if (fromFragment == 1 || fromFragment == 2) {
                position = extras.getInt("position");
            }

            flagMatched = extras.getBoolean("matched");
            flagLiked = extras.getBoolean("liked");

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        tangleApp.setCurrentActivity(this);
        Log.i(TAG, "onResume");
    }

    /*****************/
    /* UI LAYOUT     */
    /*****************/

    /**
     * Called with the loaded profile data; stores it and sets up the layout
     */
    public void notifyUI(int formFragment, PersonSeenModel personSeen) {

        // The stored model is what the like button sends and what sendDirectMessage copies from.
        this.personSeen = personSeen;

        // These log lines print the fields as they were before the overwrite below. On the first
        // call personAge, personBio, pictures, friends and interests are still null.
        Log.i(TAG, "PersonId = " + personId);
        Log.i(TAG, "PersonName = " + personName);
        Log.i(TAG, "PersonAge = " + personAge);
        Log.i(TAG, "PersonBio = " + personBio);
        Log.i(TAG, "LookingFor  = " + lookingFor);

        Log.i(TAG, "Pictures  = " + pictures);
        Log.i(TAG, "Friends  = " + friends);
        Log.i(TAG, "Interests  = " + interests);

        // Getting all the data related to the User
        personId = personSeen.getTangleUser().getUserId();
        personName = personSeen.getTangleUser().getFirstName();
        personAge = personSeen.getTangleUser().getAge();
        personBio = personSeen.getTangleUser().getAboutMe();
        lookingFor = personSeen.getTangleUser().getLookingFor();
        pictures = personSeen.getTangleUser().getFacebookUser().getPhotos();
        friends = personSeen.getCommonFriends();
        interests = personSeen.getCommonInterests();

        // Logging only; the same null-or-empty check later decides whether the friends section is
        // shown.
        if (friends == null || friends.size() == 0) {
            Log.i(TAG, "NO COMMON FRIENDS! SORRY!");
        } else {
            Log.i(TAG, "COMMON FRIENDS");
            for (int x = 0; x < friends.size(); x++) {
                Log.i(TAG, "Name:" + friends.get(x).getFriendName());
            }
        }

        // Layout
        settingLayout();
    }

    /**
     * Set the layout
     */
    private void settingLayout() {

        // Progress Bar
        try {
            progressBar = (ProgressBar) this.findViewById(R.id.profile_progress_bar);
            progressBar.setVisibility(View.GONE);
        } catch (NullPointerException ex) {
            Log.i(TAG, "Profile Progress Bar == NULL");
            ex.printStackTrace();
            progressBar = (ProgressBar) this.findViewById(R.id.profile_progress_bar);
            progressBar.setVisibility(View.GONE);
        }
        // ScrollView
        profile = (ScrollView) this.findViewById(R.id.profile_scrollView);
        if (profile == null) {
            Log.i(TAG, "Profile SCROLL VIEW == NULL");
            profile = (ScrollView) this.findViewById(R.id.profile_scrollView);
        }
        // The scroll view becomes visible only once data has arrived.
        profile.setVisibility(View.VISIBLE);

        // Person name
        firstNameTextView = (TextView) this.findViewById(R.id.person_seen_profile_name);
        // String concatenation turns a null age into the text "null", so a missing age shows as
        // the name followed by ", null".
        firstNameTextView.setText(personName + ", " + personAge);

        if (pictures != null) {
            Log.i(TAG, "Numero Pictures dopo DB = " + pictures.size());
            // A new list is built on each call, so calling notifyUI again replaces the pages
            // instead of adding to them.
            fragments = new Vector<>();

            for (int pictureIndex = 0; pictureIndex < pictures.size(); pictureIndex++) {
                // Each page gets its photo URL, the shared loader and galleryPicsHeight, which
                // equals the screen width in pixels, so the photos are square.
                PictureProfileFragment picFragment = new PictureProfileFragment(pictures.get(pictureIndex).getSource(), imageLoader, galleryPicsHeight);
                fragments.add(picFragment);
            }

            // Initializing the Page Adapter
            mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);

            // Initializing ViewPager
            pager = (ViewPager) findViewById(R.id.person_seen_profile_viewpager);
            pager.setAdapter(mPagerAdapter);
            // setPager assigns the same pager field that was just set.
            setPager(pager);

            // Binding the CirclePageIndicator to the ViewPager
            mIndicator = (CirclePageIndicator) this.findViewById(R.id.person_seen_profile_indicator);
            // The indicator follows the pager and starts on the first photo.
            mIndicator.setViewPager(pager);
            mIndicator.setCurrentItem(0);
            mPagerAdapter.notifyDataSetChanged();

        } else {
            Log.i(TAG, "PICTURES = NULL. Error getting pictures!");
        }

        // BIO OF THE PERSON
        bioBody = (TextView) this.findViewById(R.id.bio_text);
        // A null bio falls back to a string resource; an empty bio is shown as it is.
        if (personBio != null) {
            bioBody.setText(personBio);
        } else {
            bioBody.setText(R.string.profile_about_me_message);
        }
        bioContainer = (RelativeLayout) this.findViewById(R.id.person_seen_profile_bio);
        // END BIO

        // LOOKING FOR OF THE PERSON
        lookingForBody = (TextView) this.findViewById(R.id.looking_for_text);
        lookingForColor = (ImageView) this.findViewById(R.id.looking_for_image);
        // Codes 1, 2, 3 and 0 map to green, yellow, red and grey badges with matching texts; any
        // other value leaves the badge and text as the layout defines them.
        if (lookingFor == 1) {
            lookingForColor.setImageResource(R.drawable.shape_circle_green);
            lookingForBody.setText(getResources().getString(R.string.profile_looking_for_1));
        } else if (lookingFor == 2) {
            lookingForColor.setImageResource(R.drawable.shape_circle_yellow);
            lookingForBody.setText(getResources().getString(R.string.profile_looking_for_2));
        } else if (lookingFor == 3) {
            lookingForColor.setImageResource(R.drawable.shape_circle_red);
            lookingForBody.setText(getResources().getString(R.string.profile_looking_for_3));
        } else if (lookingFor == 0) {
            lookingForColor.setImageResource(R.drawable.shape_circle_grey);
            lookingForBody.setText(getResources().getString(R.string.profile_looking_for_4));
        }

        // COMMON FRIENDS OF THE PERSON
        friendsGallery = (LinearLayout) this.findViewById(R.id.gallery_friends);
        friendsContainer = (RelativeLayout) this.findViewById(R.id.person_seen_profile_friends);

        // Old thumbs are removed before new ones are added, so a second notifyUI does not
        // duplicate them. The count is shown in brackets, for example "(3)" for three friends.
        if (friends != null && friends.size() != 0) {
            friendsNumber = (TextView) this.findViewById(R.id.friends_number);
            friendsGallery.removeAllViews();
            friendsNumber.setText("(" + friends.size() + ")");
            for (int i = 0; i < friends.size(); i++) {
                this.friendsGallery.addView(addThumb(THUMB_FRIEND, friends.get(i).getFriendPicture(), friends.get(i).getFriendName()));
            }
            Log.e(TAG, "Numero di Frineds in Common = " + friends.size());

        } else {
            // With a null or empty list, the whole friends section is hidden.
            friendsContainer.setVisibility(View.GONE);
        }
        // END COMMON FRIENDS

        // COMMON INTERESTS OF THE PERSON
        interestsGallery = (LinearLayout) this.findViewById(R.id.gallery_interests);
        interestsContainer = (RelativeLayout) this.findViewById(R.id.person_seen_profile_interests);

        if (interests != null && interests.size() != 0) {
            interestsNumber = (TextView) this.findViewById(R.id.interests_number);
            interestsGallery.removeAllViews();
            interestsNumber.setText("(" + interests.size() + ")");

            for (int i = 0; i < interests.size(); i++) {
                this.interestsGallery.addView(addThumb(THUMB_INTEREST, interests.get(i).getInterestSource(), interests.get(i).getInterestName()));
            }
        } else {
            // With a null or empty list, the whole interests section is hidden.
            interestsContainer.setVisibility(View.GONE);
        }
        // END COMMON INTEREST

        // BUTTONS AT THE BOTTOM OF THE PAGE
        // There are different layouts depending on the situation
        // Not liked yet (Buttons Like - Hide) OR Liked (Button to Message); none when matched
        bottomButtons = (RelativeLayout) this.findViewById(R.id.profile_buttons_bottom_bar);
        bottomButtonsPersonSeen = (LinearLayout) this.findViewById(R.id.person_seen_profile_buttons_bottom_bar);
        bottomButtonsPersonLiked = (LinearLayout) this.findViewById(R.id.person_liked_profile_buttons_bottom_bar);

        // Neither flag set: show the like and hide buttons.
        if (!flagMatched && !flagLiked) {

            bottomButtons.setVisibility(View.VISIBLE);
            bottomButtonsPersonSeen.setVisibility(View.VISIBLE);

            RelativeLayout likeButton = (RelativeLayout) this.findViewById(R.id.person_seen_profile_button_like);
            likeButton.setSelected(true);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onClick(View arg0) {

                    // When offline, only a toast is shown and the screen stays open.
                    if (RESTClient.isOnline()) {
                        // Records in storage that the like came from the profile screen.
                        TangleApplication.getStorage().storeBoolean("like_clicking_profile", true);

                        // From a push, the like is sent right here with the loaded model.
                        // Otherwise no request is made here and the value 2 is stored under
                        // "swipe_user" instead.
                        if (isFromPush) {
                            SendLikeService sendLikeService = new SendLikeService(getHandler(), personSeen);
                            sendLikeService.run();

                            // HomeActivity is started when the app was not already running or when
                            // this activity is the task's root, since finishing the root would
                            // leave the task with no screen.
                            if (!isActivityActive || isTaskRoot()) {
                                // Shared state is reset before HomeActivity starts.
                                SplashActivity.resetSharedVariables();
                                Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
                                // NEW_TASK is needed because the intent is built on the
                                // application context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }

                        } else {
                            TangleApplication.getStorage().storeInt("swipe_user", 2);
                        }

                        // Finishes in both paths, after either sending the like or storing it.
                        finish();
                    } else {
                        Log.i(TAG, "No Internet Connection!");
                        Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            RelativeLayout unlikeButton = (RelativeLayout) this.findViewById(R.id.person_seen_profile_button_hide);
            unlikeButton.setSelected(true);
            unlikeButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onClick(View arg0) {

                    if (RESTClient.isOnline()) {
                        TangleApplication.getStorage().storeBoolean("pass_clicking_profile", true);

                        if (isFromPush) {
                            // Pass sends only the id, unlike the like button, which sends the
                            // whole model.
                            SendPassService sendPassService = new SendPassService(getHandler(), personId);
                            sendPassService.run();

                            if (!isActivityActive || isTaskRoot()) {
                                SplashActivity.resetSharedVariables();
                                Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }

                        } else {
                            // Pass stores 1 under "swipe_user", where like stores 2.
                            TangleApplication.getStorage().storeInt("swipe_user", 1);
                        }

                        finish();
                    } else {
                        Log.i(TAG, "No Internet Connection!");
                        Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (!flagMatched && flagLiked) {
            // Liked but not matched: only the message button is shown.
            int VISIBLE = View.VISIBLE;
            bottomButtons.setVisibility(VISIBLE);
            bottomButtonsPersonLiked.setVisibility(VISIBLE);

            RelativeLayout messageButton = (RelativeLayout) this.findViewById(R.id.person_liked_profile_button_message);
            messageButton.setSelected(true);
            messageButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onClick(View arg0) {

                    if (RESTClient.isOnline()) {
                        // The analytics event is sent before the message screen opens, and only
                        // when the device is online.
                        HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_BUTTON_CLICKED_PROFILE);
                        sendDirectMessage(personSeen);
                    } else {
                        Log.i(TAG, "No Internet Connection!");
                        Toast.makeText(TangleApplication.getAppContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Matched: the outer bar and both inner bars are hidden.
            bottomButtons.setVisibility(View.GONE);
            bottomButtonsPersonSeen.setVisibility(View.GONE);
            bottomButtonsPersonLiked.setVisibility(View.GONE);
        }
        // END BOTTOM BUTTONS
    }

    /**
     * Copies the person's id, name, age, main picture, bio, looking-for code, photos, common
     * friends and common interests into the extras of SendDirectMessageActivity, with "matched"
     * always set to false.
     */
    public void sendDirectMessage(PersonSeenModel person) {

        Log.i(TAG, "Send Direct Message");
        Intent intent = new Intent(TangleApplication.getAppContext(), SendDirectMessageActivity.class);
        intent.putExtra("id", person.getTangleUser().getUserId());
        intent.putExtra("first_name", person.getTangleUser().getFirstName());
        intent.putExtra("age", person.getTangleUser().getAge());
        intent.putExtra("main_picture", person.getProfilePhotoUrl());
        intent.putExtra("bio", person.getTangleUser().getAboutMe());
        intent.putExtra("looking_for", person.getTangleUser().getLookingFor());
        intent.putExtra("pictures", person.getTangleUser().getFacebookUser().getPhotos());
        intent.putExtra("common_friends", person.getCommonFriends());
        intent.putExtra("common_interests", person.getCommonInterests());
        intent.putExtra("matched", false);
        // Starting an activity from the application context, as below, requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TangleApplication.getAppContext().startActivity(intent);
    }

    /**
     * ActionBar creation and setting of buttons to it
     */
    public void createActionBar() {
        // Gets the ActionBar
        getSupportActionBar().setCustomView(R.layout.actionbar_person_seen_profile);
        // Without enabling custom display, the custom view set above would not be shown.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Back Button
        backButton = (ImageView) this.findViewById(R.id.actionbar_person_seen_profile_back);
        // Runs the same steps as onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i(TAG, "IS FROM PUSH = " + isFromPush);
                // Unlike like and pass, back only starts HomeActivity when the screen came from a
                // push and is the task root; isActivityActive is not checked here.
                if (isFromPush && isTaskRoot()) {
                    SplashActivity.resetSharedVariables();
                    Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });

        // ActionBar Title
        actionbarTitle = (TextView) this.findViewById(R.id.actionbar_person_seen_profile_title);
        // The title uses the name from the extras; notifyUI does not update it later.
        actionbarTitle.setText(personName);

        // More Button
        moreButton = (ImageView) this.findViewById(R.id.actionbar_person_seen_profile_more);

        // Each tap toggles the overlay menu and attaches its listeners again, replacing the
        // previous ones.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // MORE MENU WITH "BLOCK"
                profileMore = (RelativeLayout) findViewById(R.id.person_seen_profile_more_container);
                moreBlock = (TextView) findViewById(R.id.person_seen_profile_more_block);

                if (profileMore.getVisibility() == View.VISIBLE) {
                    profileMore.setVisibility(View.GONE);
                } else {
                    profileMore.setVisibility(View.VISIBLE);
                }
                // Click on the screen while menu is open, close the menu
                profileMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        profileMore.setVisibility(View.GONE);
                    }
                });

                // This starts the dialog window for blocking the user
                moreBlock.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("InflateParams")
                    @Override
                    public void onClick(View arg0) {

                        // Remove the more menu
                        profileMore.setVisibility(View.GONE);

                        // The dialog text joins five pieces: a prefix resource, the name, and
                        // three more resources.
                        String dialogBlockMsg = getActivity().getResources().getString(R.string.more_block_text_pre) +
                                personName +
                                getActivity().getResources().getString(R.string.more_block_text_post) +
                                getActivity().getResources().getString(R.string.person_seen_both) +
                                getActivity().getResources().getString(R.string.more_block_text_final);

                        // position is -1 unless the screen was opened from origin 1 or 2.
                        Log.d(TAG,"POSITION = " + position);

                        // getActivity() supplies the activity because "this" inside the listener
                        // is the listener. The dialog receives the id, name, list position and
                        // origin.
                        PersonSeenBlockDialog blockUserDialog = new PersonSeenBlockDialog(getActivity(), dialogBlockMsg, personId, personName, position, fromFragment);
                        blockUserDialog.show(getActivity().getSupportFragmentManager(), "blockUserDialog");
                        // Set after show, so the dialog closes only through its own buttons.
                        blockUserDialog.setCancelable(false);
                    }

                });

            }

        });
    }

    /**
     * Set the size of the galleries for common friends, interests, and pictures of the person
     */
    public void galleriesSetting(Context context) {

        // DisplayUtility must be set up with the context before its width and pixel getters are
        // used.
        DisplayUtility.setup(context);
        float displayWidth = DisplayUtility.getDpWidth();
        float displayWidthPixels = DisplayUtility.getPixels(displayWidth);
        // Example: a screen 360 dp wide that is 1080 px wide gives a ratio of 3.0.
        displayRatio = displayWidthPixels / displayWidth;

        // Picture Gallery
        Log.d(TAG, "DisplayPixelWidth: " + displayWidthPixels);
        // With that example, photos are 1080 by 1080 pixels.
        this.galleryPicsWidth = (int) displayWidthPixels;
        this.galleryPicsHeight = galleryPicsWidth;

        // Friends and Interests Gallery
        this.galleryThumbOffset = 8;
        this.galleryThumbPadding = 48;
        // Continuing the example: thumb width = 1080 - 48*3 = 936, thumb height = 936/4 = 234, and
        // thumbSize = 234 - 8*3 = 210 pixels.
        this.galleryThumbWidth = (int) (displayWidthPixels - (galleryThumbPadding * displayRatio));
        this.galleryThumbHeight = galleryThumbWidth / 4;
        this.thumbSize = (int) (galleryThumbHeight - (galleryThumbOffset * displayRatio));
    }

    /**
     * @param typeGallery THUMB_FRIEND or THUMB_INTEREST
     * @param item picture path
     * @param gender label shown under the picture
     * @return thumb icon
     */
    private View addThumb(String typeGallery, String item, String gender) {

        // A thumb is a vertical column galleryThumbHeight wide (234 px in the galleriesSetting
        // example), with a square image of thumbSize on top and a label below.
        final ViewHolder holder = new ViewHolder();
        LinearLayout tmpLayout = new LinearLayout(this);

        tmpLayout.setLayoutParams(new ViewGroup.LayoutParams(galleryThumbHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
        tmpLayout.setOrientation(LinearLayout.VERTICAL);
        tmpLayout.setHorizontalScrollBarEnabled(false);
        tmpLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        holder.imageView = new ImageView(this);
        holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
        // Reference comparison against the constants; interest thumbs use the interests loader
        // options and friend thumbs the people-in-common options.
        if (typeGallery == THUMB_INTEREST) { // It's an Interest, use Configurations.IMAGE_LOADER_OPTIONS_INTERESTS_PICTURES
            imageLoader.displayImage(item, holder.imageView, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_INTERESTS_PICTURES,
                    new SimpleImageLoadingListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // CENTER while loading keeps the placeholder at its own size;
                            // CENTER_CROP after loading fills the square with the picture.
                            holder.imageView.setScaleType(ScaleType.CENTER);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.imageView.setScaleType(ScaleType.CENTER_CROP);
                        }
                    });
        } else if (typeGallery == THUMB_FRIEND) { // It's a Friend, use Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_IN_COMMON option
            imageLoader.displayImage(item, holder.imageView, ImageLoader.IMAGE_SIZE_SMALL, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_IN_COMMON,
                    new SimpleImageLoadingListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.imageView.setScaleType(ScaleType.CENTER);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.imageView.setScaleType(ScaleType.CENTER_CROP);
                        }
                    });
        }

        // The label is as wide as the image, wraps up to four lines, and uses a 10 sp text size
        // with padding given in pixels.
        TextView myTxt = new TextView(this);
        myTxt.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, ViewGroup.LayoutParams.WRAP_CONTENT));
        myTxt.setText(gender);
        myTxt.setMaxLines(4);
        myTxt.setTextSize(10);
        myTxt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        myTxt.setPadding(2, 4, 2, 16);

        tmpLayout.addView(holder.imageView);
        tmpLayout.addView(myTxt);

        return tmpLayout;
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed()");

        // From a push with this activity as task root, HomeActivity is opened first so that
        // finishing does not empty the task.
        if (isFromPush && isTaskRoot()) {
            SplashActivity.resetSharedVariables();
            Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        finish();
    }

    /*****************/
    /*    HANDLER    */
    /*****************/

    public void setHandler(PersonSeenProfileHandler personSeenHandler) {
        // The handler given to the profile, like and pass services is set here once, in onCreate.
        this.handler = personSeenHandler;
    }

    public PersonSeenProfileHandler getHandler() {
        return this.handler;
    }


    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /*****************/
    /* END LIFECYCLE */
    /*****************/

    /*****************/
    /* STOP TRIGGERS */
    /*****************/

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "on DESTROY unbind Drawables");
    }

    /**
     * Lets the anonymous listeners in createActionBar refer to the activity, since "this" inside
     * them is the listener.
     */
    private PersonSeenProfileActivity getActivity() {
        return this;
    }

}
