package com.jalteren.android.app.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A single-line text view that shrinks its text size, down to half the size it was given, until
 * the text fits its width.
 */
public class AutoResizeTextView extends AppCompatTextView {
    public float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

    public final void resizeText(int width) {
        if (width <= 0 || getText() == null) {
            return;
        }
        final Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > maxTextSize / 2 && paint.measureText(getText().toString()) > width) {
            size -= 1f;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
