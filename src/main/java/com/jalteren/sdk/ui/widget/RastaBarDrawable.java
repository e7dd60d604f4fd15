/*
 * Renders a route's traffic as a horizontal bar split into colored segments, one per speed bucket,
 * each placed by its offsets as a fraction of the route's end offset. setRoute turns buckets into
 * Segments. updateShaders paints each enabled layer into a bitmap the size of the bounds, using
 * the dark, normal or light swatch colors and recoloring the part before progress with the
 * secondary route color, then wraps it as a BitmapShader on one of three paints. draw fills up to
 * three nested rounded rectangles with those paints, and flag values 1, 2 and 4 choose the layers.
 * Shaders are rebuilt when bounds, route or progress change, and building is skipped while the
 * bounds are empty.
 */
package com.jalteren.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.ColorSwatch;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.utils.Flags;

/**
 * Rasta bar - represents single route traffic using route traffic query results.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class RastaBarDrawable extends Drawable {

    public final Context context;

    public final float maxCornerRadius;

    // Fractions of bar width in route order; when there is no bucket data it holds one full-width
    // segment.
    public Segment[] segments;

    public final Flags flags;

    // Index 0 is the outer layer (flag 1), 1 the inner layer (flag 2) and 2 the highlight (flag
    // 4); the paints are created on the first shader build.
    public Paint[] paints = new Paint[3];

    // Fraction of the route already passed; drawSegment caps it at full width.
    public double progress;

    // Read from resources in draw only while flag 1 is on; otherwise it stays 0, so the inner and
    // highlight layers are not inset vertically.
    public float strokeWidth;

    /**
     * Create a new Rasta bar for route overview
     * @param context are context
     * @param route for presentation
     * @param flag combined bit flags (0..7) that configure the displayed content
     */
    public RastaBarDrawable(Context context, Route route, int flag) {

        // Check that we are always with a valid value
        if ((flag < 0) || (flag > 0x07)) {
            // Any combination of the three layer values 1, 2 and 4 is allowed; for example, 5
            // draws the outer and highlight layers.
            throw new IllegalArgumentException("illegal attribute was set : attribute = " + flag);
        }

        flags = new Flags(flag);
        this.context = context;
        maxCornerRadius =
            context.getResources().getDimension(R.dimen.rasta_bar_corners_max_radius);
        // Runs after context is set because it resolves colors; bounds are still empty here, so no
        // shader is built yet.
        setRoute(route);
    }

    @Override
    public void setAlpha(int alpha) {
        // dummy
    }

    @Override
    public int getOpacity() {
        // Reported as opaque regardless of content; alpha and color filters are ignored.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // dummy
    }

    public void setProgress(double progress) {
        this.progress = progress;
        // Every call reallocates the layer bitmaps for the new progress.
        updateShaders();
        invalidateSelf();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The bitmaps match the bounds size, so they are rebuilt for the new bounds.
        updateShaders();
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size mirrors the bounds, so it is zero until setBounds is called.
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    /**
     * Updates gradients for the shader based on the list of speed buckets from the route.
     *
     * @param route route to extract buckets from.
     */
    public void setRoute(Route route) {
        int size;
        // A null route or null bucket list counts as no data.
        if ((route == null) || (route.getSpeedBuckets() == null)) {
            size = 0;
        } else {
            size = route.getSpeedBuckets().size();
        }

        if (size > 0) {
            segments = new Segment[size];
            // Normalizes by the last bucket's end offset. Example: buckets 0–300 and 300–1000 give
            // segments 0–0.3 and 0.3–1.0. A zero end offset makes the fractions NaN or infinite.
            double totalOffset =
                route.getSpeedBuckets().get(segments.length - 1).getEndOffset();

            for (int i = 0; i < size; ++i) {
                Route.Bucket bucket = route.getSpeedBuckets().get(i);

                segments[i] = new Segment();
                segments[i].start = (float)(bucket.getStartOffset() / totalOffset);
                segments[i].end = (float)(bucket.getEndOffset() / totalOffset);
                segments[i].swatch =
                    RouteColorUtils.getQualityColor(context, bucket.getSpeedBucketID());
            }
        } else {
            Segment segment = new Segment();
            segment.start = 0;
            segment.end = 1;
            // With no data, one full-width segment uses the quality color for -1.
            segment.swatch = RouteColorUtils.getQualityColor(context, -1);
            segments = new Segment[]{segment};
        }
        updateShaders();
        invalidateSelf();
    }

    public final void drawSegment(Segment segment, Canvas canvas, Paint paint, boolean elapsed) {
        // Splits the segment at the progress point. The part already passed is recolored with the
        // secondary route color (dark for the elapsed layer, normal otherwise), and the rest keeps
        // the caller's paint color. Example: width 200, segment 0.25–0.75, progress 0.5: 100–150
        // in the swatch color, 50–100 in the secondary color.
        float startPoint = segment.start * getIntrinsicWidth();
        float endPoint = segment.end * getIntrinsicWidth();
        float progressPoint =
            Math.min((float)progress * getIntrinsicWidth(), getIntrinsicWidth());

        if (progressPoint > startPoint && progressPoint < endPoint) {
            // The remaining part is drawn first because the paint color is overwritten next;
            // callers reset the color for each segment.
            canvas.drawRect(progressPoint, 0, endPoint, getIntrinsicHeight(), paint);
            if (elapsed) {
                paint.setColor(RouteColorUtils.getSecondaryRouteColor(context).colorDark);
            } else {
                paint.setColor(RouteColorUtils.getSecondaryRouteColor(context).colorNormal);
            }
            canvas.drawRect(startPoint, 0, progressPoint, getIntrinsicHeight(), paint);
        } else if (progressPoint >= endPoint) {
            if (elapsed) {
                paint.setColor(RouteColorUtils.getSecondaryRouteColor(context).colorDark);
            } else {
                paint.setColor(RouteColorUtils.getSecondaryRouteColor(context).colorNormal);
            }
            canvas.drawRect(startPoint, 0, endPoint, getIntrinsicHeight(), paint);
        } else {
            canvas.drawRect(startPoint, 0, endPoint, getIntrinsicHeight(), paint);
        }
    }

    public final void updateShaders() {
        // Bitmap.createBitmap rejects zero width or height, so building waits for real bounds.
        if (segments == null || getIntrinsicHeight() == 0 || getIntrinsicWidth() == 0) {
            return;
        }

        if (paints[0] == null) {
            paints[0] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[1] = new Paint(paints[0]);
            paints[2] = new Paint(paints[0]);
        }

        // Scratch paint whose color each loop sets before drawSegment, since drawSegment may
        // change it.
        Paint r = new Paint(Paint.ANTI_ALIAS_FLAG);
        r.setStyle(Paint.Style.FILL);
        // flag 1: outer stroke layer, flag 2: inner fill layer, flag 4: upper highlight layer
        if (flags.isOn(1)) {
            // CLAMP mapping keeps each bitmap aligned with the drawable's own coordinates, so the
            // rounded rectangles in draw show segments at the same x positions.
            Bitmap bitmap =
                Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            for (Segment segment : segments) {
                r.setColor(segment.swatch.colorDark);
                drawSegment(segment, canvas, r, true);
            }
            Shader shaderDark =
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paints[0].setShader(shaderDark);
        }

        if (flags.isOn(2)) {
            Bitmap bitmap =
                Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            for (Segment segment : segments) {
                r.setColor(segment.swatch.colorNormal);
                drawSegment(segment, canvas, r, false);
            }

            Shader shaderBright =
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paints[1].setShader(shaderBright);
        }

        if (flags.isOn(4)) {
            Bitmap bitmap =
                Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            for (Segment segment : segments) {
                r.setColor(segment.swatch.colorLight);
                drawSegment(segment, canvas, r, false);
            }

            Shader shaderBright =
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paints[2].setShader(shaderBright);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // Half the height, using integer division, capped by the dimension. Example: height 20 and
        // a maximum of 6 give 6.
        float radius = Math.min(getIntrinsicHeight() / 2, maxCornerRadius);

        if (flags.isOn(1)) {
            strokeWidth = context.getResources().getDimension(R.dimen.rasta_bar_stroke_width);
            CompatUtils.drawRoundRect(canvas, 0, 0, getIntrinsicWidth(), getIntrinsicHeight(),
                radius, radius, paints[0]);
        }

        if (flags.isOn(2)) {
            // Example: width 200, height 20, stroke 2: outer 0,0–200,20; inner 2,2–198,18;
            // highlight 4,2–196,10, covering only the upper half.
            CompatUtils.drawRoundRect(canvas, strokeWidth, strokeWidth,
                getIntrinsicWidth() - strokeWidth, getIntrinsicHeight() - strokeWidth, radius,
                radius, paints[1]);
        }

        if (flags.isOn(4)) {
            CompatUtils.drawRoundRect(canvas, strokeWidth * 2, strokeWidth,
                getIntrinsicWidth() - (strokeWidth * 2), (getIntrinsicHeight() / 2), radius,
                radius, paints[2]);
        }
    }

    // Start and end are fractions of bar width, and the swatch supplies the dark, normal and light
    // colors for the layers.
    public static final class Segment {
        public float start;
        public float end;
        public ColorSwatch swatch;
    }
}
