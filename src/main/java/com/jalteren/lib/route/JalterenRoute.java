/*
 * Wraps a RouteEntity with a custom flag, a tolerance, a departure time and waypoints. Ordering
 * and equality delegate to RouteEntity.compareTo, with entity-less routes ordered first. Waypoints
 * are handed out as copies, optionally snapped onto the route. Parceling carries only the entity
 * and the custom flag, so a restored route has tolerance and departure time at INVALID_VALUE and
 * no waypoints.
 */
package com.jalteren.lib.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.entities.RouteEntity;

import java.util.ArrayList;

public class JalterenRoute implements Comparable<JalterenRoute>, Parcelable {
	
	protected boolean  isCustom;
	protected int	   tolerance = INVALID_VALUE;
	protected long	   departureTime = INVALID_VALUE;
		
	private RouteEntity routeEntity;
	private ArrayList<PointDescription> WPs = new ArrayList<PointDescription>();
	
	/**
	 * Marks an unset tolerance, departure time or travel time.
	 */
	public final static int INVALID_VALUE = -1;
	
	public JalterenRoute() {
		
	}
	
	/**
	 * Reads in the order writeToParcel writes: entity, then a one-element boolean array holding
	 * the custom flag; both sides must change together.
	 */
	public JalterenRoute(Parcel in) {
		routeEntity = in.readParcelable(RouteEntity.class.getClassLoader());
		boolean[] boolFlags = new boolean[1];
		in.readBooleanArray(boolFlags);
		isCustom = boolFlags[0];
	}
	
	public JalterenRoute(RouteEntity aRoute) {
		setRouteEntity(aRoute);
	}

	public boolean isCustom() {
		return isCustom;
	}

	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}

	public int getTolerance() {
		return tolerance;
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}
	
	public long getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(long departureTime) {
		this.departureTime = departureTime;
	}

	public RouteEntity getRouteEntity() { return routeEntity; }
	public void setRouteEntity(RouteEntity aRoute) { routeEntity = aRoute; }
	
	public long getTravelTimeMS() {
		// Returns INVALID_VALUE (-1) when no entity is attached.
		long travelTime = INVALID_VALUE;
		if ( routeEntity != null ) {
			travelTime = routeEntity.getTravelTimeMS();
		}
		return travelTime;
	}

	/**
	 * Two routes without an entity compare as 0. Two with one compare by entity. If only one has
	 * an entity, the one without it sorts first.
	 */
	@Override
	public int compareTo(JalterenRoute another) {
		
		// exactly one of the two routes has no entity
		if (routeEntity == null ^ another.routeEntity == null) {
			// E.g. a route with no entity against one with an entity returns -1, so the
			// entity-less one sorts first; reversed, it returns 1.
			return routeEntity == null ? -1 : 1;
		}
		
		int nCompare = 0;
		// Reached only when both entities are present or both are null; a null pair keeps 0.
		if ( routeEntity != null && another.routeEntity != null ) {
			nCompare = routeEntity.compareTo( another.routeEntity );
		}
		return nCompare;
	}

	public ArrayList<PointDescription> getWaypoints() {
		return getWaypoints( false );
	}
	
	/**
	 * Each waypoint is cloned, so changing the result leaves this route's waypoints unchanged;
	 * with project set, each clone's position is replaced by RouteTracker.snapWayPointToRoute
	 * against this route's entity.
	 */
	public ArrayList<PointDescription> getWaypoints(boolean project) {
		ArrayList<PointDescription> result = new ArrayList<PointDescription>();
		
		for (PointDescription pd : WPs) {
			PointDescription pdClone = pd.clone();
			
			if (project) {
				GeoPoint snappedGP = RouteTracker.snapWayPointToRoute(pdClone.getPos(), routeEntity);
				pdClone.setPos(snappedGP);
			}
			result.add(pdClone);
		}
		
		return result;
	}

	public void setWaypoints(ArrayList<PointDescription> WPs) {
		// Keeps the caller's list itself, so later changes to it show through getWaypoints.
		this.WPs = WPs;
	}

	@Override
	public boolean equals( Object o ) {
		boolean areEqual = false;
		if (o instanceof JalterenRoute) {
			areEqual = compareTo((JalterenRoute) o) == 0;
		}
		return areEqual;
	}

	/**
	 * Equality rests on RouteEntity.compareTo, whose fields are not visible here, so every route
	 * shares one hash value to stay consistent with equals.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
	
	public static final Parcelable.Creator<JalterenRoute> CREATOR = new Parcelable.Creator<JalterenRoute>() {
		public JalterenRoute createFromParcel(Parcel in) {
			return new JalterenRoute(in);
		}

		public JalterenRoute[] newArray(int size) {
			return new JalterenRoute[size];
		}

	};
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(routeEntity, flags);
		boolean[] boolFlags = new boolean[1];
		boolFlags[0] = isCustom;
		out.writeBooleanArray(boolFlags);
	}

}
