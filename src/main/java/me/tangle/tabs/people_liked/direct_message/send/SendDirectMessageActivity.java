/*
 * Lets the user write a text of up to 140 characters to a recipient whose profile data arrives as
 * intent extras, and charges for each message through in-app billing before sending it. onCreate
 * reads the extras before building the action bar and layout, because both read the recipient
 * fields. A non-empty message opens a confirm dialog, and sendMessage starts the purchase flow.
 * The purchase listener checks the payload and consumes the item, and the consume listener stores
 * the order id and calls sendPaidMessage. mHelper is set to null in onDestroy, and every billing
 * callback checks it first so that it stops if the activity has gone.
 */
package me.tangle.tabs.people_liked.direct_message.send;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import me.tangle.R;
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.analytics.AnalyticsHandler;
import me.tangle.application.AppBaseActivity;
import me.tangle.application.TangleApplication;
import me.tangle.inapp_billing.IabHelper;
import me.tangle.inapp_billing.IabResult;
import me.tangle.inapp_billing.Inventory;
import me.tangle.inapp_billing.Purchase;
import me.tangle.models.facebook.FacebookFriendModel;
import me.tangle.models.facebook.FacebookInterestModel;
import me.tangle.models.facebook.FacebookPhotoModel;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.people_matched.chat.ChatHandler;
import me.tangle.tabs.people_matched.chat.ChatMessageModel;
import me.tangle.tabs.people_matched.chat.SendChatMessageService;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

public class SendDirectMessageActivity extends AppBaseActivity {

	private static final String TAG = SendDirectMessageActivity.class.getSimpleName();
	
	private boolean isNewMatch = false;

	/**
	 * Cleared after the first text change, so the first-edit analytics event is sent once per
	 * activity instance.
	 */
	private boolean isFirstTimeMessageEdit = true;

	private ChatHandler handler;

	private String recipientName;
	private String recipientAge;
	private String recipientBio;
	private ArrayList<FacebookPhotoModel> recipientPicturesProfile;
	private int recipientLookingFor;
	private BigInteger recipientId;

	/**
	 * Static, so every instance shares it, and each call to gettingExtras overwrites it with the
	 * latest recipient's picture.
	 */
	public static String recipientPicture;

	/**
	 * Captured when the send button is clicked and read later by sendPaidMessage after the
	 * purchase and consumption finish, so the text sent is the text as it was at that click.
	 */
	private String messageString;
	private ChatMessageModel message;
	private Bundle extras;

	private ImageView backButton;

	// Views
	private RelativeLayout bottomBar;
	private View sendButton;
	private ImageView profileButton;
	private EditText messageEditText;
	private TextView characterLeft;
	/**
	 * Kept so the anonymous listeners can reach the activity, because inside them this refers to
	 * the listener.
	 */
	private SendDirectMessageActivity activity;

	/**
	 * Nulled in onDestroy; the asynchronous billing callbacks test for null to learn whether the
	 * activity was destroyed before they ran.
	 */
	private IabHelper mHelper;

	/**
	 * Passed to launchPurchaseFlow; onActivityResult hands results to mHelper, which recognises
	 * its own request.
	 */
	private final static int DIRECT_MESSAGE_REQUEST_CODE = 1;
	/**
	 * The product bought once per message; it is consumed after each purchase so the same item can
	 * be bought again.
	 */
	private final static String SKU_DIRECT_MESSAGE = "me.tangle.directmessage";
	
	private ArrayList<FacebookFriendModel> commonFriends;
	private ArrayList<FacebookInterestModel> commonInterests;
	private AnalyticsEventsHandler analyticsEventsHandler;
	
