/*
 * Swipe callback for right swipes that passes each finished swipe to one listener and paints the
 * background from the row's left edge to the swiped view's left edge.
 */
package app.swipe.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListenerSwipeCallback extends DrawableSwipeCallback {

    public final ItemSwipeListener listener;

    public ListenerSwipeCallback(final ItemSwipeListener listener, final Context context, final int bgRes) {
        // 8 equals ItemTouchHelper.RIGHT and is used for both drag and swipe directions.
        super(context, bgRes, 8);
        this.listener = listener;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // The swipe view is reset before the listener runs; with a null listener the call ends
        // here.
        super.onSwiped(viewHolder, direction);

        if (this.listener == null) {
            return;
        }

        this.listener.onItemSwiped(viewHolder, direction);
    }

    @Override
    public void drawSwipeBackground(final RecyclerView.ViewHolder viewHolder,
                                    final Canvas canvas,
                                    final View view,
                                    final float dX) {

        final SwipeViewHolder swipeHolder= (SwipeViewHolder) viewHolder;

        final Rect margin = swipeHolder.getSwipeMargins(view);

        // Example: with the item's left edge at 0, margin.left at 16, the view's left edge at 16
        // and dX at 300, the bounds run from 16 to 316. Unlike the action callback, bottom adds no
        // margin.
        final int right         = (int) (view.getLeft() + dX);
        final int top           = viewHolder.itemView.getTop() + margin.top;
        final int left          = viewHolder.itemView.getLeft() + margin.left;
        final int bottom        = top + view.getHeight();

        // the background covers the area uncovered by the swiped view.
        final Rect swipeBounds = new Rect(left, top, right, bottom);

        this.drawBackground(canvas, swipeBounds);
    }
}
