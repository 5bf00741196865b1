/*
 * Binds each MatchModel of the shared list to a row of the people-matched list and wires the row's
 * two click targets. getView reuses recycled rows through a ViewHolder kept in the view's tag,
 * loads the photo through the application's image loader, and shows either the last message with
 * its time or a new-match label with the match time. Tapping the photo opens
 * PersonSeenProfileActivity; tapping the info area opens ChatActivity from the fragment's
 * activity. setFragment must be called before rows are bound, because both text branches and the
 * chat click read the fragment.
 */
package me.tangle.tabs.people_matched;

import android.content.Context;
import android.content.Intent;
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
import me.tangle.analytics.AnalyticsEventsHandler;
import me.tangle.application.TangleApplication;
import me.tangle.models.MatchModel;
import me.tangle.models.PersonSeenModel;
import me.tangle.person_seen.profile.PersonSeenProfileActivity;
import me.tangle.tabs.people_matched.chat.ChatActivity;
import me.tangle.uil.Configurations;
import me.tangle.uil.core.ImageLoader;
import me.tangle.uil.core.listener.SimpleImageLoadingListener;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

public class PeopleMatchedAdapter extends ArrayAdapter<MatchModel> {

    private static final String TAG = PeopleMatchedAdapter.class.getSimpleName();
    public static final String PERSON_SEEN = "person_seen";
    private PeopleMatchedListFragment fragment = null;
    /**
     * The same list is passed to ArrayAdapter; getCount reads its size, so it must not be null.
     */
    private ArrayList<MatchModel> matches;
    private String personPicture;
    /**
     * One analytics handler per adapter, shared by the click listeners of every row.
     */
    private AnalyticsEventsHandler analyticsEventsHandler;

    public PeopleMatchedAdapter(Context context, int textViewResourceId,
                                ArrayList<MatchModel> matches) {
        super(context, textViewResourceId, matches);
        this.matches = matches;
        analyticsEventsHandler = new AnalyticsEventsHandler();
    }

    public PeopleMatchedListFragment getFragment() {
        return fragment;
    }

