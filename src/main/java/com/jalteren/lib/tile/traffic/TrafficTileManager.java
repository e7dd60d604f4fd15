/*
 * Runs each frame of traffic drawing. It turns the map centre into a map-pixel viewport, gets tile
 * positions from the allocator, reuses cached tiles and starts requests for tiles that need data.
 * It then draws the bitmaps and schedules a delayed map redraw while work remains. Finished
 * requests come back through onTrafficTileRequestComplete, which stores the bitmap in the cache.
 * The request queue and request history are shared with the worker thread under the queue's lock.
 * start() resumes work; stop() and release() cancel requests and schedule the cache's delayed
 * eviction.
 */
package com.jalteren.lib.tile.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.util.ZoomLevelManager;

import java.util.HashMap;

public final class TrafficTileManager implements TrafficTileRequestOperation.TrafficTileRequestOperationListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A tile is not requested again within 5000 ms of its last request.
     */
    private final long TILE_REQUEST_REPEAT_TIMEOUT_MS = 5 * 1000;

    private final SharedPreferences preferences;
    private final TrafficTileWorkingThread workingThread;
    private TrafficTileAllocator tileAllocator;
    private TrafficTileEventHandler handler;
    private TrafficTileDebug debug;
    private Context context;

    /**
     * True while the next rise to four pending requests should fire the started callback; it flips
     * on each crossing.
     */
    private boolean needCallbackUpdate = true;
    private boolean comparativeMode;
    private long forecastTime;
    private int pendingRequests;
    /**
     * Maps each quadkey to the wall-clock time its last request was started.
     */
    private HashMap<String, Long> tileRequestsHistory;
    private TrafficTileRequestQueue requestQueue;
    private int lastMapWidth = 0;
    private int lastMapHeight = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager.
     */
    private Handler uiThread = new Handler();
    private boolean isInvalidateScheduled = false;

    Rect viewportMapPixel = new Rect(0, 0, 0, 0);

    public TrafficTileManager(Context context, TrafficTileEventHandler handler, MapView mapView) {
        this.handler = handler;
        workingThread = new TrafficTileWorkingThread();
        tileRequestsHistory = new HashMap<>();

        // Create tileAllocator instance
        updateTileAllocator(context, mapView);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
        this.context = context;

        // The debugging preference is read only once, here.
        if (UserPreferences.getTrafficTilesDebugging()) {
            debug = new TrafficTileDebug();
        }
    }

    public final void release() {
        workingThread.stop();

        synchronized (requestQueue) {
            requestQueue.cancelAll();
            tileRequestsHistory.clear();
        }

        // The cache empties itself five minutes later unless start() runs first.
        TrafficTileCache.selfReleaseDelayed();

        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public final void setForecastTime(long forecastTime) {
        this.forecastTime = forecastTime;
        // Invalidating drops every tile, so the next frame requests tiles for the new forecast
        // time.
        invalidate();
    }

    public final void updateTileAllocator(Context context, MapView mapView) {
        // The new allocator resizes the cache, which discards all cached tiles.
        tileAllocator = new TrafficTileAllocator(context, mapView);

        int queueSize = tileAllocator.getTileCount();
        requestQueue = new TrafficTileRequestQueue(queueSize);
    }

    public final void start() {
        workingThread.start();
        // Cancels any eviction scheduled by an earlier stop or release, so cached tiles survive.
        TrafficTileCache.stopSelfRelease();

        comparativeMode = UserPreferences.getTrafficTileComparativeModeEnabled();
    }

    public final void stop() {
        workingThread.stop();

        synchronized (requestQueue) {
            requestQueue.cancelAll();
            tileRequestsHistory.clear();
        }

        TrafficTileCache.selfReleaseDelayed();
    }

    public final void invalidate() {
        // Clear the tile cache
        TrafficTileCache.removeAllTiles();

        workingThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the history as well lets the next frame request tiles immediately,
                // without waiting out the 5 s throttle.
                synchronized (requestQueue) {
                    requestQueue.cancelAll();
                    tileRequestsHistory.clear();
                }

                // Call System.gc() to clear the cached bitmap
                System.gc();
            }
        });
    }

    private void removeCachedTile(final String quadKey) {
        // The cache entry goes now; the queue and history entries go on the worker thread. The
        // next frame then builds a fresh tile in WantsRequest and may request it straight away.
        TrafficTileCache.removeTileByKey(quadKey);
        workingThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                synchronized (requestQueue) {
                    requestQueue.cancel(quadKey);
                    requestQueue.remove(quadKey);
                    tileRequestsHistory.remove(quadKey);
                }
            }
        });
    }

    public final void drawTiles(final MapView mapView, Canvas canvas) {
        final int zoomLevel = mapView.getZoomLevel();
        if (!ZoomLevelManager.getTrafficTilesAllowed(zoomLevel - 1)) {
            return;
        }

        // A size change rebuilds the allocator and request queue, which also empties the cache.
        if (lastMapWidth != mapView.getWidth() || lastMapHeight != mapView.getHeight()) {
            lastMapWidth = mapView.getWidth();
            lastMapHeight = mapView.getHeight();
            updateTileAllocator(context, mapView);
        }

        boolean invalidateMap = false;

        //// Calculate current viewport (in pixels, not WGS84)
        final GeoPoint geoPointCenter = mapView.getMapCenter();
        final Point viewportCenter = TrafficTileUtils.geoPointToMapPixel(geoPointCenter, zoomLevel);
        // Half extents: a centre of (1000, 800) on a 480 by 800 map gives the viewport (760, 400,
        // 1240, 1200).
        final int viewportWidth = mapView.getWidth() / 2;
        final int viewportHeight = mapView.getHeight() / 2;
        this.viewportMapPixel.set(
                viewportCenter.x - viewportWidth,
                viewportCenter.y - viewportHeight,
                viewportCenter.x + viewportWidth,
                viewportCenter.y + viewportHeight);

        // Determine whether the current location is in North America
        final boolean isNorthAmerica = geoPointCenter.getLongitudeE6() < -30000000;

        TrafficTileAllocator.TrafficTilePosition[] tilePositions = tileAllocator.getTileForViewport(viewportMapPixel, zoomLevel);
        for (TrafficTileAllocator.TrafficTilePosition position : tilePositions) {
            // A new tile is built for every position each frame but is kept only if the cache has
            // none under its quadkey.
            TrafficTile tile = TrafficTile.create(position, forecastTime, comparativeMode, isNorthAmerica);

            // Reuse the cached tile for this quadKey if present
            tile = TrafficTileCache.getOrAddTileByKey(tile.getQuadKey(), tile);
            if (!tile.isVisible(viewportMapPixel)) {
                continue;
            } else {
                // A tile built for another mode or forecast is dropped from the cache but still
                // handled this frame; the next frame builds its replacement.
                if (tile.getComparativeMode() != comparativeMode || tile.getForecastTime() != forecastTime) {
                    removeCachedTile(tile.getQuadKey());
                } else {
                    // A DrawReady tile becomes Expired 90 s after its bitmap arrived, yet it keeps
                    // drawing that bitmap until a new one replaces it.
                    tile.updateExpiration();
                }

                switch (tile.getStatus()) {
                    // requestTrafficTile returns true when a request is in flight, was made
                    // recently or has just started, and any of these marks the tile pending.
                    case WantsRequest:
                        if (requestTrafficTile(tile)) {
                            tile.setPending();
                        }
                        invalidateMap = true;
                        break;
                    // Released tiles, such as those evicted or refused by setBitmap, are dropped
                    // so that the next frame recreates them.
                    case Released:
                        removeCachedTile(tile.getQuadKey());
                        invalidateMap = true;
                        break;
                    case Expired:
                        if (requestTrafficTile(tile)) {
                            tile.setPending();
                        }
                        invalidateMap = true;
                        break;
                    case RequestPending:
                        if (requestTrafficTile(tile)) {
                            tile.setPending();
                        }
                        invalidateMap = true;
                        break;
                    case DrawReady:
                        // A DrawReady tile whose bitmap has been recycled is dropped and rebuilt.
                        if (!tile.hasBitmap()) {
                            removeCachedTile(tile.getQuadKey());
                            invalidateMap = true;
                        }
                        break;
                }

                // Draw the tile bitmap
                if (tile.hasBitmap()) {
                    tile.draw(viewportMapPixel, canvas);
                }

                // Draw tile bounds with status color
                if (debug != null) {
                    debug.drawDebugRect(tile, viewportMapPixel, canvas);
                }
            }
        }

        // Only one redraw is pending at a time; 3 s later the map redraws, which runs drawTiles
        // again to check progress.
        if (invalidateMap && !isInvalidateScheduled) {
            isInvalidateScheduled = true;
            uiThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInvalidateScheduled = false;
                    mapView.invalidate();
                }
            }, 3000);
        }
    }

    /**
     * Make request for the tile unless one is pending or was made recently
     */
    private boolean requestTrafficTile(TrafficTile tile) {
        boolean requestPending = false;

        final TrafficTileRequestOperation lastRequest;
        final Long lastRequestTime;
        synchronized (requestQueue) {
            lastRequest = requestQueue.get(tile.getQuadKey());
            lastRequestTime = tileRequestsHistory.get(tile.getQuadKey());
        }
        // A finished operation stays in the queue, so only an incomplete one blocks a new request.
        if (lastRequest != null && !lastRequest.isComplete()) {
            // Requests with same quadKey are not allowed at the same time (second request will be ignored)
            requestPending = true;
        } else if (lastRequestTime != null && Math.abs(lastRequestTime - System.currentTimeMillis()) < TILE_REQUEST_REPEAT_TIMEOUT_MS) {
            // We don't want to request this tile, last requested less than TILE_REQUEST_REPEAT_TIMEOUT_MS ago
            requestPending = true;
        } else {
            final TrafficTileRequestOperation request = TrafficTileRequestOperation.initiateNew(tile, this, handler);
            // Without an operation, an NA status is dispatched and false is returned, so the tile
            // keeps its status and is tried again on a later frame.
            if (request == null) {
                handler.dispatchEvent(new CsEvent(CsEvent.Status.NA));
            } else {
                synchronized (requestQueue) {
                    // The put replaces the previous, completed operation for this quadkey.
                    requestQueue.put(tile.getQuadKey(), request);
                    tileRequestsHistory.put(tile.getQuadKey(), System.currentTimeMillis());
                }
                pendingRequests++;
                trafficRequestUpdate();

                requestPending = true;
            }
        }

        return requestPending;
    }

    private void trafficRequestUpdate() {
        // For example, a rise from 3 to 4 fires started once, 4 to 5 fires nothing, and a fall
        // from 4 to 3 fires completed once.
        if (pendingRequests >= 4 && needCallbackUpdate) {
            needCallbackUpdate = false;
            handler.onTrafficTileLoadingStarted();
        } else if (pendingRequests < 4 && !needCallbackUpdate) {
            needCallbackUpdate = true;
            handler.onTrafficTileLoadingCompleted();
        }
    }

    /**
     * Process tile request result
     */
    @Override
    public final void onTrafficTileRequestComplete(TrafficTile tile, Bitmap tileBitmap, int tileBitmapSize) {
        final String tileQuadKey = tile.getQuadKey();

        // On failure the tile leaves the cache; its history entry stays, so a retry waits out the
        // 5 s throttle.
        if (tileBitmap == null || tileBitmapSize == 0) {
            TrafficTileCache.removeTileByKey(tileQuadKey);
        } else {
            TrafficTileCache.updateTileByKey(tileQuadKey, tile, tileBitmap, tileBitmapSize);
        }

        pendingRequests--;
        trafficRequestUpdate();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Keys are matched ignoring case; a change reloads every tile in the new mode.
        if (key.equalsIgnoreCase("trafficTilesComparativeMode")) {
            comparativeMode = preferences.getBoolean(key, false);
            invalidate();
        }
    }
}
