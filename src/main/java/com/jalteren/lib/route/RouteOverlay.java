/*
 * Draws one or more routes on a MapView as black-outlined lines with transparent cores, and draws
 * start, waypoint and destination markers on top of them. setRoutes turns a RoutesCollection into
 * RoutePath lists on a background thread. While it does so it tracks latitude and longitude bounds
 * to derive a center, spans and a destination, then notifies the ready listener. On each draw,
 * path geometry is rebuilt in screen pixels only when the map moved or the data changed,
 * rasterized into an offscreen bitmap sized to the view, and blitted before the markers. The
 * routes list is the lock shared by the builder thread, draw, setActiveRouteIndex and unload.
 */
package com.jalteren.lib.route;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity.RoutePoint;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.BitmapUtils;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.BitmapWithAnchor;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay that draws {@link RouteEntity} object on a {@link MapView}.
 */
public class RouteOverlay extends Overlay {

    /**
     * Running min/max of latitude and longitude in microdegrees; mins start at Integer.MAX_VALUE
     * and maxes at MIN_VALUE so the first point processed sets all four.
     */
    private class RouteBoundaries {
        public int startLat = Integer.MAX_VALUE;

        public int startLon = Integer.MAX_VALUE;

        public int endLat = Integer.MIN_VALUE;

        public int endLon = Integer.MIN_VALUE;
    }

    /**
     * Base stroke width in pixels, multiplied by the display's scaledDensity in the constructor;
     * the compound assignment truncates, so 16 becomes 24 at density 1.5 and 21 at density 1.33.
     */
    private int ROUTE_LINE_WIDTH = 16;

    private static final int OUTER_COLOR = 0xFF000000;

    private static final int FINAL_DESTINATION_POINT_COLOR = 0xFFFF0000;

    private float scaleFactor = 1f;

    /**
     * One RoutePath per drawn line; the list also serves as the monitor guarding route state
     * between the builder thread and the drawing thread.
     */
    private ArrayList<RoutePath> routes = new ArrayList<RoutePath>();

    /**
     * Offscreen canvas bound to pathBitmap; it is rebound whenever draw replaces the bitmap.
     */
    private Canvas tempCanvas = new Canvas();

    /**
     * When true, updatePathBitmap skips rebuilding and renderPathBitmap leaves the offscreen
     * bitmap cleared, so no route lines appear, though markers still draw.
     */
    private boolean isReachedDest = false;

    /**
     * Geo point that lay under pixel (0,0) at the last path rebuild; a different value means the
     * map panned or zoomed and the screen paths must be recomputed.
     */
    private GeoPoint lastRefPoint = null;

    private GeoPoint destinationPoint = null;

    private Projection proj;

    private Rect rect = new Rect(0, 0, 0, 0);

    private GeoPoint centerPoint;

    private int latSpan;

    private int lonSpan;

    private Bitmap pathBitmap;

    /**
     * Index into routes of the path drawn last and with the thicker outline; reset to 0 whenever
     * it is out of range.
     */
    private int activeRouteIndex = 0;

    /**
     * Gate for draw and renderPathBitmap; set once routes or a destination point are supplied,
     * cleared by unload.
     */
    private boolean drawEnabled = false;

    /**
     * Routes whose start and waypoint markers are drawn; rebuilt together with routes.
     */
    private RoutesCollection collection;

    private Paint routePaint = new Paint();

    private Paint circlePaint = new Paint();
    
    /**
     * Scratch point reused by every geo-to-pixel projection so no object is allocated per vertex.
     */
    private Point mapPoint = new Point();

    /**
     * Forces the next updatePathBitmap to rebuild the paths even if the map has not moved.
     */
    private boolean isDirty = false;
    
    private IRouteReadyListener routeReadyCallback;
    
    /** 
     * A map rotation angle in degrees 
     */
    private float rotateAngle = 0;

    /**
     * Marker bitmaps are created lazily on first use from application resources.
     */
    private BitmapWithAnchor startingPointBitmap = null;

    private BitmapWithAnchor destinationBitmap = null;

