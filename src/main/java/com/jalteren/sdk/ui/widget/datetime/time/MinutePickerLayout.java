/*
 * Turns touches on a square clock face into a minute value. It stacks a circle, the minute labels
 * and a selector view, and initialize configures them once with colors, a starting minute and
 * optional bounds. Each touch point becomes an angle through the selector view. isSelectable
 * checks it against the bounds times 6, RadialDegreeSnapper rounds it to a 6-degree step, and the
 * listener receives the minute. A press becomes a drag once it is held for the tap timeout or
 * moves past the touch slop, and the release stores the final minute.
 */
package com.jalteren.sdk.ui.widget.datetime.time;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jalteren.sdk.ui.widget.datetime.DateTimeColorPalette;
import com.jalteren.sdk.ui.widget.datetime.HapticFeedbackController;

import java.util.Locale;

/**
 * The layout of the minute picker widget that lets users select a minute.
 */
public final class MinutePickerLayout extends FrameLayout implements View.OnTouchListener {

    public CircleView circleView;
    public RadialTextsView textsView;
    public RadialSelectorView selectorView;

    public Handler handler;

    /**
     * Set at the end of initialize, so any later initialize call is ignored even if it passes new
     * values.
     */
    public boolean initialized;
    public boolean touchEnabled;
    public boolean dragging;
    /**
     * With the -1 defaults isSelectable accepts every angle until initialize supplies real bounds.
     */
    public int minValue = -1;
    public int maxValue = -1;

    public int minutes;
    public HapticFeedbackController hapticController;
    public OnValueSelectedListener valueSelectedListener;

    public RadialDegreeSnapper degreeSnapper;

    /**
     * Angle of the current press, or -1 when the selector view finds no angle at that point; MOVE
     * and UP only act when it is not -1.
     */
    public int downPosition;
    public float downX;
    public float downY;
    /**
     * Last minute reported during this gesture; each press resets it to -1, so the first snapped
     * minute is always reported.
     */
    public int currentMinute;

    /**
     * Distance in pixels a finger must move before the gesture counts as a drag.
     */
    public int touchSlop;
    public int tapTimeout;

