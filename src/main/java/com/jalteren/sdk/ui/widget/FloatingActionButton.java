/*
 * Implements a checkable image button with a fixed size that can draw a circular progress ring
 * over its image. The constructor reads styled attributes while initializing is true, so setters
 * neither invalidate nor notify. It then builds a ripple background with elevation on Lollipop and
 * later, or a layered shadow and background drawable on older releases. onMeasure fixes the size
 * and computes arcBounds, and onDraw draws a track circle and an arc whose sweep angle holds the
 * progress. Progress animation pairs a ValueAnimator that drives the sweep to 360 degrees with a
 * CountDownTimer of the same length that notifies a weakly held listener. start, reset, resume,
 * pause and stop work through progressStarted and progressStartTime, and SavedState carries them
 * across recreation.
 */
package com.jalteren.sdk.ui.widget;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.jalteren.sdk.ui.fab.R;
import com.jalteren.sdk.ui.util.CompatUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

@SuppressLint("AppCompatCustomView")
public class FloatingActionButton extends ImageButton implements Checkable {

    /**
     * Merged into the drawable state while the button is checked, so state-list resources can
     * react to it.
     */
    public static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    //background
    public GradientDrawable backgroundDrawable;
    /**
     * Set only on the legacy path; onMeasure uses its padding to grow the measured size.
     */
    public GradientDrawable shadowDrawable;

    //drawing helpers
    public RectF arcBounds;
    public ValueAnimator progressAnimator;
    public Paint progressBackgroundPaint;
    public Paint progressPaint;
    public CountDownTimer progressTimer;
    /**
     * Held weakly so the button does not keep the listener alive; the completion callback is
     * skipped once the listener has been collected.
     */
    public WeakReference<IOnProgressCompleteListener> progressListener;
    /**
     * True only while initAttributes reads attributes; setters check it to skip invalidate and the
     * checked-change callback.
     */
    public boolean initializing = true;
    public OnCheckedChangedListener checkedChangedListener;

    /**
     * 0 selects the normal size, style and drawables, and 1 selects the mini ones.
     */
    public int buttonType = 0;
    /**
     * The progress value that corresponds to a full 360-degree circle; setMax keeps it above 0.
     */
    public int max;
    public int progressBackgroundColor;
    public int progressColor;
    public int progressWidth;
    /**
     * Wall-clock milliseconds at the last reset; isProgressCompleted and resumeProgress measure
     * elapsed time from it.
     */
    public long progressStartTime;
    public boolean checked;
    public boolean progressEnabled;
    public boolean progressStarted;
    public boolean progressInverse;

    //preserved attributes
    public ColorStateList backgroundColor;
    public ColorStateList highlightColor;

