package com.jalteren.lib.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * Returns true when the current screen width is smaller than the current hight of the screen. So
     * it returns true when the phone is in portrait mode.
     *
     * @param context the calling context.
     * @return true when the screen height is bigger than the screen width.
     */
    public static boolean isPortraitMode(final Context context) {
        final DisplayMetrics metrics = getDisplayMetrics(context);
        // A square screen counts as landscape.
        return metrics.widthPixels < metrics.heightPixels;
    }

    /**
     * Cut the rectangle to the given size. The rectangle will preserve its center.
     *
     * @param rect The rectangle to cut
     * @param specWidth The width to cut the rect down to
     * @param specHeigh The height to cut the rect down to
     */
    public static void cutRect(final Rect rect, final int specWidth, final int specHeigh) {

        // Cut width
        int dw = rect.width() - specWidth;

        // Only shrinks. Each side loses half the excess, rounded down, so an odd excess leaves one
        // extra pixel. Example: width 11, specWidth 6 gives dw 5, 2 per side, width 7.
        if (dw > 0) {
            rect.left += dw / 2;
            rect.right -= dw / 2;
        }

        // Cut height
        dw = rect.height() - specHeigh;
        // Same rule for height.
        if (dw > 0) {
            rect.top += dw / 2;
            rect.bottom -= dw / 2;
        }
    }

    /**
     * Rotates the given rectangle and returns the bound rectangle that bounds the result
     * coordinates
     *
     * @param rect the rectangle
     * @param rad the rotation in degrees
     * @return the bounding rectangle
     */
    public static Rect rotateRect(final Rect rect, final float rad) {
        // rad is in degrees. All four corners are rotated about the center and the result is their
        // axis-aligned bounding box. Casts truncate toward zero, so fractional edges can shift by
        // up to one pixel.
        final Rect result = new Rect();
        final float[] points = new float[2];

        points[0] = rect.left;
        points[1] = rect.top;
        // Integer center: an odd width puts it half a pixel left of the true center.
        final int cenX = (rect.left + rect.right) / 2;
        final int cenY = (rect.top + rect.bottom) / 2;
        adjustCoords(points, cenX, cenY, rad);
        // The first corner seeds all four edges, and the other corners only widen them.
        result.left = (int) points[0];
        result.top = (int) points[1];
        result.right = (int) points[0];
        result.bottom = (int) points[1];

        points[0] = rect.right;
        points[1] = rect.top;
        adjustCoords(points, cenX, cenY, rad);
        result.left = (int) Math.min(result.left, points[0]);
        result.top = (int) Math.min(result.top, points[1]);
        result.right = (int) Math.max(result.right, points[0]);
        result.bottom = (int) Math.max(result.bottom, points[1]);

        points[0] = rect.right;
        points[1] = rect.bottom;
        adjustCoords(points, cenX, cenY, rad);
        result.left = (int) Math.min(result.left, points[0]);
        result.top = (int) Math.min(result.top, points[1]);
        result.right = (int) Math.max(result.right, points[0]);
        result.bottom = (int) Math.max(result.bottom, points[1]);

        points[0] = rect.left;
        points[1] = rect.bottom;

        adjustCoords(points, cenX, cenY, rad);
        result.left = (int) Math.min(result.left, points[0]);
        result.top = (int) Math.min(result.top, points[1]);
        result.right = (int) Math.max(result.right, points[0]);
        result.bottom = (int) Math.max(result.bottom, points[1]);

        return result;
    }

    private static void adjustCoords(final float[] inxy, final int cenX, final int cenY,
            final float rad) {
        float x = inxy[0];
        float y = inxy[1];
        int i = 0;
        final int centerX = cenX;
        final int centerY = cenY;
        float s, c;
        float tempx, tempy;
        // rad is given in degrees
        final float radians = (float) (rad * Math.PI / 180);
        s = (float) Math.sin(radians);
        c = (float) Math.cos(radians);

        tempx = x - centerX;
        tempy = y - centerY;
        x = (tempx * c) - (tempy * s);
        y = (tempx * s) + (tempy * c);
        x = x + centerX;
        y = y + centerY;

        inxy[i] = x;
        i++;
        inxy[i] = y;
    }

    public static int convertDip2Pixels(final Context context, final int value) {
        // The result truncates. For example, 10 dip at density 1.5 gives 15, and 3 dip gives 4,
        // with 4.5 truncated.
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context
                .getResources()
                .getDisplayMetrics()));
    }
}
