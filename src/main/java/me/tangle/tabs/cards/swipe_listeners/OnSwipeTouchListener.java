/*
 * Drags a card with the finger and decides on release whether the gesture was a tap, a right
 * swipe, a left swipe or neither. onTouch keeps the card's offset from the touch-down point in
 * deltaX and deltaY, moving the card and fading the like or hide label in proportion to deltaX on
 * each move. On release, under 6 px on both axes counts as a tap and sends CLICK, a horizontal
 * offset beyond a third of the screen width calls onSwipeRight or onSwipeLeft, and anything else
 * flicks the card back through noSwipe. Swipes then take a 200 ms delay, an optional first-use
 * dialog and a finish or restore method, with the finish methods also storing like_swiping or
 * pass_swiping. The finish and restore methods reuse the view, offsets and label fields of the
 * last gesture, so they must follow the matching onSwipe call.
 */
package me.tangle.tabs.cards.swipe_listeners;

import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.cards.CardsHandler;
import me.tangle.tabs.cards.CardsSwipeManager;
import me.tangle.tabs.cards.first_use_dialogs.SwipeLeftDialog;
import me.tangle.tabs.cards.first_use_dialogs.SwipeRightDialog;
import me.tangle.utility.DisplayUtility;
import me.tangle.utility.HandlerUtility;

public class OnSwipeTouchListener implements View.OnTouchListener, SwipeListener {

    float DisplayDpWidth = DisplayUtility.getDpWidth();
    float DisplayPixelWidth = DisplayUtility.getPixels(DisplayDpWidth);
    /**
     * Largest movement in px on each axis, exclusive, for which a release still counts as a tap.
     */
    final int CLICK_THRESHOLD = 6;
    /**
     * Horizontal distance a drag must pass to count as a swipe, e.g. 1080 px width gives 360 px;
     * it is also the offset at which the feedback label becomes fully opaque.
     */
    final int SWIPE_THRESHOLD = (int) (DisplayPixelWidth / 3);
    private View view;
    /**
     * Total offset of the card from the touch-down point, accumulated over move events and reset
     * at ACTION_DOWN; every animation starts from these values.
     */
    private float deltaX, deltaY;
    /**
     * Position at the previous event, used to compute each move's increment.
     */
    private float lastTouchX;
    private float lastTouchY;
    private float firstTouchX;
    private float firstTouchY;
    /**
     * Id of the pointer being followed; moves look up this pointer's current index, which can
     * change as other fingers go down and up.
     */
    private int mActivePointerId;
    private TextView feedbackLike;
    private TextView feedbackHide;

    private CardsHandler handler;

    public OnSwipeTouchListener(CardsHandler h) {
        super();
        handler = h;
    }

    /**
     * Called from ACTION_UP for a tap.
     */
    public void onClick() {
        HandlerUtility.sendMessage(handler, CardsHandler.CLICK);
    }

    public CardsHandler getHandler(){
        return handler;
    }

