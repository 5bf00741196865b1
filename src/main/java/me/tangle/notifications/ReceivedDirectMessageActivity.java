/*
 * Shows a direct message received from another user, with the sender's name, picture and message
 * text, and lets the viewer accept it or decline it. onCreate reads the sender data from the
 * launching intent's extras into fields, then binds those fields to views and sizes the containers
 * from the screen width, then sets the picture container's starting tilt. That order matters
 * because each step reads fields that the one before it assigns. Accepting sends a like and opens
 * ChatActivity with the sender's data. Declining sends a pass and, when the screen was opened from
 * a push, goes to HomeActivity. Analytics events are posted when the screen is created and on each
 * choice.
 */
package me.tangle.notifications;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigInteger;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.intro.SplashActivity;
import me.tangle.models.PersonSeenModel;
import me.tangle.models.TangleUserModel;
import me.tangle.person_seen.SendLikeService;
import me.tangle.person_seen.SendPassService;
import me.tangle.person_seen.profile.PersonSeenProfileHandler;
import me.tangle.tabs.HomeActivity;
import me.tangle.tabs.people_matched.chat.ChatActivity;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

public class ReceivedDirectMessageActivity extends AppBaseActivity {
    private static final String TAG = ReceivedDirectMessageActivity.class.getSimpleName();

    private BigInteger personId;
    private String personName;
    private String mainPicture;
    private String message = null;
    /**
     * Holds the same key string that gettingExtras reads the message text under.
     */
    public static final String MESSAGE = "message";

    private Bundle extras;

    private RelativeLayout personPictureContainer;
    private RelativeLayout envelopContainer;
    private RelativeLayout messageContainer;
    private ImageView personPicture;
    private AnimationSet personPictureAnimation;
    private TextView personNameView;
    private TextView messageView;

    private AnalyticsHandler analyticsHandler;
    private AnalyticsEventsHandler analyticsEventsHandler;

