// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: the
// source of the tile images of a tile overlay. getTile is called off the main thread.
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned by {@link #getTile} when there is no tile at that place (null means "try again later"). */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
