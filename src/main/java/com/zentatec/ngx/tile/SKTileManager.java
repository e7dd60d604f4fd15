package com.zentatec.ngx.tile;

import com.zentatec.ngx.util.Constants;

import java.util.List;

/**
 * Associated with tile operations
 */
public final class SKTileManager {

    /**
     * SKTileWrapper instance
     */
    public static SKTileWrapper tileWrapper;
    /**
     * SKTileManager single instance
     */
    public volatile static SKTileManager instance = null;

    /**
     * Get a Manager instance
     *
     * @return the singleton instance
     */
    public static SKTileManager getInstance() {
        // The wrapper is created on the first call, before the instance; every tile method below
        // goes through its tileCore.
        if (tileWrapper == null) {
            tileWrapper = new SKTileWrapper(new SKTileCore());
        }
        // The instance is created under the class lock, so only one manager is made, and it is
        // volatile so other threads see the assignment.
        synchronized (SKTileManager.class) {
            if (instance == null) {
                instance = new SKTileManager();
            }
        }
        return instance;
    }

    /**
     * This method retrieves the list of tiles which intersect with the area
     * defined by minX, minY, maxX, maxY
     *
     * @param tileType    type of the tile : POI, ROAD, SHAPE, TEXT or ALL
     * @param minX        min longitude point
     * @param minY        min latitude point
     * @param maxX        max longitude point
     * @param maxY        max latitude point
     * @param operation   operation type: ENUMERATE, ENUMERATE_AND_DOWNLOAD,
     *                    EXIST, NOT_EXIST
     * @param cloudIndex  index of the Cloud tile to use
     * @param caseVersion case version to use
     * @return tiles list
     */
    public final List<String> getTilesInBoundingBox(SKTileType tileType, int minX, int minY, int maxX, int maxY, SKOperationType operation,
                                                    int cloudIndex, byte caseVersion) {
        /* some range checking */
        if (minX < -180 || minX > 180) {
            // Bounds are whole degrees, with both ends included: longitudes -180..180 and
            // latitudes -90..90.
            throw new IllegalArgumentException("Invalid minX parameter");
        }
        if (minY < -90 || minY > 90) {
            throw new IllegalArgumentException("Invalid minY parameter");
        }
        if (maxX < -180 || maxX > 180) {
            throw new IllegalArgumentException("Invalid maxX parameter");
        }
        if (maxY < -90 || maxY > 90) {
            throw new IllegalArgumentException("Invalid maxY parameter");
        }

        // There is no check that minX <= maxX or minY <= maxY, so such boxes reach the native call
        // unchanged.
        List<String> tileList = SKTileWrapper.toList(tileWrapper.tileCore.gettilesinboundingbox(tileType.getValue(), minX, minY, maxX, maxY,
                operation.getValue(), cloudIndex, caseVersion));

        return tileList;
    }

    /**
     * This method retrieves the content of the specified tile
     *
     * @param tileType    type of the tile : POI, ROAD, SHAPE, TEXT or ALL
     * @param cloudIndex  index of the Cloud tile to use
     * @param operation   operation type: ENUMERATE, ENUMERATE_AND_DOWNLOAD,
     *                    EXIST, NOT_EXIST
     * @param version     version to use
     * @param caseVersion case version flag passed to the native call
     * @return SKTileContent object
     */
    public final SKTileContent getSpecificTile(SKTileType tileType, int cloudIndex, SKOperationType operation, int version, boolean caseVersion) {
        // Arguments go to the native call unchecked; tileType and operation must be non-null
        // because their values are read first.
        SKTileContent tileContent = tileWrapper.tileCore.getspecifictile(tileType.getValue(), cloudIndex,
                operation.getValue(), version, caseVersion);

        return tileContent;
    }