    /**
     * Read from the extras and passed on to ChatActivity; it also decides whether declining opens
     * HomeActivity or simply closes this screen.
     */
    boolean isFromPush = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_message_activity);

        // Both handlers must exist before gettingExtras runs, because that method may post
        // PUSH_DIRECT_MSG_OPENED to analyticsEventsHandler.
        analyticsHandler = new AnalyticsHandler(this);
        analyticsEventsHandler = new AnalyticsEventsHandler();
        //HIT THE ANALYTICS
        HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_RECEIVED);

        gettingExtras();
        settingLayout();
        settingPicturesAnimation();
    }

    /**
     * If the intent has no extras, extras is null and the first getBoolean throws; the catch
     * prints it and every field keeps its default (null, or false), so the views later show empty
     * text.
     */
    private void gettingExtras() {
        try {
            extras = getIntent().getExtras();

            // getBoolean returns false when the key is absent, so only an explicit true marks a
            // push launch.
            isFromPush = extras.getBoolean("is_from_push");
            if(isFromPush)
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.PUSH_DIRECT_MSG_OPENED);
            personId = (BigInteger)extras.get("sender_id");
            Log.i(TAG, "ID = " + personId);
            personName = extras.getString("sender_firstname");
            Log.i(TAG, "NAME = " + personName);
            mainPicture = extras.getString("sender_picture");
            Log.i(TAG, "PICTURE = " + mainPicture);
            message = extras.getString("message");

            Log.i(TAG, "MESSAGE = " + message);
        } catch (NullPointerException npe) {npe.printStackTrace();}
    }

    /**
     * The envelope container becomes a square pixels wide, and the message container gets the same
     * width at half that height. For example, pixels = 601 gives 601x601 and 601x300, since the
     * int cast comes before the integer division. The layout params are changed in place; because
     * this runs in onCreate before the first layout pass, the new sizes are used when the views
     * are first measured.
     */
    private void settingLayout() {
        float dpWidth = DisplayUtility.getDpWidth();
        float pixels = DisplayUtility.getPixels(dpWidth);

        personNameView = (TextView) findViewById(R.id.direct_message_received_intro_text_person_name);
        personNameView.setText(personName);

        envelopContainer = (RelativeLayout) findViewById(R.id.direct_message_received_message_container);
        ViewGroup.LayoutParams envelopContainerLayoutParams = envelopContainer.getLayoutParams();
        envelopContainerLayoutParams.width = (int) pixels;
        envelopContainerLayoutParams.height = (int) pixels;

        messageContainer = (RelativeLayout) findViewById(R.id.direct_message_received_direct_message_container);
        ViewGroup.LayoutParams messageContainerLayoutParams = messageContainer.getLayoutParams();
        messageContainerLayoutParams.width = (int) pixels;
        messageContainerLayoutParams.height = ((int) pixels) / 2;

        messageView = (TextView) findViewById(R.id.direct_message_received_direct_message);
        messageView.setText(message);

        personPicture = (ImageView)findViewById(R.id.direct_message_received_person_picture);
        // While the image loads, the view shows it centered without scaling; once the bitmap
        // arrives, CENTER_CROP fills the frame with it.
        TangleApplication.getImageLoader().displayImage(
            mainPicture,
            personPicture,
            ImageLoader.IMAGE_SIZE_SMALL,
            Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_PICTURES,
            new SimpleImageLoadingListener() {
                @SuppressLint("NewApi")
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    personPicture.setScaleType(ImageView.ScaleType.CENTER);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    personPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });

        // settingPicturesAnimation uses this container, so it has to run after this method.
        personPictureContainer = (RelativeLayout) findViewById(R.id.direct_message_received_person_picture_container);

        // Called last because the picture listener it attaches needs personPicture, which is
        // assigned above.
        settingButtons();
    }

    private void settingButtons() {
        TextView chatBtn = (TextView) findViewById(R.id.direct_message_received_button_chat);
        TextView notInterestedBtn = (TextView) findViewById(R.id.direct_message_received_button_notinterested);

        personPicture.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the picture only writes a log line.
                Log.v(TAG, "Person Picture Cliked!");

            }
        });

        //CHAT BUTTON
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_ACCEPTED);
                TangleUserModel tangleUserModel = new TangleUserModel();
                tangleUserModel.setId(personId);
                tangleUserModel.setFirstName(personName);

                PersonSeenModel personSeenModel = new PersonSeenModel(tangleUserModel);
                personSeenModel.setProfilePhotoUrl(mainPicture);

                // run() is called directly rather than started on another thread, so it executes
                // inside this click handler.
                SendLikeService sendLikeService = new SendLikeService(personSeenModel);
                sendLikeService.run();

                // The intent is started from the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required. SINGLE_TOP reuses a ChatActivity that is
                // already on top instead of stacking another one.
                Intent intent = new Intent (TangleApplication.getAppContext(), ChatActivity.class);
                intent.putExtra( "sender_id",         personId);
                intent.putExtra( "sender_firstname",  personName);
                intent.putExtra( "sender_picture",    mainPicture);
                // The sender keys match the ones this screen read, so ChatActivity gets the same
                // id, name and picture, marked as a direct message and not a new match.
                intent.putExtra( "new_match",         false);
                intent.putExtra("is_from_push",       isFromPush);
                intent.putExtra("is_direct_message",  true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                TangleApplication.getAppContext().startActivity(intent);
                // Closing this screen means back from the chat does not return to the message.
                finish();

                Log.d(TAG, "SEND MESSAGE");
            }
        });

        //NOT INTERESTED BUTTON
        notInterestedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_DECLINED);

                TangleUserModel tangleUserModel = new TangleUserModel();
                tangleUserModel.setId(personId);
                tangleUserModel.setFirstName(personName);

                PersonSeenModel personSeenModel = new PersonSeenModel(tangleUserModel);
                personSeenModel.setProfilePhotoUrl(mainPicture);
                // Declining hides the sender (a pass); a like would make a match.
                new SendPassService((PersonSeenProfileHandler) null, personId).run();

                // Only a push launch resets the splash shared state and opens HomeActivity;
                // otherwise finish returns to whatever activity was below this one.
                if(isFromPush) {
                    SplashActivity.resetSharedVariables();
                    Intent intent = new Intent (TangleApplication.getAppContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }

                Log.d(TAG, "KEEP PLAYING");
                finish();
            }
        });
    }

    /**
     * setRotation takes degrees and setTranslationY takes pixels, so the container starts tilted 2
     * degrees and shifted 32 px down.
     */
    private void settingPicturesAnimation () {
        //SETTING INITIAL POSITION
        personPictureContainer.setRotation(2);
        personPictureContainer.setTranslationY(32);
    }

    private void startPicturesAnimation() {
        personPictureContainer.startAnimation(personPictureAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Each time the screen comes to the front, this instance is handed to tangleApp, which
        // comes from AppBaseActivity.
        tangleApp.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returning false reports every key event as not handled.
     */
    public boolean onKey(View v, int keycode, KeyEvent event) {
        return false;
    }

    /**
     * The body is empty and super is not called, so the back key does nothing; the user leaves
     * only through the chat or not-interested button.
     */
    @Override
    public void onBackPressed() {

    }

    static class ViewHolder {
        ImageView imageView;
    }
}
