package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.GeoPoint;

import java.util.LinkedList;
import java.util.List;

/**
 * Object that specifies the Nissan SAL format for composite image metadata: the keys of the
 * composite images (fetched with "getcompositeimage"), and the routes and incidents they show.
 */
final class NissanCompositeTileMetadataResponse {

	private List<String> imageKeys;
	private List<NissanRouteResponseItem> routes;
	private List<NissanIncidentResponseItem> incidents;

	/**
	 * Creates a new instance using the given parameters.
	 * @param initData The metadata.
	 * @param currentLocation The current location, used for calculating the
	 * straight line distances from the location and the incidents.
	 */
	public NissanCompositeTileMetadataResponse(CompositeTileMetadata initData, GeoPoint currentLocation) {
		imageKeys = new LinkedList<String>();
		routes = new LinkedList<NissanRouteResponseItem>();
		incidents = new LinkedList<NissanIncidentResponseItem>();

		if (initData.getImages() != null) {
			for (CompositeTileMetadata.Image image : initData.getImages()) {
				imageKeys.add(image.getImageKey());
			}
		}
		if (initData.getRoutes() != null) {
			for (CompositeTileMetadata.Route route : initData.getRoutes()) {
				routes.add(new NissanRouteResponseItem(route));
			}
		}
		if (initData.getIncidents() != null) {
			android.location.Location from = currentLocation.toLocation("autolink");
			for (CompositeTileMetadata.Incident incident : initData.getIncidents()) {
				NissanIncidentResponseItem incidentItem = new NissanIncidentResponseItem(incident);
				incidentItem.setDistance(from.distanceTo(new GeoPoint(incident.getLatitude(), incident.getLongitude()).toLocation("autolink")));
				incidents.add(incidentItem);
			}
		}
	}

	public List<String> getImageKeys() {
		return imageKeys;
	}

	public List<NissanRouteResponseItem> getRoutes() {
		return routes;
	}

	public List<NissanIncidentResponseItem> getIncidents() {
		return incidents;
	}
}
