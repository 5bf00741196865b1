/*
 * Turns taps on a card's like and hide buttons into the same fling sequence that a drag produces.
 * onClick fades in the matching feedback label, then after a delay calls onSwipeRight or
 * onSwipeLeft, which fly the card off screen and, 200 ms later, either finish the swipe at once or
 * show a first-use dialog, depending on integers read from TangleApplication storage. The finish
 * methods play the final animation with true and post LIKE or HIDE to the CardsHandler, while the
 * restore methods play it with false and send nothing. The feedback label fields are only set
 * inside onSwipeRight and onSwipeLeft, so a side's finish and restore methods must run after that
 * side's onSwipe call.
 */
package me.tangle.tabs.cards.swipe_listeners;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.api.RESTClient;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.tabs.cards.CardsSwipeManager;
import me.tangle.tabs.cards.first_use_dialogs.SwipeLeftDialog;
import me.tangle.tabs.cards.first_use_dialogs.SwipeRightDialog;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

public class OnButtonClickListener implements View.OnClickListener, SwipeListener{
    private static final String TAG = OnButtonClickListener.class.getSimpleName();
    /**
     * Screen width converted from dp to pixels, read once per listener; the fling distance is 1.4
     * times it, e.g. a 1080 px width gives 1512 px.
     */
    float DisplayDpWidth = DisplayUtility.getDpWidth();
    float DisplayPixelWidth = DisplayUtility.getPixels(DisplayDpWidth);
    private View buttonView;
    private View cardView;
    private TextView feedbackLike;
    private TextView feedbackHide;
    private CardsHandler handler;
    /**
     * h receives the LIKE or HIDE message, and cv is the card whose animation and feedback labels
     * this listener drives.
     */
    public OnButtonClickListener(CardsHandler h, View v, View cv) {
        super();
        handler = h;
        buttonView = v;
        cardView = cv;
    }

    public CardsHandler getHandler(){
        return handler;
    }



