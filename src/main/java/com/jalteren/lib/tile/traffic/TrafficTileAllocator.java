/*
 * Works out which tile positions cover a map-pixel viewport, using a grid size fixed at
 * construction from the map view's width and height. The constructor also resizes the shared tile
 * cache so that it holds one full grid of bitmaps. getTileForViewport builds the grid starting
 * from the tile under the viewport's top-left corner and returns it in shuffled order. It hands
 * back the previous array when the viewport is unchanged.
 */
package com.jalteren.lib.tile.traffic;

import android.content.Context;
import android.graphics.Rect;

import com.google.android.maps.MapView;

import java.util.Random;

public final class TrafficTileAllocator {
    private final int tilesX;
    private final int tilesY;

    public TrafficTileAllocator(Context context, MapView mapView) {

        tilesX = TrafficTileUtils.getTileSpanForMapSpan(mapView.getWidth());
        tilesY = TrafficTileUtils.getTileSpanForMapSpan(mapView.getHeight());

        // Calculate cache size in bytes
        int cacheSize = tilesX * tilesY * (256 * 256) * 4;
        // Each tile is counted at 256 by 256 pixels and four bytes per pixel: a 5 by 4 grid gives
        // 20 * 65536 * 4 = 5,242,880 bytes, and resizing drops the tiles already cached.
        TrafficTileCache.updateCacheSize(cacheSize);
    }

    public final int getTileCount() {
        return tilesX * tilesY;
    }

    private Rect lastViewport = new Rect();
    private TrafficTilePosition[] lastResult = null;

    public final TrafficTilePosition[] getTileForViewport(Rect viewport, int zoomLevel) {
        // An equal viewport returns the very same array in the same shuffled order, so any change
        // a caller makes to it shows up on the next call.
        if (lastViewport.equals(viewport)) {
            return lastResult;
        } else {
            int tileX = TrafficTileUtils.mapPixelToTile(viewport.left);
            int tileY = TrafficTileUtils.mapPixelToTile(viewport.top);

            lastViewport.set(viewport);
            lastResult = new TrafficTilePosition[getTileCount()];

            int cnt = 0;
            for (int sy = 0; sy < tilesY; sy++) {
                for (int sx = 0; sx < tilesX; sx++) {
                    // Filled row by row: before shuffling, the index is sy * tilesX + sx.
                    lastResult[cnt] = new TrafficTilePosition(tileX + sx, tileY + sy, zoomLevel);
                    cnt++;
                }
            }

            // Randomize tile positions
            Random rnd = new Random();
            // Fisher-Yates shuffle: each slot k swaps with a random index in 0..k, so the manager
            // walks and requests tiles in random rather than grid order.
            for (int k = lastResult.length - 1; k >= 0; k--) {
                int j = rnd.nextInt(k + 1);
                TrafficTilePosition val = lastResult[j];
                lastResult[j] = lastResult[k];
                lastResult[k] = val;
            }

            return lastResult;
        }
    }

    public final class TrafficTilePosition {
        public final int x;
        public final int y;
        public final int zoomLevel;
        public final String quadkey;

        TrafficTilePosition(int tileX, int tileY, int tileZoomLevel) {
            this.x = tileX;
            this.y = tileY;
            this.zoomLevel = tileZoomLevel;

            // The quadkey becomes the tile's key in both the cache and the request queue.
            this.quadkey = TrafficTileUtils.tileXYtoQuadKey(x, y, zoomLevel);
        }
    }
}
