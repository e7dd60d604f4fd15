/*
 * A progress bar that fills from its current position to its maximum over a timeout, then hides,
 * and tells an AutoDismissListener when time runs out. start() drives the fill with a linear
 * ValueAnimator and runs a CountDownTimer of the same length whose finish calls the listener;
 * reset() cancels both and hides the bar. The timeout comes from XML or defaults to ten seconds,
 * and the animating flag and progress are kept across instance-state saves.
 */
package com.jalteren.android.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.jalteren.android.app.R;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.concurrent.TimeUnit;

public class AutoDismissProgress extends ProgressBar {

    /**
     * Ten seconds as milliseconds (10000), used when XML gives no timeout.
     */
    public static final int DEFAULT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);
    public ValueAnimator animator;
    public boolean animating;
    public CountDownTimer timer;
    public int duration = DEFAULT_TIMEOUT;
    public AutoDismissListener listener;

    public interface AutoDismissListener {
        void onAutoDismiss();
    }

    public AutoDismissProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoDismissProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Cancels the animator and timer so neither the fill nor the dismiss callback fires later,
     * then hides the bar and clears the animating flag.
     */
    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (timer != null) {
            timer.cancel();
        }

        setVisibility(GONE);
        setProgress(duration);
        animating = false;
    }

    /**
     * Reads index 0 of the AutoDismissProgress styleable into duration, keeping the default when
     * the attribute or the attribute set is missing; the TypedArray is recycled in finally even if
     * reading throws.
     */
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(
                attributeSet, R.styleable.AutoDismissProgress);
        if (typedArray == null) {
            return;
        }

        try {
            duration = typedArray.getInteger(0,
                    DEFAULT_TIMEOUT);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Resumes from the current fill: with progress 250 of max 1000, current is 0.25, so the run
     * lasts 10000 × 0.75 = 7500 ms.
     */
    public void start() {
        final float current = (float) getProgress() / (float) getMax();
        final float progress = 1.0f - current;
        int duration = (int) (this.duration * progress);
        // Already full or nothing left to run, so the bar is hidden instead of starting a
        // zero-length animation.
        if (duration <= 0) {
            reset();
            return;
        }

        setVisibility(VISIBLE);

        // Listeners are removed before cancel because cancelling ends the old animator, and its
        // end listener would otherwise null the field and hide the bar just as the new run starts.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }

        // Animates the fraction from where the bar is now to 1; each update turns it back into
        // progress by multiplying by max.
        animator = ValueAnimator.ofFloat(((float) getProgress() / (float) getMax()), 1F);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) ((float) animation.getAnimatedValue() * (float) getMax());
                setProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                animating = false;
                // The field is named through AutoDismissProgress.this because the local duration
                // in start() shadows it.
                setProgress(AutoDismissProgress.this.duration);
                setVisibility(GONE);
            }
        });
        animator.start();

        animating = true;

        if (timer != null) {
            timer.cancel();
        }
        // Runs for the same scaled time as the animation and ignores its one-second ticks; the
        // listener is notified from here rather than from the animator, so stopping a run means
        // cancelling the timer too.
        timer = new CountDownTimer(duration, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onAutoDismiss();
                }
            }
        };
        timer.start();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores only the flag and progress; no animator or timer is started here, so resuming
        // the countdown needs a new start() call.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        animating = ss.wasAnimating;
        setProgress(ss.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.wasAnimating = animating;
        ss.progress = getProgress();
        return ss;
    }

    /**
     * Parcel layout is the parent state, then wasAnimating, then progress; the Parcel constructor
     * reads in the same order writeToParcel writes, so the two must change together.
     */
    public static class SavedState extends BaseSavedState {
        public boolean wasAnimating;
        public int progress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            wasAnimating = ParcelableUtils.readBoolean(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            ParcelableUtils.writeBoolean(out, wasAnimating);
            out.writeInt(progress);
        }

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setOnAutoDismissListener(AutoDismissListener listener) {
        this.listener = listener;
    }
}
