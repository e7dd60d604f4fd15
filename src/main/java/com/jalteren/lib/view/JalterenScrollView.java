/*
 * Vertical scroll view that reports its scroll position to a parallax listener and steps aside for
 * horizontal gestures. Touch interception tracks sideways movement, and user touches are reported
 * to an interaction listener.
 */
package com.jalteren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class JalterenScrollView extends ScrollView {

	private float xDistance;
	private float lastX;
	private ViewConfiguration viewConfig;
	private IParallaxScrollListener scrollListener;
	private IScrollViewInteractionListener interactionListener;

	public interface IParallaxScrollListener {
		public void onParallaxScroll(int scrolledy);
	}

	public void setParallaxScrollListener(IParallaxScrollListener listener) {
		this.scrollListener = listener;
	}

	public interface IScrollViewInteractionListener {
		void onScrollViewUserInteraction();
	}

	public void setInteractionListener(IScrollViewInteractionListener listener) {
		this.interactionListener = listener;
	}

	public JalterenScrollView(Context context) {
		super(context);

		init();
	}

	public JalterenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		viewConfig = ViewConfiguration.get(getContext());

		interactionListener = null;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// getScrollY here equals the new top offset t.
			scrollListener.onParallaxScroll(this.getScrollY());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// reset horizontal distance moved
			xDistance = 0.0f;
			// save last X co-ord
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// get the current X position
			float curX = ev.getX();
			// add the difference between the current X and the previous X to
			// the horizontal distance moved
			xDistance += Math.abs(curX - lastX);
			// update last X to the current X
			lastX = curX;

			// Movement is summed as absolute steps since the down event, so back-and-forth counts
			// too. With a slop of 16 px, moves of 10 and 8 px give 18 and stop interception, which
			// leaves the gesture to child views, and that move is not reported as interaction.
			if (xDistance > viewConfig.getScaledTouchSlop()) {
				return false;
			}

			break;
		}

		// Only down and move events reach the listener, so it may be called many times per
		// gesture.
		if ((ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)
				&& interactionListener != null) {
			interactionListener.onScrollViewUserInteraction();
		}

		return super.onInterceptTouchEvent(ev);
	}

}
