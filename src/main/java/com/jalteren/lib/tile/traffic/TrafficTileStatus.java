package com.jalteren.lib.tile.traffic;

/**
 * Enum for TrafficTiles drawn on a traffic overlay, relating the tile's current
 * status and what must occur in order to “get” the tile.
 */
public enum TrafficTileStatus {
    /**
     * The traffic tile is ready to be drawn on a traffic overlay.
     */
    DrawReady,

    /**
     * The traffic tile wants its image to be requested.
     */
    WantsRequest,

    /**
     * The request for the traffic tile's image is pending.
     */
    RequestPending,

    /**
     * The traffic tile's image has expired.
     */
    Expired,

    /**
     * The traffic tile image(s) have been released.
     */
    Released;
}