    /**
     * Starts the rightward fly-out of cardView and fades the like label found in v, keeping that
     * label in feedbackLike for the finish and restore methods. After 200 ms it either finishes
     * the like or shows SwipeRightDialog with this listener and the current person's picture
     * source.
     */
    public void onSwipeRight(View v) {
        cardView.startAnimation(CardsSwipeManager.swipeButtonAnimation((float) (DisplayPixelWidth * 1.4), 1f, cardView.getWidth()));
        feedbackLike = (TextView) v.findViewById(R.id.card_layout_feedback_like);
        feedbackLike.startAnimation(CardsSwipeManager.hideFeedbackEdge());
        // Captured for the Runnable, where this would refer to the anonymous class instead.
        OnButtonClickListener listener = this;
        Handler handlerDelay = new Handler();
        handlerDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showSwipeRightDialog()) swipeRightCard();
                else {
                    String pictureSource = handler.getActivity().getCardsFragment().getPersonPictureSource();
                SwipeRightDialog swipeRightDialog = new SwipeRightDialog(handler.getActivity().getCardsFragment(), listener, pictureSource);
                    swipeRightDialog.show(handler.getActivity().getSupportFragmentManager(), "swipeRightDialog");
                }
            }
        }, 200);
    }

    /**
     * True when stored user_swiped is 0 or 1, which routes a right swipe through the dialog; any
     * other value finishes it directly.
     */
    private boolean showSwipeRightDialog(){
        return (TangleApplication.getStorage().getInt("user_swiped") == 0 || TangleApplication.getStorage().getInt("user_swiped") == 1);
    }

    /**
     * Needs feedbackLike from an earlier onSwipeRight; otherwise the setVisibility call has no
     * label to act on.
     */
    @Override
    public void swipeRightCard(){
        cardView.startAnimation(CardsSwipeManager.nullSwipeButtonAnimation((float) (DisplayPixelWidth * 1.4), 1f, cardView.getWidth(), true));
        feedbackLike.setVisibility(View.INVISIBLE);
        HandlerUtility.sendMessage(handler, CardsHandler.LIKE);
    }

    /**
     * Same end animation but with false, and no message, so the CardsHandler hears nothing about
     * this card.
     */
    @Override
    public void restoreRightCard(){
        cardView.startAnimation(CardsSwipeManager.nullSwipeButtonAnimation((float) (DisplayPixelWidth * 1.4), 1f, cardView.getWidth(), false));
        feedbackLike.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of onSwipeRight: negative distance and direction, end position 0 instead of the card
     * width, the hide label, and SwipeLeftDialog.
     */
    public void onSwipeLeft(View v) {
        cardView.startAnimation(CardsSwipeManager.swipeButtonAnimation(-1f * (float) (DisplayPixelWidth * 1.4), -1f, 0));
        feedbackHide = (TextView) v.findViewById(R.id.card_layout_feedback_hide);
        feedbackHide.startAnimation(CardsSwipeManager.hideFeedbackEdge());
        OnButtonClickListener listener = this;
        Handler handlerDelay = new Handler();
        handlerDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showSwipeLeftDialog()) swipeLeftCard();
                else {
                    String pictureSource = handler.getActivity().getCardsFragment().getPersonPictureSource();
                    SwipeLeftDialog swipeLeftDialog = new SwipeLeftDialog(handler.getActivity().getCardsFragment(), listener, pictureSource);
                    swipeLeftDialog.show(handler.getActivity().getSupportFragmentManager(), "swipeLeftDialog");
                }
            }
        }, 200);

    }

    /**
     * True for stored user_swiped 0 or 2, so 0 shows a dialog on both sides, 1 only on the right
     * and 2 only on the left.
     */
    private boolean showSwipeLeftDialog(){
        return (TangleApplication.getStorage().getInt("user_swiped") == 0 || TangleApplication.getStorage().getInt("user_swiped") == 2);
    }

    /**
     * Needs feedbackHide from an earlier onSwipeLeft; posts HIDE instead of LIKE.
     */
    @Override
    public void swipeLeftCard(){
        cardView.startAnimation(CardsSwipeManager.nullSwipeButtonAnimation(-1f * (float) (DisplayPixelWidth * 1.4), -1f, 0, true));
        feedbackHide.setVisibility(View.INVISIBLE);
        HandlerUtility.sendMessage(handler, CardsHandler.HIDE);
    }

    @Override
    public void restoreLeftCard(){
        cardView.startAnimation(CardsSwipeManager.nullSwipeButtonAnimation(-1f * (float) (DisplayPixelWidth * 1.4), -1f, 0, false));
        feedbackHide.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when RESTClient reports offline, so no label appears and no message is sent.
     */
    @Override
    public void onClick(final View v) {
        if (RESTClient.isOnline()) {

            // This local Handler shadows the CardsHandler field inside onClick and only delays the
            // swipe; the delayed onSwipe calls still use the field.
            Handler handler = new Handler();
            int waitBeforeSwipe = 250;
            // Delay before the fling is 250 ms, or 800 ms when stored swipe_user is nonzero; this
            // key is separate from user_swiped used by the dialog checks.
            if (TangleApplication.getStorage().getInt("swipe_user") != 0) waitBeforeSwipe = 800;
            if (v.getId() == R.id.card_button_like) {
                TextView feedbackLike = (TextView) cardView.findViewById(R.id.card_layout_feedback_like);
                feedbackLike.setVisibility(View.VISIBLE);
                // 100 ms fade from transparent to opaque; setFillAfter keeps the label opaque once
                // the fade ends.
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(100);
                alpha.setFillAfter(true);
                feedbackLike.startAnimation(alpha);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes cardView, so the label lookup in onSwipeRight searches the card.
                        onSwipeRight(cardView);
                    }
                }, waitBeforeSwipe);
            }
            if (v.getId() == R.id.card_button_hide) {
                TextView feedbackHide = (TextView) cardView.findViewById(R.id.card_layout_feedback_hide);
                feedbackHide.setVisibility(View.VISIBLE);
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(100);
                alpha.setFillAfter(true);
                feedbackHide.startAnimation(alpha);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSwipeLeft(cardView);
                    }
                }, waitBeforeSwipe);
            }

        }
    }
}
