/*
 * Static lookup of which map layers (traffic tiles, incidents, cameras, gas stations) apply at
 * each zoom level, and of the traffic tile pen width and frc level string. It is backed by a
 * SparseArray of ZoomLevelObject rows for levels 6 to 22. Every getter reads the row for a level
 * and falls back to false, 0 or null when there is no row, so levels 0 to 5 show nothing. The
 * static block fills the table first and then derives the highest traffic-tile level from it.
 */
package com.jalteren.lib.util;

import android.util.SparseArray;

public final class ZoomLevelManager {
	public static final int DEFAULT_ZOOM_LEVEL_FOR_MYLOCATION = 15;
	public static final int DEFAULT_ZOOM_LEVEL_FOR_UNKOWN_LOCATION = 5;
	public static final int DEFAULT_ZOOM_LEVEL_FOR_TRAFFIC_NEWS = 11;
	public static final int MAX_ZOOM_LEVEL = 21;
	public static final int MAX_TOLERANCE = 70;
	public static final int MIN_TOLERANCE = 0;
	// Tolerance decreases by this amount per zoom level
	public static final int TOLERANCE_STEP = 4;
	/**
	 * Set by the static loop to the highest level in 0..MAX_ZOOM_LEVEL whose row allows traffic
	 * tiles, which is 16 with this table because levels 17 and up store false. It stays 0 if no
	 * level allows them.
	 */
	private static int maxTrafficZoomLevel;
	/**
	 * Process-wide mutable state that starts at 5 and changes only through setInitialZoomLevel.
	 */
	private static int initialZoomLevel = 5;
	
	private static SparseArray<ZoomLevelObject> zoomLevels = new SparseArray<ZoomLevelObject>();  
	static {
		// Argument order is latitude delta, frc level string, pen width, then the traffic tiles,
		// incidents, cameras and gas stations flags.
		zoomLevels.put(6, new ZoomLevelObject(23000000,"1",9,false,false,false,false));
		zoomLevels.put(7, new ZoomLevelObject(18000000,"1",9,true,false,false,false));
		zoomLevels.put(8, new ZoomLevelObject(16500000,"1",9,true,false,false,false));
		zoomLevels.put(9, new ZoomLevelObject(4000000,"1,2",9,true,false,false,false));
		zoomLevels.put(10, new ZoomLevelObject(2000000,"1,2",9,true,false,false,false));
		zoomLevels.put(11, new ZoomLevelObject(880000,"1,2",9,true,true,false,false));
		zoomLevels.put(12, new ZoomLevelObject(440000,"1,2,3",9,true,true,false,false));
		zoomLevels.put(13, new ZoomLevelObject(250000,"1,2,3",9,true,true,false,false));
		zoomLevels.put(14, new ZoomLevelObject(120000,"1,2,3,4",9,true,true,true,true));
		zoomLevels.put(15, new ZoomLevelObject(50000,"1,2,3,4,5",12,true,true,true,true));
		zoomLevels.put(16, new ZoomLevelObject(20000,"1,2,3,4,5",12,true,true,true,true));
		zoomLevels.put(17, new ZoomLevelObject(10000,null,0,false,true,true,true));
		zoomLevels.put(18, new ZoomLevelObject(5000,null,0,false,true,true,true));
		zoomLevels.put(19, new ZoomLevelObject(0,null,0,false,true,true,true));
		zoomLevels.put(20, new ZoomLevelObject(0,null,0,false,true,true,true));
		zoomLevels.put(21, new ZoomLevelObject(0,null,0,false,true,true,true));
		// Level 22 lies above MAX_ZOOM_LEVEL, so the loop below never visits it, but the getters
		// still answer for it.
		zoomLevels.put(22, new ZoomLevelObject(0,null,0,false,true,true,true));
		// Must run after every put. The loop ascends, so the last allowed level wins.
		for (int i = 0; i <= MAX_ZOOM_LEVEL; ++i) {
			if (getTrafficTilesAllowed(i))
				maxTrafficZoomLevel = i;
		}
	}
	
	/**
	 * The private constructor blocks instantiation because every member is static.
	 */
	private ZoomLevelManager() {
		
	}

	public static final boolean getCamerasAllowed(final int zoomLevel) {
		final ZoomLevelObject zoomInfo = zoomLevels.get(zoomLevel);
		return zoomInfo == null ? false : zoomInfo.showCameras();
	}

	public static final boolean getGasStationsAllowed(final int zoomLevel) {
		final ZoomLevelObject zoomInfo = zoomLevels.get(zoomLevel);
		return zoomInfo == null ? false : zoomInfo.showGasStations();
	}

	public static final boolean getIncidentsAllowed(final int zoomLevel) {
		final ZoomLevelObject zoomInfo = zoomLevels.get(zoomLevel);
		return zoomInfo == null ? false : zoomInfo.showIncidents();
	}

	public static final boolean getTrafficTilesAllowed(final int zoomLevel) {
		final ZoomLevelObject zoomInfo = zoomLevels.get(zoomLevel);
		return zoomInfo == null ? false : zoomInfo.showTrafficTiles();
	}

	public static final int getTrafficTilesPenWidth(final int zoomLevel) {
		final ZoomLevelObject zoomInfo = zoomLevels.get(zoomLevel);
		// Returns 0 both for levels without a row and for levels 17 and up, where the table stores
		// 0.
		return zoomInfo == null ? 0 : zoomInfo.getPenWidth();
	}

	public static final String getTrafficTilesFrcLevel(final int zoomLevel) {
		final ZoomLevelObject zoomInfo = zoomLevels.get(zoomLevel);
		// Returns null both for levels without a row and for levels 17 and up.
		return zoomInfo == null ? null : zoomInfo.getFrcLevel();
	}

	public static final void setInitialZoomLevel(int zoomLevel) {
		initialZoomLevel = zoomLevel;
	}

	public static final int getInitialZoomLevel() {
		return initialZoomLevel;
	}

	public static final int getMaxTrafficZoomLevel() {
		return maxTrafficZoomLevel;
	}

	public static int getTolerance(final int zoomLevel) {
		// The value is linear and clamped at 0. Level 10 gives 70 - 40 = 30, level 17 gives 2, and
		// level 18 gives 70 - 72 = -2, which is clamped to 0.
		return Math.max(MIN_TOLERANCE, MAX_TOLERANCE - zoomLevel * TOLERANCE_STEP);
	}
}