    /**
     * Numbered waypoint markers cached by index; entry j carries label j+1 and is shared by every
     * route's j-th waypoint.
     */
    private ArrayList<BitmapWithAnchor> waypointBitmaps = new ArrayList<BitmapWithAnchor>();

    /**
     * Constructor
     * 
     * @param context
     *            Activity
     * @param mapView
     *            map view
     */
    public RouteOverlay(Context context, MapView mapView) {
        super();
        routePaint.setStyle(Paint.Style.STROKE);
        routePaint.setAntiAlias(true);
        routePaint.setStrokeCap(Paint.Cap.ROUND);
        routePaint.setStrokeJoin(Paint.Join.ROUND);
        // Rounds the corners between segments with a 10-pixel radius.
        routePaint.setPathEffect(new CornerPathEffect(10));

        circlePaint.setColor(FINAL_DESTINATION_POINT_COLOR);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        proj = mapView.getProjection();
        // A 1x1 placeholder gives tempCanvas a target from the start; draw replaces it with a
        // bitmap the size of the view.
        pathBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        tempCanvas.setBitmap(pathBitmap);

        this.scaleFactor = ScreenUtils.getDisplayMetrics(context).scaledDensity;
        ROUTE_LINE_WIDTH *= scaleFactor;
    }

    /**
     * Register on Route Ready Event
     * 
     * @param callback Callback method to call
     */
    public void setOnRouteReadyListener(IRouteReadyListener callback) {
        this.routeReadyCallback = callback;
    }

    /**
     * Sets list of routes that should be drawn over map.
     * 
     * @param routesCollection collection of Routes
     * @param activeRouteIndex index of the default route
     */
    public void setRoutes(RoutesCollection routesCollection, int activeRouteIndex) {
        // Null or empty collections, and collections without route points, clear the overlay
        // synchronously instead of starting a build.
        if (routesCollection == null || routesCollection.isEmpty() || !routesCollection.isRoutePointsPresent) {
            unload();
        } else {
            //we've already have the data - start building overlay
            new Thread(new Runnable() {

                @Override
                public void run() {
                    //TODO: refactor the code below: remove duplication
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // Holding the routes lock for the whole rebuild keeps draw from seeing a
                    // half-filled list.
                    synchronized (routes) {
                        routes.clear();
                        collection = null;
                        isReachedDest = false;
                        RouteBoundaries routeBounds = new RouteBoundaries();

                        int pathIndex = 0;
                        for (JalterenRoute r : routesCollection) {
                            RouteEntity entity = null;
                            if (r.isCustom && ((CustomRoute)r).getDynamicRouteEntity() != null) {

                                entity = ((CustomRoute)r).getDynamicRouteEntity();
                                //Dynamic route is present - use it only in case we didn't reach our destination
                                //in this case we will filter it out.
                                if(entity.getDistance() < 0.2) {
                                    // A dynamic entity with distance below 0.2 discards everything
                                    // built so far and keeps only this route's own entity, so a
                                    // single line is shown and the loop stops.
                                    isReachedDest = false;
                                    routes.clear();
                                    routeBounds = new RouteBoundaries();
                                    if (collection == null) collection = new RoutesCollection(-1);
                                    else collection.clear();
                                    routes.add(getPathFromEntity(r.getRouteEntity(), routeBounds));
                                    collection.add(r);
                                    break;
                                }

                                // Dynamic paths are inserted at the front in order and widen the
                                // bounds; the route's own entity is appended at the end with null
                                // bounds, so it is drawn but not used for centering. Two custom
                                // routes A and B give [dynA, dynB, planA, planB].
                                routes.add(pathIndex++, getPathFromEntity(entity, routeBounds));
                                routes.add(routes.size(), getPathFromEntity(r.getRouteEntity(), null));
                            }
                            else {
                                entity = r.getRouteEntity();
                                // Routes without an entity are skipped and never added to
                                // collection, so none of their markers are drawn.
                                if(entity == null) continue;
                                
                                routes.add(pathIndex++, getPathFromEntity(entity, routeBounds));
                            }

                            // For routes that reach this point, a distance below 0.2 marks the
                            // destination as reached, which suppresses line drawing.
                            if(entity.getDistance() < 0.2) {
                                isReachedDest = true;
                            }
                            
                            if (collection == null) collection = new RoutesCollection(-1);
                            collection.add(r);
                        }

                        drawEnabled = true;
                        isDirty = true;
                        // A requested index outside the built list falls back to the first path.
                        RouteOverlay.this.activeRouteIndex = activeRouteIndex < routes.size() ? activeRouteIndex : 0;

                        // Bounds hold real values only after points were added, so the calculation
                        // is skipped when the list is empty.
                        if (!routes.isEmpty()) calculateBoundaries(routeBounds);
                    }
                }
            }).start();
        }
    }

