/*
 * Slides a view in or out by animating its top margin, from its current value to 0 to show it or
 * to minus the given height to hide it. A view being shown is made visible at once, and a view
 * being hidden is set to GONE on the final frame.
 */
package com.jalteren.lib.view.msgbox;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {
    private View animatedView;

    private int marginEnd;
    private int marginStart;
    private boolean show;
    private ViewGroup.MarginLayoutParams viewLayoutParams;
    private boolean animationFinished = false;

    public ExpandAnimation(View view, int height, int duration, boolean show) {
        this.setDuration(duration);
        animatedView = view;
        this.show = show;


        // The layout params must be MarginLayoutParams or the cast throws; this same object is
        // changed on every frame.
        viewLayoutParams = (ViewGroup.MarginLayoutParams) animatedView.getLayoutParams();
        marginStart = viewLayoutParams.topMargin;

        if (show) {
            marginEnd = 0;
            animatedView.setVisibility(View.VISIBLE);
        } else {
            marginEnd = -height;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // Linear step between the margins: start -100, end 0 and time 0.25 give -100 + 25 =
            // -75.
            viewLayoutParams.topMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            animatedView.requestLayout();
        } else if (!animationFinished) {
            viewLayoutParams.topMargin = marginEnd;
            animatedView.requestLayout();

            if (!show) {
                animatedView.setVisibility(View.GONE);
            }

            animationFinished = true;
        }
    }
}
