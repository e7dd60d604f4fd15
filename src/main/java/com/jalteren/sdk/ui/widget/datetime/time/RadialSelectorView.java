package com.jalteren.sdk.ui.widget.datetime.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The hand of the dial: a line from the centre to a circle at the selected degrees (0 at the top,
 * clockwise). Also turns touch coordinates into degrees.
 */
public class RadialSelectorView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int selectionDegrees;
    public boolean forceDrawDot;
    public boolean initialized;

    public RadialSelectorView(Context context) {
        super(context);
    }

    public void initialize(Context context, boolean hasInnerCircle, boolean disappearsOut,
                           boolean isInnerCircle, int selectionDegrees, boolean forceDrawDot) {
        this.selectionDegrees = selectionDegrees;
        this.forceDrawDot = forceDrawDot;
        initialized = true;
    }

    public void setSelectionColor(int color) {
        paint.setColor(color);
    }

    public void setSelection(int selectionDegrees, boolean isInnerCircle, boolean forceDrawDot) {
        this.selectionDegrees = selectionDegrees;
        this.forceDrawDot = forceDrawDot;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    /** Degrees of the touch point around the centre, or -1 outside the dial. */
    public int getDegreesFromCoords(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (Math.sqrt(dx * dx + dy * dy) > radius()) {
            return -1;
        }
        int degrees = (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized || getWidth() == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float handLength = radius() * 0.8f;
        double angle = Math.toRadians(selectionDegrees);
        float x = cx + (float) (handLength * Math.sin(angle));
        float y = cy - (float) (handLength * Math.cos(angle));
        paint.setStrokeWidth(radius() * 0.01f + 2);
        paint.setAlpha(255);
        canvas.drawLine(cx, cy, x, y, paint);
        paint.setAlpha(forceDrawDot || selectionDegrees % 30 != 0 ? 255 : 96);
        canvas.drawCircle(x, y, radius() * 0.12f, paint);
    }
}