    /**
     * Copies an entity's points into a new RoutePath and, when routeBounds is non-null, widens it
     * to include each point; passing null adds the path without affecting the center or spans.
     */
    private RoutePath getPathFromEntity(RouteEntity entity, RouteBoundaries routeBounds) {
        RoutePath newPath = new RoutePath();
        List<RoutePoint> points = entity.getRoutePoints();
        for(int j = 0; j < points.size(); j++)
        {
            RoutePoint rp = points.get(j);
            if(routeBounds != null) {
              routeBounds.startLat = Math.min(routeBounds.startLat, rp.point.getLatitudeE6());
              routeBounds.startLon = Math.min(routeBounds.startLon, rp.point.getLongitudeE6());
              routeBounds.endLat = Math.max(routeBounds.endLat, rp.point.getLatitudeE6());
              routeBounds.endLon = Math.max(routeBounds.endLon, rp.point.getLongitudeE6());
            }
            newPath.add(rp);
        }
        return newPath;
    }
    
    /**
     * Sets currently active map rotation angle
     * @param angle An angle of rotation in degrees
     */
    public void setRotateAngle(float angle){
        rotateAngle = angle;
    }
    
    /**
     * Transforms given coordinates according to map rotation angle
     * 
     * @param point input point coordinates to adjust
     * @param angle angle of rotation in degrees
     * @return new adjusted coordinates
     */
    protected GeoPoint adjustCoords(GeoPoint point, float angle) {
        // Rotates the point about centerPoint in the microdegree plane, with longitude as x and
        // latitude as y; centerPoint must already be set. A point 1000 east of the center rotated
        // by 90 ends up 1000 north of it.
        int x = point.getLongitudeE6();
        int y = point.getLatitudeE6();
        
        int centerX = centerPoint.getLongitudeE6();
        int centerY = centerPoint.getLatitudeE6();
        
        float rad = (float) (angle * Math.PI / 180);
        float s = (float) Math.sin(rad);
        float c = (float) Math.cos(rad);

        x -= centerX;
        y -= centerY;

        float tmpX = (x * c - y * s);
        float tmpY = (x * s + y * c);

        // The casts truncate toward zero, so results can be off by up to one microdegree.
        x = (int) tmpX;
        y = (int) tmpY;

        x += centerX;
        y += centerY;
        return new GeoPoint(y, x);
    }
    
    /**
     * Transforms given route point coordinates according to map rotation angle
     * 
     * @param point input point coordinates to adjust
     * @param angle in degrees
     * @return new adjusted coordinates
     */
    protected RoutePoint adjustCoords(RoutePoint point, float angle) {
        // Keeps the point's sequence number and replaces only its coordinates.
        GeoPoint gp = adjustCoords(point.point, angle);
        return new RoutePoint(point.sequence, gp.getLatitudeE6(), gp.getLongitudeE6());
    }

    /**
     * @return whether current position is a reached destination
     */
    public boolean isReachedDestination() {
        return this.isReachedDest;
    }

    /**
     * Whether we reached our destination (hides path overlay in this case)
     * @param isReached
     */
    public void setReachedDestination(boolean isReached) {
        this.isReachedDest = isReached;
    }

    /**
     * Sets active route
     * 
     * @param index index of the active route
     */
    public void setActiveRouteIndex(int index) {
        synchronized (routes) {
            // Only a changed index re-renders the offscreen bitmap; values past the end fall back
            // to 0.
            if(index != activeRouteIndex) 
            {
                if(index >= this.routes.size()) {
                    activeRouteIndex = 0;
                } else {
                    activeRouteIndex = index;
                }
                renderPathBitmap();
            }
        }
    }

