/*
 * Turns the shared list of ChatMessageModel entries into chat rows. Each row uses the sent layout
 * when the sender id equals the current user's id, and the received layout otherwise. Sent rows
 * show delivered, failed or pending states; direct messages get a yellow bubble; a time header
 * appears above the first row and after gaps of two or more whole minutes. setActivity must be
 * called before any row is drawn, since colors, dimensions and the error dialog come from that
 * activity.
 */
package me.tangle.tabs.people_matched.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DateTimeUtility;

public class ChatAdapter extends ArrayAdapter<ChatMessageModel> {

    private static final String TAG = ChatAdapter.class.getSimpleName();
    private ArrayList<ChatMessageModel> messages = null;
    private TextView chatMessageText;
    private TextView chatTime;
    /**
     * Kept in fields across getView calls. For row 0 they are not recomputed, but the null check
     * on previousMessage decides the header first.
     */
    private long chatTimeDiffMS;
    private long chatTimeDiffMin;
    private ChatActivity activity = null;

    static class ViewHolder {
        TextView lastMessageTime;
        TextView lastMessage;
        TextView username;
        ImageView personPicture;
        ImageView lastMessageSent;
        ImageView iconChat;
    }

    /**
     * Creates its own empty list, so no caller holds a reference to change it.
     */
    public ChatAdapter(final Context context, final int textViewResourceId) {
        this(context, textViewResourceId, new ArrayList<ChatMessageModel>());
    }

    public ChatAdapter(final Context context,
                       final int textViewResourceId, final ArrayList<ChatMessageModel> messages) {
        super(context, textViewResourceId, messages);
        // Keeps the caller's list itself, not a copy; getView and getCount read it directly, so
        // edits made by ChatActivity appear after a change notification.
        this.messages = messages;

    }

    public ChatActivity getActivity() {
        return activity;
    }