    public void setFragment(PeopleMatchedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // Inflates only when no recycled row is offered; the ViewHolder stored in the tag spares
        // repeated findViewById calls on reuse.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the list does not apply the layout params of the
            // item's root.
            view = vi.inflate(R.layout.people_matched_list_item, null);
            holder = new ViewHolder();

            assert view != null;
            holder.personPicture = (ImageView) view
                    .findViewById(R.id.person_matched_item_picture);
            holder.personName = (TextView) view
                    .findViewById(R.id.person_matched_item_info_name);
            holder.lastMessage = (TextView) view
                    .findViewById(R.id.person_matched_item_info_chat_message_text);
            holder.lastMessageSent = (ImageView) view
                    .findViewById(R.id.person_matched_item_info_chat_message_icon);
            holder.lastMessageTime = (TextView) view
                    .findViewById(R.id.person_matched_item_info_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Log.d(TAG, "match number " + (position + 1) + " / " + getCount());
        if (matches != null) {
            Log.i(TAG, "Match != NULL");

            final MatchModel match = matches.get(position);
            final PersonSeenModel personSeen = match.getPersonSeen();
            // A final copy so the image-loading callbacks can reach the holder.
            final ViewHolder finalHolder = holder;

            // The photo is centred while loading and cropped to fill once the bitmap arrives;
            // onLoadingFailed is not overridden, so a failed load stays centred.
            TangleApplication.getImageLoader().displayImage(
                    match.getPicture(),
                    holder.personPicture,
                    ImageLoader.IMAGE_SIZE_SMALL,
                    Configurations.IMAGE_LOADER_OPTIONS_TANGLED_PEOPLE,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            finalHolder.personPicture
                                    .setScaleType(ImageView.ScaleType.CENTER);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            finalHolder.personPicture
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                    }
            );

            // Listeners are set again on every bind because a recycled row would otherwise open
            // the match it showed before.
            holder.personPicture.setOnClickListener(new View.OnClickListener() {

                // open the profile of the matched person
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "Before Calling PersonSeenActivity");

                    // Analytics event handler
                    HandlerUtility
                            .sendMessage(
                                    analyticsEventsHandler,
                                    AnalyticsEventsHandler.PERSON_MATCHED_PROFILE_PICTURE_CLICKED);

                    Intent intent = new Intent(
                            TangleApplication.getAppContext(),
                            PersonSeenProfileActivity.class);
                    // The profile is keyed by the matched user's id; position is the row index at
                    // bind time.
                    intent.putExtra("id",
                            personSeen.getTangleUser().getUserId());
                    intent.putExtra("first_name",
                            personSeen.getTangleUser().getFirstName());
                    intent.putExtra("from_fragment",
                            2);
                    intent.putExtra("position",
                            position);
                    intent.putExtra("is_from_push",
                            false);
                    intent.putExtra("matched", true);

                    // NEW_TASK is needed because the application context, not an activity, starts
                    // it; SINGLE_TOP reuses the profile if it is already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    TangleApplication.getAppContext().startActivity(
                            intent);
                }
            });

            // SHOW MATCH INFOS

            holder.personName.setText(match.getPersonSeen().getTangleUser()
                    .getFirstName());

            // Each branch sets text, colour and visibility on all three views, so a recycled row
            // never keeps the previous match's state.
            if (match.getLastMessage() != null) {
                holder.lastMessage.setText(match.getLastMessage().toString());
                // fragment must already be set here, or this throws a NullPointerException.
                holder.lastMessage.setTextColor(fragment.getResources().getColor(
                        R.color.text_hint));
                holder.lastMessage.setVisibility(View.VISIBLE);

                if (match.getLastMessageTime() != null) {
                    Log.v(TAG, "Last Message Time = " + match.getLastMessageTime());
                    // Formatted by DateTimeUtility.getDateTimeTangledPeopleList; the time view is
                    // hidden when the match has no message time.
                    holder.lastMessageTime
                            .setText(DateTimeUtility
                                    .getDateTimeTangledPeopleList(match
                                            .getLastMessageTime()));
                    holder.lastMessageTime.setVisibility(View.VISIBLE);
                } else {
                    holder.lastMessageTime.setVisibility(View.GONE);
                }
                // The sent icon is only considered when there is a last message. The other branch
                // hides it.
                if (match.isLastMessageSent()) {
                    holder.lastMessageSent.setVisibility(View.VISIBLE);
                } else {
                    holder.lastMessageSent.setVisibility(View.GONE);
                }
            } else {
                // No message yet: a red new-match label replaces the preview, and the time shown
                // is the match time.
                holder.lastMessage.setText(R.string.new_person_tangled);
                holder.lastMessage.setTextColor(fragment.getResources().getColor(
                        R.color.red));
                holder.lastMessage.setVisibility(View.VISIBLE);
                holder.lastMessageSent.setVisibility(View.GONE);

                if (match.getMatchTime() != null) {
                    holder.lastMessageTime
                            .setText(DateTimeUtility
                                    .getDateTimeTangledPeopleList(match
                                            .getMatchTime()));
                    holder.lastMessageTime.setVisibility(View.VISIBLE);
                } else {
                    holder.lastMessageTime.setVisibility(View.GONE);
                }
            }

            // The row's whole info area acts as the chat button; it is looked up on each bind
            // rather than kept in the holder.
            View openChatButton = view
                    .findViewById(R.id.person_matched_item_info);
            openChatButton.setOnClickListener(new View.OnClickListener() {

                // open the chat with the matched person
                @Override
                public void onClick(View v) {

                    // Analytics event handler
                    HandlerUtility.sendMessage(analyticsEventsHandler,
                            AnalyticsEventsHandler.PERSON_MATCHED_PROFILE_VIEW_CLICKED);

                    // Started from the fragment's activity, so no NEW_TASK flag is set; the
                    // fragment must be attached when the click happens.
                    Intent intent = new Intent(getFragment().getActivity(),
                            ChatActivity.class);

                    intent.putExtra(
                            "recipient_id",
                            personSeen.getTangleUser()
                                    .getUserId());
                    intent.putExtra(
                            "recipient_firstname",
                            personSeen.getTangleUser()
                                    .getFirstName());
                    intent.putExtra(
                            "recipient_picture",
                            match.getPicture());
                    intent.putExtra("from_fragment",
                            2);
                    intent.putExtra("position", position);
                    // new_match is always false from this list, even for a row with no messages.
                    intent.putExtra("new_match", false);
                    intent.putExtra("is_from_push",
                            false);
                    // match_time goes in as a Date, which the Intent stores as a Serializable
                    // extra.
                    intent.putExtra("match_time",
                            match.getMatchTime());

                    getFragment().getActivity().startActivity(intent);
                    Log.d(TAG, "POSITION = " + position);
                }
            });
        }
        return view;
    }

    /**
     * Reads the live list size rather than ArrayAdapter's own count.
     */
    @Override
    public int getCount() {
        return matches.size();
    }

    /**
     * Views of one row, found once at inflation and reused while the row is recycled.
     */
    static class ViewHolder {
        ImageView personPicture;
        TextView personName;
        TextView lastMessageTime;
        TextView lastMessage;
        ImageView lastMessageSent;
    }

}