    /**
     * Returns the center point displayed in the map relative to the routes associated to this
     * overlay.
     * 
     * @return a GeoPoint
     */
    public GeoPoint getCenter() {
        // The stored center is rotated by the negated map angle; the result is null until routes
        // have been processed.
        return centerPoint == null ? null : adjustCoords(centerPoint, -rotateAngle);
    }

    /**
     * @return latSpan
     */
    public int getLatSpan() {
        return this.latSpan;
    }

    /**
     * @return lonSpan
     */
    public int getLonSpan() {
        return this.lonSpan;
    }

    /**
     * Removes route path from overlay.
     */
    public void unload() {
        // Recycling frees the pixel memory now; draw sees the null bitmap and creates a new one
        // once drawing is enabled again.
        if (pathBitmap != null) {
            pathBitmap.recycle();
            pathBitmap = null;
        }

        activeRouteIndex = 0;
        drawEnabled = false;
        destinationPoint = null;
        synchronized (routes) {
            collection = null;
            routes.clear();
        }
    }

    /**
     * Updates path overlay
     * 
     * @param currentRect current map view rect
     */
    protected void updatePathBitmap(Rect currentRect) {
        // The geo point at the view's top-left corner serves as a cheap fingerprint of the current
        // pan and zoom.
        GeoPoint refPoint = proj.fromPixels(0, 0);

        // Rebuild when there is no earlier fingerprint, the fingerprint changed, the data is dirty
        // or routes is empty, but not while the destination counts as reached.
        if (((lastRefPoint == null || this.routes.isEmpty() || !refPoint.equals(lastRefPoint))
                || isDirty) && !isReachedDest)
        {
            // The first pass restarts each path at its first point, so every RoutePath must hold
            // at least one point; it also finds the longest path length.
            int maxPointsNum = 0;
            int i = 0;
            while(i < routes.size()) {
                RoutePath route = routes.get(i);
                
                RoutePoint rp = route.get(0);
                route.prevPoint = rp;
                route.previousPointShouldBeDrawn = false;
                proj.toPixels(rp.point, mapPoint);
                route.getPath().reset();
                route.getPath().moveTo(mapPoint.x, mapPoint.y);
                maxPointsNum = Math.max(maxPointsNum, route.size());
                i++;
            }

            //separata cycle for rendering, there is no advantage to render points for single route
            //in one cycle all the points of other route than avoid one cycle ocourance at the end
            for(i = 0; i < maxPointsNum; i++) {
                // The second pass walks vertex index i across all routes together; a route with i
                // or fewer points is skipped at that step.
                int j = 0;
                while(j < routes.size()) {
                    RoutePath route = routes.get(j);
                    if(route.size() > i) {

                        Path path = route.getPath();

                        RoutePoint rp = route.get(i);
                        // A vertex is connected when it lies in the visible area, or when the box
                        // it spans with the previous vertex overlaps that area, so segments
                        // crossing the screen still draw.
                        if ((isPointVisible(rp.point, currentRect)) || (isIntersect(route.prevPoint, rp, currentRect))) {
                            // After skipped vertices the pen first jumps to the last skipped one,
                            // so the line enters from off-screen. With vertex 3 off-screen and
                            // skipped and vertex 4 visible, the path does moveTo(3) and then
                            // lineTo(4).
                            if (route.previousPointShouldBeDrawn) {
                                proj.toPixels(route.prevPoint.point, mapPoint);
                                path.moveTo(mapPoint.x, mapPoint.y);
                                route.previousPointShouldBeDrawn = false;
                            }
                            proj.toPixels(rp.point, mapPoint);
                            path.lineTo(mapPoint.x, mapPoint.y);
                        } else {
                            route.previousPointShouldBeDrawn = true;
                        }                

                        route.prevPoint = rp;
                    }
                    j++;
                }
            }


            // The fingerprint and the dirty flag are updated only after a rebuild.
            lastRefPoint = refPoint;
            isDirty = false;
        }
    }

