/*
 * Mutable description of how the map should behave: follow-me and follow-route flags, a zoom level
 * and whether zooming is allowed, plus a centre and padding. Setters return this, so a state can
 * be built in one chain, as MapStateController's factory methods do. MapStateController stacks
 * these states and uses equals in resetToState to decide whether listeners need to be notified.
 */
package com.jalteren.lib.map;

import android.graphics.Rect;

import com.google.android.maps.GeoPoint;

/**
 * 
 * The MapState Info provides a container for current state of the map as being
 * used within the application.
 * 
 * Custom application logic can be tied into this system to provide reactive
 * execution/changes into the map state by providing implementations of
 * MapStateChangedListener
 * 
 */
public final class MapStateInfo {
	private boolean followMeEnabled;
	private boolean followRouteEnabled;

	/**
	 * Starts at -1 and keeps that value in states built without setMapZoomLevel, such as
	 * createFreeViewState().
	 */
	private float mapZoomLevel = -1;
	private boolean mapZoomEnabled = true;

	private GeoPoint mapCenter;
	private Rect mapPadding = null;

	public final MapStateInfo setFollowMeEnabled(boolean enabled) {
		followMeEnabled = enabled;
		return this;
	}

	public final boolean getFollowMeEnabled() {
		return followMeEnabled;
	}

	public final MapStateInfo setFollowRouteEnabled(boolean enabled) {
		followRouteEnabled = enabled;
		return this;
	}

	public final boolean getFollowRouteEnabled() {
		return followRouteEnabled;
	}

	public final MapStateInfo setMapZoomLevel(float zoomLevel) {
		mapZoomLevel = zoomLevel;
		return this;
	}

	public final float getMapZoomLevel() {
		return mapZoomLevel;
	}

	public final MapStateInfo setMapZoomEnabled(boolean zoomEnabled) {
		mapZoomEnabled = zoomEnabled;
		return this;
	}

	public final boolean getMapZoomEnabled() {
		return mapZoomEnabled;
	}

	public final MapStateInfo setMapCenter(GeoPoint geoPoint) {
		mapCenter = geoPoint;
		return this;
	}

	public final MapStateInfo setMapPadding(Rect mapPadding) {
		this.mapPadding = mapPadding;
		return this;
	}

	public final Rect getMapPadding() {
		return mapPadding;
	}

	/**
	 * @return the mapCenter
	 */
	public final GeoPoint getMapCenter() {
		return mapCenter;
	}

	@Override
	public final MapStateInfo clone() {
		// Shallow copy: the copy shares the same GeoPoint and Rect objects, so changing the
		// padding Rect affects both states.
		MapStateInfo copy = new MapStateInfo();

		copy.followMeEnabled = followMeEnabled;
		copy.followRouteEnabled = followRouteEnabled;
		copy.mapZoomLevel = mapZoomLevel;
		copy.mapZoomEnabled = mapZoomEnabled;
		copy.mapCenter = mapCenter;
		copy.mapPadding = mapPadding;

		return copy;
	}

	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if (object != null) {
			MapStateInfo comparator = (MapStateInfo) object;
			// Centre and padding are left out, so two states that differ only in centre or padding
			// count as equal.
			equal = this.followMeEnabled == comparator.followMeEnabled
					&& this.followRouteEnabled == comparator.followRouteEnabled
					&& this.mapZoomLevel == comparator.mapZoomLevel
					&& this.mapZoomEnabled == comparator.mapZoomEnabled;
		}

		return equal;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append("MapStateInfo = {FollowMe: ");
		out.append(followMeEnabled);
		out.append(", FollowRoute: ");
		out.append(followRouteEnabled);
		out.append(", ZoomLevel: ");
		out.append(mapZoomLevel);
		out.append(", Zoom: ");
		out.append(mapZoomEnabled);
		out.append(", Center: ");
		// Padding is not printed, and a missing centre prints as [null].
		out.append((mapCenter == null) ? "[null]" : mapCenter.toString());
		out.append("};");

		return out.toString();
	}
}
