// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: makes
// CameraUpdates; each works out the new camera from the map's camera and view size when it is applied.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1.0f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1.0f);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
        });
    }

    /** Zooms keeping the place under the focus pixel where it is on the screen. */
    public static CameraUpdate zoomBy(final float amount, final Point focus) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            Projection p = map.getProjection();
            double[] f = p.toWorld(focus.x, focus.y);
            double k = Math.pow(2.0, -amount);
            double x = f[0] + (p.targetX - f[0]) * k;
            double y = f[1] + (p.targetY - f[1]) * k;
            return new CameraPosition(Projection.toLatLng(x, y), c.zoom + amount, c.tilt, c.bearing);
        });
    }

    /** Moves the camera target by the given pixels on the screen. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            Projection p = map.getProjection();
            double[] w = p.toWorld(p.centerX + xPixel, p.centerY + yPixel);
            return new CameraPosition(Projection.toLatLng(w[0], w[1]), c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(map -> cameraPosition);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
        });
    }

    /** Fits the bounds into the map view less the padding (pixels on each side); north up, no tilt. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            int width = map.viewWidth();
            int height = map.viewHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the"
                        + " map view. Either wait until layout has occurred or use"
                        + " newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify the map's dimensions.");
            }
            int[] mapPadding = map.padding();
            return fit(bounds, width - mapPadding[0] - mapPadding[2], height - mapPadding[1] - mapPadding[3], padding,
                    map.density());
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(map -> fit(bounds, width, height, padding, map.density()));
    }

    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double x1 = Projection.worldX(bounds.southwest.longitude);
        double x2 = Projection.worldX(bounds.northeast.longitude);
        if (x2 < x1) {
            x2 += 1.0;
        }
        double y1 = Projection.worldY(bounds.northeast.latitude);
        double y2 = Projection.worldY(bounds.southwest.latitude);
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double worldPx = 256.0 * density;
        double zx = x2 > x1 ? w / ((x2 - x1) * worldPx) : Double.POSITIVE_INFINITY;
        double zy = y2 > y1 ? h / ((y2 - y1) * worldPx) : Double.POSITIVE_INFINITY;
        double k = Math.min(zx, zy);
        float zoom = Double.isInfinite(k) ? GoogleMap.MAX_ZOOM : (float) (Math.log(k) / Math.log(2.0));
        double cx = (x1 + x2) / 2.0;
        cx -= Math.floor(cx);
        return new CameraPosition(Projection.toLatLng(cx, (y1 + y2) / 2.0), zoom, 0.0f, 0.0f);
    }
}
