/*
 * Draws a custom route on a map as markers and keeps marker edits in step with the route's start
 * point, end point and waypoint list. setCustomRoute replaces all markers this manager has placed
 * with a start marker, an end marker and, in interactive mode, one numbered marker per waypoint.
 * In interactive mode each marker's snippet records its role: Integer.MIN_VALUE for the start,
 * Integer.MAX_VALUE for the end, and the zero-based waypoint index otherwise. The delete,
 * edit-check and update methods parse that snippet back to find which route point to change.
 */
package com.jalteren.lib.route.custom;

import android.content.Context;
import android.graphics.PointF;
import android.location.Address;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.BitmapUtils;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CustomRouteMarkersManager implements AddressLocator.AddressLocatorListCallback{

	private IMapObjectProvider mapProvider;
	/**
	 * Anchor at the horizontal centre and 88% of the way down the icon; used for end and waypoint
	 * markers, while the start marker keeps the map's default anchor.
	 */
	private PointF defaultAnchorPt = new PointF(0.5f, 0.88f);
	/**
	 * Read only when a marker is created, so changing it does not alter markers already on the
	 * map.
	 */
	private boolean isInteractive = true;
	/**
	 * Markers this manager has put on the map; addMarkers removes and clears them all,
	 * deleteWaypoint removes one.
	 */
	private ArrayList<Marker> activeMarkers = new ArrayList<Marker>();
	private CustomRoute route;
	private Context context;
	
	public CustomRouteMarkersManager(Context context, IMapObjectProvider map) {
		this.mapProvider = map;
		this.context = context;
	}
		
	/**
	 * The route must not be null, because addMarkers reads from it straight away.
	 */
	public void setCustomRoute(CustomRoute route) {
		this.route = route;
		addMarkers(this.route);
	}
	
	public boolean isRouteAvailable() {
		return route != null;
	}
	
	public void setInteractiveMode(boolean isInteractive) {
		this.isInteractive = isInteractive;
	}
	
	private void addMarkers(CustomRoute route) {
		// Old markers are taken off the map first so that repeated calls do not stack markers.
		for (Marker marker : activeMarkers) {
			marker.remove();
		}
		activeMarkers.clear();
		
		MarkerOptions markerOpts = new MarkerOptions();
		markerOpts.visible(true);
		markerOpts.draggable(true);		
		
		GeoPoint startPt;
		GeoPoint endPt;
		
		// When the route entity has calculated points, the first and last of them place the start
		// and end markers; otherwise the stored start and end positions are used, and the titles
		// come from the start and end descriptions in both cases.
		if (route.getRouteEntity() != null && route.getRouteEntity().getRoutePoints() != null && !route.getRouteEntity().getRoutePoints().isEmpty()) {
			startPt = route.getRouteEntity().getRoutePoints().get(0).point;
			endPt = route.getRouteEntity().getRoutePoints().get(route.getRouteEntity().getRoutePoints().size() - 1).point;
		} else {
			startPt = route.getStartPoint().getPos();
			endPt = route.getEndPoint().getPos();
		}	
		// A null anchor leaves the start icon at the map's default anchor.
		addMarker(startPt, route.getStartPoint().getDescription(), String.valueOf(Integer.MIN_VALUE), getStartPointIcon(false), null, true);
		addMarker(endPt, route.getEndPoint().getDescription(), String.valueOf(Integer.MAX_VALUE), getEndPointIcon(false), defaultAnchorPt, false);
		
		if (isInteractive) {
			int i = 0;
			// Snippets are zero-based but icon labels are one-based: the first waypoint gets
			// snippet "0" and label "1".
			for (PointDescription wp : route.getWaypoints()) {
				addMarker(wp.getPos(), wp.getDescription(), String.valueOf(i), getWaypointIcon(i+1, false), defaultAnchorPt, true);
				i++;
			}
		}
	}
	
	private void addMarker(GeoPoint point, String title, String snippet, BitmapDescriptor icon, PointF anchor, boolean isDraggable) {
		MarkerOptions markerOpts = new MarkerOptions();
		markerOpts.visible(true);
		// GeoPoint holds microdegrees, so 52370000 / 1E6 gives 52.37 degrees.
		markerOpts.position(new LatLng(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6));
		
		// Non-interactive markers get no title or snippet.
		if (isInteractive) {
			markerOpts.title(title);
			markerOpts.snippet(snippet);
		}
		
		markerOpts.icon(icon);
		
		if (anchor != null) {
			markerOpts.anchor(anchor.x, anchor.y);
		}
		
		Marker marker = mapProvider.getMap().addMarker(markerOpts);
		// A marker can be dragged only when the manager is interactive and the caller asks for
		// dragging.
		if (isInteractive && isDraggable) {
			marker.setDraggable(true);
		} else {
			marker.setDraggable(false);
		}
		activeMarkers.add(marker);		
	}
	
	private BitmapDescriptor getStartPointIcon(boolean modified) {
		return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_route_start);
	}
	
	private BitmapDescriptor getEndPointIcon(boolean modified) {
		return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_route_end);
	}
	
	/**
	 * With modified true the loading icon is drawn without a number; otherwise the number is drawn
	 * onto the waypoint image.
	 */
	private BitmapDescriptor getWaypointIcon(int number, boolean modified) {
		if (modified) {
			return BitmapDescriptorFactory.fromBitmap(BitmapUtils.generateCoalescedBitmap(context, R.drawable.map_icon_route_waypoint_load, null, 0));
		} else {
			return BitmapDescriptorFactory.fromBitmap(BitmapUtils.generateCoalescedBitmap(context, 
                    R.drawable.map_icon_route_waypoint, String.valueOf(number), 0.06f));
		}
	}
	
	/**
	 * Does nothing while no route is set; with two waypoints already, the new one is named
	 * "Waypoint 3" and gets snippet "2".
	 */
	public void addWaypoint(LatLng point) {
		if (this.route != null) {			
			ArrayList<PointDescription> wps = this.route.getWaypoints();	
			GeoPoint newPosition = GeoUtils.createGeoPoint(point.latitude, point.longitude);
			
			PointDescription pd = new PointDescription("Waypoint " + (wps.size() + 1), newPosition);		
			wps.add(pd);									
			this.route.setWaypoints(wps);
		
			// The modified flag is true, so the marker shows the loading icon and the number
			// passed is not drawn.
			addMarker(newPosition, pd.getDescription(), String.valueOf(wps.size() - 1), getWaypointIcon(this.route.getWaypoints().size()+1, true), defaultAnchorPt, true);
		}
	}
	
	/**
	 * Returns true only when the snippet names an existing waypoint index; start and end markers
	 * are never deleted.
	 */
	public boolean deleteWaypoint(Marker marker) {
		boolean result = false;
		
		int pos = Integer.parseInt(marker.getSnippet());
		if (pos != Integer.MIN_VALUE && pos != Integer.MAX_VALUE) {
			ArrayList<PointDescription> wps = this.route.getWaypoints();
			if (pos >= 0 && pos < wps.size()) {
				wps.remove(pos);			
				this.route.setWaypoints(wps);
				result = true;
				marker.remove();
				activeMarkers.remove(marker);
				// Later waypoint markers move down one place to match the shortened list.
				for (Marker m : activeMarkers) {
					String snippet = m.getSnippet();
					if (snippet != null) {
						int idx = Integer.parseInt(snippet);
						// The end marker's MAX_VALUE is excluded here, and the start's MIN_VALUE
						// is never above a non-negative pos; deleting index 1 from snippets 0, 1,
						// 2 turns "2" into "1".
						if (idx != Integer.MAX_VALUE && idx > pos) {
							m.setSnippet(String.valueOf(idx - 1));
						}
					}
				}
			}
		}	
		return result;
	}
	
	/**
	 * Returns false for the start and end markers and true for any waypoint snippet.
	 */
	public boolean canEditMarker(Marker marker) {
		boolean result = true;
		
		int pos = Integer.parseInt(marker.getSnippet());
		if (pos == Integer.MIN_VALUE || pos == Integer.MAX_VALUE) {
			result = false;
		}
		
		return result;
	}
	
	public boolean updateMarker(Marker marker, Address address) {
		// The address supplies both the new title, as a readable string, and the new coordinates.
		return updateMarker(marker, Utility.buildReadableAddress(address), GeoUtils.createLatLng(address.getLatitude(), address.getLongitude()));
	}
	
	/**
	 * Always returns true. A null newPos keeps the marker where it is, but that position is still
	 * written into the route point along with the new name.
	 */
	public boolean updateMarker(Marker marker, String name, LatLng newPos ) {																		
		int pos = Integer.parseInt(marker.getSnippet());
		boolean editState = false;
		
		marker.setTitle(name);	
		
		GeoPoint newPosition;
		
		if (newPos != null) {
			// Degrees are scaled to microdegrees and truncated toward zero, so 4.8999999 becomes
			// 4899999.
			newPosition = new GeoPoint((int)(newPos.latitude * 1E6), (int)(newPos.longitude * 1E6));
			marker.setPosition(newPos);
			editState = true;
		} else {
			newPosition = new GeoPoint((int)(marker.getPosition().latitude * 1E6), (int)(marker.getPosition().longitude * 1E6));
		}
		
		
		BitmapDescriptor descriptor = null;
		PointDescription pd = null;
		
		if (pos == Integer.MIN_VALUE) {
			pd = route.getStartPoint();
			descriptor = getStartPointIcon(editState);
		} else if (pos == Integer.MAX_VALUE) {
			pd = route.getEndPoint();
			descriptor = getEndPointIcon(editState);
		} else {
			ArrayList<PointDescription> wps = route.getWaypoints();	
			// An index beyond the waypoint list leaves pd and the icon null, so only the marker's
			// title, and its position if given, change.
			if (pos > Integer.MIN_VALUE && pos < wps.size()) {
				pd = wps.get(pos);
				route.setWaypoints(wps);
				descriptor = getWaypointIcon(pos + 1, editState);
			}
		}
		
		if (descriptor != null) {
			marker.setIcon(descriptor);
		}
		
		if (pd != null) {
			pd.setPos(newPosition);
			pd.setDescription(name);	
			pd.setAddress(name);
		}
		
		return true;
	}
	
	/**
	 * Unlike the other overloads, this replaces the whole route point with the given object, and
	 * every icon is set in its modified form, so a waypoint shows the loading icon.
	 */
	public boolean updateMarker(Marker marker, PointDescription pointDescription) {		
		int pos = Integer.parseInt(marker.getSnippet());
		
		marker.setPosition(new LatLng(pointDescription.getPos().getLatitudeE6() / 1E6, pointDescription.getPos().getLongitudeE6() / 1E6));
		marker.setTitle(pointDescription.getDescription());
		
		BitmapDescriptor descriptor = null;
		
		if (pos == Integer.MIN_VALUE) {
			route.setStartPoint(pointDescription);
			descriptor = getStartPointIcon(true);
		} else if (pos == Integer.MAX_VALUE) {
			route.setEndPoint(pointDescription);
			descriptor = getEndPointIcon(true);
		} else {
			ArrayList<PointDescription> wps = route.getWaypoints();
			if (pos > Integer.MIN_VALUE && pos < wps.size()) {		
				wps.set(pos, pointDescription);
				route.setWaypoints(wps);
				descriptor = getWaypointIcon(pos + 1, true);
			}
		}
		
		if (descriptor != null) {
			marker.setIcon(descriptor);
		}
		
		return true;
	}

	/**
	 * The address-lookup callbacks are empty, so no lookup results are used by this class.
	 */
	@Override
	public void onNoAddressFound() {			
	}


	@Override
	public void onAddressListFound(List<Address> addressList) {		
	}


	@Override
	public void onGeocoderError() {			
	}


	@Override
	public void onNetworkError() {			
	}

}
