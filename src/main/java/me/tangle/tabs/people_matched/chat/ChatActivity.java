/*
 * Runs a one-to-one chat screen with a matched person. onCreate reads the intent extras, then
 * builds the action bar from the recipient's name and picture, and only then sets up the message
 * list and input bar, so gettingExtras must run first. Outgoing text becomes a ChatMessageModel
 * that is passed to the activity's ChatHandler and sent through SendChatMessageService. Later
 * handler callbacks reach msgSent, msgNotSent and tryAgain, which find the entry by its sent
 * timestamp string. The recipient picture is kept in a static field that ChatAdapter reads for
 * received rows.
 */
package me.tangle.tabs.people_matched.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.intro.SplashActivity;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.HomeActivity;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

public class ChatActivity extends AppBaseActivity {

    private static final String TAG = ChatActivity.class.getSimpleName();
    // Flag to see if the activity is currently running
    static boolean active = false;

    // Variables stored to pass through intents
    public static final String PERSON_SEEN = "person_seen";
    public static final String MATCH_TIME = "match_time";

    // Picture of the chat recipient, shared with the adapter
    public static String recipientPicture;

    private ArrayList<ChatMessageModel> messages;
    private ChatAdapter adapter;
    private BigInteger senderId;
    private BigInteger recipientId;
    private EditText messageEditText;
    private String messageString;
    private RelativeLayout matchTimeFeedback;
    private TextView matchTimeName;
    private TextView matchTimeText;
    private ImageView matchTimePicture;
    private ProgressBar chatProgressBar;
    private Date matchTime = null;
    private String recipientFirstName;
    private String senderFirstName;
    private Timestamp dateTime;
    private View sendButton;
    private RelativeLayout bottomBar;
    private ImageView backButton;
    private ImageView profileButton;
    /**
     * Holds only the most recently composed message. Each later send or retry looks its entry up
     * in messages by timestamp, not through this field.
     */
    private ChatMessageModel message;
    private ListView listView;
    private boolean isFromPush = false; // If the user entered ChatActivity by clicking on a notification
    private LinearLayout noConnectionLayout;
    private boolean isNewMatch = false;

    private int position = -1;
    private ChatHandler activityHandler;
    private Bundle extras;
    private int fromFragment;
    private AnalyticsHandler analyticsHandler;
    private AnalyticsEventsHandler analyticsEventsHandler;
    private boolean isFromDirectMessage = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        setActivityHandler(new ChatHandler(this));
        analyticsHandler = new AnalyticsHandler(this);
        analyticsEventsHandler = new AnalyticsEventsHandler();

        gettingExtras();

        createActionBar();

