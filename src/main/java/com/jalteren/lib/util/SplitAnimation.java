/*
 * Captures a screenshot of a view from its drawing cache and cuts it across into an upper and a
 * lower bitmap at the selected view's bottom edge, or at its top edge when the bottom lies past
 * the screenshot. Each half goes into its own ImageView inside the split container, and the two
 * are animated apart (split) or back together (reverse). The normal order is prepareAnimation,
 * then startSplitAnimation, and later startReverseSplitAnimation, which reuses the same halves.
 * prepareTransitionImages stores its halves in static fields, and restoreTransitionAnimation later
 * loads them into an instance.
 */
package com.jalteren.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteren.lib.R;

public class SplitAnimation {
    private Animation pushDownIn;
    private Animation pushDownOut;
    private Animation pushUpIn;
    private Animation pushUpOut;
    private LinearLayout splitContainer;
    private ImageView movingUp;
    private ImageView movingDown;
    private Bitmap upperImage;
    private Bitmap lowerImage;
    /**
     * These static halves are shared by all instances, and destroyBitmapCache never recycles an
     * instance half that is the same object as one of them.
     */
    private static Bitmap transitioUpperImage;
    private static Bitmap transitionLowerImage;

    public interface ISplitAnimationListener {
        void onSplitAnimationEnd();
        void onReverseAnimationEnd();
    }

    /**
     * Posted 50 ms after the split ends, this clears the images and empties the container, so the
     * next prepare or reverse adds its fresh ImageViews to an empty layout.
     */
    private Runnable clearView = new Runnable() {
        public void run() {
            movingUp.setImageDrawable(null);
            movingDown.setImageDrawable(null);
            splitContainer.removeAllViews();

            splitContainer.setVisibility(View.GONE);
        }
    };

