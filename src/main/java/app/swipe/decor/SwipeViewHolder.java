package app.swipe.decor;

import android.graphics.Rect;
import android.view.View;

/**
 * A view holder which provides a separate view that is swiped.
 */
public interface SwipeViewHolder {

    /**
     * Whether or not the holder currently supports swiping.
     * @return true if swiping is supported, otherwise false.
     */
    boolean isSwipeActive();

    /**
     * Returns the view which is swiped.
     * @return The swipe view, or null if there is none.
     */
    View getSwipeView();

    /**
     * Returns the margins of the swiping view, used to compute the bounds of the swipe background.
     * @param swipeView the swiped view
     * @return A margin rectangle for the swipe view.
     */
    Rect getSwipeMargins(final View swipeView);
}
