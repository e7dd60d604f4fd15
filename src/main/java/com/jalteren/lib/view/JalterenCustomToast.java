/*
 * In-layout toast view that animates in and out with its own animations and can hide itself after
 * AUTO_DISMISS_TIMEOUT milliseconds. Its initial text may come from the JalterenCustomToast text
 * attribute. show() and dismiss() both go through setVisibility, which plays the matching
 * animation.
 */
package com.jalteren.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.lib.R;

public class JalterenCustomToast extends RelativeLayout {
	public static final int AUTO_DISMISS_TIMEOUT = 3000;

	private TextView toastText;
	private Animation inAnimation;
	private Animation outAnimation;

	public JalterenCustomToast(Context c) {
		super(c);
		init(c, null);
	}

	public JalterenCustomToast(Context c, AttributeSet attrs) {
		super(c, attrs);
		init(c, attrs);
	}

	private void init(Context c, AttributeSet attrs) {
		inflate(c, R.layout.toast, this);
		toastText = (TextView) findViewById(R.id.toast_text);

		setupAnimations(c);

		if (attrs != null) {
			TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.JalterenCustomToast);
			// getIndexCount covers only the attributes actually set in the XML, so if no text is
			// given the TextView is left unchanged.
			final int N = a.getIndexCount();
			for (int i = 0; i < N; i++) {
				int attr = a.getIndex(i);
				if (attr == R.styleable.JalterenCustomToast_text) {
					toastText.setText(a.getString(i));
				}
			}
			// The TypedArray must be recycled once it has been read.
			a.recycle();
		}
	}

	private void setupAnimations(Context c) {
		inAnimation = AnimationUtils.loadAnimation(c, R.anim.toast_in);
		outAnimation = AnimationUtils.loadAnimation(c, R.anim.toast_out);
	}

	public void setText(String text) {
		toastText.setText(text);
	}

	public void setText(int resourceId) {
		toastText.setText(resourceId);
	}

	private Runnable autoDismiss = new Runnable() {

		@Override
		public void run() {
			dismiss();
		}
	};

	@Override
	public void setVisibility(int visibility) {
		// Only start animation if the view is actually changing visibility
		if (visibility != this.getVisibility()) {
			if (visibility == VISIBLE) {
				if (inAnimation != null) {
					startAnimation(inAnimation);
				}
			} else {
				if (outAnimation != null) {
					startAnimation(outAnimation);
				}
			}
			super.setVisibility(visibility);
		}
	}

	public void show() {
		removeCallbacks(autoDismiss);
		setVisibility(VISIBLE);
	}

	public void show(boolean autodismiss) {
		// Any pending dismiss is cancelled first, so calling show(true) at 0 ms and again at 2000
		// ms hides the toast at 5000 ms, not 3000 ms, while show(false) keeps it up until
		// dismiss() is called.
		removeCallbacks(autoDismiss);
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
		if (autodismiss) {
			postDelayed(autoDismiss, AUTO_DISMISS_TIMEOUT);
		}
	}

	public void dismiss() {
		setVisibility(GONE);
	}

}
