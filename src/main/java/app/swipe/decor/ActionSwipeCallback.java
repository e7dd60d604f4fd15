/*
 * Swipe callback for left swipes that paints a nine-patch background behind the swiped view and
 * reports each finished swipe to a listener. The base class first resets the swipe view, then the
 * holder's enabled flag picks the route. Enabled holders report the holder and direction; disabled
 * ones report only the adapter position.
 */
package app.swipe.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ActionSwipeCallback extends DrawableSwipeCallback {

    public final ActionSwipeListener listener;

    public ActionSwipeCallback(final ActionSwipeListener listener,
                               final Context context,
                               final int bgRes) {

        // 4 equals ItemTouchHelper.LEFT and is used for both drag and swipe directions; the
        // background geometry below assumes dX is zero or negative.
        super(context, bgRes, 4);

        this.listener = listener;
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
        // Super resets the swipe view's translation before any listener runs.
        super.onSwiped(viewHolder, direction);

        this.dispatchSwipe(viewHolder, direction);
    }

    @Override
    public void drawSwipeBackground(final RecyclerView.ViewHolder viewHolder,
                                    final Canvas canvas,
                                    final View view,
                                    final float dX) {

        final SwipeViewHolder swipeHolder= (SwipeViewHolder) viewHolder;

        final Rect margin = swipeHolder.getSwipeMargins(view);

        final int right = view.getRight() + margin.right;
        final int top = viewHolder.itemView.getTop() + margin.top;
        // Example: with the view's right edge at 1000, dX at -240 and zero margins, left is 760
        // and right is 1000, the strip the view has moved out of. margin.bottom extends past the
        // view height.
        final int left = (int) (view.getRight() + dX) + margin.left;
        final int bottom = top + view.getHeight() + margin.bottom;

        // the background covers the area uncovered by the swiped view.
        final Rect swipeBounds = new Rect(left, top, right, bottom);

        this.drawBackground(canvas, swipeBounds);
    }

    /**
     * Every holder passed here must implement ActionSwipeHolder or the cast fails; with a null
     * listener the swipe is dropped silently.
     */
    public final void dispatchSwipe(final RecyclerView.ViewHolder holder, final int direction) {
        final ActionSwipeHolder swipeHolder= (ActionSwipeHolder) holder;

        if (this.listener != null) {
            if (swipeHolder.isSwipeEnabled()) {
                this.listener.onItemSwiped(holder, direction);
            } else {
                this.listener.onActionSwiped(holder.getAdapterPosition());
            }
        }
    }
}