	/**
	 * Set by a click on any tip and reported once in onStop, then reset, so several clicks while
	 * the screen is visible count as one event.
	 */
	private boolean cloudsClicked = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_message_send_activity);
		
		// Created first because the billing callbacks and the view listeners set up below all send
		// events through it.
		analyticsEventsHandler = new AnalyticsEventsHandler();
		
		//BILLING KEY
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup runs asynchronously; only on success is the inventory queried, and the null check
		// covers the helper being disposed while setup was still pending.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							Log.d(TAG,"Problem setting up In-app Billing: " + result);
						} else if (mHelper != null) {
							Log.d(TAG, "Setup successful. Querying inventory.");
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				});

		// Handed to SendChatMessageService in sendPaidMessage.
		handler = new ChatHandler(this);

		activity = this;

		// Getting extras
		gettingExtras();

		// Creating action bar and message layout
		createActionBar();
		// Must follow gettingExtras, because it loads recipientPicture into the profile view.
		settingLayout();

	}

	@Override
	public void onStart() {
		super.onStart();
		new AnalyticsHandler(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Sends the tip-click event at most once per stop, then clears the flag for the next
		// visible period.
		if(cloudsClicked) {
			HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_SUGGESTIONS_CLOUDS_CLICKED);
			cloudsClicked = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");

		// tangleApp comes from AppBaseActivity; the current screen is registered on every resume.
		tangleApp.setCurrentActivity(this);
	}

	private void gettingExtras() {

		// If the intent has no extras, extras is null, the NullPointerException is caught, and
		// every recipient field keeps its default (null or 0).
		try {
			extras = getIntent().getExtras();

			// A notification_id extra marks a launch from a notification; cancelAll removes every
			// notification of this app, not only the one with that id.
			if (extras.containsKey("notification_id")) {
				extras.getInt("notification_id");

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
			}

			// The id arrives as a serializable BigInteger; a value of another type throws a
			// ClassCastException, which the catch below does not handle.
			recipientId = (BigInteger) extras.get("id");
			recipientName = extras.getString("first_name");
			recipientAge = extras.getString("age");
			recipientPicture = extras.getString("main_picture");
			recipientLookingFor = extras.getInt("looking_for");
			recipientBio = extras.getString("bio");
			recipientPicturesProfile = (ArrayList<FacebookPhotoModel>) extras
					.getSerializable("pictures");
			commonFriends = (ArrayList<FacebookFriendModel>) extras
					.getSerializable("common_friends");
			commonInterests = (ArrayList<FacebookInterestModel>) extras
					.getSerializable("common_interests");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	private void settingLayout() {

		bottomBar = (RelativeLayout) findViewById(R.id.direct_message_send_bottom_bar);
		characterLeft = (TextView) findViewById(R.id.direct_message_send_bottom_bar_characters_number);

		// Find views
		messageEditText = (EditText) findViewById(R.id.direct_message_send_bottom_bar_edit_text);
		messageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// Resizing the bottombar
			@Override
			public void afterTextChanged(Editable s) {

				if (isFirstTimeMessageEdit) {
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_PICTURE_PROFILE_CLICKED);
					isFirstTimeMessageEdit = false;
				}

				// Counts down from 140; for example, 25 typed characters show 115, and text longer
				// than 140 shows a negative number.
				int characterLeftNumber = 140;

				if (messageEditText.getText() != null)
					characterLeftNumber = (140 - messageEditText.getText()
							.length());
				characterLeft.setText("" + characterLeftNumber);

				int lines = messageEditText.getLineCount();
				int lineHeight = (int) getResources().getDimension(
						R.dimen.chat_bottom_bar_line_height);
				String linesString = "" + lines;
				Log.i("LINES", linesString);

				int bottomBarHeight = (int) getResources().getDimension(
						R.dimen.direct_message_send_bottom_bar_height);
				
				ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
				// Grows the bar by one line height for each line after the first; for example, a
				// base of 48 px, a line height of 20 px and 3 lines give 48 + 2 * 20 = 88 px.
				params.height = bottomBarHeight + ((lines - 1) * lineHeight);
				
				// Changing the params alone does not remeasure the view, so requestLayout is
				// needed for the new height to take effect.
				bottomBar.invalidate();
				bottomBar.requestLayout();
			}
		});

		sendButton = findViewById(R.id.direct_message_send_bottom_bar_button);

		// Setting listeners
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageString = messageEditText.getText().toString();

				// make sure edit text IsNotEmpty()
				if (messageString == null || messageString.length() == 0) {
					Log.v(TAG, "Message IS EMPTY!");
				} else {
					HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_SEND_CLICKED);
					
					DirectMessageConfirmDialog directMessageDialog = new DirectMessageConfirmDialog(
							activity);

					directMessageDialog.show(
							activity.getSupportFragmentManager(),
							"directMessagelDialog");

				}

			}
		});

		profileButton = (ImageView) findViewById(R.id.direct_message_send_profile_picture);

		// The scale type is CENTER while loading so the placeholder is not stretched, and
		// CENTER_CROP once the bitmap arrives so it fills the view.
		TangleApplication.getImageLoader().displayImage(
				recipientPicture, profileButton, ImageLoader.IMAGE_SIZE_MEDIUM,
				Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_CHAT,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						profileButton.setScaleType(ImageView.ScaleType.CENTER);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						profileButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}

				});

		profileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v(TAG, "Before Calling PersonSeenActivity");
				showInfo();
			}

		});
		
		//Adding Clouds
		ArrayList<String> messageTips = new ArrayList<String>();
		messageTips.add(getResources().getString(R.string.direct_message_send_tip1));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip2));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip3));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip4));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip5));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip6));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip7));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip8));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip9));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip10));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip11));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip12));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip13));
		messageTips.add(getResources().getString(R.string.direct_message_send_tip14));

		// Pick four distinct tips
		Random random = new Random();
		int random1 = random.nextInt(13);
		int random2;
		while ((random2 = random.nextInt(13)) == random1) {
		}
		int random3;
		while ((random3 = random.nextInt(13)) == random1 || random3 == random2) {
		}
		int random4;
		while ((random4 = random.nextInt(13)) == random1 || random4 == random2
				|| random4 == random3) {
		}

		TextView tip1 = (TextView) findViewById(R.id.direct_message_send_tip1);
		TextView tip2 = (TextView) findViewById(R.id.direct_message_send_tip2);
		TextView tip3 = (TextView) findViewById(R.id.direct_message_send_tip3);
		TextView tip4 = (TextView) findViewById(R.id.direct_message_send_tip4);

		tip1.setText("" + messageTips.get(random1));
		tip2.setText("" + messageTips.get(random2));
		tip3.setText("" + messageTips.get(random3));
		tip4.setText("" + messageTips.get(random4));
		
		// A tip click only sets the flag; the analytics event is sent later, in onStop.
		tip1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloudsClicked = true;
			}
		});
		
		tip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloudsClicked = true;
			}
		});
		
		tip3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloudsClicked = true;
			}
		});
		
		tip4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloudsClicked = true;
			}
		});

	}

	private void createActionBar() {

		// Swaps the standard title and home icon for a custom layout that holds a back arrow and
		// the title.
		getSupportActionBar().setCustomView(R.layout.actionbar_direct_message_send);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		backButton = (ImageView) findViewById(R.id.actionbar_direct_message_send_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			// The back arrow opens the exit dialog instead of closing the screen, the same as the
			// hardware back key.
			public void onClick(View arg0) {

				DirectMessageExitDialog directMessageDialog = new DirectMessageExitDialog(
						activity);

				directMessageDialog.show(
						activity.getSupportFragmentManager(),
						"directMessagelDialog");

			}
		});

		TextView username = (TextView) findViewById(R.id.actionbar_direct_message_send_title);

		// The title is a prefix string, the recipient's name and a suffix string, so recipientName
		// must be set before this runs.
		username.setText(getResources().getString(R.string.direct_message_actionbar_pre)
				+ recipientName.toString()
				+ getResources().getString(R.string.direct_message_actionbar_post));

	}

	public void msgSent(ChatMessageModel msg) {

	}

	public void msgNotSent(ChatMessageModel msg) {

	}

	// Show an error dialog if msg fail to send
	public void showErrorDialog(ChatMessageModel msg) {

		// The builder uses the application context rather than this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(TangleApplication.getAppContext());

		builder.create();
		builder.setTitle("Something went wrong...");
		msg.getDateTimeSent();

		builder.setPositiveButton("Try Again",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		builder.setNegativeButton("Dismiss",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		builder.show();

	}

	public void showInfo() {

		Log.i(TAG, "Show Info");
		HandlerUtility.sendMessage(analyticsEventsHandler, AnalyticsEventsHandler.DIRECT_MESSAGE_PICTURE_PROFILE_CLICKED);
		
		// The intent uses the application context, so FLAG_ACTIVITY_NEW_TASK is required;
		// SINGLE_TOP reuses the profile screen if it is already on top.
		Intent intent = new Intent(TangleApplication.getAppContext(),
				PersonSeenProfileActivity.class);
		// Passes on the same keys that gettingExtras read, and adds liked and matched as true.
		intent.putExtra("id", recipientId);
		intent.putExtra("first_name", recipientName);
		intent.putExtra("age", recipientAge);
		intent.putExtra("bio", recipientBio);
		intent.putExtra("looking_for", recipientLookingFor);
		intent.putExtra("pictures", recipientPicturesProfile);
		intent.putExtra("common_friends", commonFriends);
		intent.putExtra("common_interests", commonInterests);
		intent.putExtra("liked", true);
		intent.putExtra("matched", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TangleApplication.getAppContext().startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// handleActivityResult returns true when the result belongs to the billing purchase flow;
		// any other result goes to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by billing, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Storage key under which the last consumed purchase's order id is kept between consumption
	 * and sending.
	 */
	private static final String DIRECT_MESSAGE_ORDER_ID = "direct_message_order_id";

	/**
	 * Runs after billing setup; a leftover owned message that passes the payload check is
	 * consumed, and the consume listener then continues exactly as it does after a fresh purchase.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// An owned direct message must be consumed before it can be bought again
			Purchase directMessage = inventory.getPurchase(SKU_DIRECT_MESSAGE);

			// Only a purchase whose payload matches the current user's id is consumed; anything
			// else is left untouched.
			if (directMessage != null
					&& verifyDeveloperPayload(directMessage)) {
				Log.d(TAG,
						"We have a direct message. Consume it first!");
				mHelper.consumeAsync(inventory.getPurchase(SKU_DIRECT_MESSAGE),
						mConsumeFinishedListener);
				return;
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Checks run in this order: helper disposed, failed result, wrong payload, then SKU; only
		// the last path reaches consumption.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "PURCHASE FINISHED!");
			// The order id stored by an earlier consumption is read here only to be logged.
			String ownedOrderId = TangleApplication.getStorage().getString(
					DIRECT_MESSAGE_ORDER_ID);
			Log.d(TAG, "Order ID owned = " + ownedOrderId);

			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null){
        // Reports analytics event 49 through the events handler, as do the failure and wrong-SKU
        // paths.
        HandlerUtility.sendMessage(analyticsEventsHandler, 49);
        return;
      }
      
			if (result.isFailure()) {
        HandlerUtility.sendMessage(analyticsEventsHandler, 49);
				return;
			}
			
			// A payload mismatch returns without consuming and without sending an analytics event.
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "PROBLEM WITH THE PURCHASE. PAYLOAD IS WRONG!");
				return;
			}

			if (purchase.getSku().equals(SKU_DIRECT_MESSAGE)) {
				Log.i(TAG, "Purchase successful.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}else {
        Log.d(TAG, "PROBLEM WITH ORDER ID AND DEVPAYLOAD!.");
        HandlerUtility.sendMessage(analyticsEventsHandler, 49);
      }
		}
	};
	
	//Callback for when Consume is finished
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			// The last step of both the new-purchase path and the leftover-purchase path; only a
			// successful consumption leads to a send.
			public void onConsumeFinished(Purchase purchase,
					IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ", result: " + result);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null){

          // Reports analytics event 50, as does a failed consumption below.
          HandlerUtility.sendMessage(analyticsEventsHandler, 50);
          return;
        }

				String response = result.getMessage();
				Log.d(TAG, "RESULT OF THE CONSUME = " + response);

				if (result.isSuccess()) {
					Log.d(TAG,
							"Consumption SUCCESSFULLY! SEND MESSAGE TO TANGLE SERVER!");

					// The order id is stored before the send starts: sendPaidMessage reads it from
					// there, and the purchase listener reads it back for logging.
					TangleApplication.getStorage().storeString(
							DIRECT_MESSAGE_ORDER_ID, purchase.getOrderId());

					sendPaidMessage();

				} else {
					HandlerUtility.sendMessage(analyticsEventsHandler, 50);
					Log.d(TAG, "Consumption ERROR!");
				}
				Log.d(TAG, "End of consumption flow.");
			}
		};

	public void sendMessage() {

		// The developer payload is the current user's id as a string; verifyDeveloperPayload later
		// compares a purchase's payload with this same value.
		mHelper.launchPurchaseFlow(this, SKU_DIRECT_MESSAGE,
				DIRECT_MESSAGE_REQUEST_CODE, mPurchaseFinishedListener, TangleApplication
						.getTangleUser().getUserId().toString());
	}

	/**
	 * Sends the paid message with the order id stored when its purchase was consumed. The error
	 * dialog's try again calls it too, so a resend needs no new purchase.
	 */
	public void sendPaidMessage() {
		// Builds the request from the recipient id, the text captured at the send click, the
		// current time formatted by DateTimeUtility and the order id from storage, then calls run.
		SendChatMessageService service = new SendChatMessageService(handler, recipientId, messageString,
				DateTimeUtility.getDateTimeZone(new Date().getTime()),
				TangleApplication.getStorage().getString(DIRECT_MESSAGE_ORDER_ID));
		service.run();
	}

	/**
	 * Compares the payload with the current user's id without regard to case, and returns true
	 * only when they match.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		 String payload = p.getDeveloperPayload();
		 if (payload.equalsIgnoreCase(TangleApplication
		 .getTangleUser().getUserId().toString())) {
		 Log.d(TAG,"Payload is OK!");
		 return true;
		 } else {
		 Log.d(TAG,"Payload is DIFFERENT!");
		 return false;
		 }
	}

	/**
	 * Closes the screen directly, with no dialog.
	 */
	public void goBack() {
		finish();
	}

	/**
	 * Replaces the default back behaviour with the exit dialog, so the hardware back key never
	 * closes the screen directly.
	 */
	@Override
	public void onBackPressed() {

		
		DirectMessageExitDialog directMessageDialog = new DirectMessageExitDialog(
				activity);

		directMessageDialog.show(activity.getSupportFragmentManager(),
				"directMessagelDialog");

	}

    /**
     * Shows the exit dialog and returns false, so the key event is not marked as handled.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
    	DirectMessageExitDialog directMessageDialog = new DirectMessageExitDialog(
				activity);

		directMessageDialog.show(activity.getSupportFragmentManager(),
				"directMessagelDialog");
		
        return false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing and then nulling the helper lets any billing callback still pending see null
		// and return early.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

}
