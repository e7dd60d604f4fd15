/*
 * Draws a set of routes as a Google Maps tile overlay by rendering them into PNG tiles on demand.
 * displayRoutes projects each route and its speed buckets into Path objects in 256-unit spherical
 * Mercator world coordinates and grows a padded bounding box. It then re-adds the overlay so the
 * map asks again for tiles. getTile copies the paths and bounds under the shared lock, skips tiles
 * outside the zoom range or the box, and draws onto a pooled bitmap scaled by zoom and screen
 * density. Paints are cached per thread because tiles may be requested concurrently.
 */
package com.jalteren.sdk.ui.map.routes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.RoutesConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.ui.util.ZoomToRoute;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteOverlay implements TileProvider {
    public final int qualityColorUnknown;
    public final int qualityColorLevel0;
    public final int qualityColorLevel1;
    public final int qualityColorLevel2;
    public final int qualityColorLevel3;
    public final int secondaryColor;
    public final int secondaryDarkColor;
    public TileOverlay tileOverlay;
    public final float minZoom;
    public final float maxZoom;
    public int lineWidth;
    public int outlineColor;
    public int tileSize;
    public float scale = 1.0f;
    public final SphericalMercatorProjection projection;
    public final GoogleMap map;
    public int selectedIndex;
    /**
     * Guards routePaths and bounds, which displayRoutes writes while getTile reads them from map
     * tile threads.
     */
    public final Object lock = new Object();

    /**
     * One Paint per rendering thread, so concurrent getTile calls never change each other's stroke
     * width, cap or color.
     */
    public final ThreadLocal<Paint> paintCache;
    /**
     * Holds up to five tileSize bitmaps for reuse between tiles; drawTileBitmap clears each one
     * before drawing.
     */
    public final androidx.core.util.Pools.SimplePool<Bitmap> bitmapPool;
    /**
     * The selected route is inserted at position 0 by displayRoutes; drawTileBitmap draws the
     * entry at the selectedIndex field last, with selected styling.
     */
    public final ArrayList<RoutePath> routePaths = new ArrayList<>();
    /**
     * Union of all route points in projection world units (0 to 256), padded by 5% per side;
     * getTile checks tile rectangles against it.
     */
    public final RectF bounds = new RectF();

    /**
     * The overlay sits at z-index 1 and takes its tiles from this object; the handle is kept so
     * clear and displayRoutes can remove it.
     */
    public final void addTileOverlay(GoogleMap map) {
        TileOverlayOptions mapTilerOps = new TileOverlayOptions();
        mapTilerOps.tileProvider(this);
        mapTilerOps.zIndex(1.0f);
        tileOverlay = map.addTileOverlay(mapTilerOps);
    }

    public final Paint createPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
        paint.setColor(outlineColor);

        return paint;
    }

    /**
     * Square caps are used for buckets, so adjacent speed segments meet without round caps
     * overlapping at their joints.
     */
    public final void drawBuckets(Canvas canvas, Paint paint, float widthLine, List<PathBucket> buckets) {
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(widthLine);
        int size = buckets.size();
        PathBucket bucket;
        for (int i = 0; i < size; i++) {
            bucket = buckets.get(i);
            setBucketColor(paint, bucket.speedId);
            canvas.drawPath(bucket.path, paint);
        }
    }

    /**
     * Removing the overlay drops tiles the map already holds; displayRoutes calls this while
     * holding the lock, which works because Java monitors are reentrant.
     */
    public void clear() {
        synchronized (lock) {
            routePaths.clear();
        }

        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
    }

    /**
     * Round caps on the full-route stroke give the rounded outline that the narrower bucket
     * strokes are drawn over.
     */
    public final void drawPath(Canvas canvas, Paint paint, Path path, int color, float widthLineMap) {
        paint.setStrokeWidth(widthLineMap);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    /**
     * Does nothing for a null or empty list, so the routes already shown stay visible.
     */
    public void displayRoutes(final List<? extends Route> routes, int selectedIndex) {
        if (routes == null || routes.size() < 1) {
            return;
        }

        synchronized (lock) {
            clear();

            // setEmpty zeroes the rect, which buildPath reads as "no point yet" so the first route
            // point seeds the box.
            bounds.setEmpty();

            for (int i = 0, rl = routes.size(); i < rl; i++) {
                Route route = routes.get(i);
                RoutePath routePath = new RoutePath();

                List<LatLng> latLngList = GeoUtils.pointsToLatLng(route.getPoints());

                routePath.path = buildPath(latLngList, bounds);

                List<Route.Bucket> buckets = route.getSpeedBuckets();

                if (buckets == null || buckets.isEmpty()) {
                    // A route without speed buckets is drawn as one bucket over all of its points;
                    // its ID 254 gives it qualityColorUnknown if selected.
                    buckets = Collections.<Route.Bucket>singletonList(new EmptyBucket(route));
                }

                for (Route.Bucket speedBucket : buckets) {
                    PathBucket pathBucket = new PathBucket();

                    List<LatLng> pathsBucketPoints = GeoUtils.pointsToLatLng(speedBucket.getSpeedBucketPoints());

                    // Bucket paths pass null because the route's own path already contributed
                    // every point to the bounds.
                    pathBucket.path = buildPath(pathsBucketPoints, null);

                    // Only the selected route is colored by speed
                    if (i == selectedIndex) {
                        pathBucket.speedId = speedBucket.getSpeedBucketID();
                    }

                    routePath.buckets.add(pathBucket);
                }

                // The selected route is kept first in the list
                if (i == selectedIndex) {
                    routePaths.add(0, routePath);
                } else {
                    routePaths.add(routePath);
                }
            }

            // Expand the bounds by 5% on each side
            double pad = (bounds.right - bounds.left) * 0.05;
            double pad2 = (bounds.bottom - bounds.top) * 0.05;

            // Example: a box from 100 to 120 wide gets pad 1, so it becomes 99 to 121.
            this.bounds.left = (float) (this.bounds.left - pad);
            this.bounds.right = (float) (this.bounds.right + pad);
            this.bounds.top = (float) (this.bounds.top - pad2);
            this.bounds.bottom = (float) (this.bounds.bottom + pad2);

            if (tileOverlay != null) {
                tileOverlay.remove();
                tileOverlay = null;
            }

            // Adding a new overlay makes the map request every visible tile again, so the new
            // paths appear.
            addTileOverlay(map);
        }
    }

    /**
     * Stroke widths are divided by currentScale because the canvas matrix multiplies them back, so
     * lines keep a fixed pixel width at every zoom.
     */
    public final void drawRoute(Canvas canvas, final RoutePath route, float currentScale, boolean isSelected) {
        if (canvas == null || route == null) {
            return;
        }

        Paint paint = paintCache.get();
        if (paint == null) {
            paint = createPaint();
            paintCache.set(paint);
        }
        // Example: lineWidth 16 and currentScale 8 give 2 world units, which is 16 pixels on the
        // tile.
        drawPath(canvas, paint, route.path, isSelected ? outlineColor : secondaryDarkColor, lineWidth / currentScale);
        // The bucket stroke is narrower than the outline so the outline color shows at the edges:
        // 16/1.6 = 10 px for the selected route, about 13.9 px for the others.
        drawBuckets(canvas, paint, lineWidth / currentScale / (isSelected ? 1.6f : 1.15f), route.buckets);
    }

    public final void drawTileBitmap(Canvas canvas, ArrayList<RoutePath> routePaths, int x, int y, int zoom) {

        if (canvas == null || routePaths == null || routePaths.isEmpty()) {
            return;
        }

        canvas.save();
        // Pooled bitmaps still hold the last tile, so every pixel is cleared to transparent before
        // drawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        final Matrix matrix = new Matrix();
        // World width 256 times 2^zoom is the map width in dp, and scale turns that into tile
        // pixels.
        final float currentScale = (float) Math.pow(2, zoom) * scale;

        matrix.setScale(currentScale, currentScale);
        // Example: zoom 2 and scale 2 give currentScale 8 and tileSize 512; for tile (1, 2), world
        // point (80, 150) maps to (640, 1200) minus (512, 1024), which is pixel (128, 176).
        matrix.postTranslate(-x * tileSize, -y * tileSize);

        canvas.setMatrix(matrix);

        // Draw the other routes first so the selected one ends up on top
        for (int i = 0; i < routePaths.size(); i++) {
            if (i != selectedIndex)
                drawRoute(canvas, routePaths.get(i), currentScale, false);
        }

        // Drawn after the others so the selected route stays on top where the lines overlap.
        drawRoute(canvas, routePaths.get(selectedIndex), currentScale, true);

        canvas.restore();
    }

    /**
     * Reads the default display's scaled density; the constructor rounds it up to a whole-number
     * tile scale.
     */
    public final double getScaledDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.scaledDensity;
    }

    /**
     * The snapshot is copied under the lock so the slow drawing and PNG encoding run without
     * blocking displayRoutes.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        float width, height;

        ArrayList<RoutePath> paths;
        RectF routeBounds;
        synchronized (lock) {
            paths = new ArrayList<>(routePaths);
            routeBounds = new RectF(bounds);
        }

        if (paths.isEmpty()) {
            return TileProvider.NO_TILE;
        }

        // Tile edge in world units: at zoom 2 it is 256 / 4 = 64, so tile (1, 2) covers x 64 to
        // 128 and y 128 to 192.
        width = (float) (256.0 / Math.pow(2, zoom));
        height = width;

        float sX, sY, eX, eY;

        sX = x * width;
        sY = y * height;

        eX = sX + height;
        eY = sY + height;

        RectF tilePoints = new RectF(sX, sY, eX, eY);

        // Tiles outside the configured zoom range or not touching the padded route bounds get no
        // image. An empty route list is handled above with TileProvider.NO_TILE instead.
        if (zoom > maxZoom || zoom < minZoom || !RectF.intersects(routeBounds, tilePoints)) {
            return null;
        }

        // A recycled bitmap may be left in the pool after releaseAllocations, so one is created
        // instead.
        Bitmap bitmap = bitmapPool.acquire();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawTileBitmap(canvas, paths, x, y, zoom);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The PNG bytes hold a copy of the pixels, so the bitmap can go back to the pool once
        // encoding has finished.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Tile tile = new Tile(tileSize, tileSize, stream.toByteArray());

        bitmapPool.release(bitmap);

        return tile;
    }

    public float getRouteLineWidth() {
        return lineWidth;
    }

    /**
     * Each point is projected to world coordinates; the first one starts the path and each later
     * one adds a straight segment. An empty list gives an empty path. When mapBoundsOut is given,
     * it is grown to cover every point.
     */
    public final Path buildPath(List<LatLng> pathPoints, RectF mapBoundsOut) {
        Path path = new Path();
        LatLng point;
        float mapPointX;
        float mapPointY;

        com.google.maps.android.geometry.Point mapPoint;
        for (int i = 0; i < pathPoints.size(); i++) {
            point = pathPoints.get(i);
            mapPoint = projection.toPoint(point);

            if (mapBoundsOut != null) {
                // An all-zero rect counts as unset, so the first point replaces it instead of
                // being unioned with the origin.
                if (mapBoundsOut.left == 0 && mapBoundsOut.top == 0 && mapBoundsOut.right == 0 && mapBoundsOut.bottom == 0) {
                    mapBoundsOut.left = (float) mapPoint.x;
                    mapBoundsOut.top = (float) mapPoint.y;

                    mapBoundsOut.right = mapBoundsOut.left;
                    mapBoundsOut.bottom = mapBoundsOut.top;
                } else {
                    mapBoundsOut.union((float) mapPoint.x, (float) mapPoint.y);
                }
            }

            mapPointX = (float) mapPoint.x;
            mapPointY = (float) mapPoint.y;

            if (i == 0) {
                path.moveTo(mapPointX, mapPointY);
            } else {
                path.lineTo(mapPointX, mapPointY);
            }
        }

        return path;
    }

    /**
     * A null id comes from routes that are not selected and gives secondaryColor; IDs 0 to 3
     * choose the quality levels.
     */
    public final void setBucketColor(Paint paint, Integer id) {
        int speedId;
        if (id == null) {
            paint.setColor(secondaryColor);
        } else {
            speedId = id.intValue();
            switch (speedId) {
                case 0:
                    paint.setColor(qualityColorLevel0);
                    break;
                case 1:
                    paint.setColor(qualityColorLevel1);
                    break;
                case 2:
                    paint.setColor(qualityColorLevel2);
                    break;
                case 3:
                    paint.setColor(qualityColorLevel3);
                    break;
                // Any other ID, including EmptyBucket's 254, uses the color loaded for level 254.
                default:
                    paint.setColor(qualityColorUnknown);
            }
        }
    }

    public RouteOverlay(Context context, GoogleMap map) {
        this.map = map;
        // 256 matches the world size that getTile and drawTileBitmap use for tile and zoom
        // arithmetic.
        projection = new SphericalMercatorProjection(256.0);
        // Rounded up, so a density of 2.625 gives scale 3 and 768-pixel tiles.
        scale = (int) Math.ceil(getScaledDensity(context));
        lineWidth = context.getResources().getDimensionPixelSize(R.dimen.route_line_width);
        tileSize = (int) (scale * 256.0f);
        paintCache = new ThreadLocal<>();
        bitmapPool = new androidx.core.util.Pools.SynchronizedPool<>(5);
        RoutesConfig configuration = JalterenCore.getRouteManager().getConfiguration();
        minZoom = configuration.getDisplayMinZoomLevel();
        maxZoom = configuration.getDisplayMaxZoomLevel();

        outlineColor = CompatUtils.getColor(context, R.color.route_outline_color);
        qualityColorLevel0 = RouteColorUtils.getQualityColor(context, 0).colorNormal;
        qualityColorLevel1 = RouteColorUtils.getQualityColor(context, 1).colorNormal;
        qualityColorLevel2 = RouteColorUtils.getQualityColor(context, 2).colorNormal;
        qualityColorLevel3 = RouteColorUtils.getQualityColor(context, 3).colorNormal;
        qualityColorUnknown = RouteColorUtils.getQualityColor(context, 254).colorNormal;
        secondaryColor = RouteColorUtils.getSecondaryRouteColor(context).colorNormal;
        secondaryDarkColor = RouteColorUtils.getSecondaryRouteColor(context).colorDark;

        addTileOverlay(map);
    }

    /**
     * Drains the pool and recycles its bitmaps; paintCache.remove only drops the Paint of the
     * calling thread.
     */
    public final void releaseAllocations() {
        synchronized (lock) {
            routePaths.clear();

            Bitmap bitmap;
            while ((bitmap = bitmapPool.acquire()) != null) {
                bitmap.recycle();
            }
        }
        paintCache.remove();
        clear();
    }

    public void zoomMapToBounds(LatLngBounds bounds, boolean isAnimated) {
        if (bounds == null) {
            return;
        }

        if (isAnimated) {
            // 50 is the padding in pixels kept between the bounds and the map edge.
            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else {
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    public void zoomMapToRoute(List<GeoPoint> points) {
        zoomMapToBounds(ZoomToRoute.getBoundsForRoute(points, true), true);
    }

    /**
     * A route's full outline path plus its bucket paths, in the same world coordinates.
     */
    public static final class RoutePath {
        public Path path;
        public ArrayList<PathBucket> buckets = new ArrayList<>();
    }

    public static final class PathBucket {
        public Path path;
        /**
         * Null unless the bucket belongs to the selected route; setBucketColor maps it to a color.
         */
        public Integer speedId;
    }

    // Single bucket covering the whole route, used when the route has no speed buckets
    @SuppressLint("ParcelCreator")
    public class EmptyBucket extends Route.Bucket {

        /**
         * Holds the route's own point list, so the single bucket spans the whole route.
         */
        public final List<GeoPoint> points;

        public EmptyBucket(Route route) {
            points = route.getPoints();
        }

        @Override
        public List<GeoPoint> getSpeedBucketPoints() {
            return points;
        }

        @Override
        public void setStartOffset(double startOffset) {
        }

        @Override
        public void setBucketStart(float bucketStart) {
        }

        @Override
        public float getBucketStart() {
            return 0;
        }

        @Override
        public double getStartOffset() {
            return 0;
        }

        @Override
        public void setEndOffset(double endOffset) {
        }

        @Override
        public double getEndOffset() {
            return 0;
        }

        @Override
        public int getSpeedBucketID() {
            return 254;
        }

        /**
         * Nothing is written; the bucket is only built inside displayRoutes for drawing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
