/*
 * Turns each received push into one analytics event and one message to a new
 * PushNotificationHandler. onReceive maps the type extra to a handler code and an analytics code,
 * then takes one of three paths. An update goes straight out with no payload, and a direct message
 * goes straight out with its text. The other kinds go through GetPushImageTask, which fetches the
 * picture off the main thread and sends the message from onPostExecute.
 */
package me.tangle.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.urbanairship.push.PushManager;

import java.io.InputStream;
import java.net.URL;

import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.thread.FlashTask;
import me.tangle.models.NotificationModel;
import me.tangle.utility.HandlerUtility;

/**
 * Receives the pushes Urban Airship delivers (registered in TangleApplication) and hands each one
 * to a PushNotificationHandler, which posts the system notification.
 *
 * The push payload arrives as plain string extras of the ACTION_PUSH_RECEIVED intent:
 * <ul>
 * <li>"type": "walking_past", "match", "chat", "direct_message" or "update". The kinds map to
 * PushNotificationHandler WALKING_PAST_PUSH, NEW_MATCH_PUSH, NEW_CHAT_MESSGE_PUSH,
 * NEW_DIRECT_MESSGE_PUSH and UPDATE_PUSH. Any other type is ignored.</li>
 * <li>"user_id": the sender's user id, a decimal string (all kinds but update).</li>
 * <li>"name": the sender's first name.</li>
 * <li>"photo": the URL of the sender's main picture.</li>
 * <li>"message": the message text (direct_message only).</li>
 * </ul>
 * The alert text (PushManager.EXTRA_ALERT) is only logged. For walking past, match and chat the
 * sender's picture is downloaded in the background first and set as the notification image; a
 * picture that cannot be had leaves the image null.
 */
public class UrbanAirshipReceiver extends BroadcastReceiver {

    private static final String TAG = UrbanAirshipReceiver.class.getSimpleName();

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_PHOTO = "photo";
    private static final String EXTRA_MESSAGE = "message";

    private static final String TYPE_WALKING_PAST = "walking_past";
    private static final String TYPE_MATCH = "match";
    private static final String TYPE_CHAT = "chat";
    private static final String TYPE_DIRECT_MESSAGE = "direct_message";
    private static final String TYPE_UPDATE = "update";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other Urban Airship broadcasts reach this receiver too; they are dropped here before any
        // analytics is sent.
        if (!PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Log.i(TAG, "Push received: " + intent.getStringExtra(PushManager.EXTRA_ALERT));

        // A missing type reads as null, which matches no constant and ends in the unknown-type
        // branch.
        String type = intent.getStringExtra(EXTRA_TYPE);
        int what;
        int receivedEvent;
        if (TYPE_WALKING_PAST.equals(type)) {
            what = PushNotificationHandler.WALKING_PAST_PUSH;
            receivedEvent = AnalyticsEventsHandler.PUSH_WALKED_PAST_RECEIVED;
        } else if (TYPE_MATCH.equals(type)) {
            what = PushNotificationHandler.NEW_MATCH_PUSH;
            receivedEvent = AnalyticsEventsHandler.PUSH_NEW_MATCH_RECEIVED;
        } else if (TYPE_CHAT.equals(type)) {
            what = PushNotificationHandler.NEW_CHAT_MESSGE_PUSH;
            receivedEvent = AnalyticsEventsHandler.PUSH_CHAT_MSG_RECEIVED;
        } else if (TYPE_DIRECT_MESSAGE.equals(type)) {
            what = PushNotificationHandler.NEW_DIRECT_MESSGE_PUSH;
            receivedEvent = AnalyticsEventsHandler.PUSH_DIRECT_MSG_RECEIVED;
        } else if (TYPE_UPDATE.equals(type)) {
            what = PushNotificationHandler.UPDATE_PUSH;
            receivedEvent = AnalyticsEventsHandler.PUSH_UPDATE_RECEIVED;
        } else {
            Log.w(TAG, "Unknown push type: " + type);
            return;
        }

        // Every known kind is counted here, before any notification exists, so the count includes
        // pushes whose picture download later fails.
        HandlerUtility.sendMessage(new AnalyticsEventsHandler(), receivedEvent);
        PushNotificationHandler handler = new PushNotificationHandler(this);

        // The update kind carries no person.
        if (what == PushNotificationHandler.UPDATE_PUSH) {
            HandlerUtility.sendMessage(handler, what);
            return;
        }

        // A missing extra arrives as null and goes into the model unchanged; none is checked here.
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String name = intent.getStringExtra(EXTRA_NAME);
        String photo = intent.getStringExtra(EXTRA_PHOTO);

        // A direct message shows a fixed icon, so its sender's picture is not fetched.
        if (what == PushNotificationHandler.NEW_DIRECT_MESSGE_PUSH) {
            NotificationModel notification = new NotificationModel(type, userId, name, photo, intent.getStringExtra(EXTRA_MESSAGE));
            HandlerUtility.sendMessage(handler, what, notification);
        } else {
            NotificationModel notification = new NotificationModel(type, userId, name, photo);
            // onReceive runs on the main thread, as starting an AsyncTask requires. The message is
            // sent only after the download ends.
            FlashTask.flashExecute(new GetPushImageTask(handler, what, notification));
        }
    }

    /**
     * Downloads the sender's picture off the main thread, then sends the notification to the
     * handler with the picture set.
     */
    private static class GetPushImageTask extends FlashTask<Void, Void, Bitmap> {

        /**
         * The class is static and nested, so the task keeps no reference to the receiver, only
         * these three values.
         */
        private final PushNotificationHandler handler;
        private final int what;
        private final NotificationModel notification;

        GetPushImageTask(PushNotificationHandler handler, int what, NotificationModel notification) {
            this.handler = handler;
            this.what = what;
            this.notification = notification;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Without a picture URL nothing is downloaded; onPostExecute still sends the
            // notification, with a null image.
            if (notification.getPhotoSource() == null) {
                return null;
            }
            // Try-with-resources closes the stream on success and on failure alike.
            try (InputStream in = new URL(notification.getPhotoSource()).openStream()) {
                // decodeStream returns null for data that is not an image, which also leaves the
                // image null.
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Any failure, such as a malformed URL or a network error, is treated like a
                // missing picture, so the push is still shown.
                Log.e(TAG, "Push picture not loaded: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            // Runs on the main thread, the same thread that created the handler in onReceive.
            notification.setImage(image);
            HandlerUtility.sendMessage(handler, what, notification);
        }
    }
}
