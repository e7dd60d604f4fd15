package com.jalteren.sdk.ui.widget.datetime.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The dial of the radial picker: a filled circle with a dot in its centre. The part outside the
 * start to end degrees (0 at the top, clockwise) is drawn dimmed.
 */
public class CircleView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int circleColor;
    public int centerDotColor;
    public int startDegrees = 0;
    public int endDegrees = 360;
    public boolean initialized;

    public CircleView(Context context) {
        super(context);
    }

    public void initialize(boolean initialized) {
        this.initialized = initialized;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCenterDotColor(int color) {
        this.centerDotColor = color;
    }

    public void setStartDegrees(int degrees) {
        this.startDegrees = degrees;
    }

    public void setEndDegrees(int degrees) {
        this.endDegrees = degrees;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized || getWidth() == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        if (endDegrees - startDegrees < 360) {
            paint.setColor(0x33000000);
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            // Canvas angles start at 3 o'clock; the dial's 0 is at 12 o'clock.
            canvas.drawArc(oval, endDegrees - 90, 360 - (endDegrees - startDegrees), true, paint);
        }
        paint.setColor(centerDotColor);
        canvas.drawCircle(cx, cy, radius * 0.03f + 2, paint);
    }
}
