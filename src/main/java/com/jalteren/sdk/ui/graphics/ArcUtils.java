package com.jalteren.sdk.ui.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Arc drawing around a centre point.
 */
public final class ArcUtils {

    private ArcUtils() {
    }

    /**
     * Draws the arc of the circle of {@code radius} around {@code center}, from {@code startAngle}
     * sweeping {@code sweepAngle} degrees (clockwise, 0 at 3 o'clock), with the paint's style.
     */
    public static void drawArc(Canvas canvas, PointF center, float radius, float startAngle, float sweepAngle, Paint paint) {
        RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }
}
