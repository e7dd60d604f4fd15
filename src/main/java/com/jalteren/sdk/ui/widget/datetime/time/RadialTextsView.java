package com.jalteren.sdk.ui.widget.datetime.time;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The labels around the dial, one every 30 degrees clockwise from the top; label i stands for
 * value i * 5, and labels outside the min to max values are drawn in the disabled colour.
 */
public class RadialTextsView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String[] texts;
    public String[] innerTexts;
    public int textColor;
    public int disabledTextColor;
    public int minValue = 0;
    public int maxValue = 60;
    public boolean initialized;

    public RadialTextsView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void initialize(Resources res, String[] texts, String[] innerTexts, boolean is24HourMode, boolean disappearsOut) {
        this.texts = texts;
        this.innerTexts = innerTexts;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, res.getDisplayMetrics()));
        initialized = true;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDisabledTextColor(int color) {
        this.disabledTextColor = color;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized || texts == null || getWidth() == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f * 0.8f;
        float baseline = (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < texts.length; i++) {
            int value = i * 5;
            paint.setColor(value >= minValue && value <= maxValue ? textColor : disabledTextColor);
            double angle = Math.toRadians(i * 360.0 / texts.length);
            float x = cx + (float) (radius * Math.sin(angle));
            float y = cy - (float) (radius * Math.cos(angle)) - baseline;
            canvas.drawText(texts[i], x, y, paint);
        }
    }
}
