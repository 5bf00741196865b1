/*
 * Turns push payloads into system notifications. A caller posts a Message whose what selects one
 * of five kinds; for the first four, obj is a NotificationModel. handleMessage builds each
 * notification the same way (app icon, app name as title, default sound, vibration, auto-cancel)
 * and attaches a PendingIntent for the activity that kind opens, with the person's id, name and
 * picture as extras. Each kind is posted under its own notification id, so a new push replaces a
 * shown notification of the same kind. The builder, intent and model fields are shared and
 * overwritten by every message.
 */
package me.tangle.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.urbanairship.UAirship;

import java.math.BigInteger;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.models.NotificationModel;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.people_matched.chat.ChatActivity;
import me.tangle.uil.core.decode.SquaredImageDecoder;

public class PushNotificationHandler extends Handler {

    /**
     * These values are Message.what codes, and each one also serves as the notification id passed
     * to notify. A later push of the same kind therefore replaces the earlier notification instead
     * of adding another.
     */
    public static final int WALKING_PAST_PUSH = 0;
    public static final int NEW_MATCH_PUSH = 1;
    public static final int NEW_CHAT_MESSGE_PUSH = 2;
    public static final int NEW_DIRECT_MESSGE_PUSH = 3;
    public static final int UPDATE_PUSH = 4;

    /**
     * Extra key telling PersonSeenProfileActivity whether an app activity was visible when the
     * walking-past notification was built.
     */
    public static String IS_ACTIVITY_ACTIVE = "is_activity_active";

