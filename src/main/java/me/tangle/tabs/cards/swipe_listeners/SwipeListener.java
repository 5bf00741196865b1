/*
 * Lets a caller finish a card swipe or send the card back, in either direction.
 */
package me.tangle.tabs.cards.swipe_listeners;

public interface SwipeListener {
    public void swipeRightCard();
    public void swipeLeftCard();
    public void restoreRightCard();
    public void restoreLeftCard();
}