    /**
     * Continues the card from its released offset by one screen width to the right while doubling
     * the vertical offset, fades the like label and keeps it in feedbackLike. After 200 ms it
     * finishes the like, or shows SwipeRightDialog when user_swiped is 0 or 1.
     */
    public void onSwipeRight() {
        view.startAnimation(CardsSwipeManager.swipeEdgeAnimation(deltaX, deltaX + DisplayPixelWidth, deltaY, deltaY * 2));
        feedbackLike = (TextView) view.findViewById(R.id.card_layout_feedback_like);
        feedbackLike.startAnimation(CardsSwipeManager.hideFeedbackEdge());
        OnSwipeTouchListener listener = this;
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

    private boolean showSwipeRightDialog(){
        return (TangleApplication.getStorage().getInt("user_swiped") == 0 || TangleApplication.getStorage().getInt("user_swiped") == 1);
    }

    @Override
    public void swipeRightCard(){
        // Stores like_swiping as true before animating and posting LIKE; the restore path writes
        // nothing.
        TangleApplication.getStorage().storeBoolean("like_swiping", true);
        view.startAnimation(CardsSwipeManager.nullSwipeEdgeAnimation(deltaX + DisplayPixelWidth, deltaY * 2, deltaX, true));
        feedbackLike.setVisibility(View.INVISIBLE);
        HandlerUtility.sendMessage(handler, CardsHandler.LIKE);
    }


    @Override
    public void restoreRightCard(){
        // Same end animation with false, no storage write and no message.
        view.startAnimation(CardsSwipeManager.nullSwipeEdgeAnimation(deltaX + DisplayPixelWidth, deltaY * 2, deltaX, false));
        feedbackLike.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of onSwipeRight, but the left fling covers 1.4 times the screen width truncated to
     * int, e.g. 1080 px gives 1512, while the right fling covers exactly one width.
     */
    public void onSwipeLeft() {
        view.startAnimation(CardsSwipeManager.swipeEdgeAnimation(deltaX, deltaX + -1 * ((int)(DisplayPixelWidth * 1.4)), deltaY, deltaY * 2));
        feedbackHide = (TextView) view.findViewById(R.id.card_layout_feedback_hide);
        feedbackHide.startAnimation(CardsSwipeManager.hideFeedbackEdge());
        OnSwipeTouchListener listener = this;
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
     * Dialog on the left for stored user_swiped 0 or 2.
     */
    private boolean showSwipeLeftDialog(){
        return (TangleApplication.getStorage().getInt("user_swiped") == 0 || TangleApplication.getStorage().getInt("user_swiped") == 2);
    }

    @Override
    public void swipeLeftCard(){
        // Stores pass_swiping as true before animating and posting HIDE.
        TangleApplication.getStorage().storeBoolean("pass_swiping", true);
        view.startAnimation(CardsSwipeManager.nullSwipeEdgeAnimation(deltaX + -1 * ((int)(DisplayPixelWidth * 1.4)), deltaY * 2, deltaX, true));
        feedbackHide.setVisibility(View.INVISIBLE);

        HandlerUtility.sendMessage(handler, CardsHandler.HIDE);

    }

    @Override
    public void restoreLeftCard(){
        view.startAnimation(CardsSwipeManager.nullSwipeEdgeAnimation(deltaX + -1 * ((int)(DisplayPixelWidth * 1.4)), deltaY * 2, deltaX, false));
        feedbackHide.setVisibility(View.INVISIBLE);
    }

    /**
     * Animates the card back from its current offset and fades out the label on the drag's side,
     * starting from the opacity the drag reached. With a threshold of 360, deltaX -180 gives 0.5
     * and fades the hide label, while deltaX 500 gives 1.39, clamped to 1. At deltaX 0 no label is
     * touched, since moves at zero offset already hid both.
     */
    public void noSwipe() {
        view.startAnimation(CardsSwipeManager.noSwipeAnimation(deltaX, deltaY));
        float alphaValue;
        if (deltaX != 0) {
            alphaValue = (deltaX / (float) SWIPE_THRESHOLD);                    // get values between -1 and 1
            if (alphaValue < 0) alphaValue = -1 * alphaValue;                // make alpha readable into opaqueness percentage
            if (alphaValue > 1) alphaValue = 1;                                // lock max to full opaque
            TextView feedbackLike = (TextView) view.findViewById(R.id.card_layout_feedback_like);
            TextView feedbackHide = (TextView) view.findViewById(R.id.card_layout_feedback_hide);
            if (deltaX > 0){
                // FLICKBACK SWIPE
                feedbackLike.startAnimation(CardsSwipeManager.hideFeedbackNoSwipe(alphaValue));
                feedbackLike.setVisibility(View.INVISIBLE);
            }
            else if (deltaX < 0) {
                // FLICKBACK PASS
                feedbackHide.startAnimation(CardsSwipeManager.hideFeedbackNoSwipe(alphaValue));
                feedbackHide.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Always returns true so the card consumes every event and keeps receiving the rest of the
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        float x, y;

        // Handle touch events
        final int action = MotionEventCompat.getActionMasked(ev);
        view = v; // so not to lose the view handle during ACTION_MOVE and ACTION_UP handling

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                Log.i("SWIPE", "onTouch ACTION DOWN");

                // Get index of pointer (finger specifically isn't used)
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);

                // Get down coordinates (x = abscissa, y = ordinate)
                x = MotionEventCompat.getX(ev, pointerIndex);
                y = MotionEventCompat.getY(ev, pointerIndex);

                firstTouchX = x;
                firstTouchY = y;

                lastTouchX = x;
                lastTouchY = y;

                // Offsets restart at zero so each gesture is measured from its own touch-down.
                deltaX = 0;
                deltaY = 0;

                // Save the ID of this pointer
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);

                // Stops the activity from swiping while the card is held; every path through
                // ACTION_UP and ACTION_CANCEL turns it back on.
                handler.getActivity().setSwipeable(false);
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Find the index of the active pointer and fetch its position
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);

                x = MotionEventCompat.getX(ev, pointerIndex);
                y = MotionEventCompat.getY(ev, pointerIndex);

                // Calculate the distance moved
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                // Move the frame
                view.startAnimation(CardsSwipeManager.swipeManualAnimation(deltaX, deltaX + dx, deltaY, deltaY + dy));

                float alphaValue;
                TextView feedbackLike = (TextView) view.findViewById(R.id.card_layout_feedback_like);
                TextView feedbackHide = (TextView) view.findViewById(R.id.card_layout_feedback_hide);
                AlphaAnimation alpha = CardsSwipeManager.hideFeedbackManual();
                // Opacity uses deltaX before this move's dx is added, so it trails the card by one
                // event; e.g. deltaX 120 with threshold 360 shows the label at about 0.33.
                if (deltaX != 0) {
                    alphaValue = (deltaX / (float) SWIPE_THRESHOLD);                    // get values between -1 and 1
                    if (alphaValue < 0) alphaValue = -1 * alphaValue;                // make alpha readable into opaqueness percentage
                    if (alphaValue > 1) alphaValue = 1;                                // lock max to full opaque
                    AlphaAnimation showFeedback = CardsSwipeManager.showFeedbackManual(alphaValue);
                    // Only the label on the drag's side stays visible; the other is faded and
                    // hidden, so crossing back over the start point swaps them.
                    if (deltaX > 0){
                        // SIGN SWIPE
                        feedbackHide.startAnimation(alpha);
                        feedbackHide.setVisibility(View.INVISIBLE);
                        feedbackLike.setVisibility(View.VISIBLE);
                        feedbackLike.startAnimation(showFeedback);
                    }
                    else if (deltaX < 0) {
                        // PASS SWIPE
                        feedbackLike.startAnimation(alpha);
                        feedbackLike.setVisibility(View.INVISIBLE);
                        feedbackHide.setVisibility(View.VISIBLE);
                        feedbackHide.startAnimation(showFeedback);
                    }
                } else {
                    // RESTORE FEEDBACKS
                    feedbackHide.startAnimation(alpha);
                    feedbackLike.startAnimation(alpha);
                    feedbackHide.setVisibility(View.INVISIBLE);
                    feedbackLike.setVisibility(View.INVISIBLE);
                }

                // Accumulated after the animation so the next move starts from where this one
                // ended.
                deltaX += dx;
                deltaY += dy;

                lastTouchX = x;
                lastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_UP: {
                Log.i("SWIPE", "onTouch ACTION UP");

                // Tap when both offsets lie strictly between -6 and 6 px; the card is still
                // flicked back to clear any tiny drag before CLICK is sent, and the break skips
                // the second setSwipeable call below.
                if (((deltaX >= 0 && deltaX < CLICK_THRESHOLD) || (deltaX < 0 && deltaX > -1 * CLICK_THRESHOLD) ) &&
                        ((deltaY >= 0 && deltaY < CLICK_THRESHOLD) || (deltaY < 0 && deltaY > -1 * CLICK_THRESHOLD) )){
                    noSwipe();
                    onClick();
                    handler.getActivity().setSwipeable(true);
                    break;
                }
                else if (deltaX > 0 && deltaX > SWIPE_THRESHOLD) {
                    onSwipeRight();
                }
                else if (deltaX < 0 && deltaX < SWIPE_THRESHOLD * -1){
                    onSwipeLeft();
                }
                else {
                    noSwipe();
                }
                Log.i("SWIPE", "deltaX " + deltaX);
                Log.i("SWIPE", "deltaY " + deltaY);
                handler.getActivity().setSwipeable(true);
                break;
            }

            // A cancelled gesture is treated as no swipe, and activity swiping is turned back on.
            case MotionEvent.ACTION_CANCEL: {
                Log.i("SWIPE", "onTouch ACTION CANCEL");
                noSwipe();
                handler.getActivity().setSwipeable(true);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                Log.i("SWIPE", "onTouch ACTION POINTER UP");

                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

                // Only acts when the followed finger lifts; lastTouch is taken from the remaining
                // finger so the next move's increment does not jump by the gap between fingers.
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                    lastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                break;
            }
        }

        return true;
    }
}
