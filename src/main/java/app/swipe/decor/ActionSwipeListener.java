/*
 * Adds a position-only callback, which ActionSwipeCallback calls for holders whose swipe is
 * disabled.
 */
package app.swipe.decor;

public interface ActionSwipeListener extends ItemSwipeListener {

    void onActionSwiped(final int position);
}