    //progress params
    public float progressStartAngle;
    /**
     * Progress is stored as degrees, normally 0 to 360; getProgress converts this back to units of
     * max.
     */
    public float progressSweepAngle;
    public long progressDurationMs;
    public boolean shadowEnabled;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, R.attr.floatingActionButtonStyle, R.style.JALTEREN_Widget_FloatingActionButton);
    }

    /**
     * Insets the arc by half the stroke width so the stroke stays inside the background. Example:
     * bounds 0 to 56 with a width of 4 give an arc from 2 to 54; integer division makes a width of
     * 5 inset by 2.
     */
    public final void updateProgressBounds(){
        arcBounds.left = backgroundDrawable.getBounds().left + progressWidth / 2;
        arcBounds.top = backgroundDrawable.getBounds().top + progressWidth / 2;
        arcBounds.right = backgroundDrawable.getBounds().right - progressWidth / 2;
        arcBounds.bottom = backgroundDrawable.getBounds().bottom - progressWidth / 2;
    }

    /**
     * Removes the listeners before cancelling so no further frame changes the sweep; the ring
     * freezes where it was, and the cancelled timer never reports completion.
     */
    public final void cancelAnimations(){
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressAnimator == null) {
            return;
        }

        progressAnimator.removeAllUpdateListeners();
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        progressAnimator = null;
    }

    /**
     * On releases before Lollipop the arc is recomputed from the background bounds whenever any
     * edge is negative; on later releases the values from onMeasure are kept.
     */
    public final void checkProgressBounds(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                (arcBounds.left < 0 || arcBounds.top < 0 || arcBounds.right < 0 || arcBounds.bottom < 0)) {
            updateProgressBounds();
        }
    }

    /**
     * Without a context or attribute set, nothing is read and the fields keep their Java defaults,
     * but a background is still built.
     */
    public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        //initialize
        setWillNotDraw(false);

        //load attributes only when available
        if (context != null && attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton, defStyleAttr, defStyleRes);

                //read type
                buttonType = ta.getInt(R.styleable.FloatingActionButton_buttonType, 0);

                if (buttonType == 1) {
                    // The first array is recycled before it is replaced, so only the mini array
                    // reaches the finally block.
                    ta.recycle();
                    ta = context.obtainStyledAttributes(attrs,
                            R.styleable.FloatingActionButton,
                            R.attr.floatingActionButtonStyleMini,
                            R.style.JALTEREN_Widget_FloatingActionButton_Mini);
                }

                backgroundColor = ta.getColorStateList(R.styleable.FloatingActionButton_backgroundColor);
                highlightColor = ta.getColorStateList(R.styleable.FloatingActionButton_highlightColor);
                // The defaults are 10000 ms of progress duration, shadow on, max 100 and progress
                // 0.
                progressDurationMs = ta.getInt(R.styleable.FloatingActionButton_progressDurationMs, 10000);
                shadowEnabled = ta.getBoolean(R.styleable.FloatingActionButton_shadowEnabled, true);

                //setup Paint objects
                progressColor = ta.getColor(R.styleable.FloatingActionButton_progressColor, 0);
                // Progress width defaults to 1 pixel, and both paints share the same stroke width.
                progressWidth = ta.getDimensionPixelSize(R.styleable.FloatingActionButton_progressWidth, 1/*default*/);
                progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                progressPaint.setStyle(Paint.Style.STROKE);
                progressPaint.setColor(progressColor);
                progressPaint.setStrokeWidth(progressWidth);

                progressBackgroundColor = ta.getColor(R.styleable.FloatingActionButton_progressBackgroundColor, 0);
                progressBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                progressBackgroundPaint.setStyle(Paint.Style.STROKE);
                progressBackgroundPaint.setColor(progressBackgroundColor);
                progressBackgroundPaint.setStrokeWidth(progressWidth);
                
                // The order matters: the paints must exist before setProgressInverse swaps their
                // colors, and setMax must run before setProgress, which divides by max. Example:
                // max 100 and value 25 give a sweep of 90 degrees. A progressMax attribute of 0 or
                // less throws from setMax.
                setProgressEnabled(ta.getBoolean(R.styleable.FloatingActionButton_progressEnabled, false));
                setProgressStartAngle(ta.getFloat(R.styleable.FloatingActionButton_progressStartAngle, 0f));
                setMax(ta.getInt(R.styleable.FloatingActionButton_progressMax, 100));
                setProgress(ta.getInt(R.styleable.FloatingActionButton_progressValue, 0));
                setProgressInverse(ta.getBoolean(R.styleable.FloatingActionButton_progressInverse, false));
                // The checked listener is not called here because initializing is still true.
                setChecked(ta.getBoolean(R.styleable.FloatingActionButton_android_checked, false));
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }

        // Cleared before the background is built, so setter calls from here on invalidate and
        // notify normally.
        initializing = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initRippleBackground();
        } else {
            initLegacyBackground();
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        
        if (backgroundDrawable != null && backgroundColor != null) {
            backgroundDrawable.setColor(backgroundColor.getColorForState(getDrawableState(), Color.WHITE));
            invalidate();
        }
    }

    public final void initLegacyBackground(){
        final int res = buttonType == 1 ? R.drawable.floating_action_button_background_mini : R.drawable.floating_action_button_background_normal;
        final Drawable d = CompatUtils.getDrawable(getContext(), res);
        //noinspection ConstantConditions
        if (d instanceof LayerDrawable) {
            // mutate gives this button its own drawable state, so color and alpha changes do not
            // reach other views that load the same resource.
            final LayerDrawable ld = (LayerDrawable) d.mutate();

            // The code expects layer 0 to be the shadow and layer 1 the background; any other
            // layout leaves both fields null.
            if (ld.getNumberOfLayers() == 2) {
                final Drawable shadow = ld.getDrawable(0);
                final Drawable background = ld.getDrawable(1);

                if (shadow instanceof GradientDrawable) {
                    shadowDrawable = (GradientDrawable) shadow.mutate();

                    if (!shadowEnabled) {
                        // An alpha of 0 hides the shadow, but its padding still enlarges the
                        // measured size in onMeasure.
                        shadowDrawable.setAlpha(0);
                    }
                }

                if (background instanceof GradientDrawable) {
                    backgroundDrawable = (GradientDrawable) background.mutate();
                    // Gray is a placeholder until drawableStateChanged applies the state color
                    // from backgroundColor.
                    backgroundDrawable.setColor(Color.GRAY);
                }
            }
        }

        CompatUtils.setBackground(this, d);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void initRippleBackground(){
        // Together with the oval outline provider set in onMeasure, this clips the ripple and the
        // content to a circle.
        setClipToOutline(true);

        //set background color
        if (backgroundColor == null) {
            backgroundColor = getResources().getColorStateList(R.color.floating_action_button_background_color);
        }

        //set highlight color
        if (highlightColor == null) {
            // The single state spec {0} matches every state, so one highlight color is used
            // regardless of state.
            highlightColor = new ColorStateList(
                    new int[][]{
                            new int[]{0}
                    },
                    new int[]{
                            CompatUtils.getColor(getContext(), R.color.floating_action_button_highlight_color)
                    }
            );
        }

        //oval content drawable for the ripple
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // Passing the ColorStateList lets the oval follow pressed and checked states without
        // drawableStateChanged.
        drawable.setColor(backgroundColor);

        //setup ripple for background
        setBackground(new RippleDrawable(
                highlightColor,
                drawable,
                null
        ));

        //setup shadow
        setElevation(shadowEnabled ? getResources().getDimension(R.dimen.floating_action_button_elevation) : 0f);

        //create press animations if not already present
        if (getStateListAnimator() == null) {
            // A state list animator already supplied by the style or layout is kept.
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.anim.floating_action_button_state_list_animation));
        }

        requestLayout();
    }

    /**
     * Draws a full circle in the track paint, centered on the stroke's midline, and then the arc
     * on top from progressStartAngle clockwise through progressSweepAngle.
     */
    public final void drawProgress(Canvas canvas){
        //draw background
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2, progressBackgroundPaint);
        //draw progress
        canvas.drawArc(arcBounds, progressStartAngle, progressSweepAngle, false, progressPaint);
    }

    /**
     * Returns the maximum progress.
     * @return The maximum progress.
     */
    public int getMax() {
        return max;
    }

    /**
     * Returns the progress in the range of {@code 0>=getProgress()<=getMax()}.
     * @return The current progress.
     */
    public int getProgress(){
        // Example: a sweep of 90 with max 100 gives 25; the cast truncates fractions.
        return (int) ((progressSweepAngle * getMax()) / 360);
    }

    /**
     * Returns the progress duration.
     * @return The progress duration.
     */
    public long getProgressDurationMs() {
        return progressDurationMs;
    }

    /**
     * Animates from the current sweep to 360 over the given duration and runs a timer of the same
     * length whose onFinish notifies the listener. The two are independent, and cancelAnimations
     * stops both.
     */
    public final void animateProgress(long duration){
        cancelAnimations();

        progressAnimator = ValueAnimator.ofFloat(progressSweepAngle, 360f);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgressSweepAngle((Float) animation.getAnimatedValue());
            }
        });
        progressAnimator.start();

        //setup timer for complete in order to notify listener
        if(progressTimer != null) {
            progressTimer.cancel();
        }
        // The one-second tick interval drives only an empty onTick; onFinish is what matters.
        progressTimer = new CountDownTimer(duration, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (progressListener != null && progressListener.get() != null) {
                    progressListener.get().onProgressComplete();
                }
            }
        };
        progressTimer.start();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Indicates whether if the progress has been started and completed.
     * @return <b>true</b> if the progress has been started and completed, <b>false</b> otherwise.
     */
    public boolean isProgressCompleted(){
        // This uses wall-clock time since progressStartTime, so time spent paused also counts
        // toward completion.
        return progressStarted && (System.currentTimeMillis() - progressStartTime) > progressDurationMs;
    }

    /**
     * Checks whether if this button is using the progress feature.
     * @return The progress feature state.
     */
    public boolean isProgressEnabled(){
        return progressEnabled;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so the checked state can be merged in without resizing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first, so the ring is painted over it.
        super.onDraw(canvas);

        if (isProgressEnabled()) {
            checkProgressBounds();
            drawProgress(canvas);
        }
    }

    @SuppressLint("DrawAllocation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //FAB has fixed min/max size so it should ignore the layout params and the measure specs.
        //The best option for this is not to call super.onMeasure
        int size;

        if (buttonType == 0) { //normal
            // The size comes from dimension resources only; the measure specs passed in are never
            // consulted.
            size = getResources().getDimensionPixelSize(R.dimen.floating_action_button_size_normal);
        } else { //mini
            size = getResources().getDimensionPixelSize(R.dimen.floating_action_button_size_mini);
        }

        if (arcBounds == null) {
            arcBounds = new RectF();
        }

        int height = size;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: size 56 and progress width 4 put the arc from 2 to 54 on both axes.
            arcBounds.left = arcBounds.top = progressWidth / 2;
            arcBounds.right = arcBounds.bottom = size - progressWidth / 2;
            final int diameter = size;
            setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is a circle of the content size, which is what setClipToOutline
                    // and the elevation shadow use.
                    outline.setOval(0, 0, diameter, diameter);
                }
            });
        } else {
            updateProgressBounds();

            if (shadowDrawable != null) {
                Rect rect = new Rect();
                shadowDrawable.getPadding(rect);
                // Example: shadow padding of 2 left and right and 3 top and bottom turns a 56 size
                // into 60 wide by 62 high; the gradient radius then becomes 30.
                height = size + rect.top + rect.bottom;
                size += rect.left + rect.right;

                shadowDrawable.setGradientRadius(size / 2);
            }
        }

        setMeasuredDimension(size, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Fields are assigned directly rather than through setters, so restoring neither
        // invalidates nor fires the checked listener. The sweep angle is not part of the saved
        // state; resumeProgress rebuilds it from progressStartTime and progressDurationMs.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        checked = savedState.checked;
        boolean temp = checked;
        progressEnabled = savedState.progressEnabled;
        progressStartAngle = savedState.progressStartAngle;
        progressInverse = savedState.progressInverse;
        max = savedState.max;
        checked = temp;
        // Rebuilds the drawable state so the checked state shows up in selectors.
        refreshDrawableState();

        progressStarted = savedState.progressStarted;
        progressStartTime = savedState.progressStartTime;
        progressDurationMs = savedState.progressDurationMs;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.progressEnabled = progressEnabled;
        savedState.progressStartAngle = progressStartAngle;
        savedState.progressInverse = progressInverse;
        savedState.max = max;

        savedState.checked = checked;
        savedState.progressDurationMs = progressDurationMs;
        savedState.progressStarted = progressStarted;
        savedState.progressStartTime = progressStartTime;
        return savedState;
    }

    /**
     * Pauses the progress animation.
     */
    public void pauseProgress(){
        // progressStarted stays true, so resumeProgress continues from the elapsed time instead of
        // starting over.
        cancelAnimations();
    }

    @Override
    public boolean performClick() {
        // The button toggles before super runs, so an OnClickListener already sees the new checked
        // state.
        toggle();
        return super.performClick();
    }

    /**
     * Restarts with animation the progress from 0%.
     * @see #startProgress(boolean)
     */
    public void resetProgress(){
        if (!isProgressEnabled()) {
            return;
        }

        // Marks the progress as started, restarts the clock and empties the ring, then animates
        // the full configured duration.
        progressStarted = true;
        progressStartTime = System.currentTimeMillis();
        progressSweepAngle = 0f;
        animateProgress(progressDurationMs);
    }

    /**
     * Restarts with animation the progress from the point it was last stopped at.
     */
    public void resumeProgress(){
        if (!isProgressEnabled()) {
            return;
        }

        if (!progressStarted) {
            //start fresh progress
            startProgress(true);
        } else {
            // Example: with a 10000 ms duration started 2500 ms ago, the sweep becomes 90 and the
            // remaining 7500 ms is animated. The min clamps overdue progress to a sweep of 360 and
            // a duration of 0.
            final long durationPassed = Math.min(System.currentTimeMillis() - progressStartTime, progressDurationMs);
            progressSweepAngle = (360f * durationPassed) / progressDurationMs;
            animateProgress(progressDurationMs - durationPassed);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value is a no-op, so the listener fires only on an actual change.
        if (isChecked() == checked) {
            return;
        }

        this.checked = checked;
        refreshDrawableState();

        if (!initializing && checkedChangedListener != null) {
            checkedChangedListener.onCheckedChanged(this, this.checked);
        }
    }

    /**
     * Sets the maximum value allowed for the progress.
     * @param max Max value allowed for progress.
     */
    public void setMax(int max) {
        if (this.max == max) {
            return;
        }

        // Checked after the equality test; a max of 0 or less is rejected because setProgress
        // divides by it.
        if (max <= 0) {
            throw new IllegalArgumentException("Max progress should be > 0");
        }

        this.max = max;

        if (!initializing) {
            invalidate();
        }
    }

    /**
     * Sets the checked changed listener.
     * @param checkedChangedListener The listener to set.
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener checkedChangedListener) {
        this.checkedChangedListener = checkedChangedListener;
    }

    /**
     * Sets the progress complete listener.
     * @param progressListener The listener to set.
     */
    public void setOnProgressCompleteListener(IOnProgressCompleteListener progressListener) {
        // Even a null listener is wrapped; the completion callback checks get() before calling it.
        this.progressListener = new WeakReference<>(progressListener);
    }

    /**
     * Sets the progress value.
     * @param progress Progress expressed between 0 and max.
     */
    public void setProgress(int progress) {
        // Example: max 100 and progress 25 give 90 degrees. The value is not clamped, so 150 would
        // give 540.
        setProgressSweepAngle((360f * progress) / getMax());
    }

    /**
     * Sets the progress duration. The progress takes up this time to complete the progress cycle and fill the button.
     * @param duration The progress duration.
     */
    public void setProgressDurationMs(long duration) {
        this.progressDurationMs = duration;
    }

    /**
     * Sets the progress feature state.
     * @param enabled <b>true</b> to enable the progress feature, <b>false</b> otherwise.
     */
    public void setProgressEnabled(boolean enabled){
        if (this.progressEnabled == enabled) {
            return;
        }

        this.progressEnabled = enabled;
        if (!initializing) {
            invalidate();
        }
    }

    /**
     * Sets whether if the progressColor should be considered the background while the progressBackgroundColor can be the
     * foreground for the progression circle.
     * @param inverse <b>true</b> to inverse, <b>false</b> otherwise.
     */
    public void setProgressInverse(boolean inverse){
        if (this.progressInverse == inverse) {
            return;
        }

        this.progressInverse = inverse;
        //swap colors
        progressPaint.setColor(inverse ? progressBackgroundColor : progressColor);
        progressBackgroundPaint.setColor(progressInverse ? progressColor : progressBackgroundColor);
        if (!initializing) {
            invalidate();
        }
    }

    /**
     * Sets the starting angle.
     * @param startAngle The starting angle. Positive angles start from the x-axis going clockwise.
     * Negative angles start from x-axis going counterclockwise.
     */
    public void setProgressStartAngle(float startAngle){
        if (this.progressStartAngle == startAngle) {
            return;
        }

        this.progressStartAngle = startAngle;
        if (!initializing) {
            invalidate();
        }
    }

    /**
     * Sets the progress sweep angle. The progress value is derived from this angle and the maximum.
     * @param sweepAngle The sweep angle.
     */
    public void setProgressSweepAngle(float sweepAngle) {
        // This invalidates even while initializing; the progress animator calls it on every frame.
        this.progressSweepAngle = sweepAngle;
        invalidate();
    }

    /**
     * Sets the progress state.
     * @param start <b>true</b> to start the progress logic (including any animation) progress, <b>false</b> otherwise.
     */
    public void startProgress(boolean start){
        // Does nothing when the feature is disabled or already in the requested state. Stopping
        // through here freezes the sweep, unlike stopProgress, which fills the ring.
        if (progressStarted == start || !isProgressEnabled()) {
            return;
        }

        this.progressStarted = start;
        if (start) {
            resetProgress();
        } else {
            cancelAnimations();
        }
    }

    /**
     * Stops the progress and fills the progress circle.
     */
    public void stopProgress(){
        cancelAnimations();
        progressStarted = false;
        // Fills the ring completely; postInvalidate lets this be called from a thread other than
        // the UI thread.
        progressSweepAngle = 360f;
        postInvalidate();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * Notify listener for progress completion.
     */
    public interface IOnProgressCompleteListener {

        /**
         * Called when the progress has been completed (finished timer).
         */
        void onProgressComplete();
    }

    /**
     * Callback interface for listening to {@link FloatingActionButton#setOnCheckedChangedListener(FloatingActionButton.OnCheckedChangedListener)}
     * events.
     */
    public interface OnCheckedChangedListener {

        /**
         * Called when the checked state set by {@link FloatingActionButton#setChecked(boolean)} has changed.
         *
         * @param buttonView The fab view.
         * @param isChecked The new checked state of fab.
         */
        void onCheckedChanged(FloatingActionButton buttonView, boolean isChecked);
    }

    /**
     * Saved state {@link Parcel} that will store the internal progress values.
     */
    public static class SavedState extends BaseSavedState {

        /**
         * The Parcelable machinery uses this to rebuild SavedState and its arrays from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Booleans travel through the parcel as ints, 1 for true and 0 for false.
         */
        public boolean progressEnabled,
                progressInverse,
                checked,
                progressStarted;
        public float progressStartAngle;
        public int max;
        public long progressDurationMs,
             progressStartTime;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The read order must match writeToParcel field for field, or every later value would be
         * misread.
         */
        public SavedState(Parcel in) {
            super(in);
            progressEnabled = in.readInt() == 1;
            progressStartAngle = in.readFloat();
            progressInverse = in.readInt() == 1;
            max = in.readInt();
            progressDurationMs = in.readLong();
            progressStarted = in.readInt() == 1;
            progressStartTime = in.readLong();
            checked = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The superclass state is written first because the Parcel constructor reads it first
            // through super(in).
            super.writeToParcel(out, flags);
            out.writeInt(progressEnabled ? 1 : 0);
            out.writeFloat(progressStartAngle);
            out.writeInt(progressInverse ? 1 : 0);
            out.writeInt(max);
            out.writeLong(progressDurationMs);
            out.writeInt(progressStarted ? 1 : 0);
            out.writeLong(progressStartTime);
            out.writeInt(checked ? 1 : 0);
        }
    }
}