    public void setActivity(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Current message and the one before it
        final ChatMessageModel message = messages.get(position);
        final ChatMessageModel previousMessage;

        // The first row has no previous message, which forces the time header for it.
        if (position > 0) {
            previousMessage = messages.get(position - 1);
        } else {
            previousMessage = null;
        }

        View vi = convertView;

        // Compares BigInteger values with equals, so identity of the objects does not matter.
        if (message.getIdSender().equals(TangleApplication.getTangleUser().getUserId())) {
            final LayoutInflater mInflater = (LayoutInflater) TangleApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and convertView is never reused, so no row
            // carries over state from a recycled view.
            vi = mInflater.inflate(R.layout.chat_message_sent, null);

            final ImageView chatMessageImage = (ImageView) vi.findViewById(R.id.chat_message_image);
            // Sent rows show the current user's first picture (index 0), not the recipient's.
            final String pictureSource = TangleApplication.getTangleUser().getFacebookUser().getPicture(0).getSource();
            TangleApplication.getImageLoader().displayImage(pictureSource, chatMessageImage, ImageLoader.IMAGE_SIZE_THUMB,
                    Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_CHAT, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            chatMessageImage.setScaleType(ImageView.ScaleType.CENTER);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            chatMessageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });

            Log.d(TAG, "getView Chat Message");

            // A message that is neither sent nor failed skips both branches and keeps the layout
            // defaults, which is its pending look.
            if (message.getIsSent()) {
                final TextView chatMessageText = (TextView) vi.findViewById(R.id.chat_message_text);
                final TextView chatMessageSending = (TextView) vi.findViewById(R.id.chat_message_sending);

                // Set different backgrounds if it is a direct message
                if (message.isDirect()) {
                    chatMessageText.setBackgroundResource(R.drawable.image_chat_yellow_dx_32);
                    chatMessageText.setTextColor(getActivity().getResources().getColor(R.color.white));
                } else {
                    chatMessageText.setBackgroundResource(R.drawable.image_chat_red_full_dx_32);
                    chatMessageText.setTextColor(getActivity().getResources().getColor(R.color.white));
                }

                // Sent bubbles get the huge padding on the right (left, top, right, bottom);
                // received direct bubbles below mirror this with the huge padding on the left.
                chatMessageText.setPadding((int) (getActivity().getResources().getDimension(R.dimen.padding_big)),
                        (int) (getActivity().getResources().getDimension(R.dimen.padding_big)),
                        (int) (getActivity().getResources().getDimension(R.dimen.padding_huge)),
                        (int) (getActivity().getResources().getDimension(R.dimen.padding_big)));

                // Only the last message keeps the sending space, the others disappear
                if (position == messages.size() - 1) {
                    // INVISIBLE keeps the sending label's space under the newest row, while GONE
                    // on older rows removes that space entirely.
                    chatMessageSending.setVisibility(View.INVISIBLE);
                } else {
                    chatMessageSending.setVisibility(View.GONE);
                }

            } else if (message.getErrorOccurred()) {
                final ImageView chatMessageError = (ImageView) vi.findViewById(R.id.chat_message_error);
                chatMessageError.setVisibility(View.VISIBLE);

                chatMessageError.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog gets the activity and this row's message; it is made
                        // non-cancelable right after showing.
                        final ChatErrorDialog chatErrorDialog = new ChatErrorDialog(activity, message);
                        chatErrorDialog.show(activity.getSupportFragmentManager(), "chatErrorDialog");
                        chatErrorDialog.setCancelable(false);
                    }
                });

                final TextView chatMessageSending = (TextView) vi.findViewById(R.id.chat_message_sending);

                // Only the last message keeps the sending space, the others disappear
                if (position == messages.size() - 1) {
                    chatMessageSending.setVisibility(View.INVISIBLE);
                } else {
                    chatMessageSending.setVisibility(View.GONE);
                }
            }
        } else {

            final LayoutInflater mInflater = (LayoutInflater) TangleApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Received rows always use the static ChatActivity.recipientPicture, so they show
            // whichever recipient the latest chat loaded.
            vi = mInflater.inflate(R.layout.chat_message_received, null);

            final ImageView chatMessageImage = (ImageView) vi.findViewById(R.id.chat_message_image);

            // A received message only changes its bubble style when it is direct; otherwise the
            // layout default stays.
            if (message.isDirect()) {
                final TextView chatMessageText = (TextView) vi.findViewById(R.id.chat_message_text);

                chatMessageText.setBackgroundResource(R.drawable.image_chat_yellow_sx_32);
                chatMessageText.setTextColor(getActivity().getResources().getColor(R.color.white));

                chatMessageText.setPadding((int) (getActivity().getResources().getDimension(R.dimen.padding_huge)),
                        (int) (getActivity().getResources().getDimension(R.dimen.padding_big)),
                        (int) (getActivity().getResources().getDimension(R.dimen.padding_big)),
                        (int) (getActivity().getResources().getDimension(R.dimen.padding_big)));
            }

            TangleApplication.getImageLoader().displayImage(ChatActivity.recipientPicture, chatMessageImage,
                    ImageLoader.IMAGE_SIZE_THUMB, Configurations.IMAGE_LOADER_OPTIONS_PEOPLE_CHAT, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            chatMessageImage.setScaleType(ImageView.ScaleType.CENTER);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            chatMessageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
        }

        // Display the time of the message if necessary
        if (previousMessage != null) {
            chatTimeDiffMS = DateTimeUtility.convertStringToDateAndZone(message.getDateTimeSent()).getTime()
                    - DateTimeUtility.convertStringToDateAndZone(previousMessage.getDateTimeSent()).getTime();
            // Integer division truncates to whole minutes. For example, a 119000 ms gap gives 119
            // s, which is 1 minute, so no header; a 120000 ms gap gives 2 minutes, so a header is
            // shown. A negative gap from out-of-order timestamps never shows one.
            chatTimeDiffMin = (((chatTimeDiffMS / 1000) / 60));
        }

        if (previousMessage == null || chatTimeDiffMin > 1) {
            chatTime = (TextView) vi.findViewById(R.id.chat_time);
            // The timestamp string is parsed again here for display, so it must be in the format
            // that convertStringToDateAndZone reads.
            chatTime.setText(DateTimeUtility.getDateTimeChat(DateTimeUtility.convertStringToDateAndZone(message.getDateTimeSent())));
            chatTime.setVisibility(View.VISIBLE);
        }

        // Display the text in the message
        chatMessageText = (TextView) vi.findViewById(R.id.chat_message_text);
        chatMessageText.setText(message.getMessage());

        return vi;
    }

    @Override
    public int getCount() {
        // Counts the shared list directly, so the row count follows whatever ChatActivity has put
        // into it.
        return messages.size();
    }
}
