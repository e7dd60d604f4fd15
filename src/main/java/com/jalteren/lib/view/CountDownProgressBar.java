package com.jalteren.lib.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that empties over a given time and then tells its listener.
 */
public class CountDownProgressBar extends ProgressBar {

    public interface IProgressListener {
        void onFinish();
    }

    /** The bar moves in steps of this many milliseconds. */
    private static final long TICK_MS = 100;
    private static final int MAX = 1000;

    private IProgressListener progressListener;
    private CountDownTimer timer;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMax(MAX);
        setProgress(MAX);
    }

    public void setProgressListener(IProgressListener listener) {
        this.progressListener = listener;
    }

    /** Starts (or restarts) the countdown from a full bar. */
    public void startProgressBar(final long durationMs) {
        stopProgressBar();
        setProgress(MAX);
        timer = new CountDownTimer(durationMs, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress((int) (MAX * millisUntilFinished / durationMs));
            }

            @Override
            public void onFinish() {
                setProgress(0);
                timer = null;
                if (progressListener != null) {
                    progressListener.onFinish();
                }
            }
        };
        timer.start();
    }

    /** Stops the countdown where it is; the listener is not told. */
    public void stopProgressBar() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
