/*
 * Handles clicks on a card's like and hide buttons with a timed chain of animations, and only acts
 * while the device is online. onClick fades in the matching feedback label, waits 250 ms (800 ms
 * when the stored "swipe_user" value is nonzero) and then calls swipeRight or swipeLeft on the
 * card view. Each swipe moves the card off-screen, fades the label and 200 ms later runs a second
 * animation. It then hides the label, stores a click flag and sends LIKE or HIDE to the
 * CardsHandler.
 */
package me.tangle.tabs.cards;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

/**
 * Click listener for the like and hide buttons of a card: shows the feedback and swipes the card away.
 */
public class OnButtonClickListener implements View.OnClickListener {

    private static final String TAG = OnButtonClickListener.class.getSimpleName();

    private CardsHandler handler;

    private View buttonView;
    private View cardView;

    /**
     * Screen width is read once when the listener is built and converted from dp to pixels; swipes
     * travel 1.4 times this width, so a width of 1080 px moves the card 1512 px.
     */
    float DisplayDpWidth = DisplayUtility.getDpWidth();
    float DisplayPixelWidth = DisplayUtility.getPixels(DisplayDpWidth);


    public OnButtonClickListener(CardsHandler handler, View buttonView, View cardView) {

        this.handler = handler;
        this.buttonView = buttonView;
        this.cardView = cardView;
    }

    /**
     * Moves the card to the right by 1.4 screen widths, using the card's own width as the last
     * argument.
     */
    public void swipeRight(final View v) {


        v.startAnimation(CardsSwipeManager.swipeButtonAnimation((float) (DisplayPixelWidth * 1.4), 1.0f, cardView.getWidth()));

        final TextView feedbackLike = (TextView) v.findViewById(R.id.card_layout_feedback_like);
        feedbackLike.startAnimation(CardsSwipeManager.hideFeedbackEdge());
        Handler handlerDelay = new Handler();
        handlerDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after the first animation starts; LIKE is sent only after this
                // delay, so the handler acts once the card has visibly left.
                v.startAnimation(CardsSwipeManager.nullSwipeButtonAnimation((float) (DisplayPixelWidth * 1.4), 1.0f, cardView.getWidth(), true));
                feedbackLike.setVisibility(View.INVISIBLE);
                // Records in storage that a like was done by button.
                TangleApplication.getStorage().storeBoolean("like_clicking",true);
                Log.i(TAG, "Send LIKE");
                HandlerUtility.sendMessage(handler, CardsHandler.LIKE);


            }
        }, 200);
    }

    public void swipeLeft(final View v) {

        // Mirror of swipeRight: negative distance and direction, with 0 in place of the card
        // width.
        v.startAnimation(CardsSwipeManager.swipeButtonAnimation((float) (DisplayPixelWidth * -1.0f * 1.4), -1.0f, 0.0f));

        final TextView feedbackHide = (TextView) v.findViewById(R.id.card_layout_feedback_hide);
        feedbackHide.startAnimation(CardsSwipeManager.hideFeedbackEdge());
        Handler handlerDelay = new Handler();
        handlerDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.startAnimation(CardsSwipeManager.nullSwipeButtonAnimation((float) (DisplayPixelWidth * -1.0f * 1.4), -1.0f, 0, true));
                feedbackHide.setVisibility(View.INVISIBLE);
                // Records in storage that a hide was done by button.
                TangleApplication.getStorage().storeBoolean("pass_clicking",true);
                Log.i(TAG, "Send HIDE");
                HandlerUtility.sendMessage(handler, CardsHandler.HIDE);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {

        // When offline, the click is ignored: no feedback, animation or message.
        if (RESTClient.isOnline() == true) {
            Handler handler=new Handler();
            int delay = 250;

            // A nonzero "swipe_user" value stretches the pause between the label and the swipe
            // from 250 ms to 800 ms.
            if (TangleApplication.getStorage().getInt("swipe_user") != 0) {
                delay = 800;
            }

            // The clicked view's id selects the branch; a click on any other view does nothing.
            if ( v.getId() == R.id.card_button_like) { // Swipe right

                TextView feedbackLike = (TextView) cardView.findViewById(R.id.card_layout_feedback_like);
                feedbackLike.setVisibility(View.VISIBLE);

                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(100);
                alpha.setFillAfter(true);
                feedbackLike.startAnimation(alpha);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRight(cardView);
                    }
                }, delay);
            }

            // Same sequence as the like branch, using the hide label and a left swipe.
            if ( v.getId() == R.id.card_button_hide) { // Swipe left

                TextView feedbackHide = (TextView) cardView.findViewById(R.id.card_layout_feedback_hide);
                feedbackHide.setVisibility(View.VISIBLE);

                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(100);
                alpha.setFillAfter(true);
                feedbackHide.startAnimation(alpha);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLeft(cardView);
                    }
                }, delay);
            }
        }
    }

}
