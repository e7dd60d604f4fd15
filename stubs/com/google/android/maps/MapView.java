// Stand-in for the Google Maps Android API v1 add-on (com.google.android.maps, not served):
// a plain ViewGroup that keeps a center and a zoom level and projects by Web Mercator
// (256-pixel tiles); it draws no map tiles. Children with MapView.LayoutParams in MODE_MAP
// are placed at their point.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 1;
    private final Projection projection = new Projection(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Latitude span of the view, top edge to bottom edge, in micro-degrees. */
    public int getLatitudeSpan() {
        GeoPoint top = projection.fromPixels(0, 0);
        GeoPoint bottom = projection.fromPixels(0, getHeight());
        return top.getLatitudeE6() - bottom.getLatitudeE6();
    }

    /** Longitude span of the view, left edge to right edge, in micro-degrees. */
    public int getLongitudeSpan() {
        return (int) Math.round(getWidth() * 360E6 / worldSize(zoomLevel));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            int alignment = Gravity.TOP | Gravity.LEFT;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                alignment = lp.alignment;
                if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
                    Point p = projection.toPixels(lp.point, null);
                    x = p.x + lp.x;
                    y = p.y + lp.y;
                } else {
                    x = lp.x;
                    y = lp.y;
                }
            }
            switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL: x -= w / 2; break;
                case Gravity.RIGHT: x -= w; break;
                default: break;
            }
            switch (alignment & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL: y -= h / 2; break;
                case Gravity.BOTTOM: y -= h; break;
                default: break;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    static double worldSize(int zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double lonToX(double lon, double world) {
        return (lon + 180.0) / 360.0 * world;
    }

    static double latToY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double xToLon(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double yToLat(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public int mode = MODE_VIEW;
        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.mode = MODE_MAP;
            this.point = point;
            this.alignment = alignment;
        }
    }
}
