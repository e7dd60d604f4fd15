package com.jalteren.lib.tile.traffic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One map tile and its bitmap. Status moves WantsRequest, RequestPending, DrawReady, with Expired
 * and Released on the side. The tile owns its bitmap, and release() recycles it.
 */
public final class TrafficTile {
    /**
     * Base size of Tile (bitmap) in bytes
     */
    private static final int DEFAULT_BITMAP_SIZE = 512 * 512;

    /**
     * Tiles must be discarded after: 90 seconds
     */
    public static final long EXPIRATION_TIME = 90000;

    /**
     * Tile position (x/y/zoom) on the map
     */
    private TrafficTileAllocator.TrafficTilePosition tilePosition;

    /**
     * Current state of the traffic tile (load / request status)
     */
    private TrafficTileStatus tileStatus;

    /**
     * If true, tiles will include comparative traffic data
     */
    private boolean tileComparativeMode;

    /**
     * Forecast traffic data timestamp
     */
    private long tileForecastTime;

    /**
     * Expiration time (in milliseconds)
     */
    private long tileExpireTime;

    /**
     * Size of the bitmap (in bytes)
     */
    private int tileBitmapSize = DEFAULT_BITMAP_SIZE;

    /**
     * If true, the tiles are loading data for North America
     */
    private boolean isInNA;

    private Rect tileMapPixel;
    private Bitmap tileBitmap;

    /**
     * Expiry starts at creation, so a tile that never gets data still turns Expired after 90
     * seconds.
     */
    private TrafficTile(TrafficTileAllocator.TrafficTilePosition position) {
        this.tilePosition = position;
        this.tileStatus = TrafficTileStatus.WantsRequest;
        this.tileExpireTime = System.currentTimeMillis() + EXPIRATION_TIME;

        final int x = TrafficTileUtils.tileToMapPixel(position.x);
        final int y = TrafficTileUtils.tileToMapPixel(position.y);
        // Right and bottom are the last pixel, not one past it. For example, a tile at map pixel
        // 512 spans 512..767.
        tileMapPixel = new Rect(x, y, (x + 256) - 1, (y + 256) - 1);
    }

    /**
     * Creates traffic tile object
     */
    public static final TrafficTile create(TrafficTileAllocator.TrafficTilePosition position, long tileForecastTime, boolean isComparativeMode, boolean isInNA) {
        TrafficTile tile = new TrafficTile(position);
        tile.tileForecastTime = tileForecastTime;
        tile.tileComparativeMode = isComparativeMode;
        tile.isInNA = isInNA;

        return tile;
    }

    /**
     * Tile QuadKey representation
     */
    public final String getQuadKey() {
        return tilePosition.quadkey;
    }

    /**
     * Current tile status
     */
    public final TrafficTileStatus getStatus() {
        return tileStatus;
    }

    /**
     * Is comparative mode
     */
    public final boolean getComparativeMode() {
        return tileComparativeMode;
    }

    /**
     * Forecast timestamp
     */
    public final long getForecastTime() {
        return tileForecastTime;
    }

    /**
     * North America tile
     *
     * @return true for NA tiles, false otherwise
     */
    public final boolean getIsInNA() {
        return isInNA;
    }

    /**
     * Size of stored bitmap
     */
    public final int getBitmapSize() {
        return tileBitmapSize;
    }

    /**
     * Zoom level
     */
    public final int getZoomLevel() {
        return tilePosition.zoomLevel;
    }

    /**
     * Get map pixel rectangle for the tile
     */
    public final Rect getMapPixelRect() {
        return tileMapPixel;
    }

    /**
     * Marks tile as a requesting one
     */
    public final void setPending() {
        tileStatus = TrafficTileStatus.RequestPending;
    }

    /**
     * Assign bitmap to the tile and update tile status
     */
    public final void setBitmap(Bitmap bitmap, int bitmapSize) {
        synchronized (this) {
            // A result that arrives when the tile is no longer RequestPending is dropped, and the
            // tile ends up Released.
            if (bitmap == null || bitmapSize == 0 || tileStatus != TrafficTileStatus.RequestPending) {
                release();
            } else {
                // The previous bitmap is recycled before it is replaced. release() also sets
                // Released, which the status assignment below overwrites.
                if (hasBitmap()) {
                    release();
                }

                tileBitmap = bitmap;
                tileBitmapSize = bitmapSize;
                // Expiry restarts when the data arrives, not from when the tile was created.
                tileExpireTime = System.currentTimeMillis() + EXPIRATION_TIME;
                tileStatus = TrafficTileStatus.DrawReady;
            }
        }
    }

    /**
     * Mark the tile as expired once its expiration time has passed
     */
    public final void updateExpiration() {
        // Only this call sets Expired, so a tile's status changes over time only while it is being
        // drawn. A Released tile stays Released.
        if (System.currentTimeMillis() > tileExpireTime && tileStatus != TrafficTileStatus.Released) {
            tileStatus = TrafficTileStatus.Expired;
        }
    }

    /**
     * Check if the tile contains bitmap data
     *
     * @return true - contains bitmap, false - otherwise
     */
    public final boolean hasBitmap() {
        // A bitmap that was recycled elsewhere counts as absent, so it is never drawn.
        return tileBitmap != null && !tileBitmap.isRecycled();
    }

    /**
     * Release tile bitmap data
     */
    public void release() {
        synchronized (this) {
            if (hasBitmap()) {
                tileBitmap.recycle();
                tileBitmap = null;
            }

            // The size goes back to the default estimate. Any later sizing of this tile then uses
            // 512 * 512 again.
            tileBitmapSize = DEFAULT_BITMAP_SIZE;
            tileStatus = TrafficTileStatus.Released;
        }
    }

    /**
     * Check if the tile is currently visible in the viewport
     *
     * @param viewportMapPixel is the viewport for the rendering
     */
    public boolean isVisible(Rect viewportMapPixel) {
        // tileMapPixel holds the last pixel as right and bottom, so one past it is passed here.
        return viewportMapPixel.intersects(tileMapPixel.left, tileMapPixel.top,
                tileMapPixel.right + 1, tileMapPixel.bottom + 1);
    }

    /**
     * Draw tile bitmap on canvas for the corresponding viewportMapPixel
     */
    public void draw(Rect viewportMapPixel, Canvas canvas) {
        synchronized (this) {
        if (hasBitmap() && isVisible(viewportMapPixel)) {
            // Converts map pixels to canvas pixels relative to the viewport's top-left corner. For
            // example, tile left 1024 and viewport left 900 draw at x = 124.
            final int offsetX = tileMapPixel.left - viewportMapPixel.left;
            final int offsetY = tileMapPixel.top - viewportMapPixel.top;
            canvas.drawBitmap(tileBitmap, offsetX, offsetY, null);
        }
        }
    }

    /**
     * Convert tile info to string of values
     */
    @Override
    public final String toString() {
        return "Tile - {X: " + tilePosition.x +
                ", Y: " + tilePosition.y +
                ", QuadKey: " + tilePosition.quadkey +
                ", ZoomLevel: " + tilePosition.zoomLevel +
                ", BitmapSize: " + tileBitmapSize +
                ", Expires: " + tileExpireTime +
                ", ForecastTime: " + tileForecastTime +
                ", Status: " + tileStatus;
    }
}
