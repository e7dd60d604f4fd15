/*
 * Draws a row of round icon buttons joined by short horizontal lines, and can show one of them as
 * selected. init loads three icons, a size and colors from resources and any XML attributes, and
 * sets up two paints. onMeasure fits the width to the icons' size and count, and onDraw spreads
 * the circles across the measured width. setIcons and setSelectedIndex change the state these
 * methods read and trigger a redraw.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.jalteren.sdk.ui.util.CompatUtils;

import jalteren.android.ui.R;

public class MapModeToggle extends View {

    /**
     * Stroke paint shared by the circle outlines and the connecting lines.
     */
    public Paint outlinePaint;
    /**
     * Fill paint whose color is reset for each circle in onDraw.
     */
    public Paint fillPaint;

    public Drawable[] icons;

    /**
     * Index into icons that is drawn with the selected colors. -1 matches no icon, so every circle
     * is drawn unselected.
     */
    public int selectedIndex = -1;

    public int outlineWidth;
    public int outlineColor;

    public int unselectedTint;
    public int unselectedBackground;

    public int selectedTint;
    public int selectedBackground;

    /**
     * Starts in dp and is converted to pixels in init, before any XML override (which is already
     * in pixels) can replace it.
     */
    public int minSize = 20;

    public RectF circleBounds = new RectF();
    public Rect drawableBounds = new Rect();

    public MapModeToggle (Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {

        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);

        Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Three icons loaded by fixed resource ids. Their count sets how many circles are measured
        // and drawn.
        icons = new Drawable[] {
                CompatUtils.getDrawable(context, 2131231137),
                CompatUtils.getDrawable(context, 2131231136),
                CompatUtils.getDrawable(context, 2131231135),
        };

        minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minSize, displayMetrics);

        outlineWidth = resources.getDimensionPixelSize(R.dimen.preferences_map_mode_toggle_outline_width);

        outlineColor = CompatUtils.getColor(context,R.color.preferences_map_mode_toggle_outline_color);

        unselectedTint = CompatUtils.getColor(context,R.color.preferences_map_mode_toggle_unselected_tint);
        unselectedBackground = CompatUtils.getColor(context,R.color.preferences_map_mode_toggle_unselected_background);
        selectedTint = CompatUtils.getColor(context,R.color.preferences_map_mode_toggle_selected_tint);
        selectedBackground = CompatUtils.getColor(context,R.color.preferences_map_mode_toggle_selected_background);

        // Attributes present in the layout override the resource defaults. The TypedArray is
        // recycled even if a read throws.
        if (attrs != null) {
            final TypedArray arr = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.MapModeToggle);
            try {
                minSize = arr.getDimensionPixelSize(0, minSize);
                outlineColor = arr.getColor(1, outlineColor);
                unselectedTint = arr.getColor(6, unselectedTint);
                unselectedBackground = arr.getColor(5, unselectedBackground);
                selectedTint = arr.getColor(4, selectedTint);
                selectedBackground = arr.getColor(2, selectedBackground);
            } finally {
                if (arr != null) {
                    arr.recycle();
                }
            }
        }

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);

        // Outline color and width are fixed here. Only the fill color and the icon tint vary per
        // circle at draw time.
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStrokeWidth(outlineWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    public void onDraw(Canvas canvas) {

        int width = getWidth()  - (getPaddingLeft()+ getPaddingRight());
        int height = getHeight() - (getPaddingTop() + getPaddingBottom());

        float padding = 0.5f;

        // The width is split into n circle diameters plus n-1 gaps of half a diameter. With 300 px
        // of content and three icons: 300 / (3 + 0.5*2) = 75 px per circle and 37.5 px per gap.
        float circleLength =  width / (icons.length + (padding * (icons.length - 1)));
        float halfCircle = circleLength / 2 ;
        float startLeft = getPaddingLeft();
        // Centers the circles vertically in the content area. height/2 uses integer division.
        float startTop = (height/2) - (halfCircle) + getPaddingTop();
        float endLeft = startLeft + circleLength;
        float endTop = startTop + circleLength;
        float left = startLeft;
        float top = startTop;
        float right = endLeft;
        float bottom = endTop;

        // icons alternate with connecting lines: even steps draw an icon, odd steps a line
        int paddingCount = (int) ((icons.length * 2.0f) - 1);
        int iconIndex = 0;

        // Steps for three icons at 300 px: step 0 is a circle at 0–75, step 1 a line from 75 to
        // 112.5, step 2 a circle at 112.5–187.5, step 3 a line to 225, and step 4 a circle at
        // 225–300, filling the width exactly. With an empty icons array no step runs.
        for ( int i = 0; i < paddingCount; i++) {
            boolean active = (i % 2 == 0);
            if (active) {
                circleBounds.set(left,top,right,bottom);
                int backgroundColor = (iconIndex == selectedIndex) ? selectedBackground : unselectedBackground;
                fillPaint.setColor(backgroundColor);
                // The outline is drawn first and the fill over it, so the fill covers the inner
                // half of the centered stroke and only the outer ring stays visible.
                canvas.drawOval(circleBounds, outlinePaint);
                canvas.drawOval(circleBounds, fillPaint);
                Drawable drawable = icons[iconIndex];
                drawableBounds.setEmpty();
                circleBounds.roundOut(drawableBounds);
                // The icon sits inside its circle with an eighth of the circle's width as margin
                // on each side. A 75 px circle gives a 9 px inset and a 57 px icon.
                final int iconPadding = drawableBounds.width() / 8;
                drawableBounds.inset(iconPadding, iconPadding);
                drawable.setBounds(drawableBounds);
                final int tint =   (iconIndex == selectedIndex) ? selectedTint : unselectedTint;
                // SRC_IN recolors the icon's opaque pixels with the tint while keeping its shape.
                drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                drawable.draw(canvas);
                left = right;
                right = left + circleLength;
                iconIndex++;
            } else {
                // The line runs at the circles' vertical center, starting at the previous circle's
                // right edge and lasting half a diameter. The next circle starts where the line
                // ends.
                float padStart = top + halfCircle;
                float padEnd = left + halfCircle;
                canvas.drawLine(left, padStart, padEnd, padStart, outlinePaint);
                left = padEnd;
                right = left + circleLength;
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the sizes of the specs are read, not their modes.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        widthSize = Math.max(widthSize,minSize);
        heightSize = Math.max(heightSize, minSize);

        int iconWidth = 0;
        int iconHeight = 0;

        // The icon size is the largest intrinsic size among the icons, never below minSize.
        // Drawables reporting -1 fall back to minSize.
        iconWidth = Math.max(iconWidth,minSize);
        iconHeight = Math.max(iconHeight,minSize);

        for (Drawable icon : icons) {
            iconWidth = Math.max(iconWidth,icon.getIntrinsicWidth());
            iconHeight = Math.max(iconHeight, icon.getIntrinsicHeight());
        }

        // The width is capped at what the icons need in a row with half-icon gaps, which is 4 icon
        // widths for three icons. For example, 48 px icons with a 500 px spec give 192 px. A zero
        // spec size becomes minSize first and stays minSize after the cap.
        widthSize = Math.min(widthSize, (int) (iconWidth * (icons.length + ((icons.length - 1) * 0.5f))));
        heightSize = Math.min(heightSize, iconHeight);

        // Padding is added after the cap, so the result is the capped content size plus the
        // padding.
        widthSize += (getPaddingLeft() + getPaddingRight());
        heightSize += (getPaddingTop() + getPaddingBottom());

        setMeasuredDimension(widthSize,heightSize);

    }

    /**
     * Requests a layout as well as a redraw, because the measured size depends on the icons' count
     * and intrinsic sizes. The array must not be null, since onDraw and onMeasure both read its
     * length.
     */
    public void setIcons(Drawable[] icons) {
        this.icons = icons;
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws, since the selection changes colors but not size. Values outside the icon range
     * leave every circle unselected.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

}
