package app.base;

import android.graphics.Rect;

/**
 * Supplies visible bounds and a scroll offset.
 */
public interface BoundsProvider {

    /**
     * Implementations supply the visible area as a Rect.
     */
    Rect getBounds();

    int getScrollOffset();

}
