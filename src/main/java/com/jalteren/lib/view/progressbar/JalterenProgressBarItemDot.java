/*
 * Draws one filled circle for a progress step, centred in a fixed-size box, and switches its fill
 * colour when activated. Width, height and margin come from constructor arguments when they are
 * positive, otherwise from the field defaults. The radius comes from the progressDotsRadius
 * attribute when it is present. init sets the layout params directly, and onMeasure reports WIDTH
 * by HEIGHT whatever specs the parent passes.
 */
package com.jalteren.lib.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteren.lib.R;

public class JalterenProgressBarItemDot extends View implements IJalterenProgressBarItem {
    /**
     * Defaults in pixels, kept when the matching constructor argument is 0 or negative.
     */
    private int WIDTH = 10;
    private int HEIGHT = 10;
    private int RADIUS = 4;
    private int MARGIN = 10;
    /**
     * Opaque colours in ARGB form: the darker one marks the active step.
     */
    private final int activeColor = 0xff929396;
    private final int inactiveColor = 0xffd0d2d3;
    /**
     * The one paint is reused for every draw, so a colour change in setActivated shows on the next
     * onDraw.
     */
    private Paint circlePaint;

    public JalterenProgressBarItemDot(Context context) {
        super(context);
        init(context, 0, 0, 0, null);
    }

    public JalterenProgressBarItemDot(Context context, int width, int height, int margin, AttributeSet attrs) {
        super(context);

        init(context, width, height, margin, attrs);
    }

    public JalterenProgressBarItemDot(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, 0, 0, 0, attrs);
    }

    private void init(Context context, int width, int height, int margin, AttributeSet attrs) {
        if (width > 0)
            WIDTH = width;

        if (height > 0)
            HEIGHT = height;

        if (margin > 0)
            MARGIN = margin;

        if (attrs != null) {
            // Reads the parent control's styleable, so a radius set on the control's tag applies
            // to every dot built from those attrs.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.JalterenProgressBarControl);
            int N = arr.getIndexCount();

            for (int i = 0; i < N; i++) {
                int attr = arr.getIndex(i);
                if (attr == R.styleable.JalterenProgressBarControl_progressDotsRadius)
                    RADIUS = arr.getDimensionPixelOffset(attr, 4);
            }
            arr.recycle();
        }

        circlePaint = new Paint();
        // Every dot starts inactive; the control activates one afterwards.
        circlePaint.setColor(inactiveColor);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        // LinearLayout params because the dots are added to a LinearLayout, with the same margin
        // on all four sides.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WIDTH, HEIGHT);
        lp.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        this.setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division centres the circle, e.g. WIDTH 11 gives x = 5.
        canvas.drawCircle(WIDTH / 2, HEIGHT / 2, RADIUS, circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces the size computed by super, so the parent's measure specs have no effect.
        setMeasuredDimension(WIDTH, HEIGHT);
    }

    /**
     * The method to set the active state.
     * If true, the circle's color will be different
     * @param activated
     */
    @Override
    public void setActivated(boolean activated) {
        if (activated)
            circlePaint.setColor(activeColor);
        else
            circlePaint.setColor(inactiveColor);
        // Forces a redraw so the new paint colour is drawn.
        invalidate();
    }
}