        settingLayout();

    }

    /**
     * If the intent has no extras, the inner catch sets isNewMatch to false, and the next
     * getBoolean throws into the outer catch. senderId, recipientId and the names then stay null,
     * and later code such as createActionBar and getOldChatMessage gets no ids or names.
     */
    private void gettingExtras() {
        try {
            // Retrieve variables passed through the intents
            extras = getIntent().getExtras();

            try {
                isNewMatch = extras.getBoolean("new_match");
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                isNewMatch = false;
            }

            // Absent keys read as false, so a normal in-app launch takes the else branch below.
            isFromPush = extras.getBoolean("is_from_push");
            isFromDirectMessage = extras.getBoolean("is_direct_message");

            if (isFromPush) {
                if (!isNewMatch) {
                    HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.PUSH_CHAT_MSG_OPENED);
                }
            }

            if (fromFragment == 1 || fromFragment == 2) {

                position = extras.getInt("position");
            }

            // From a notification or a direct message the recipient is the one who sent it
            if (isFromPush || isFromDirectMessage) {
                senderId = TangleApplication.getTangleUser().getUserId();
                senderFirstName = TangleApplication.getTangleUser().getFirstName();
                // The extra must hold a BigInteger; any other type throws ClassCastException,
                // which the NullPointerException catch does not handle.
                recipientId = (BigInteger) extras.get("sender_id");
                recipientFirstName = extras.getString("sender_firstname");
                recipientPicture = extras.getString("sender_picture");

                setRecipientId(recipientId);
            } else {
                senderId = TangleApplication.getTangleUser().getUserId();
                senderFirstName = TangleApplication.getTangleUser().getFirstName();

                // On this path the list position is always read, whatever fromFragment holds; an
                // absent key yields 0.
                position = extras.getInt("position");
                recipientId = (BigInteger) extras.get("recipient_id");
                recipientFirstName = extras.getString("recipient_firstname");
                recipientPicture = extras.getString("recipient_picture");
                setRecipientId(recipientId);
            }

            // Retrieve matchTime
            matchTime = (Date) extras.get(ChatActivity.MATCH_TIME);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void settingLayout() {
        // Setup the ListView and ListAdapter to use
        messages = new ArrayList<ChatMessageModel>();
        listView = (ListView) findViewById(R.id.chat_messages);
        // The adapter gets the same ArrayList instance that this activity later searches in
        // msgSent and related methods, so changes to its elements show up after a change
        // notification.
        adapter = new ChatAdapter(TangleApplication.getAppContext(), R.layout.chat_activity, messages);
        listView.setAdapter(adapter);
        adapter.setActivity(this);

        // Load the message list with old messages
        getOldChatMessage();

        // Setup the no match time layout
        matchTimeFeedback = (RelativeLayout) findViewById(R.id.chat_match_time_no_messages);

        // Progress bar waiting for old messages
        chatProgressBar = (ProgressBar) findViewById(R.id.chat_progress_bar);

        // Bottom Chat Bar
        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection);
        bottomBar = (RelativeLayout) findViewById(R.id.chat_bottom_bar);
        messageEditText = (EditText) findViewById(R.id.chat_bottom_bar_edit_text);

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Check if more lines are needed
                int lines = messageEditText.getLineCount();
                // getDimension returns pixels as a float; the cast truncates the fraction.
                int lineHeight = (int) getResources().getDimension(R.dimen.chat_bottom_bar_line_height);
                Log.i("LINES", "" + lines);

                // Set the new height according to the number of lines
                final int bottomBarHeight = (int) getResources().getDimension(R.dimen.chat_bottom_bar_height);
                ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
                // The bar grows by one line height for each line past the first. For example, with
                // a 48 px base height, a 20 px line height and 3 lines, the height is 48 + 2 * 20
                // = 88 px. Clearing the text shrinks it back to the base height.
                params.height = bottomBarHeight + ((lines - 1) * lineHeight);
                bottomBar.invalidate();
                // Changing the LayoutParams object in place does not trigger layout by itself;
                // requestLayout makes the new height take effect.
                bottomBar.requestLayout();
            }
        });

        sendButton = findViewById(R.id.chat_bottom_bar_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrieve the input text to send
                messageString = messageEditText.getText().toString();

                // Only an empty string is skipped. Text made of spaces has a length above zero and
                // is sent.
                if (messageString == null || messageString.length() == 0) {
                    // Nothing to do here
                } else {
                    // Empty the input box
                    messageEditText.setText("");

                    // Send the message
                    sendMessage();
                }
            }
        });


    }

    public void showNoConnectionFeedback() {
        noConnectionLayout.setVisibility(View.VISIBLE);
    }

    public void dismissNoConnectionFeedback() {
        noConnectionLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true; // When Activity Starts
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false; // When Activity Stops
    }

    /**
     * Lets code outside this class check whether a chat screen is currently started.
     */
    public static boolean isActive() {
        return active;
    }

    private void createActionBar() {
        // Create action bar
        getSupportActionBar().setCustomView(R.layout.actionbar_chat);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The action bar shows only the custom chat layout, with no title or home icon.
        getSupportActionBar().setDisplayShowHomeEnabled(false);


        // Setup back button
        backButton = new ImageButton(TangleApplication.getAppContext());
        backButton = (ImageView) findViewById(R.id.actionbar_chat_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // When opened from a notification, shared state is reset through SplashActivity
                // and HomeActivity is started before finishing. Otherwise the activity just
                // finishes. onBackPressed and onKey repeat the same steps.
                if (isFromPush == true) {
                    SplashActivity.resetSharedVariables();
                    Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });


        // Load the username in the action bar
        TextView username = (TextView) findViewById(R.id.actionbar_chat_title);
        // Throws NullPointerException if recipientFirstName was not set by gettingExtras, which is
        // why createActionBar must run after it.
        username.setText(recipientFirstName.toString());

        // Set up profile button, it loads the profile picture of the recipient
        profileButton = (ImageView) findViewById(R.id.actionbar_chat_profile);

        // The view uses CENTER while the image loads and switches to CENTER_CROP once the bitmap
        // arrives, so the loaded picture fills the view. Every image load in both files follows
        // this pattern.
        TangleApplication.getImageLoader().displayImage(recipientPicture, profileButton,
                ImageLoader.IMAGE_SIZE_THUMB, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_CHAT, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        profileButton.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profileButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Before Calling PersonSeenActivity");
                HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CHAT_PROFILE_PICTURE_CLICKED);
                final Intent intent = new Intent(TangleApplication.getAppContext(), PersonSeenProfileActivity.class);
                intent.putExtra("id", recipientId); // BigInteger
                intent.putExtra("from_fragment", 2);
                intent.putExtra("position", position);
                intent.putExtra("matched", true);
                intent.putExtra("is_from_push", isFromPush);
                // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from the
                // application context, not from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                TangleApplication.getAppContext().startActivity(intent);
            }
        });
    }

    /**
     * recipientId must already be set by gettingExtras. The service gets the activity's
     * ChatHandler so that it can report back through it.
     */
    public void getOldChatMessage() {
        // Start a new service getting old chat messages since last sync
        GetChatMessagesService service = new GetChatMessagesService(getHandler(), recipientId);
        service.run();
    }

    // Hide the match time layout and the progress bar
    public void hideMatchTimeFeedback() {
        matchTimeFeedback.setVisibility(View.GONE);
        chatProgressBar.setVisibility(View.GONE);
    }

    /**
     * This layout is shown in place of the message list; the progress bar is hidden at the end as
     * well.
     */
    public void showMatchTimeFeedback() {
        matchTimeFeedback.setVisibility(View.VISIBLE);

        // Load the username in the no message best match layout
        matchTimeName = (TextView) findViewById(R.id.match_time_person_matched_name);
        matchTimeName.setText(recipientFirstName);

        // If available load the matchTime
        matchTimeText = (TextView) findViewById(R.id.match_time_date);
        if (matchTime != null) {
            matchTimeText.setText(DateTimeUtility.getDateTimeChat(matchTime));
        } else {
            matchTimeText.setVisibility(View.GONE);
        }

        // Load the match picture in the no message best match layout
        Log.i("Testing Chat", "recipientPicture " + recipientPicture);
        Log.i("Testing Chat", "matchTimePicture " + matchTimePicture);
        Log.i("Testing Chat", "getImageLoader " + TangleApplication.getImageLoader());

        // The view is looked up after the log lines above, so on the first call they print the
        // field before it is assigned.
        matchTimePicture = (ImageView) findViewById(R.id.match_time_picture);

        TangleApplication.getImageLoader().displayImage(recipientPicture, matchTimePicture,
                ImageLoader.IMAGE_SIZE_MEDIUM, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_CHAT, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        matchTimePicture.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        matchTimePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });

        matchTimeFeedback.setVisibility(View.VISIBLE);
        chatProgressBar.setVisibility(View.GONE);

    }

    private void sendMessage() {
        // The timestamp string does two jobs. It is the message's sent time, and it is the key
        // that msgSent, msgNotSent and tryAgain use to find this entry in messages.
        String timeAndZone = DateTimeUtility.getDateTimeZone(new Date().getTime());
        Log.i(TAG, "TIME WITH TIME ZONE = " + timeAndZone);
        message = new ChatMessageModel();
        message.setIdSender(TangleApplication.getTangleUser().getUserId());
        message.setIdRecipient(recipientId);
        message.setUsernameRecipient(recipientFirstName);
        message.setMessage(messageString);
        message.setDateTimeSent(timeAndZone);
        // Starting with both isSent and errorOccurred false makes the adapter draw the pending
        // look until a result arrives.
        message.setIsSent(false);

        HandlerUtility.sendMessage(getHandler(), ChatHandler.MSG_SENDING, message);
        // A new match takes precedence: a message sent in a new-match chat opened from a push logs
        // only the after-match event.
        if (isNewMatch) {
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CHAT_MESSAGE_SENT_AFTER_MATCH);
        } else if (isFromPush) {
            HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.CHAT_MESSAGE_ANSWER_SENT);
        }


        // Start a new service to send a chat message
        SendChatMessageService service = new SendChatMessageService(getHandler(), recipientId, messageString, timeAndZone);
        service.run();
    }

    @Override
    public void onResume() {
        // The current-activity reference is updated before super.onResume runs.
        tangleApp.setCurrentActivity(this);
        super.onResume();

        // The receiver is registered here and unregistered in onPause, so a block notice only
        // closes the chat while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("block_person_done"));
        Log.v(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);


    }

    // Receiver closing the chat once the person has been blocked
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "NOTIFY BLOCK DONE");
            finish();
        }
    };

    public void setActivityHandler(ChatHandler activityHandler) {
        this.activityHandler = activityHandler;
    }

    public ChatHandler getHandler() {
        return activityHandler;
    }

    public ArrayList<ChatMessageModel> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<ChatMessageModel> messages) {
        this.messages = messages;
    }

    public ChatAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    // Save the recipient id
    public void setRecipientId(BigInteger recipientId) {
        this.recipientId = recipientId;
    }

    public BigInteger getRecipientId() {
        return recipientId;
    }

    /**
     * Searches from the newest end and stops at the first entry whose dateTimeSent string equals
     * msg's. If two entries share a string, only the later one is updated. NOTIFY_CHANGE is posted
     * so the list redraws with the sent look.
     */
    public void msgSent(ChatMessageModel msg) {
        for (int index = messages.size() - 1; index >= 0; index--) {
            if (msg.getDateTimeSent().equals(messages.get(index).getDateTimeSent())) {
                Log.d(TAG, "MSG_SENT in ChatActivity - IF " + index);
                messages.get(index).setIsSent(true);
                messages.get(index).setErrorOccurred(false);
                HandlerUtility.sendMessage(getHandler(), ChatHandler.NOTIFY_CHANGE);
                break;
            }
        }

    }

    /**
     * Uses the same newest-first timestamp match as msgSent. It marks the entry as failed so the
     * adapter shows the error icon, then shows a network-error toast once.
     */
    public void msgNotSent(ChatMessageModel msg) {

        for (int index = messages.size() - 1; index >= 0; index--) {
            if (msg.getDateTimeSent().equals(messages.get(index).getDateTimeSent())) {
                messages.get(index).setIsSent(false);
                messages.get(index).setErrorOccurred(true);
                HandlerUtility.sendMessage(getHandler(), ChatHandler.NOTIFY_CHANGE);
                Log.d(TAG, "MSG_NOT_SENT Notify_Change not Sent");
                Toast.makeText(TangleApplication.getAppContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Clears the error flag so the row returns to the pending look, then resends with the
     * message's original timestamp. The next sent or not-sent callback therefore still matches
     * this same entry. If no entry matches, nothing is resent.
     */
    public void tryAgain(ChatMessageModel msg) {
        for (int index = messages.size() - 1; index >= 0; index--) {
            if (msg.getDateTimeSent().equals(messages.get(index).getDateTimeSent())) {
                messages.get(index).setIsSent(false);
                messages.get(index).setErrorOccurred(false);
                HandlerUtility.sendMessage(getHandler(), ChatHandler.NOTIFY_CHANGE);
                SendChatMessageService service = new SendChatMessageService(getHandler(), msg.getIdRecipient(), msg.getMessage(), msg.getDateTimeSent());
                service.run();
                Log.d(TAG, "SHOW_ERROR_DIALOG Notify_Change Sent");
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (isFromPush == true) {
            SplashActivity.resetSharedVariables();
            Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Returns true so the key event counts as consumed after the chat is closed.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (isFromPush == true) {
            SplashActivity.resetSharedVariables();
            Intent intent = new Intent(TangleApplication.getAppContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
        return true;
    }

}
