/*
 * Draws a ring-shaped pie chart over a radial shadow, an outline ring and a background ring, with
 * each slice taking an arc in proportion to its value. The slices can be animated sweeping in
 * clockwise from angle 0. addSlice and addSlices recompute start and sweep angles in evaluateState
 * unless updates are suspended, so calling suspendUpdate, adding several slices and then calling
 * resumeUpdate computes the angles only once. Paints and the radius are built from the bounds in
 * onBoundsChange, and draw relies on them. start drives setAnimationAngle through an
 * ObjectAnimator, and draw uses animatedSweep only while isAnimating is true.
 */
package com.jalteren.android.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalteren.sdk.ui.graphics.ArcUtils;
import com.jalteren.sdk.ui.util.CompatUtils;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardStatsDrawable extends Drawable implements Animatable
{

    /**
     * One pie entry. value is its weight against the sum of all slice values, startAngle and
     * sweepAngle are the degrees evaluateState assigns, and animatedSweep is the partial sweep
     * drawn while the animation runs.
     */
    public static class Slice
    {

        public final long value;

        public float animatedSweep;

        public final int color;

        public float startAngle;

        public float sweepAngle;

        public Slice(long value, int color)
        {
            this.value = value;
            this.color = color;
        }

        public void setAnimatedSweep(float angle)
        {
            this.animatedSweep = angle;
        }

    }


    /**
     * Passing -1 as the pie width selects the default ring thickness of 20 dp.
     */
    public LeaderboardStatsDrawable(Context context)
    {
        this(context, -1);
    }

    /**
     * A positive pieWidth is taken as pixels; otherwise the field default of 20 is converted from
     * dp. Field initializers run before this body, so pieWidth, piePadding, pieBorder and
     * pieShadow still hold their dp defaults when they are converted here, and each holds pixels
     * afterward.
     */
    public LeaderboardStatsDrawable(Context context, int pieWidth)
    {
        this.background = CompatUtils.getColor(context, R.color.leaderboard_stats_chart_background);
        this.shadowColor = CompatUtils.getColor(context, R.color.leaderboard_stats_chart_shadow);
        this.outlineColor = CompatUtils.getColor(context, R.color.leaderboard_stats_chart_outline);
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.pieWidth = (pieWidth > 0) ? pieWidth : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.pieWidth, displayMetrics);
        this.piePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.piePadding, displayMetrics);
        this.pieBorder = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.pieBorder, displayMetrics);
        this.pieShadow = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.pieShadow, displayMetrics);

        this.animationDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Slices in drawing order; each slice's start angle is the previous slice's end angle.
     */
    public final List<Slice> slices = new ArrayList<Slice>();

    /**
     * Sum of all slice values, recomputed by evaluateState; draw skips the slices while this is
     * zero or less.
     */
    public long slicesTotal;

    public float pieWidth = 20f;

    public float piePadding = 1f;

    public float pieBorder = 1f;

    public float pieShadow = 2f;

    /**
     * Cached copy of the drawable bounds; when it is empty the paints must be rebuilt, and
     * onBoundsChange forces that by clearing it.
     */
    public RectF bounds = new RectF();

    /**
     * Half of the shorter side of the bounds, which is the outer edge of the shadow.
     */
    public float radius;

    public final long animationDuration;

    public final int background;

    public final int shadowColor;

    public final int outlineColor;

    public Paint paintShadow;

    public Paint paintChart;

    public boolean isAnimating;

    public Animator animator;

    /**
     * While true, evaluateState returns without recomputing, so newly added slices keep zero
     * angles until resumeUpdate.
     */
    public boolean suspended;

    public LeaderboardStatsDrawable addSlice(Slice slice)
    {
        this.slices.add(slice);
        evaluateState();
        return this;
    }

    public LeaderboardStatsDrawable addSlice(long value, int color)
    {
        return this.addSlice(new Slice(value, color));
    }

    /**
     * Adds at least one slice; a null varargs array adds only slice1. Each addition reevaluates
     * the angles unless updates are suspended.
     */
    public LeaderboardStatsDrawable addSlices(Slice slice1, Slice ... slices)
    {
        this.addSlice(slice1);
        if (slices != null)
        {
            for (Slice slice : slices)
            {
                this.addSlice(slice);
            }
        }

        return this;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void draw(Canvas canvas)
    {
        // draw needs paintShadow and paintChart, which exist only after onBoundsChange has run.
        final PointF center = new PointF(bounds.centerX(), bounds.centerY());

        // Draw background and shadows
        canvas.drawCircle(center.x, center.y, this.radius, paintShadow);

        // Each ring is a stroke centered on the radius passed to ArcUtils.drawArc, so that radius
        // is pulled in by half the stroke width. With a 100 px radius, shadow 2, border 1, padding
        // 1 and pie width 20, the outline is drawn at 97.5, the padding ring at 96.5 and the pie
        // at 86, spanning 76 to 96.
        float pieWidth = this.radius - this.pieShadow;
        float pieBorder = this.pieBorder;
        this.paintChart.setStrokeWidth(pieBorder);
        this.paintChart.setColor(this.outlineColor);
        ArcUtils.drawArc(canvas, center, pieWidth - (pieBorder / 2f), 0F, 360F, this.paintChart);

        pieWidth = this.radius - this.pieShadow - this.pieBorder;
        float piePadding = this.piePadding;
        this.paintChart.setStrokeWidth(piePadding);
        this.paintChart.setColor(background);
        ArcUtils.drawArc(canvas, center, pieWidth - (piePadding / 2f), 0F, 360F, this.paintChart);

        pieWidth = this.radius - this.pieShadow - this.pieBorder - this.piePadding;
        pieWidth -= this.pieWidth / 2f;
        this.paintChart.setStrokeWidth(this.pieWidth);
        this.paintChart.setColor(background);
        ArcUtils.drawArc(canvas, center, pieWidth, 0F, 360F, this.paintChart);

        // Draw slices
        if (slicesTotal > 0)
        {
            // Slices use the background ring's radius and stroke width, so they cover it.
            final float pieSlice = pieWidth;

            for (Slice slice : slices)
            {
                // Determine if animating.
                float sweep = isAnimating ? slice.animatedSweep : slice.sweepAngle;

                // Nothing to draw for an empty sweep.
                if (sweep <= 0) continue;

                // Put actual slice sweep on canvas.
                this.paintChart.setColor(slice.color);
                ArcUtils.drawArc(canvas, center, pieSlice, slice.startAngle, sweep, this.paintChart);
            }
        }
    }

    @Override
    public boolean isRunning()
    {
        return isAnimating;
    }

    @Override
    public void onBoundsChange(Rect bounds)
    {
        // Clearing the cached bounds makes shouldRecreatePaints rebuild the radius, gradient and
        // paints for the new size.
        super.onBoundsChange(bounds);
        this.bounds.setEmpty();
        shouldRecreatePaints();
    }

    /**
     * Each sweep is 360 / slicesTotal * value. For example, values 1 and 3 give a total of 4,
     * sweeps of 90 and 270 degrees, and starts of 0 and 90.
     */
    private void evaluateState()
    {
        if (suspended) return;

        this.slicesTotal = 0;

        for (Slice slice : this.slices)
        {
            this.slicesTotal += slice.value;
        }

        float nextStartAngle = 0;
        float sweepAngle;
        for (Slice slice : this.slices)
        {
            sweepAngle = 360f / slicesTotal * slice.value;

            slice.startAngle = nextStartAngle;
            slice.sweepAngle = sweepAngle;
            nextStartAngle += sweepAngle;
        }

        invalidateSelf();
    }

    private void shouldRecreatePaints()
    {
        // Rebuilds only when the cached bounds were cleared, which onBoundsChange does first.
        if (!this.bounds.isEmpty()) return;

        this.bounds.set(getBounds());

        this.radius = Math.min(this.bounds.width() / 2f, this.bounds.height() / 2f);

        // The stops keep the inner three quarters of the radius transparent, ramp to shadowColor
        // at 90 percent and fade out at the edge. With a radius of 100, the shadow runs from 75 to
        // 100 px and peaks at 90.
        final RadialGradient shadow = new RadialGradient(this.bounds.centerX(), this.bounds.centerY(), this.radius,
                                                                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, shadowColor, Color.TRANSPARENT},
                                                                new float[]{0f, 3f/4f, 9f/10f, 1f},
                                                                Shader.TileMode.MIRROR);

        this.paintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintShadow.setDither(true);
        this.paintShadow.setStyle(Paint.Style.FILL);
        this.paintShadow.setShader(shadow);

        // One stroke paint serves every ring and slice; draw sets its width and color before each
        // arc.
        this.paintChart = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintChart.setStyle(Paint.Style.STROKE);
    }

    /**
     * Ends any running animation, which leaves the slices at their full sweeps, then drops all
     * slices. suspended is left as it is and no redraw is requested.
     */
    public LeaderboardStatsDrawable reset()
    {
        stop();

        this.slices.clear();
        this.slicesTotal = 0;
        return this;
    }

    /**
     * Clears the suspension, recomputes all angles once and invalidates.
     */
    public LeaderboardStatsDrawable resumeUpdate()
    {
        this.suspended = false;
        evaluateState();
        return this;
    }

    @Override
    public void setAlpha(int alpha)
    {
        throw new UnsupportedOperationException("alpha is not supported.");
    }

    /**
     * Called by the ObjectAnimator through the property name animationAngle. Slices wholly before
     * the angle get their full sweep, the slice containing the angle gets the part up to it, and
     * later slices get none. With slices spanning 0 to 90 and 90 to 360, angle 120 gives sweeps of
     * 90 and 30.
     */
    @SuppressWarnings("unused") // Animator
    public void setAnimationAngle(float angle)
    {
        for (Slice slice : this.slices)
        {
            if (angle > slice.startAngle && angle >= slice.startAngle + slice.sweepAngle)
            {
                slice.setAnimatedSweep(slice.sweepAngle);
            }
            else if (angle >= slice.startAngle && angle <= (slice.startAngle + slice.sweepAngle))
            {
                slice.setAnimatedSweep(angle - slice.startAngle);
            }
            else
            {
                slice.setAnimatedSweep(0f);
            }
        }

        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        throw new UnsupportedOperationException("color filter is not supported.");
    }

    /**
     * A call while an animation is running cancels it instead of restarting, and the cancel
     * listener then shows full sweeps. Otherwise isAnimating is set before the animator starts, so
     * draw already reads animatedSweep.
     */
    @Override
    public void start()
    {
        if (isAnimating && animator != null)
        {
            this.animator.cancel();
            return;
        }
        isAnimating = true;

        this.animator = ObjectAnimator.ofFloat(this, "animationAngle", 360f);
        this.animator.setDuration(this.animationDuration);
        this.animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Start zeroes every animated sweep so the slices grow from nothing. End and cancel
        // restore each full sweep and clear isAnimating, so draw falls back to sweepAngle.
        this.animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                for (Slice slice : slices)
                {
                    slice.setAnimatedSweep(slice.sweepAngle);
                }

                isAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                for (Slice slice : slices)
                {
                    slice.setAnimatedSweep(slice.sweepAngle);
                }

                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                for (Slice slice : slices)
                {
                    slice.setAnimatedSweep(0f);
                }
            }
        });

        this.animator.start();
    }

    @Override
    public void stop()
    {
        // end jumps the animator to its final value and triggers onAnimationEnd, which leaves
        // every slice at its full sweep.
        isAnimating = false;

        if (this.animator != null)
        {
            this.animator.end();
            this.animator = null;
        }
    }

    /**
     * Defers angle recomputation until resumeUpdate, so many slices can be added at once.
     */
    public LeaderboardStatsDrawable suspendUpdate()
    {
        this.suspended = true;
        return this;
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