    /**
     * Set point to draw mark in
     * 
     * @param destination the destination point
     */
    public void setDestinationPoint(GeoPoint destination) {
        this.destinationPoint = destination;
        drawEnabled = true;
    }

    private void calculateBoundaries(RouteBoundaries routeBounds) {
        // Spans are the height and width of the bounding box in microdegrees.
        this.latSpan = Math.abs(routeBounds.startLat - routeBounds.endLat);
        this.lonSpan = Math.abs(routeBounds.startLon - routeBounds.endLon);
        // Halving each bound before adding keeps the sum within int range; 52000000 and 52100001
        // give 26000000 + 26050000 = 52050000, with each half truncated.
        int centLatE6 = (routeBounds.startLat / 2) + (routeBounds.endLat / 2);
        int centLonE6 = (routeBounds.startLon / 2) + (routeBounds.endLon / 2);
        this.centerPoint = new GeoPoint(centLatE6, centLonE6);

        // The destination defaults to the last point of the active path; this runs on the builder
        // thread, and so does the listener callback below.
        List<RoutePoint> routePoints = this.routes.get(activeRouteIndex);
        setDestinationPoint(routePoints.get(routePoints.size() - 1).point);

        if(routeReadyCallback != null) routeReadyCallback.onRouteReady();
    }

    /**
     * Tests the bounding box of the segment rather than the segment itself, so a diagonal passing
     * beside the area can still count as intersecting; null inputs give false. The shared rect
     * field is reused as scratch.
     */
    private boolean isIntersect(RoutePoint rp1, RoutePoint rp2, Rect area) {
        boolean result = false;

        if(rp1 != null && rp2 != null && area != null)
        {
            rect.set(Math.min(rp1.point.getLongitudeE6(), rp2.point.getLongitudeE6()), 
                    Math.min(rp1.point.getLatitudeE6(), rp2.point.getLatitudeE6()),
                    Math.max(rp1.point.getLongitudeE6(), rp2.point.getLongitudeE6()),
                    Math.max(rp1.point.getLatitudeE6(), rp2.point.getLatitudeE6())
                    );

            result = Rect.intersects(rect, area);
        }
        return result;
    }

