/*
 * Lays out children like a RelativeLayout and lets the user drag one chosen child, the swipe view,
 * vertically, so it can be dragged or flung off the bottom to dismiss it. XML supplies the swipe
 * view's id and a dismissible flag. onFinishInflate finds the view and creates a ViewDragHelper,
 * and onLayout records the view's resting rectangle and drag distance. The touch methods pass
 * events to the helper only when the gesture starts on the swipe view. ViewDragCallback limits
 * movement and picks a target on release, and computeScroll runs the settle animation and reports
 * progress, dismissal or reset to a SwipeCallback.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalteren.android.app.R;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeToDismissLayout extends RelativeLayout {

	protected View swipeView;
	protected ViewDragHelper dragHelper;
	private boolean dismissible;
	/**
	 * -1 means no swipe view was named. onFinishInflate then creates neither swipeView nor
	 * dragHelper, and the touch, layout and scroll methods use both directly.
	 */
	private int swipeViewId = -1;
	private boolean touchInSwipeView = true;
	private Rect initialRect;
	private float swipeDistance;

	private SwipeCallback swipeCallback;

	public SwipeToDismissLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeToDismissLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeToDismissLayout);
		try {
			if (a == null) {
				return;
			}

			// Attributes are read by their position in the styleable array: index 1 holds the
			// swipe view id and index 0 the dismissible flag, and both default to off.
			swipeViewId = a.getResourceId(1, -1);
			dismissible = a.getBoolean(0, false);
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
	}

	public void setSwipeCallback(SwipeCallback swipeCallback) {
		this.swipeCallback = swipeCallback;
	}

	/**
	 * Fraction of the swipe relative to the initial position: negative above it, positive below it, clamped to [-1, 1].
	 */
	private float getSwipeViewScrollFraction() {
		if (swipeView.getTop() == initialRect.top) {
			return 0.0f;
		} else if (swipeView.getTop() < initialRect.top) {
			// Above the resting position, for example, a resting top of 200 and a current top of
			// 100 give 100/200 - 1 = -0.5, and a top of 0 gives -1.
			return Math.max(swipeView.getTop() / (float) initialRect.top - 1.0f, -1.0f);
		} else {
			// Below the resting position, for example, a resting top of 200, swipeDistance 300 and
			// a current top of 350 give 150/300 = 0.5, and any top past 500 is clamped to 1.
			return Math.min((swipeView.getTop() - initialRect.top) / swipeDistance, 1.0f);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (swipeViewId == -1) {
			return;
		}

		swipeView = findViewById(swipeViewId);

		dragHelper = ViewDragHelper.create(SwipeToDismissLayout.this, 1.0f, new ViewDragCallback());
		// ViewDragHelper reports release velocities below this size as zero, so onViewReleased
		// treats only fast flings as flings.
		dragHelper.setMinVelocity(2000F);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Runs on every animation frame, so the callback gets a fraction for each step of a
		// settle.
		notifyScroll(getSwipeViewScrollFraction());

		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (swipeView.getTop() - initialRect.top >= swipeDistance) {
			notifyDismissed();
		} else if (swipeView.getTop() == 0) {
			notifyReset();
		}
	}

	private boolean isPointInView(View v, int x, int y) {
		return (x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int curPointerId = MotionEventCompat.getPointerId(event, 0);
		// When a second pointer is down and the first pointer is not the one that started the
		// gesture, the event is turned into a cancel, so the drag is dropped instead of jumping to
		// another finger.
		if (event.getPointerCount() > 1 && activePointerId != curPointerId) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}

		int action = MotionEventCompat.getActionMasked(event);

		if (action == MotionEvent.ACTION_DOWN) {
			activePointerId = MotionEventCompat.getPointerId(event, 0);
			// Whether the drag helper handles the gesture is decided once per gesture, from where
			// the down event lands.
			touchInSwipeView = isPointInView(swipeView, (int) event.getX(), (int) event.getY());
		}

		if (!touchInSwipeView || !isEnabled()) {
			return super.onInterceptTouchEvent(event);
		}

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// At the end of a gesture the tracked pointer is cleared and any drag is stopped, and
			// returning false leaves the event to the children.
			activePointerId = -1;
			dragHelper.abort();
			return false;

		default:
			return dragHelper.shouldInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchInSwipeView) {
			dragHelper.processTouchEvent(ev);
			// Claiming the event keeps the rest of a gesture that began on the swipe view coming
			// here.
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	private int activePointerId;
	/**
	 * Keeps track of whether parent views are currently disallowed from intercepting touch events.
	 */
	private boolean interceptDisallowed;

	/**
	 * Records the requested state before passing the request on.
	 */
	@Override
	public final void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		interceptDisallowed = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	/**
	 * With more than one pointer down, interception is allowed again while the event is dispatched and disallowed
	 * afterwards.
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// ViewGroup skips onInterceptTouchEvent while interception is disallowed. For multi-touch
		// events the block is lifted during dispatch, so this layout can see and cancel them, and
		// it is then put back.
		if (ev.getPointerCount() > 1 && interceptDisallowed) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Recomputed on every layout. The drag distance is the swipe view's height plus this
		// layout's bottom padding, and initialRect is the resting position that all fractions and
		// thresholds are measured from.
		swipeDistance = swipeView.getHeight() + getPaddingBottom();

		initialRect = new Rect();
		initialRect.left = swipeView.getLeft();
		initialRect.top = swipeView.getTop();
		initialRect.right = swipeView.getRight();
		initialRect.bottom = swipeView.getBottom();
	}

	private void notifyDismissed() {
		if (swipeCallback != null) {
			swipeCallback.onDismiss();
		}
	}

	private void notifyScroll(float scrollFraction) {
		if (swipeCallback != null) {
			swipeCallback.onScroll(scrollFraction);
		}
	}

	private void notifyReset() {
		if (swipeCallback != null) {
			swipeCallback.onReset();
		}
	}

	public void settle() {
		// Animates the swipe view down to this layout's height, and computeScroll runs the frames
		// and then applies its dismissal check.
		if (dragHelper.smoothSlideViewTo(swipeView, swipeView.getLeft(), getHeight())) {
			ViewCompat.postInvalidateOnAnimation(SwipeToDismissLayout.this);
		}
	}

	public class ViewDragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == swipeView;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// A dismissible view may be dragged up as far as top 0; any other view cannot go above
			// its current top, so it only moves down.
			int topBound = dismissible ? 0 : child.getTop();
			return Math.max(topBound, top);
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Horizontal movement is locked at the parent's left padding.
			return ((ViewGroup) child.getParent()).getPaddingLeft();
		}

		@Override
		public void onViewPositionChanged(View capturedChild, int left, int top, int dx, int dy) {
			super.onViewPositionChanged(capturedChild, left, top, dx, dy);

			notifyScroll(getSwipeViewScrollFraction());
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int dismissY;

			float threshold = swipeDistance / 2f;
			int curY = releasedChild.getTop();

			// A downward fling, or a drag past half of swipeDistance without an upward fling,
			// settles at the bottom edge. For example, with swipeDistance 400, a resting top of
			// 100 and release at 350 with zero velocity, 250 > 200, so the view goes to
			// getHeight().
			if (yvel > 0 || (curY - initialRect.top > threshold && yvel >= 0)) {
				dismissY = getHeight();
			} else {
				// Otherwise the view returns to top 0 if it is already there, or else to its
				// resting top.
				if (curY == 0) {
					dismissY = curY;
				} else {
					dismissY = initialRect.top;
				}
			}

			dragHelper.settleCapturedViewAt(releasedChild.getLeft(), dismissY);

			ViewCompat.postInvalidateOnAnimation(SwipeToDismissLayout.this);
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// A range above zero lets the helper capture vertical drags of the swipe view.
			return (int) swipeDistance;
		}
	}
	
	public interface SwipeCallback {
		public void onDismiss();

		public void onScroll(float scrollFraction);

		public void onReset();
	}

}