    public SplitAnimation(Context context, final LinearLayout splitContainer,
                          final ISplitAnimationListener animationCompleteListener) {
        this.pushDownIn = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
        this.pushUpIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        this.pushUpOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
        this.pushDownOut = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
        // Only pushDownOut has a listener, so the lower half's animation is what marks the split
        // as finished.
        this.pushDownOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                animationCompleteListener.onSplitAnimationEnd();
                splitContainer.postDelayed(clearView, 50);

                // The container is hidden at once, while the views themselves are removed later by
                // the posted clearView.
                splitContainer.setVisibility(View.GONE);
            }
        });

        // In the reverse animation, pushDownIn runs on the upper half, so its end is reported as
        // the end of the reverse.
        this.pushDownIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                animationCompleteListener.onReverseAnimationEnd();
            }
        });

        this.splitContainer = splitContainer;
    }

    public void prepareAnimation(Activity activity, View splitView) {
        prepareAnimation(activity.getWindow().getDecorView(), splitView);
    }

    public void prepareAnimation(View currentView, View splitView) {

        // The previous halves are recycled before buildSplitedImages replaces the references.
        destroyBitmapCache();
        buildSplitedImages(currentView, splitView);

        // Cancelling and then resetting lets the reused Animation objects start again from their
        // first frame.
        pushUpOut.cancel();
        pushDownOut.cancel();

        pushUpOut.reset();
        pushDownOut.reset();

        this.splitContainer.addView(movingUp);
        this.splitContainer.addView(movingDown);

        this.splitContainer.setVisibility(View.VISIBLE);
    }

    /**
     * This reads the static halves, so prepareTransitionImages must have run first.
     */
    public void restoreTransitionAnimation(Context context) {
        destroyBitmapCache();

        this.upperImage = transitioUpperImage;
        this.lowerImage = transitionLowerImage;
        this.movingUp = new ImageView(context);
        this.movingDown = new ImageView(context);

        this.movingUp.setImageBitmap(this.upperImage);
        this.movingDown.setImageBitmap(this.lowerImage);

        pushUpOut.cancel();
        pushDownOut.cancel();

        pushUpOut.reset();
        pushDownOut.reset();

        this.splitContainer.addView(this.movingUp);
        this.splitContainer.addView(this.movingDown);

        this.splitContainer.setVisibility(View.VISIBLE);
    }

    public void destroyBitmapCache() {
        // The check uses reference identity, so a half adopted from the static transition bitmaps
        // is only dropped and never recycled.
        if (upperImage != null && upperImage != transitioUpperImage) {
            upperImage.recycle();
            upperImage = null;
        }

        if (lowerImage != null && lowerImage != transitionLowerImage) {
            lowerImage.recycle();
            lowerImage = null;
        }
    }

    public void startSplitAnimation() {
        this.movingUp.startAnimation(pushUpOut);
        this.movingDown.startAnimation(pushDownOut);
    }

    /**
     * This reuses upperImage and lowerImage from the last prepare or restore, so
     * destroyBitmapCache must not run in between. New ImageViews are needed because clearView
     * removed the old ones.
     */
    public void startReverseSplitAnimation(Context context) {
        this.pushDownIn.cancel();
        this.pushUpIn.cancel();

        this.movingUp = new ImageView(context);
        this.movingDown = new ImageView(context);

        this.movingUp.setImageBitmap(this.upperImage);
        this.movingDown.setImageBitmap(this.lowerImage);

        this.pushDownIn.reset();
        this.pushUpIn.reset();

        splitContainer.addView(this.movingUp);
        splitContainer.addView(this.movingDown);

        splitContainer.setVisibility(View.VISIBLE);

        this.movingUp.startAnimation(pushDownIn);
        this.movingDown.startAnimation(pushUpIn);
    }

    private void buildSplitedImages(View currentView, View selectedView) {
        Rect rect = new Rect();
        selectedView.getGlobalVisibleRect(rect);

        currentView.setDrawingCacheEnabled(true);
        Rect r = new Rect();
        currentView.getWindowVisibleDisplayFrame(r);
        // The top of the visible display frame is taken as the status bar height, which turns
        // global y values into screenshot rows.
        int statusBarHeight = r.top;
        Bitmap fullscreenScreeShot = currentView.getDrawingCache();

        // split below the selected view, or above it if its bottom lies off the screenshot
        int splitYPoint = rect.bottom;
        if (splitYPoint > fullscreenScreeShot.getHeight()) {
            splitYPoint = rect.top;
        }

        // Example: with a bottom of 700, a status bar of 50 and a screenshot 1200 tall, the upper
        // half takes rows 0 to 649 (650 rows). The lower half starts at row 650 and is 1200 - 700
        // + 50 = 550 rows tall, so the two together cover all 1200 rows.
        int calculatedHeight = splitYPoint - statusBarHeight;


        this.upperImage = Bitmap.createBitmap(fullscreenScreeShot, 0, 0,
                fullscreenScreeShot.getWidth(), calculatedHeight);
        this.lowerImage = Bitmap.createBitmap(fullscreenScreeShot, 0,
                calculatedHeight, fullscreenScreeShot.getWidth(), fullscreenScreeShot.getHeight()
                - splitYPoint + statusBarHeight);

        // The cache is turned off only after both halves have been cut from it.
        currentView.setDrawingCacheEnabled(false);

        this.movingUp = new ImageView(currentView.getContext());
        this.movingDown = new ImageView(currentView.getContext());

        // The full screenshot is recycled once the halves exist, and only the halves are kept in
        // the fields.
        fullscreenScreeShot.recycle();

        this.movingUp.setImageBitmap(this.upperImage);
        this.movingDown.setImageBitmap(this.lowerImage);
    }

    /**
     * Uses the same cut as buildSplitedImages but writes to the static fields and creates no
     * views, so it can run before an instance exists.
     */
    public static void prepareTransitionImages(View currentView, View selectedView) {
        Rect rect = new Rect();
        selectedView.getGlobalVisibleRect(rect);

        currentView.setDrawingCacheEnabled(true);
        Rect r = new Rect();
        currentView.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        Bitmap fullscreenScreeShot = currentView.getDrawingCache();

        int splitYPoint = rect.bottom;
        if (splitYPoint > fullscreenScreeShot.getHeight()) {
            splitYPoint = rect.top;
        }

        int calculatedHeight = splitYPoint - statusBarHeight;

        transitioUpperImage = Bitmap.createBitmap(fullscreenScreeShot, 0, 0,
                fullscreenScreeShot.getWidth(), calculatedHeight);
        transitionLowerImage = Bitmap.createBitmap(fullscreenScreeShot, 0,
                calculatedHeight, fullscreenScreeShot.getWidth(), fullscreenScreeShot.getHeight()
                - splitYPoint + statusBarHeight);

        currentView.setDrawingCacheEnabled(false);

        fullscreenScreeShot.recycle();
    }
}
