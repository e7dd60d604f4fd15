package com.jalteren.sdk.utils;

import android.util.SparseArray;

/// <summary>
///   Contains level of detail options to apply for a given zoom level.
/// </summary>
public final class ZoomLevel {
    /**
     * Only zooms 4 to 20 have entries. Zooms 0 to 3, 21 and 22 pass valid() but still have no
     * entry here.
     */
    public static final SparseArray<ZoomLevel> LEVELS = new SparseArray<ZoomLevel>();
    public final int frcLevel;
    public final int penWidth;

    // CHECKSTYLE:OFF
    static {
        // The frcLevel values climb 1, 3, 7, 15, 31 as zoom increases; each is one less than a
        // power of two.
        LEVELS.put(4, new ZoomLevel(23000000, 1, 0));
        LEVELS.put(5, new ZoomLevel(18000000, 1, 6));
        LEVELS.put(6, new ZoomLevel(18000000, 1, 6));
        LEVELS.put(7, new ZoomLevel(18000000, 1, 9));
        LEVELS.put(8, new ZoomLevel(16500000, 1, 9));
        LEVELS.put(9, new ZoomLevel(4000000, 3, 9));
        LEVELS.put(10, new ZoomLevel(2000000, 3, 9));
        LEVELS.put(11, new ZoomLevel(880000, 3, 9));
        LEVELS.put(12, new ZoomLevel(440000, 7, 9));
        LEVELS.put(13, new ZoomLevel(250000, 7, 9));
        LEVELS.put(14, new ZoomLevel(120000, 15, 12));
        LEVELS.put(15, new ZoomLevel(50000, 31, 12));
        LEVELS.put(16, new ZoomLevel(20000, 31, 9));
        LEVELS.put(17, new ZoomLevel(10000, 31, 9));
        LEVELS.put(18, new ZoomLevel(5000, 31, 9));
        // Zooms 19 and 20 give the same results as an undefined zoom: Integer.MIN_VALUE and pen
        // width 0. Callers of the static getters cannot tell these cases apart.
        LEVELS.put(19, new ZoomLevel(0, Integer.MIN_VALUE, 0));
        LEVELS.put(20, new ZoomLevel(0, Integer.MIN_VALUE, 0));
    }
    // CHECKSTYLE:ON

    public ZoomLevel(final int acceptableDistanceError, final int frcLevel, final int penWidth) {
        this.frcLevel = frcLevel;
        this.penWidth = penWidth;
    }

    /**
     * Returns null for unmapped zooms, including valid ones such as 3 or 21.
     */
    public static ZoomLevel get(final int zoom) {
        return LEVELS.get(zoom);
    }

    /***
     * @return Functional Road Class to use.
     */
    public int getFrcLevel() {
        return this.frcLevel;
    }

    /***
     * @return Pen width to use when drawing roads.
     */
    public int getPenWidth() {
        return this.penWidth;
    }

    /***
     * Looks up the functional road class for the provided zoom level.
     *
     * @param zoom The zoom level to retrieve the functional road class for.
     * @return The functional road class to use for the zoom level or
     *         Integer.MIN_VALUE if no level is defined for the zoom.
     */
    public static int getFrcLevel(int zoom) {
        ZoomLevel level = get(zoom);
        // Integer.MIN_VALUE is the fallback, and it is also the real value stored for zooms 19 and
        // 20.
        return level == null ? Integer.MIN_VALUE : level.getFrcLevel();
    }

    /***
     * Looks up the line thickness for the provided zoom level.
     *
     * @param zoom The zoom level to retrieve the line thickness for.
     * @return The line thickness to use for the zoom level or 0 if no level
     *         is defined for the zoom.
     */
    public static int getPenWidth(int zoom) {
        ZoomLevel level = get(zoom);
        return level == null ? 0 : level.getPenWidth();
    }

    /***
     * Determines whether the provided value is a valid zoom level.
     *
     * @param zoom The zoom level to test.
     * @return <code>true</code> if the value is a valid zoom level (0-22),
     *         otherwise <code>false</code>.
     */
    public static boolean valid(int zoom) {
        // This range is wider than LEVELS, so a valid zoom can still have no ZoomLevel.
        return zoom >= 0 && zoom <= 22;
    }
}
