/*
 * Drives a looping horizontal slide of an ImageView as a progress indicator. Each constructor
 * builds one InterruptibleTranslateAnimation and hides the image. start makes the image visible
 * and repeats the animation without end. stop lets the current pass finish, and the end listener
 * then clears the animation and hides the image. pause, cancel and both getters delegate to the
 * animation.
 */
package com.jalteren.lib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.jalteren.lib.view.InterruptibleTranslateAnimation;

public class ProgressAnimation {

    private final ImageView animationImage;
    private final InterruptibleTranslateAnimation animation;

    public ProgressAnimation(final ImageView animationImage) {
        this.animationImage = animationImage;
        animation = getLoaderAnimation();
        animationImage.setVisibility(View.INVISIBLE);
    }

    public ProgressAnimation(final ImageView animationImage, final int viewWidth,
            final boolean Reverse) {
        this.animationImage = animationImage;
        if (!Reverse) {
            animation = getLoaderAnimation();
        } else {
            animation = getLoaderReverseAnimation(viewWidth, 0, 15000);
        }
        animationImage.setVisibility(View.INVISIBLE);
    }

    public ProgressAnimation(final ImageView animationImage, final int viewWidth,
            final int segWidth,
            final int delay) {
        // Checked only when the runtime enables Java assertions. delay becomes the duration in
        // milliseconds.
        assert delay >= 0;
        assert segWidth < 0;
        this.animationImage = animationImage;
        animation = getLoaderReverseAnimation(viewWidth, segWidth, delay);
        animationImage.setVisibility(View.INVISIBLE);

    }

    private final InterruptibleTranslateAnimation getLoaderAnimation() {
        // Moves from one parent width left of the start to one parent width right, with no
        // vertical travel, at constant speed over 5000 ms.
        final InterruptibleTranslateAnimation translate =
                new InterruptibleTranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        translate.setDuration(5000);
        translate.setInterpolator(new LinearInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation anim) {

            }

            @Override
            public void onAnimationRepeat(final Animation anim) {

            }

            // Runs when the animation ends, for example after stop has dropped the repeat count.
            // It hides the image so it does not stay at its last position.
            @Override
            public void onAnimationEnd(final Animation anim) {
                animationImage.clearAnimation();
                animationImage.setVisibility(View.INVISIBLE);
            }
        });
        return translate;
    }

    private final InterruptibleTranslateAnimation getLoaderReverseAnimation(final int screenWidth,
            final int segWidth, final int delay) {

        final InterruptibleTranslateAnimation translate =
                new InterruptibleTranslateAnimation(screenWidth, segWidth, 0f, 0f);
        translate.setDuration(delay);
        translate.setInterpolator(new LinearInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation anim) {

            }

            @Override
            public void onAnimationRepeat(final Animation anim) {

            }

            @Override
            public void onAnimationEnd(final Animation anim) {
                animationImage.clearAnimation();
                animationImage.setVisibility(View.INVISIBLE);
            }
        });
        return translate;

    }

    /**
     * reset rewinds an animation that ran before, so each start begins at the first frame.
     */
    public void start() {
        animation.reset();
        animation.setRepeatCount(Animation.INFINITE);
        animationImage.setVisibility(View.VISIBLE);
        animationImage.startAnimation(animation);

    }

    /**
     * Only ends the loop. The running pass continues to its end, where onAnimationEnd hides the
     * image.
     */
    public void stop() {
        animation.setRepeatCount(0);
    }

    public void pause() {
        animation.pause();
    }

    public float getLastX() {
        return animation.getLastX();
    }

    public long getElapsedAnimationTime() {
        return animation.getAnimationStopMarker();
    }

    public void cancel() {
        animation.cancel();
    }

}