    public MinutePickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinutePickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        handler = new Handler();
        initViews(context);
    }

    public final void initViews(Context context) {
        setOnTouchListener(this);
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        touchEnabled = true;

        // FrameLayout draws later children above earlier ones, so the selector is drawn over the
        // labels and the labels over the circle.
        circleView = new CircleView(context);
        addView(circleView);

        textsView = new RadialTextsView(context);
        addView(textsView);

        selectorView = new RadialSelectorView(context);
        addView(selectorView);

        degreeSnapper = new RadialDegreeSnapper();
        // The table must be built before any snap, otherwise snapPrefer30s returns -1.
        degreeSnapper.prepare();
    }

    /**
     * Snaps the given degrees, preferring multiples of 30, moves the selector
     * there and returns the matching minute.
     */
    public final int snapAndSelect(int degrees, boolean forceDrawDot) {
        // -1 means the selector view found no angle at that point, and it is passed back
        // unchanged.
        if (degrees == -1) {
            return -1;
        }

        degrees = degreeSnapper.snapPrefer30s(degrees);

        selectorView.setSelection(degrees, false, forceDrawDot);
        selectorView.invalidate();

        // The snapped value is a multiple of 6 from 0 to 360, and both 0 and 360 give minute 0;
        // e.g. 100 snaps to 96 and gives minute 16, and 357 snaps to 360 and gives 0.
        return degrees == 360 ? 0 : degrees / 6;
    }

    public int getMinutes() {
        return minutes;
    }

    /**
     * value is an angle, not a minute, and both bounds are exclusive: with minValue 10 and
     * maxValue 50, angles 60 and 300 are rejected and 61..299 accepted. A negative bound turns the
     * check off.
     */
    public final boolean isSelectable(int value) {
        return !((minValue >= 0 && maxValue >= 0) &&
                (value <= minValue * 6 || value >= maxValue * 6));
    }

    public void initialize(
            DateTimeColorPalette palette,
            HapticFeedbackController hapticController,
            int minutes, int minValue, int maxValue) {
        if (initialized) {
            return;
        }

        this.hapticController = hapticController;
        this.minutes = minutes;
        this.minValue = minValue;
        this.maxValue = maxValue;

        circleView.initialize(true);
        circleView.setCircleColor(palette.backgroundColorInverse);
        circleView.setCenterDotColor(palette.textColorPrimary);
        circleView.setStartDegrees(this.minValue * 6);
        circleView.setEndDegrees(this.maxValue * 6);
        circleView.invalidate();

        Resources res = getContext().getResources();

        // Twelve labels at 5-minute steps; Locale.US keeps the digits ASCII whatever the default
        // locale is.
        int[] minutesInc = new int[] {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};
        String[] minutesStr = new String[12];
        for (int i = 0; i < minutesInc.length; i++) {
            minutesStr[i] = String.format(Locale.US, "%02d", minutesInc[i]);
        }

        textsView.initialize(res, minutesStr, null, true, false);
        textsView.setTextColor(palette.textColorPrimary);
        textsView.setDisabledTextColor(palette.textColorDisabled);
        textsView.setMinValue(this.minValue);
        textsView.setMaxValue(this.maxValue);
        textsView.invalidate();

        // 6 degrees per minute, e.g. minute 15 puts the selector at 90.
        int angle = this.minutes * 6;
        selectorView.initialize(getContext(), true, false, false, angle, false);
        selectorView.setSelectionColor(palette.accentColor);

        initialized = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Makes the view square on its smaller side, e.g. 400x600 becomes 400x400, keeping each
        // measure mode.
        final int size = Math.min(width, height);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, widthMode),
                MeasureSpec.makeMeasureSpec(size, heightMode));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float eventX = event.getX();
        final float eventY = event.getY();
        float touchMoveX;
        float touchMoveY;

        int degrees;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!touchEnabled) {
                    return true;
                }
                downX = eventX;
                downY = eventY;

                currentMinute = -1;
                dragging = false;
                downPosition = selectorView.getDegreesFromCoords(eventX, eventY);

                // A rejected press still consumes the event, so the MOVE and UP events of this
                // gesture still arrive and run their own checks.
                if (!isSelectable(downPosition)) {
                    return true;
                }

                if (downPosition != -1) {
                    hapticController.tryVibrate();

                    // If the finger stays within the slop for tapTimeout, this starts a drag at
                    // the press angle; an UP, or a MOVE past the slop, cancels it first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dragging = true;
                            final int minute = snapAndSelect(downPosition, true);
                            currentMinute = minute;
                            valueSelectedListener.onMinutesChanged(minute);
                        }
                    }, tapTimeout);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!touchEnabled) {
                    return true;
                }
                touchMoveX = Math.abs(eventX - downX);
                touchMoveY = Math.abs(eventY - downY);

                // Below the slop with no drag started, the event is not consumed and false is
                // returned.
                if (dragging
                        || touchMoveX > touchSlop
                        || touchMoveY > touchSlop) {
                    // Otherwise slide to that angle.
                    if (downPosition != -1) {
                        dragging = true;
                        // Drops the pending press runnable so it cannot jump the selector back to
                        // the press angle after the finger has moved.
                        handler.removeCallbacksAndMessages(null);
                        degrees = selectorView.getDegreesFromCoords(eventX, eventY);

                        if (!isSelectable(degrees)) {
                            return true;
                        }

                        if (degrees != -1) {
                            final int minute = snapAndSelect(degrees, true);
                            // Moves within one 6-degree step give the same minute, so they neither
                            // vibrate nor notify again.
                            if (minute == currentMinute) {
                                return true;
                            }
                            hapticController.tryVibrate();
                            currentMinute = minute;
                            valueSelectedListener.onMinutesChanged(minute);
                        }
                        return true;
                    }
                }
                return false;

            case MotionEvent.ACTION_UP:
                // With touch disabled, the release only reports the stored minute again.
                if (!touchEnabled) {
                    valueSelectedListener.onMinutesChanged(minutes);
                    return true;
                }
                handler.removeCallbacksAndMessages(null);
                if (downPosition != -1) {
                    degrees = selectorView.getDegreesFromCoords(eventX, eventY);

                    if (!isSelectable(degrees)) {
                        return true;
                    }

                    if (degrees != -1) {
                        // Only the release writes minutes, so values reported during a drag are
                        // not kept until the finger lifts.
                        minutes = snapAndSelect(degrees, false);
                        valueSelectedListener
                                .onMinutesChanged(minutes);
                    }
                }
                dragging = false;
                return true;
        }
        return false;
    }

    /**
     * Moves the selector without notifying the listener.
     */
    public void setMinutes(int minute) {
        minutes = minute;
        int angle = minute * 6;
        selectorView.setSelection(angle, false, false);
        selectorView.invalidate();
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        valueSelectedListener = listener;
    }

    /**
     * Receives minutes 0..59 from snapAndSelect. It is called without a null check, so it must be
     * set before touches arrive, as must initialize, which supplies the haptic controller.
     */
    public interface OnValueSelectedListener {

        void onMinutesChanged(int value);
    }
}
