package com.jalteren.sdk.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.utils.UserPreferences;

import com.google.maps.android.ui.SquareTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for drawing marker text, placing points around a marker and formatting distances
 * for display.
 */
public class DisplayUtils {
    // =========================================================================
    // Nested Definitions
    // =========================================================================

    public static enum DistanceWidth {
        /**
         * Selects which of the two distance format strings getFormattedDistance uses.
         */
        NARROW, SHORT
    }

    // =========================================================================
    // Static Accessors
    // =========================================================================

    /**
     * Adds the specified text (centered) to the specified Bitmap
     */
    public static Bitmap drawTextToBitmap(Bitmap bitmap, int fillColor, float textSize, String text) {
        Bitmap modifiableBitmap;

        // Don't operate on a bitmap that has been recycled.
        if (bitmap.isRecycled()) {
            // A recycled bitmap gives null, so callers must handle null. Otherwise the input is
            // never drawn on; a mutable copy is returned.
            return null;
        } else {
            // Ensure that the bitmap isn't immutable.
            Bitmap.Config configToUse = bitmap.getConfig();

            // getConfig() can return null for some bitmap formats, and copy() needs a real config,
            // so ARGB_8888 is used then.
            if (configToUse == null) {
                configToUse = Bitmap.Config.ARGB_8888;
            }

            // The copy must be mutable, because a Canvas cannot be built on an immutable bitmap.
            modifiableBitmap = bitmap.copy(configToUse, true);
        }

        // Create and set up the canvas
        Canvas canvas = new Canvas(modifiableBitmap);

        // Create the paint, ensuring that it is anti-aliased
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // If the Helvetica family is missing, Typeface.create gives the default family, still
        // bold.
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setTextSize(textSize);
        // With CENTER alignment, xpos marks the middle of the text, so the text width is never
        // subtracted.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(tf);

        // Calculate the bounds of the text
        Rect textBounds = new Rect();
        // The text must not be null. It is measured with the final paint so the height matches
        // what is drawn.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Calculate the position of the text
        int xpos = modifiableBitmap.getWidth() / 2;
        // ypos is the baseline. For a bitmap 100 px high and text 20 px high, (100 + 20) / 2.5 =
        // 48, a little above the centre line at 50.
        int ypos = (int) ((modifiableBitmap.getHeight() + textBounds.height()) / 2.5);

        // Draw the text.
        canvas.drawText(text, xpos, ypos, paint);

        return modifiableBitmap;
    }

    /**
     * <p>
     * Returns the north, south, west and east points around the provided center point. The offsets are the bounding box size
     * scaled from map view pixels to the extent of the displayed region, multiplied by the given distance factors.
     * </p>
     * <ul>
     * <li>
     * <strong>NOTE:</strong>
     * Care should be taken with this method, as limits are NOT defined. It's possible for this method to accept (and subsequently return) points that
     * have crossed the 180 meridian.
     * </li>
     * <li> An empty list is returned if any size is zero or the displayed region has no extent. </li>
     * </ul>
     */
    public static List<LatLng> getBoundingPointsForMarker(int boundingBoxWidth,
            int boundingBoxHeight,
            LatLng centerPoint,
            LatLngBounds displayedRegion,
            double distExtentNewN,
            double distExtentNewS,
            double distExtentNewW,
            double distExtentNewE,
            double mapViewWidth,
            double mapViewHeight) {
        // Zero box sizes give an empty list rather than four points on the centre.
        if ((boundingBoxWidth == 0) || (boundingBoxHeight == 0)) {
            return Collections.emptyList();
        }

        // Guards the division by the map view size below.
        if ((mapViewWidth == 0) || (mapViewHeight == 0)) {
            return Collections.emptyList();
        }

        LatLng southwestCorner = displayedRegion.southwest;
        LatLng northeastCorner = displayedRegion.northeast;

        // Validate that the displayed region has a non-zero extent.
        if ((Double.compare(northeastCorner.latitude, southwestCorner.latitude) == 0) ||
            (Double.compare(northeastCorner.longitude, southwestCorner.longitude) == 0)) {
            return Collections.emptyList();
        }

        // The degree offset is box pixels over view pixels times the extent. A 40 px box in an 800
        // px high view over 0.2° latitude gives 0.01°, and with distExtentNewN 1.5 the north point
        // sits 0.015° above the centre.
        double latExt = (northeastCorner.latitude - southwestCorner.latitude);
        double lngExt = (northeastCorner.longitude - southwestCorner.longitude);

        // The list of points that define the bounding box.
        List<LatLng> points = new ArrayList<>(4);

        // Calculate North point
        LatLng newNPoint = new LatLng(centerPoint.latitude + ((boundingBoxHeight / mapViewHeight) * latExt) * distExtentNewN, centerPoint.longitude);
        // Calculate South Point
        LatLng newSPoint = new LatLng(centerPoint.latitude - ((boundingBoxHeight / mapViewHeight) * latExt) * distExtentNewS, centerPoint.longitude);
        // Calculate West point
        LatLng newWPoint = new LatLng(centerPoint.latitude, centerPoint.longitude - ((boundingBoxWidth / mapViewWidth * lngExt) * distExtentNewW));
        // Calculate East point
        LatLng newEPoint = new LatLng(centerPoint.latitude, centerPoint.longitude + ((boundingBoxWidth / mapViewWidth * lngExt) * distExtentNewE));
        // ...and add them to the list
        points.add(newNPoint);
        // The order is always N, S, W, E; a non-empty result always has exactly four points.
        points.add(newSPoint);
        points.add(newWPoint);
        points.add(newEPoint);

        return points;
    }

    /**
     * The number is printed as passed; only the unit label follows the user preference, so no
     * conversion between kilometres and miles happens here.
     */
    public static CharSequence getFormattedDistance(Context context,
            double distanceInKilometers,
            DistanceWidth width,
            NumberFormat numberFormat) {
        String units;

        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.MILES) {
            units = context.getString(R.string.jalteren_units_miles);
        } else {
            units = context.getString(R.string.jalteren_units_km);
        }

        // A null width throws NullPointerException from the switch. The empty-string default is
        // reached only by a constant not listed here.
        switch (width) {
            case NARROW:
                // The format arguments are the formatted number, then the unit label.
                return String.format(context.getString(R.string.jalteren_distance_format_narrow),
                        numberFormat.format(distanceInKilometers),
                        units);
            case SHORT:
                return String.format(context.getString(R.string.jalteren_distance_format_short),
                        numberFormat.format(distanceInKilometers),
                        units);

            default:
                return "";
        }
    }

    /**
     * Returns the text size needed for a string to be drawn in the map with the given width in pixels.
     */
    public static float getTextSizeForWidth(Paint textPaint, float desiredWidth, String text) {
        // Pick a reasonably large value for the test.
        final float testTextSize = 48f;

        // Get the bounds of the text, using our testTextSize.
        textPaint.setTextSize(testTextSize);
        // The caller's paint is left at size 48; set the returned size on it before drawing.
        Rect bounds = new Rect();
        // Size scales linearly with width: if the text is 240 px wide at 48, a desired width of
        // 120 gives 24. Empty text measures 0 wide, so the result is infinite, or NaN when the
        // desired width is also 0.
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of our testTextSize.
        return testTextSize * desiredWidth / bounds.width();
    }

    /**
     * Each call returns a new view with WRAP_CONTENT sizing and the id R.id.amu_text.
     */
    public static SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.amu_text);

        return squareTextView;
    }
}