	/**
	 * Scratch state rewritten by each handled message; afterwards only the latest message's values
	 * remain.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyMgr;
	private UrbanAirshipReceiver receiver;
	private Intent launch;
	private PendingIntent resultPendingIntent;
    private NotificationModel notification;
    private Uri uri;

    private static final String TAG = PushNotificationHandler.class.getSimpleName();

	
	public PushNotificationHandler(UrbanAirshipReceiver receiver){
		this.setReceiver(receiver);
    }

    public UrbanAirshipReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(UrbanAirshipReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * A what outside 0 to 4 matches no case and produces no notification. For kinds 0 to 3,
     * msg.obj must be a NotificationModel; a null obj throws on the first getter call.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case WALKING_PAST_PUSH:

                Log.i(TAG, "Creating walking past notification.");

                notification = (NotificationModel) msg.obj;

                // The null check only decides what is logged; the image is handed to
                // SquaredImageDecoder either way.
                if (notification.getImage() != null) {
                    Log.i(TAG, notification.getImage().toString());
                }  else {
                    Log.i(TAG, "IMAGE == NULL!");
                }

                mBuilder = new NotificationCompat.Builder(TangleApplication.getAppContext());
                mBuilder.setSmallIcon(R.drawable.tangle_icon_cupid_android_48);
                mBuilder.setLargeIcon(SquaredImageDecoder.getSquared(notification.getImage()));
                mBuilder.setContentTitle(UAirship.getAppName());
                // The name comes first and the localized suffix is appended. The match and chat
                // kinds instead put the localized text before the name.
                mBuilder.setContentText(notification.getPersonName() + UAirship.shared().getApplicationContext().getResources().getString(R.string.walked_past_push));
                mBuilder.setAutoCancel(true);
                // Vibration pattern in milliseconds: the first value is the delay before starting,
                // then on and off alternate. This one waits 1 s, vibrates 1 s, pauses 1 s,
                // vibrates 1 s, and ends with a 1 s pause.
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(uri);

                launch = new Intent(UAirship.shared().getApplicationContext(), PersonSeenProfileActivity.class);
                // The user id string is parsed as a decimal BigInteger. A non-numeric id throws
                // NumberFormatException before notify runs, so no notification appears.
                launch.putExtra("id", new BigInteger(notification.getUserId()));
                launch.putExtra("from_fragment", 0);
                launch.putExtra("is_from_push", true);

                // Visibility is sampled when the notification is built, not when it is tapped.
                if (TangleApplication.isActivityVisible()) {
                    launch.putExtra(IS_ACTIVITY_ACTIVE, true);
                } else {
                    launch.putExtra(IS_ACTIVITY_ACTIVE, false);
                }
                // NEW_TASK is needed because the PendingIntent starts the activity from outside
                // any activity. SINGLE_TOP makes an instance already on top receive the intent
                // instead of stacking another.
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 is used for every kind. The kinds' intents differ in target, so
                // they stay distinct, and FLAG_UPDATE_CURRENT puts the newest extras into an
                // existing PendingIntent of the same kind.
                resultPendingIntent = PendingIntent.getActivity(UAirship.shared().getApplicationContext(), 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(resultPendingIntent);
                mNotifyMgr = (NotificationManager) TangleApplication.getAppContext().getSystemService(TangleApplication.getAppContext().NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(WALKING_PAST_PUSH, mBuilder.getNotification());

                break;

            // Same construction as the walking-past kind; only the text, target activity and
            // extras differ.
            case NEW_MATCH_PUSH:

                Log.i(TAG, "Creating match notification.");

                notification = (NotificationModel) msg.obj;

                if (notification.getImage() != null) {
                    Log.i(TAG, "IMAGE ==" + notification.getImage().toString());
                } else {
                    Log.i(TAG, "IMAGE == NULL!");
                }

                mBuilder = new NotificationCompat.Builder(TangleApplication.getAppContext());
                mBuilder.setSmallIcon(R.drawable.tangle_icon_cupid_android_48);
                mBuilder.setLargeIcon(SquaredImageDecoder.getSquared(notification.getImage()));
                mBuilder.setContentTitle(UAirship.getAppName());
                mBuilder.setContentText(UAirship.shared().getApplicationContext().getResources().getString(R.string.match_push_1) + notification.getPersonName());
                mBuilder.setAutoCancel(true);
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(uri);

                // Opens MatchActivity with the keys its gettingExtras reads. IS_FROM_PUSH is
                // false, so that screen sends no push-opened analytics event, and its Keep Playing
                // button just finishes instead of launching HomeActivity.
                launch = new Intent(UAirship.shared().getApplicationContext(), MatchActivity.class);
                launch.putExtra("id", new BigInteger(notification.getUserId()));
                launch.putExtra("first_name", notification.getPersonName());
                launch.putExtra("main_picture", notification.getPhotoSource());
                launch.putExtra(MatchActivity.IS_NEW_MATCH, true);
                launch.putExtra(MatchActivity.IS_FROM_PUSH, false);

                resultPendingIntent = PendingIntent.getActivity(UAirship.shared().getApplicationContext(), 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                mNotifyMgr = (NotificationManager) TangleApplication.getAppContext().getSystemService(TangleApplication.getAppContext().NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(NEW_MATCH_PUSH, mBuilder.getNotification());

                break;

            // Chat message kind: same construction, opening ChatActivity for the sender.
            case NEW_CHAT_MESSGE_PUSH:

                Log.i(TAG, "Creating chat message notification.");

                notification = (NotificationModel) msg.obj;

                if (notification.getImage() != null) {
                    Log.i(TAG, "IMAGE ==" + notification.getImage().toString());
                } else {
                    Log.i(TAG, "IMAGE == NULL!");
                }

                mBuilder = new NotificationCompat.Builder(TangleApplication.getAppContext());
                mBuilder.setSmallIcon(R.drawable.tangle_icon_cupid_android_48);
                mBuilder.setLargeIcon(SquaredImageDecoder.getSquared(notification.getImage()));
                mBuilder.setContentTitle(UAirship.getAppName());
                mBuilder.setContentText(UAirship.shared().getApplicationContext().getResources().getString(R.string.chat_push) + notification.getPersonName());
                mBuilder.setAutoCancel(true);
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(uri);

                // These extra keys are literals equal to MatchActivity.SENDER_ID,
                // SENDER_FIRST_NAME, SENDER_MAIN_PICTURE, IS_NEW_MATCH and IS_FROM_PUSH, with
                // new_match set to false.
                launch = new Intent(UAirship.shared().getApplicationContext(), ChatActivity.class);
                launch.putExtra("sender_id", new BigInteger(notification.getUserId()));
                launch.putExtra("sender_firstname", notification.getPersonName());
                launch.putExtra("sender_picture", notification.getPhotoSource());
                launch.putExtra("new_match", false);
                launch.putExtra("is_from_push", true);

                resultPendingIntent = PendingIntent.getActivity(UAirship.shared().getApplicationContext(), 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                mNotifyMgr = (NotificationManager) TangleApplication.getAppContext().getSystemService(TangleApplication.getAppContext().NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(NEW_CHAT_MESSGE_PUSH, mBuilder.getNotification());

                break;

            // Direct message kind. Unlike the others, it does not use the person's image or name
            // in the notification itself.
            case NEW_DIRECT_MESSGE_PUSH:

                Log.i(TAG, "Creating direct message notification.");

                notification = (NotificationModel) msg.obj;

                // The large icon is a fixed bundled drawable, and the content text is a fixed
                // string.
                Bitmap directMessageIcon = BitmapFactory.decodeResource(UAirship.shared().getApplicationContext().getResources(), R.drawable.ic_direct_message_48);

                mBuilder = new NotificationCompat.Builder(TangleApplication.getAppContext());
                mBuilder.setSmallIcon(R.drawable.tangle_icon_cupid_android_48);
                mBuilder.setLargeIcon(directMessageIcon);
                mBuilder.setContentTitle(UAirship.getAppName());
                mBuilder.setContentText(UAirship.shared().getApplicationContext().getResources().getString(R.string.direct_messge_push));
                mBuilder.setAutoCancel(true);
                // Ongoing keeps the user from swiping the notification away, while auto-cancel
                // still removes it when tapped.
                mBuilder.setOngoing(true);
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(uri);

                launch = new Intent(UAirship.shared().getApplicationContext(), ReceivedDirectMessageActivity.class);
                launch.putExtra("sender_id", new BigInteger(notification.getUserId()));
                launch.putExtra("sender_firstname", notification.getPersonName());
                launch.putExtra("sender_picture", notification.getPhotoSource());
                // The message body travels in the intent under "message", along with the sender
                // details.
                launch.putExtra("message", notification.getMessage());
                launch.putExtra("is_from_push", true);
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                resultPendingIntent = PendingIntent.getActivity(UAirship.shared().getApplicationContext(), 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                
                mNotifyMgr = (NotificationManager) TangleApplication.getAppContext().getSystemService(TangleApplication.getAppContext().NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(NEW_DIRECT_MESSGE_PUSH, mBuilder.getNotification());

                break;

            // This kind reads nothing from msg.obj and sets no large icon.
            case UPDATE_PUSH:

                Log.i(TAG, "Creating update notification.");

                mBuilder = new NotificationCompat.Builder(TangleApplication.getAppContext());
                mBuilder.setSmallIcon(R.drawable.tangle_icon_cupid_android_48);
                mBuilder.setContentTitle(UAirship.getAppName());
                mBuilder.setContentText(UAirship.shared().getApplicationContext().getResources().getString(R.string.update_push));
                mBuilder.setAutoCancel(true);
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(uri);

                // The notification is issued only when RESTClient.isOnline() returns true;
                // otherwise this kind shows nothing.
                if (RESTClient.isOnline()) {

                    String playStoreAppPackageName = TangleApplication.getAppContext().getPackageName();
                    Log.d(TAG, "Package Name = " + playStoreAppPackageName);
                    launch = null;
                    try {
                        Log.d(TAG, "Open New Market app!");
                        launch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playStoreAppPackageName));
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (ActivityNotFoundException anfe) {
                        Log.d(TAG, "Open old web view of the market!");
                        launch = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + playStoreAppPackageName));
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    resultPendingIntent = PendingIntent.getActivity(UAirship.shared().getApplicationContext(), 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);

                    // The literal id 4 equals UPDATE_PUSH, so repeated update pushes replace one
                    // another.
                    mNotifyMgr = (NotificationManager) TangleApplication.getAppContext().getSystemService(TangleApplication.getAppContext().NOTIFICATION_SERVICE);
                    // Builds the notification and issues it.
                    mNotifyMgr.notify(4, mBuilder.getNotification());
                }
                break;
        }
    }
}
