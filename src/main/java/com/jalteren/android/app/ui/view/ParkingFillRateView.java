/*
 * Draws a ring showing a fill level. Below 100 % it draws a fill-coloured arc of fillPercent of
 * the circle and a track-coloured arc for the rest; at 100 or more it draws a full ring in the
 * warning colour. Colours and stroke width are read once in initialize, onMeasure forces the view
 * square, and setFillPercent stores the value and redraws.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalteren.sdk.ui.graphics.ArcUtils;
import com.jalteren.sdk.ui.util.CompatUtils;

import androidx.core.view.ViewCompat;

import jalteren.android.ui.R;

public class ParkingFillRateView extends FrameLayout {

    public final PointF mCenter = new PointF(0, 0);
    public final Paint mPaint = new Paint();
    public int mStrokeWidth;
    public int mFillColor;
    public int mTrackColor;
    public int mFullColor;

    /**
     * Not clamped here; any value of 100 or more draws the full-colour ring.
     */
    public int fillPercent;

    public ParkingFillRateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkingFillRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public final void initialize(Context context) {
        // A FrameLayout skips its own drawing by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
        mTrackColor = CompatUtils.getColor(context, R.color.green100);
        mFillColor = CompatUtils.getColor(context, R.color.green500);
        mFullColor = CompatUtils.getColor(context, R.color.red300);

        final Resources resources = context.getResources();

        mStrokeWidth = resources.getDimensionPixelSize(R.dimen.map_items_fill_rate_stroke_width);

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeWidth);
        // STROKE paints outlines only, so each arc comes out as a ring segment mStrokeWidth thick.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        // Integer division: a view 101 px wide has its centre at x = 50.
        float x = width / 2;
        float y = height / 2;
        mCenter.set(x, y);
        // For example, 25 % gives a sweep of 90 degrees.
        float sweepAngle = fillPercent * 360f / 100.0f;

        // Half the stroke is subtracted because the stroke is centred on the radius; a 200 px
        // square view with a 10 px stroke gets radius 100 - 5 = 95, which keeps the ring inside
        // the view.
        float radius = Math.min(x, y) - mStrokeWidth / 2;

        if (fillPercent >= 100) {
            final int color = mFullColor;
            mPaint.setColor(color);
            ArcUtils.drawArc(canvas, mCenter, radius, 0f, 360f, mPaint);
        } else {
            canvas.save();
            // Rotating by -90 minus the sweep means the fill, drawn from 0 to sweep in the rotated
            // frame, ends at -90 degrees of the unrotated canvas. At 25 % the rotation is -180, so
            // the fill covers -180 to -90, and restore undoes the rotation afterwards.
            canvas.rotate(-90f - sweepAngle, x, y);

            // At 0 % no fill arc is drawn, and the track covers the whole circle.
            if (sweepAngle > 0) {
                mPaint.setColor(mFillColor);
                ArcUtils.drawArc(canvas, mCenter, radius, 0f, sweepAngle, mPaint);
            }

            mPaint.setColor(mTrackColor);
            ArcUtils.drawArc(canvas, mCenter, radius, sweepAngle, 360f - sweepAngle, mPaint);
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view to the larger measured side, so it can grow past the size its parent
        // offered on one axis.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(size, size);
    }

    public void setFillPercent(int fillPercent) {
        this.fillPercent = fillPercent;

        // Before layout the redraw is skipped; the first draw after layout reads the stored value
        // anyway.
        if (ViewCompat.isLaidOut(this)) {
            invalidate();
        }
    }
}
