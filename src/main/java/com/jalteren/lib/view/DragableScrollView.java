package com.jalteren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical list of rows that the user can reorder by dragging. Rows from
 * getFirstDragabaleElement() on can be dragged when allowDragAndDrop agrees for the touch (given
 * in the row's coordinates); onDragComplete reports the move.
 */
public abstract class DragableScrollView extends LinearLayout {

    private View draggedView;
    private int dragFromIndex = -1;
    private float dragStartY;

    public DragableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public abstract boolean allowDragAndDrop(View v, MotionEvent event);

    public abstract void onDragComplete(View v, int fromIndex, int toIndex);

    public abstract int getFirstDragabaleElement();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int index = indexOfChildAt(ev.getY());
            if (index >= getFirstDragabaleElement()) {
                View child = getChildAt(index);
                MotionEvent local = MotionEvent.obtain(ev);
                local.offsetLocation(-child.getLeft(), -child.getTop());
                boolean allowed = allowDragAndDrop(child, local);
                local.recycle();
                if (allowed) {
                    draggedView = child;
                    dragFromIndex = index;
                    dragStartY = ev.getY();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggedView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                draggedView.setTranslationY(ev.getY() - dragStartY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedView.setTranslationY(0f);
                int toIndex = ev.getActionMasked() == MotionEvent.ACTION_UP
                        ? Math.max(getFirstDragabaleElement(), indexOfChildAt(ev.getY())) : dragFromIndex;
                View view = draggedView;
                int fromIndex = dragFromIndex;
                draggedView = null;
                dragFromIndex = -1;
                if (toIndex >= 0 && toIndex != fromIndex) {
                    removeViewAt(fromIndex);
                    addView(view, toIndex);
                    onDragComplete(view, fromIndex, toIndex);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Index of the row at the given height, the last row below the list, -1 when empty. */
    private int indexOfChildAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                return i;
            }
        }
        return getChildCount() - 1;
    }
}
