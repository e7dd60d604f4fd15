/*
 * Sends swipe queries and drawing to one of two delegate callbacks based on the holder's interface
 * type. A holder that implements both ActionSwipeHolder and MarkerSwipeHolder reaches both
 * delegates. Both delegates must be set before a matching holder is swiped or drawn, because the
 * fields are used without null checks. Holders of neither type get their directions from the
 * constructor flags and get no child drawing at all.
 */
package app.swipe.decor;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback which delegates to the action or the marker callback depending on the view holder.
 */
public class CompositeSwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

    /**
     * Delegate for ActionSwipeHolder instances. It can be replaced at any time, through
     * setActionCallback or by assigning the public field.
     */
    public androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback actionCallback;

    public androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback markerCallback;

    public CompositeSwipeCallback(final int dragFlags, final int swipeFlags) {
        super(dragFlags, swipeFlags);
    }

    public void setActionCallback(androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback callback) {
        this.actionCallback = callback;
    }

    public void setMarkerCallback(androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback callback) {
        this.markerCallback = callback;
    }

    /**
     * Returning false stops a long press from starting a drag, which leaves swiping as the only
     * gesture.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView,
                     final RecyclerView.ViewHolder viewHolder,
                     final RecyclerView.ViewHolder target) {

        // not used
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // An inactive SwipeViewHolder is dropped here, so no delegate sees the swipe. A holder
        // that is not a SwipeViewHolder skips this check, but it matches neither branch below,
        // since both interfaces extend SwipeViewHolder.
        if (viewHolder instanceof SwipeViewHolder) {
            // if the swipe its not active ignore the action
            if (!((SwipeViewHolder) viewHolder).isSwipeActive()) {
                return;
            }
        }

        if (viewHolder instanceof ActionSwipeHolder) {
            this.actionCallback.onSwiped(viewHolder, direction);
        }

        if (viewHolder instanceof MarkerSwipeHolder) {
            this.markerCallback.onSwiped(viewHolder, direction);
        }
    }

    @Override
    public int getDragDirs(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // The delegate's answer sets the allowed directions, so action rows and marker rows can
        // each swipe their own way.
        if (viewHolder instanceof ActionSwipeHolder) {
            return this.actionCallback.getDragDirs(recyclerView, viewHolder);
        }

        if (viewHolder instanceof MarkerSwipeHolder) {
            return this.markerCallback.getDragDirs(recyclerView, viewHolder);
        }

        // Neither type: the flags passed to this class's constructor apply.
        return super.getDragDirs(recyclerView, viewHolder);
    }

    @Override
    public int getSwipeDirs(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ActionSwipeHolder) {
            return this.actionCallback.getSwipeDirs(recyclerView, viewHolder);
        }

        if (viewHolder instanceof MarkerSwipeHolder) {
            return this.markerCallback.getSwipeDirs(recyclerView, viewHolder);
        }

        return super.getSwipeDirs(recyclerView, viewHolder);
    }


    @Override
    public void onChildDraw(final Canvas canvas,
                  final RecyclerView recyclerView,
                  final RecyclerView.ViewHolder viewHolder,
                  final float dX,
                  final float dY,
                  final int actionState,
                  final boolean isCurrentlyActive) {

        // There is no super call, so during a swipe a holder of neither type is not moved or drawn
        // by this callback.
        if (viewHolder instanceof ActionSwipeHolder) {
            this.actionCallback.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        if (viewHolder instanceof MarkerSwipeHolder) {
            this.markerCallback.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onChildDrawOver(final Canvas canvas,
                  final RecyclerView recyclerView,
                  final RecyclerView.ViewHolder viewHolder,
                  final float dX,
                  final float dY,
                  final int actionState,
                  final boolean isCurrentlyActive) {

        if (viewHolder instanceof ActionSwipeHolder) {
            this.actionCallback.onChildDrawOver(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        if (viewHolder instanceof MarkerSwipeHolder) {
            this.markerCallback.onChildDrawOver(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
