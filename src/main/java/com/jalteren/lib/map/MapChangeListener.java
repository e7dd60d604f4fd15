/*
 * Callback for map panning and for zoom changes, which carry an int level.
 */
package com.jalteren.lib.map;

public interface MapChangeListener {
	void onMapPan();

	void onZoom(int zoom);
}
