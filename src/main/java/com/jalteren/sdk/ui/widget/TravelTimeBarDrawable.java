/*
 * Draws a travel time as a vertical bar whose height follows travelTime over maxTravelTime, with
 * the number in white near the bar's top. setTravelTime stores the values and calls layoutBar,
 * which sizes the text to half the width, computes the padding, barTop and barMiddle, and rebuilds
 * two vertical gradients from the quality colors. onBoundsChange reruns that layout. draw paints a
 * rounded upper part down to barMiddle and a square lower part that overlaps it by cornerSize, so
 * only the top corners look rounded, then the label.
 */
package com.jalteren.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.jalteren.sdk.model.TravelTime;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.DisplayUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;

/**
 * Draws bar with travel time.
 */
public class TravelTimeBarDrawable extends Drawable {

    /**
     * Context
     */
    public final Context context;

    /**
     * Caches cornerSize attribute scale
     */
    public final int cornerSize;

    /**
     * Current bar position in pixels
     */
    public int barTop;

    /**
     * Controlls color gradients
     */
    public int barMiddle;

    /**
     * Contains current travel time
     */
    public int travelTime;

    /**
     * Contains max travel time
     */
    public int maxTravelTime;

    /***
     * Horizontal padding in pixels
     */
    public int horizontalPadding;

    /**
     * Text bounds
     */
    public final Rect textBounds = new Rect();

    /**
     * Colors for drawing - state
     */
    public int quality;

    /**
     * Drawing canvas - painters
     */
    public final Paint topPaint = new Paint();

    /**
     * Fills from cornerSize above barMiddle to the bottom with the lower gradient.
     */
    public final Paint bottomPaint = new Paint();

    public final Paint textPaint = new Paint();

    /**
     * Creates drawable for route.
     */
    public TravelTimeBarDrawable(Context context, TravelTime route, int routeId, int maxTime) {
        this.context = context;
        cornerSize = context.getResources().getDimensionPixelSize(R.dimen.travel_time_bar_corner_size);
        // Quality comes from the route's quality enum ordinal for routeId.
        setTravelTime(route, routeId, maxTime);
    }

    /**
     * Creates drawable for route.
     */
    public TravelTimeBarDrawable(
        Context context,
        int routeTime,
        int index,
        int maxTime,
        int quality) {
        this.context = context;
        cornerSize = context.getResources().getDimensionPixelSize(R.dimen.travel_time_bar_corner_size);
        setTravelTime(routeTime, index, maxTime, quality);
    }

    @Override
    public void setAlpha(int alpha) {
        // no op.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // no op
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        layoutBar();
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    /**
     * Draw the bar drawable
     */
    public final void drawBar(Canvas c) {
        // draw the top rounded bar (with background gradient)
        RectF r = new RectF(0, barTop, getIntrinsicWidth(), barMiddle);
        // All four corners are rounded here; the lower two are covered by the rectangle drawn
        // next.
        c.drawRoundRect(r, cornerSize, cornerSize, topPaint);

        // now draw the bottom rect slice for the root bar
        Rect rr = new Rect(0, barMiddle - cornerSize, getIntrinsicWidth(), getIntrinsicHeight());
        // Starts cornerSize above barMiddle so it hides the lower rounded corners of the top part.
        c.drawRect(rr, bottomPaint);
    }

    public final void drawLabel(Canvas c) {
        // Centered horizontally by Align.CENTER; the baseline sits padding plus text height below
        // barTop, so the text top lands one padding under the bar top.
        c.drawText(
            String.valueOf(travelTime),
            getIntrinsicWidth() / 2,
            barTop + horizontalPadding + textBounds.height(),
            textPaint);
    }

    @Override
    public void draw(Canvas c) {
        drawBar(c);
        drawLabel(c);
    }

    public final void configureTextPaint() {
        // reset clears earlier settings before the size is fitted again.
        textPaint.reset();
        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        String text;
        // Text is fitted to half the width, leaving a quarter on each side.
        float textWidth = getIntrinsicWidth() * 0.5f;

        // Single-digit values are measured as two digits
        text = travelTime < 10 ? String.valueOf(travelTime * 10) : String.valueOf(travelTime);
        textPaint.setTextSize(DisplayUtils.getTextSizeForWidth(textPaint, textWidth, text));
        // Bounds come from the measured string, so a value like 5 gets the height of "50".
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
    }

    public final void layoutBar() {
        configureTextPaint();

        // Equals a quarter of the width; example: width 40 gives 10. It also serves as the
        // vertical gap around the label.
        horizontalPadding = (int)((getIntrinsicWidth() - getIntrinsicWidth() * 0.5f) / 2);
        // Bar height is proportional to travelTime over maxTravelTime. Example: height 100, width
        // 40, travel time 30 of 60 and text height 12 give min(50, 100 - 12 - 20) = 50, and
        // barMiddle is then 75.
        barTop = Math.min((int)(getIntrinsicHeight() -
                                (double)travelTime / maxTravelTime * getIntrinsicHeight()),
            getIntrinsicHeight() - textBounds.height() - horizontalPadding * 2);

        barMiddle = (barTop + getIntrinsicHeight()) / 2;
        // Rebuilt here because the gradients depend on barMiddle and the height.
        updateGradients();
    }

    public final void updateGradients() {
        int colorFromStart = RouteColorUtils.getQualityColor(context, quality).colorLight;
        int colorFromFinish = RouteColorUtils.getQualityColor(context, quality).colorNormal;

        // top
        topPaint.reset();
        // Runs from the normal color at the top of the bounds, not at barTop, to the light color
        // at barMiddle.
        topPaint.setShader(
            new LinearGradient(0, 0, 0, barMiddle, colorFromFinish, colorFromStart, Shader.TileMode.CLAMP));
        // bottom.
        bottomPaint.reset();
        // Runs back from light at barMiddle to normal at the bottom, so the lightest band sits at
        // barMiddle.
        bottomPaint.setShader(new LinearGradient(
            0, barMiddle, 0, getIntrinsicHeight(), colorFromStart, colorFromFinish, Shader.TileMode.CLAMP));
    }

    public void setTravelTime(TravelTime route, int routeId, int maxTime) {
        // routeId serves both as the index and as the key for the route's quality.
        setTravelTime(
            route.getTravelTime(),
            routeId,
            maxTime,
            route.getRouteQuality(routeId).ordinal());
    }

    public void setTravelTime(int routeTime, int index, int maxTime, int quality) {
        this.quality = quality;
        this.travelTime = routeTime;
        this.maxTravelTime = maxTime;

        // Layout uses the current bounds, which may still be empty at construction; onBoundsChange
        // lays out again once bounds arrive.
        layoutBar();
        invalidateSelf();
    }
}
