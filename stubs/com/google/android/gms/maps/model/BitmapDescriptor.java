// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: an
// image for a marker or ground overlay, kept as given (a bitmap, a drawable resource or a default-marker hue).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    /** Size of the default marker image in dp; the stand-in draws no marker, it only hit-tests this box. */
    static final int DEFAULT_MARKER_WIDTH_DP = 32;
    static final int DEFAULT_MARKER_HEIGHT_DP = 48;

    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** Width and height of the image in pixels, as drawn on a map in the given context. */
    public int[] getSize(Context context) {
        if (bitmap != null) {
            return new int[] {bitmap.getWidth(), bitmap.getHeight()};
        }
        if (resourceId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resourceId, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                return new int[] {options.outWidth, options.outHeight};
            }
        }
        float density = context.getResources().getDisplayMetrics().density;
        return new int[] {Math.round(DEFAULT_MARKER_WIDTH_DP * density), Math.round(DEFAULT_MARKER_HEIGHT_DP * density)};
    }

    @Override
    public String toString() {
        if (bitmap != null) {
            return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        }
        if (resourceId != 0) {
            return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
        }
        return "BitmapDescriptor{default marker, hue " + hue + "}";
    }
}
