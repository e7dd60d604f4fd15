/*
 * Non-cancelable dialog whose progress image spins continuously while it is showing.
 */
package com.jalteren.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.jalteren.lib.R;

public class JalterenProgressDialog extends Dialog {
	ImageView progress;
	
	RotateAnimation animation;

	public JalterenProgressDialog(Context context) {
		super(context, R.style.JalterenDialog);
		setContentView(R.layout.dialog);
		setCancelable(false);
		this.progress = (ImageView)findViewById(R.id.progress);
		
		// Turns a full circle about the image's centre every 1500 ms, repeating forever at
		// constant speed; show() restarts it from 0 degrees each time.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(context, android.R.anim.linear_interpolator);
	}
	
	@Override
	public void show() {
		super.show();
		progress.startAnimation(animation);
	}
}
