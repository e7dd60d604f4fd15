/*
 * Base for swipe callbacks that move only a holder's inner swipe view, not the whole row, and
 * paint a nine-patch background in the space the view leaves. onChildDraw moves the swipe view.
 * onChildDrawOver then gets the background bounds from the subclass and paints them, and onSwiped
 * resets the swipe view. All three do nothing for holders that are not SwipeViewHolder. The draw
 * methods also do nothing when the swipe is inactive, and during a swipe when the holder has no
 * swipe view.
 */
package app.swipe.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DrawableSwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

    /**
     * One drawable is shared by every row; drawBackground sets new bounds on it before each draw.
     */
    public final NinePatchDrawable background;

    /**
     * The same value is passed as drag and swipe directions. bgRes must resolve to a nine-patch
     * drawable, or the cast throws ClassCastException at construction.
     */
    public DrawableSwipeCallback(final Context context, final int bgRes, final int direction) {
        super(direction, direction);

        // this is a NinePatchDrawable
        this.background = (NinePatchDrawable) androidx.core.content.ContextCompat.getDrawable(context, bgRes);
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
        if (!(viewHolder instanceof SwipeViewHolder)) {
            return;
        }

        final SwipeViewHolder swipeHolder = (SwipeViewHolder) viewHolder;

        // The default UI util's clearView resets the swipe view's translation, so a reused holder
        // shows the view unmoved.
        if (swipeHolder.getSwipeView() == null) {
            return;
        }

        // notify the internal view.
        androidx.recyclerview.widget.ItemTouchHelper.Callback
                .getDefaultUIUtil()
                .clearView(swipeHolder.getSwipeView());
    }

    /*
     * Override the default background in our subclasses.
     */
    public abstract void drawSwipeBackground(final RecyclerView.ViewHolder viewHolder,
                                             final Canvas canvas,
                                             final View view,
                                             final float dX);

    /**
     * Subclasses call this with the bounds they compute: the shared drawable is resized, then
     * drawn onto the canvas.
     */
    public void drawBackground(final Canvas canvas, final Rect bounds) {
        this.background.setBounds(bounds);
        this.background.draw(canvas);
    }

    @Override
    public void onChildDraw(final Canvas canvas,
                  final RecyclerView recyclerView,
                  final RecyclerView.ViewHolder viewHolder,
                  final float dX,
                  final float dY,
                  final int actionState,
                  final boolean isCurrentlyActive) {

        if (!(viewHolder instanceof SwipeViewHolder)) {
            return;
        }

        final SwipeViewHolder swipeHolder = (SwipeViewHolder) viewHolder;

        // Returning without calling super means an inactive holder is not moved at all, so it
        // stays in place while the finger moves.
        if (!swipeHolder.isSwipeActive()) {
            return;
        }

        // action state 1 is the swipe state
        if (actionState == 1) {
            // Only this inner view is moved by dX and dY; the item view, and anything in it
            // outside the swipe view, stays where it is.
            final View view = swipeHolder.getSwipeView();

            if (view == null) {
                return;
            }

            // draw the swipe view
            androidx.recyclerview.widget.ItemTouchHelper.Callback
                    .getDefaultUIUtil()
                    .onDraw(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        } else {
            // other action states use the default handling
            super.onChildDraw(
                    canvas,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
            );
        }
    }

    /**
     * Draws over the decorations. This is our chance to draw the swipe background in the right position.
     */
    @Override
    public void onChildDrawOver(final Canvas canvas,
                  final RecyclerView recyclerView,
                  final RecyclerView.ViewHolder viewHolder,
                  final float dX,
                  final float dY,
                  final int actionState,
                  final boolean isCurrentlyActive) {

        // Runs after all children are drawn, so the background paints over neighbouring content,
        // but only inside the bounds the subclass computes.
        if (!(viewHolder instanceof SwipeViewHolder)) {
            return;
        }

        final SwipeViewHolder swipeHolder = (SwipeViewHolder) viewHolder;

        if (!swipeHolder.isSwipeActive()) {
            return;
        }

        // action state 1 is the swipe state
        if (actionState == 1) {
            final View view = swipeHolder.getSwipeView();

            if (view == null) {
                return;
            }

            // draw the swipe background
            this.drawSwipeBackground(viewHolder, canvas, view, dX);

            // Called after the background so anything drawn over the swipe view lands above it.
            androidx.recyclerview.widget.ItemTouchHelper.Callback
                    .getDefaultUIUtil()
                    .onDrawOver(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        } else {
            // other action states use the default handling
            super.onChildDrawOver(
                    canvas,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
            );
        }
    }
}