    /**
     * This method retrieves the text tile belonging to the given road tile
     *
     * @param roadTilePath road tile identifier
     * @param operation    operation type: ENUMERATE, ENUMERATE_AND_DOWNLOAD,
     *                     EXIST, NOT_EXIST
     * @param version      version to be used
     * @return text tile path
     */
    public final String getTextTileForRoadTile(int roadTilePath, SKOperationType operation, int version) {
        // roadTilePath is an int identifier passed straight through; operation must be non-null.
        return tileWrapper.tileCore.gettexttileforroadtile(roadTilePath, operation.getValue(), version);
    }

    /**
     * Retrieves the percentage of existing tiles for the given position, level
     * and tile flags
     *
     * @param longitude longitude of the position
     * @param latitude  latitude of the position
     * @param zoomLevel level passed to the native call
     * @param flags     tile flags, between 1 and 3
     * @return the percentage of existing tiles
     */
    public final float getExistingTilePercentage(double longitude, double latitude, int zoomLevel, int flags) {
        // The position limits come from Constants and are inclusive: -180..180 and -90..90.
        if (longitude < Constants.MIN_LONGITUDE || longitude > Constants.MAX_LONGITUDE) {
            throw new IllegalArgumentException("Invalid longitude parameter");
        }
        if (latitude < Constants.MIN_LATITUDE || latitude > Constants.MAX_LATITUDE) {
            throw new IllegalArgumentException("Invalid latitude parameter");
        }
        // Only flags 1, 2 or 3 pass; zero, negatives and values above 3 throw, which keeps the
        // short cast below lossless.
        if (flags <= 0 || flags > 3) {
            throw new IllegalArgumentException("Invalid flags parameter");
        }
        // The native call takes floats, so the double position loses precision here; for example
        // 13.4049539 becomes roughly 13.404954.
        float percentage = tileWrapper.tileCore.existingtilespercentage((float) longitude, (float) latitude, zoomLevel,
                (short) flags);

        return percentage;
    }


    /**
     * tile type
     */
    public enum SKTileType {
        /**
         * POI tile
         */
        TILE_TYPE_POI(1 << 0),
        /**
         * Road tile
         */
        TILE_TYPE_ROAD(1 << 1),
        /**
         * Shape tile
         */
        TILE_TYPE_SHAPE(1 << 2),
        /**
         * Text tile
         */
        TILE_TYPE_TEXT(1 << 3),
        /**
         * All tiles
         */
        TILE_TYPE_ALL(TILE_TYPE_POI.value | TILE_TYPE_ROAD.value | TILE_TYPE_SHAPE.value | TILE_TYPE_TEXT.value);

        /**
         * Each value is a single bit so types can be combined; ALL is the OR of the four, 1|2|4|8
         * = 15.
         */
        public int value;

        SKTileType(int value) {
            this.value = value;
        }

        /**
         * Only exact matches are found, so a combined value such as 3 (POI|ROAD) has no constant
         * and throws.
         */
        public static SKTileType forInt(int value) {
            for (SKTileType currentValue : SKTileType.values()) {
                if (currentValue.value == value) {
                    return currentValue;
                }
            }
            throw new IllegalArgumentException("Invalid SKTileType id : " + value);
        }

        /**
         * int representation
         *
         * @return int value
         */
        public final int getValue() {
            return value;
        }
    }

    /**
     * operation type
     */
    public enum SKOperationType {
        /**
         * Enumerate operation
         */
        ENUMERATE(0),
        /**
         * Enumerate and download operation
         */
        ENUMERATE_AND_DOWNLOAD(1),
        /**
         * Exist operation
         */
        EXIST(2),
        /**
         * Not exist operation
         */
        NOT_EXIST(3);

        /**
         * These values are what the native tile calls receive as the operation argument.
         */
        public int value;

        SKOperationType(int value) {
            this.value = value;
        }

        /**
         * Unknown ids such as 4 or -1 throw rather than returning null.
         */
        public static SKOperationType forInt(int value) {
            for (SKOperationType currentValue : SKOperationType.values()) {
                if (currentValue.value == value) {
                    return currentValue;
                }
            }
            throw new IllegalArgumentException("Invalid SKOperationType id : " + value);
        }

        /**
         * int representation
         *
         * @return int value
         */
        public final int getValue() {
            return value;
        }
    }
}
