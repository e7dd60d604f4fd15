package app.places.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import jalteren.android.ui.R;

/**
 * Touch callback that handles reordering and swipe-to-delete of list items.
 */
public final class SwipeDeleteCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    /**
     * Gets every move and delete; its isReorderable result is returned by s().
     */
    public final ItemEditor listener;

    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Bitmap deleteIcon;
    public final int iconMargin;

    /**
     * Indicates that view was revealed already
     */
    public boolean revealed;

    /**
     * Original item offset
     */
    public float revealOffset;

    public SwipeDeleteCallback(Context context, ItemEditor listener) {
        this.listener = listener;
        highlightPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.places_edit_delete_highlight));
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), 2131231089);
        iconMargin = context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return listener.isReorderable();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                     RecyclerView.ViewHolder target) {
        // Items of different view types never swap; false leaves the list untouched.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The editor's return value is ignored; any same-type pair reports true.
        listener.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is not checked; every completed swipe deletes the item at its
        // current adapter position.
        listener.deleteItem(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // support custom behavior
        if (viewHolder instanceof SwipeViewHolder) {
            ((SwipeViewHolder) viewHolder).onSwipeProgress(dX, dY, actionState, isCurrentlyActive);
        }

        // swipe action state
        if (actionState == 1) {
            View view = viewHolder.itemView;

            // draw highlight rectangle
            if (dX > 0f) {
                // The highlight runs from the item's left edge to x = dX, so it grows with a
                // rightward swipe; dX <= 0 draws nothing.
                c.drawRect(view.getLeft(), view.getTop(), dX, view.getBottom(), highlightPaint);

                // draw delete icon
                c.drawBitmap(deleteIcon, view.getLeft() + iconMargin,
                        view.getTop() + (view.getBottom() - view.getTop() - deleteIcon.getHeight()) / 2,
                        highlightPaint);
            }
            // Swipe frames return without calling super; the row itself is moved by the view
            // holder's onSwipeProgress.
            return;
        }

        // before Lollipop the default drawing is used as is
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // Passes false for isCurrentlyActive; the active item is handled once through setRevealed
        // below instead.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, false);

        // reveal the active view once while the user is moving it
        if (isCurrentlyActive && !revealed) {
            setRevealed(recyclerView, viewHolder, true);
        }
    }

    /**
     * Finds maximum translation among the layout manager's children
     *
     * @param recyclerView to check
     * @return maximum translation, 0 if no positive translation was found
     */
    public float getMaxChildTranslation(RecyclerView recyclerView) {
        // Starts at 0, so negative values never win, and an empty layout returns 0.
        int count = recyclerView.getLayoutManager().getChildCount();

        float translation = 0f;
        for (int j = 0; j < count; j++) {
            float value = ViewCompat.getTranslationZ(recyclerView.getLayoutManager().getChildAt(j));
            if (value > translation) {
                translation = value;
            }
        }

        return translation;
    }

    /**
     * Sets revealed state
     *
     * @param recyclerView to process
     * @param viewHolder   child view holder
     * @param revealed     true to move the view above the other children, false to restore its original value
     */
    public final void setRevealed(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, boolean revealed) {
        // The current value is stored before it is overwritten. Children at 0 and 4 give 4 + 8 =
        // 12.
        if (revealed) {
            // store reveal offset
            revealOffset = ViewCompat.getTranslationZ(viewHolder.itemView);

            // max translation of the children, plus 8
            float translation = getMaxChildTranslation(recyclerView) + 8f;

            ViewCompat.setTranslationZ(viewHolder.itemView, translation);

            this.revealed = true;
            return;
        }

        // Restores the stored value. Without an earlier true call this writes the initial 0f.
        ViewCompat.setTranslationZ(viewHolder.itemView, revealOffset);

        revealOffset = 0f;
        this.revealed = false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof SwipeViewHolder) {
            ((SwipeViewHolder) viewHolder).onItemClear();
        }

        // Runs after onItemClear so the row's value returns to what it was before the gesture.
        setRevealed(recyclerView, viewHolder, false);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(3, 32);
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.1f;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.9f;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // any state other than idle selects the item
        if (actionState != 0 && viewHolder instanceof SwipeViewHolder) {
            ((SwipeViewHolder) viewHolder).onItemSelected();
        }

        // The holder is updated before super runs; the idle state (0) never selects.
        super.onSelectedChanged(viewHolder, actionState);
    }
}
