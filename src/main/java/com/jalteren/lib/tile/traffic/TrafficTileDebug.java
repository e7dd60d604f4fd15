/*
 * Draws a translucent 256-pixel square over a tile, coloured by its status, for use when the
 * manager's debugging preference is on.
 */
package com.jalteren.lib.tile.traffic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class TrafficTileDebug {
    private Paint pendingPaint = new Paint();
    private Paint expiredPaint = new Paint();
    private Paint releasedPaint = new Paint();
    private Paint requestPaint = new Paint();
    private Paint drawReadyPaint = new Paint();

    public TrafficTileDebug() {
        // All status paints use alpha 64 except Released, at 128: draw-ready is grey-black,
        // pending olive, expired red and wanting-request green.
        drawReadyPaint.setARGB(64, 0, 0, 0);
        pendingPaint.setARGB(64, 128, 128, 0);
        expiredPaint.setARGB(64, 128, 0, 0);
        releasedPaint.setARGB(128, 0, 0, 0);
        requestPaint.setARGB(64, 0, 128, 0);
    }

    public final void drawDebugRect(TrafficTile tile, Rect viewportMapPixel, Canvas canvas) {
        TrafficTileStatus status = tile.getStatus();

        // The tile's screen position is its map-pixel corner minus the viewport's; for example,
        // tile left 1024 and viewport left 900 draw at x 124.
        final int tileX = tile.getMapPixelRect().left - viewportMapPixel.left;
        final int tileY = tile.getMapPixelRect().top - viewportMapPixel.top;

        // Every status has its own paint, and each square is 256 pixels wide to match the tile
        // rectangle.
        switch (status) {
            case DrawReady:
                canvas.drawRect(tileX, tileY, tileX + 256, tileY + 256, drawReadyPaint);
                break;
            case RequestPending:
                canvas.drawRect(tileX, tileY, tileX + 256, tileY + 256, pendingPaint);
                break;
            case Expired:
                canvas.drawRect(tileX, tileY, tileX + 256, tileY + 256, expiredPaint);
                break;
            case Released:
                canvas.drawRect(tileX, tileY, tileX + 256, tileY + 256, releasedPaint);
                break;
            case WantsRequest:
                canvas.drawRect(tileX, tileY, tileX + 256, tileY + 256, requestPaint);
                break;
        }
    }
}
