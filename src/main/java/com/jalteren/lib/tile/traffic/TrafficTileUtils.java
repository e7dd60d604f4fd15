package com.jalteren.lib.tile.traffic;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;

/**
 * Mercator pixel and tile math with 256-pixel tiles. Zoom levels are one-based here: level 1 is a
 * single 256-pixel map.
 */
public class TrafficTileUtils {
    /** The Constant TILE_SIZE. */
    public static final int TILE_SIZE = 256;

    /**
     * Gets the tile span (+1) for the given MapView span.
     *
     * @param mapSpan
     *            (Latitude or Longitude)
     * @return a tile span (+1)
     */
    public static int getTileSpanForMapSpan(int mapSpan) {
        // The extra tile covers partial tiles at the edges. A span of 600 gives ceil(2.34) = 3,
        // plus 1, which is 4.
        return (int) Math.ceil((double) mapSpan / TILE_SIZE) + 1;
    }

    /**
     * Given a map-relative pixel coordinate this returns the index
     * of the tile containing it.
     *
     * @param mapPixel
     *            map-relative pixel coordinate
     * @return a tile index
     */
    public static int mapPixelToTile(int mapPixel) {
        // floor, not a cast, so negative pixels map to negative tiles. Pixel -1 gives tile -1, not
        // 0.
        return (int) Math.floor((double) mapPixel / TILE_SIZE);
    }

    /**
     * Given a tile index this returns the map-relative
     * coordinate of the tile's top-left corner.
     *
     * @param tile
     *            a tile index
     * @return map-relative pixel coordinate
     */
    public static int tileToMapPixel(int tile) {
        return tile * TILE_SIZE;
    }

    public static Point geoPointToMapPixel(GeoPoint location, int zoomLevel) {
        double latitude =
            (double) location.getLatitudeE6() / 1E6;
        double longitude =
            (double) location.getLongitudeE6() / 1E6;

        double x = (longitude + 180.0) / 360.0;
        double sinLatitude = Math.sin((latitude * Math.PI) / 180);
        // y runs from 0 at the north edge to 1 at the south edge. A latitude of exactly ±90 makes
        // the log infinite.
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) /
            (4 * Math.PI);

        double mapSize = getMapSize(zoomLevel);
        Point point = new Point();
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel.
        point.x = (int) (x * mapSize + 0.5);
        point.y = (int) (y * mapSize + 0.5);
        return point;
    }

    public static GeoPoint mapPixelToGeoPoint(Point mapPixel, int zoomLevel) {
        double mapSize = getMapSize(zoomLevel);
        double x = (mapPixel.x / mapSize) - 0.5;
        double y = (mapPixel.y / mapSize) - 0.5;
        // This is the inverse of geoPointToMapPixel, with x and y re-centred to the range
        // -0.5..0.5.
        double latitude = 90 - 360 * Math.atan(Math.exp(y * 2 * Math.PI)) / Math.PI;
        double longitude = 360 * x;
        return new GeoPoint((int)(1e6 * latitude), (int)(1e6 * longitude));
    }

    /**
     * Produces zoomLevel - 1 digits. The X bit adds 1 and the Y bit adds 2. For example, tileX 3,
     * tileY 1, zoom 3 gives "13".
     */
    public static String tileXYtoQuadKey(int tileX, int tileY, int zoomLevel) {
        StringBuilder quadKey = new StringBuilder();
        for (int i = zoomLevel - 1; i > 0; i--) {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

    /**
     * Gets the map size.
     *
     * @param zoomLevel
     *            a zoom level
     * @return the map size for a zoom level
     */
    private static double getMapSize(int zoomLevel) {
        // Zoom 1 gives 256 and zoom 3 gives 1024. The int shift overflows from zoom 24 upward.
        return TILE_SIZE << (zoomLevel - 1);
    }
}
