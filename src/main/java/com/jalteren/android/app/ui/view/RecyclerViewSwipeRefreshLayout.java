/*
 * Makes a SwipeRefreshLayout treat its child as still able to scroll up when either the built-in
 * check or an optional outside listener says so. While that holds, a downward pull scrolls the
 * content instead of starting a refresh.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RecyclerViewSwipeRefreshLayout extends SwipeRefreshLayout {

    public ICanChildScrollUpListener canChildScrollUpListener;

    public RecyclerViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // Non-short-circuit: the listener is always consulted when set
        return super.canChildScrollUp() | (canChildScrollUpListener != null && canChildScrollUpListener.canChildScrollUp());
    }

    /**
     * Passing null removes the listener and leaves only the built-in check.
     */
    public void setICanChildScrollUpListener(ICanChildScrollUpListener listener) {
        canChildScrollUpListener = listener;
    }

    // region Types
    public interface ICanChildScrollUpListener {

        /**
         * Return true while content above is still reachable; the layout then withholds the
         * refresh gesture.
         */
        boolean canChildScrollUp();
    }
    // endregion
}