    /**
     * The area is compared in the same microdegree units, with longitude as x and latitude as y.
     */
    private boolean isPointVisible(GeoPoint p, Rect area) {
        return area.contains(p.getLongitudeE6(), p.getLatitudeE6());
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is ignored, and nothing draws until routes or a destination have been
        // set.
        if (shadow || !drawEnabled) return;

        synchronized (routes) {
            // The offscreen bitmap follows the view size, so a resize or a recycled bitmap causes
            // a new allocation.
            if (pathBitmap == null || pathBitmap.isRecycled() || pathBitmap.getWidth() != mapView.getWidth()
                    || pathBitmap.getHeight() != mapView.getHeight()) {
                if (pathBitmap != null) {
                    pathBitmap.recycle();
                }

                try {
                    pathBitmap = Bitmap.createBitmap(
                            mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    // On allocation failure the frame is skipped; pathBitmap stays recycled or
                    // null, so the next draw tries again.
                    JalterenDebug.LogE("Not enough memory to create route bitmap!");
                    System.gc();
                    return;
                }
                tempCanvas.setBitmap(pathBitmap);
            }

            Rect currentRect = Utility.getMapViewRect(mapView);
            // The order matters: paths are rebuilt in pixels, rasterized offscreen, blitted, and
            // then the markers are drawn over the lines.
            updatePathBitmap(currentRect);
            renderPathBitmap();
            canvas.drawBitmap(pathBitmap, 0, 0, null);
            renderWaypoints(canvas);
            renderDestinationPoint(canvas);
        }
    }

    private void renderStartPoint(Canvas canvas, CustomRoute customRoute) {
        PointDescription pt = customRoute.getStartPoint();
        // The start icon is anchored at its center and rotated with the map.
        proj.toPixels(pt.getPos(), mapPoint);
        if(startingPointBitmap == null) {
            Resources res = JalterenApplication.getAppContext().getResources();
            startingPointBitmap = new BitmapWithAnchor(BitmapUtils.drawableToBitmap(res.getDrawable(R.drawable.map_icon_route_start)), 0.5f, 0.5f);
        }
        if(startingPointBitmap != null) startingPointBitmap.SetAngle(rotateAngle).DrawOnCavas(canvas, mapPoint.x, mapPoint.y);
    }

    private void renderDestinationPoint(Canvas canvas) {
        if(destinationPoint != null) {
            if(destinationBitmap == null) {
                Resources res = JalterenApplication.getAppContext().getResources();
                // Anchor 0.5, 0.88 puts the destination near the bottom center of the icon.
                destinationBitmap = new BitmapWithAnchor(BitmapUtils.drawableToBitmap(res.getDrawable(R.drawable.map_icon_route_end)), 0.5f, 0.88f);
            }
            proj.toPixels(destinationPoint, mapPoint);

            if(destinationBitmap != null) destinationBitmap.SetAngle(rotateAngle).DrawOnCavas(canvas, mapPoint.x, mapPoint.y);
        }
    }

    private void renderWaypoints(Canvas canvas) {
        if(collection != null) {
            for(int i = 0; i < collection.size(); i++) { 

                JalterenRoute route = collection.get(i);
                if(collection.get(i).isCustom) {
                        renderStartPoint(canvas, (CustomRoute)route);
                }

                ArrayList<PointDescription> waypoints = route.getWaypoints(true);
                for(int j = 0; j < waypoints.size(); j++) {
                    // Grows the cache until index j exists; each new bitmap is labelled with its
                    // 1-based position.
                    while(waypointBitmaps.size() < (j+1)) {
                        Context context = JalterenApplication.getAppContext();
                        waypointBitmaps.add(
                                new BitmapWithAnchor(BitmapUtils.generateCoalescedBitmap(
                                        context, R.drawable.map_icon_route_waypoint, String.valueOf(waypointBitmaps.size() + 1), 0.06f)
                                        , 0.5f, 0.88f));
                    }

                    PointDescription pt = waypoints.get(j);
                    proj.toPixels(pt.getPos(), mapPoint);
                    waypointBitmaps.get(j).SetAngle(rotateAngle).DrawOnCavas(canvas, mapPoint.x, mapPoint.y);

                }
            }
        }
    }

    /**
     * Draw path to bitmap for some data
     */
    protected void renderPathBitmap() {
        if (!drawEnabled || routes == null || this.routes.isEmpty()) return;

        if(this.activeRouteIndex >= this.routes.size()) activeRouteIndex = 0;

        // Clears the bitmap to fully transparent before redrawing.
        tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Once the destination counts as reached, the bitmap stays empty.
        if(!isReachedDest)
        {
            for(int i = 0; i < this.routes.size(); i++) {
                if(i != this.activeRouteIndex) renderPath(this.routes.get(i).getPath(), false, tempCanvas);
            }
            // Inactive paths go first and the active path last, so the active outline lies on top.
            renderPath(this.routes.get(this.activeRouteIndex).getPath(), true, tempCanvas);
        }
    }

    /**
     * Draws a solid black stroke, then erases a narrower stroke down its middle, leaving two black
     * edges around a transparent core. At width 16 the active core is about 9.4 px, leaving edges
     * of 3.3 px; inactive cores are about 13.3 px, leaving 1.3 px.
     */
    private void renderPath(Path routePath, boolean isActive, Canvas canvas) {
        routePaint.setStrokeWidth(ROUTE_LINE_WIDTH);
        routePaint.setColor(OUTER_COLOR);
        routePaint.setXfermode(null); 
        canvas.drawPath(routePath, routePaint);

        if (isActive) routePaint.setStrokeWidth(ROUTE_LINE_WIDTH / 1.7f);
        else routePaint.setStrokeWidth(ROUTE_LINE_WIDTH / 1.2f);
        routePaint.setColor(0);
        // CLEAR also erases earlier paths wherever they overlap, which is why the active path is
        // drawn last.
        routePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawPath(routePath, routePaint);
    }
}
