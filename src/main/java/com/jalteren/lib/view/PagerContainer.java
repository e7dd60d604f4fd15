package com.jalteren.lib.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Hosts a ViewPager (its first ViewPager child) that is narrower than the container, so that the
 * neighbouring pages show at the sides. Touches anywhere in the container scroll the pager; a
 * subclass may set a gesture detector that turns taps into onPageClicked.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    protected GestureDetectorCompat gestureDetector;
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean needsRedraw = false;
    private final Point center = new Point();
    private final Point initialTouch = new Point();

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The side pages are drawn outside the pager's bounds.
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findPager(this);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
    }

    private static ViewPager findPager(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewPager) {
                return (ViewPager) child;
            }
            if (child instanceof android.view.ViewGroup) {
                ViewPager pager = findPager((android.view.ViewGroup) child);
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        if (viewPager == null) {
            return super.onTouchEvent(ev);
        }
        // The event is moved as if it started at the pager's centre, so drags outside the pager
        // scroll it too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            initialTouch.x = (int) ev.getX();
            initialTouch.y = (int) ev.getY();
        }
        ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    /** A page was tapped: tells the item click listener. */
    public void onPageClicked(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(null, viewPager, position, position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The side pages are outside the pager, so the container redraws while scrolling.
        if (needsRedraw) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        needsRedraw = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
