package com.jalteren.lib.view.forecastbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * Horizontally scrolling strip of the adapter's views. Dragging scrolls it; the item in the
 * middle is the selected one; a tap is an item click.
 */
public class ForecastBarGalleryView extends CustomAdapterView<Adapter> {

    private Adapter adapter;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging = false;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public ForecastBarGalleryView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ForecastBarGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        populate();
    }

    private void populate() {
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, i, params != null ? params
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
            x += child.getMeasuredWidth();
        }
        if (getSelectedItemPosition() == INVALID_POSITION && getChildCount() > 0) {
            setSelectedPosition(0);
        }
    }

    /** Scrolls so that the item is in the middle, and selects it. */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View child = getChildAt(position);
        scrollTo(clampScroll(child.getLeft() + child.getWidth() / 2 - getWidth() / 2), 0);
        setSelectedPosition(position);
    }

    private int clampScroll(int x) {
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        return Math.max(0, Math.min(x, contentWidth - getWidth()));
    }

    private int positionAt(float contentX) {
        for (int i = 0; i < getChildCount(); i++) {
            if (contentX < getChildAt(i).getRight()) {
                return i;
            }
        }
        return getChildCount() - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    scrollTo(clampScroll(getScrollX() + (int) (lastX - ev.getX())), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (getChildCount() > 0) {
                    if (dragging) {
                        scrollToPosition(positionAt(getScrollX() + getWidth() / 2f));
                    } else {
                        int position = positionAt(getScrollX() + ev.getX());
                        performItemClick(getChildAt(position), position, adapter.getItemId(position));
                    }
                }
                dragging = false;
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
