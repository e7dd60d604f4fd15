/*
 * Immutable row describing one zoom level for ZoomLevelManager: a latitude delta stored as
 * latitudeDeltaE6, a pen width, an frc level string and four layer visibility flags, all set once
 * in the constructor and read through getters.
 */
package com.jalteren.lib.util;

public final class ZoomLevelObject {
	private final int latitudeDeltaE6;
	private final int penWidth;
	private final String frcLevel;
	private final boolean showTrafficTiles;
	private final boolean showIncidents;
	private final boolean showCameras;
	private final boolean showGasStations;

	/**
	 * The traffic tiles, incidents and cameras flags arrive as Boolean objects and are unboxed
	 * into primitive fields, so passing null for any of them throws NullPointerException.
	 * showGasStations is already a primitive.
	 */
	public ZoomLevelObject (final int latitudeDelta, final String frcLevel, final int penWidth,
			                final Boolean showTrafficTiles, final Boolean showIncidents, final Boolean showCameras, final boolean showGasStations) {
		this.latitudeDeltaE6 = latitudeDelta;
		this.frcLevel = frcLevel;
		this.penWidth = penWidth;
		this.showTrafficTiles = showTrafficTiles;
		this.showIncidents = showIncidents;
		this.showCameras = showCameras;
		this.showGasStations = showGasStations;
	}
	
	public final int getLatitudeDeltaE6() {
		return latitudeDeltaE6;
	}

	public final int getPenWidth() {
		return penWidth;
	}	
	
	public final String getFrcLevel() {
		return frcLevel;
	}
	
	public final boolean showTrafficTiles() {
		return showTrafficTiles;
	}
	
	public final boolean showIncidents() {
		return showIncidents;
	}
	
	public final boolean showCameras() {
		return showCameras;
	}
	
	public final boolean showGasStations() {
		return showGasStations;
	}
}
