package com.jalteren.lib.map;

/**
 * Event handler when a MapStateChangesListener is called
 * 
 */
public interface MapStateChangedListener {

	/**
	 * Fired when the Map State has changed (Free-view mode, follow route mode,
	 * or following-me mode)
	 * 
	 * @param matchedMapState
	 *            the new mapState
	 */
	void onMapStateChanged(MapStateInfo matchedMapState);
}
