package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;

/**
 * A ScrollView subclass that hands horizontal swipes of its child views back to its parent instead of scrolling.
 */
public class SwipableScrollView extends ScrollView {
	
	/**
	 * Set from every onOverScrolled call and reset on ACTION_UP or ACTION_CANCEL. While true, move
	 * events are handed back to the parent.
	 */
	private boolean clampedY = false;
	
	/**
	 * Constructor
	 * 
	 * @param context {@code Context}
	 * @param attrs {@code AttributeSet}
	 */
	public SwipableScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	/**
	 * Constructor
	 * 
	 * @param context {@code Context}
	 * @param attrs {@code AttributeSet}
	 * @param defStyle {@code int}
	 */
	public SwipableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop();
	}
	
	private int touchSlop;
	private float downX;
	private float downY;
	
	private void initTouchSlop() {
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		touchSlop = vc.getScaledTouchSlop();
	}
	
	/**
	 * Compares the position stored at ACTION_DOWN with ev's first pointer. With touchSlop 8, a
	 * move of 10 sideways and 3 vertically counts as horizontal; 10 and 8 does not.
	 */
	private boolean isHorizontalSwipe(float currentX, float currentY, MotionEvent ev) {
		final float xDiff = Math.abs(currentX - MotionEventCompat.getX(ev, 0));
		final float yDiff = Math.abs(currentY - MotionEventCompat.getY(ev, 0));
		return (xDiff >= touchSlop && yDiff < touchSlop);
	}
	
	
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		this.clampedY = clampedY;
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ScrollView sees every event first, so it has already handled a move even when false is
		// returned below.
		boolean ret = super.onTouchEvent(ev); // Pass the MotionEvent on to ScrollView
		
		switch (MotionEventCompat.getActionMasked(ev)) {
			case MotionEvent.ACTION_DOWN:
				// Prevent parent views from intercepting the touch events
				getParent().requestDisallowInterceptTouchEvent(true);
				
				// Store the current touch position
				downX = MotionEventCompat.getX(ev, 0);
				downY = MotionEventCompat.getY(ev, 0);
				break;
				
			case MotionEvent.ACTION_MOVE:
				final boolean isHorizontalSwipe = isHorizontalSwipe(downX, downY, ev);
				if ((clampedY || isHorizontalSwipe)) { // If the ScrollView is over-scrolled vertically or the gesture is a horizontal swipe...
					
					// Allow parent views to intercept the events again
					getParent().requestDisallowInterceptTouchEvent(false);
					// Discards ret, so the parent can take over the rest of the gesture.
					return false; // We didn't use these events
					
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				// Fires this view's click listener when the press ends without moving past touchSlop.
				if (Math.abs(MotionEventCompat.getX(ev, 0) - downX) < touchSlop
						&& Math.abs(MotionEventCompat.getY(ev, 0) - downY) < touchSlop) {
					callOnClick();
				}
				// Falls through to reset clampedY.
			case MotionEvent.ACTION_CANCEL:
				clampedY = false;
				break;
			default:
				break;
		}
		return ret;
	}

}
