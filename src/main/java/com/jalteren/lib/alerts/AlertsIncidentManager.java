package com.jalteren.lib.alerts;

import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsOperationUtils;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.incidents.MultipleIncidentOperation;
import com.jalteren.lib.util.AlertsNotifcationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the latest filtered incident list and alerts on incidents that lie ahead within the alert
 * radius. An incident id is alerted at most once while it remains in shownAlertsList.
 */
public class AlertsIncidentManager extends MultipleIncidentOperation.EventHandler {

	public static final float RADIUS_DEFAULT = 10;
	public static final double DELAY_THRESHOLD_IN_MINUTES = 5;
	private MultipleIncidentOperation sIncidentOperation;
	private SparseArray<IncidentObject> shownAlertsList = new SparseArray<IncidentObject>();
	private List<IncidentObject> currentAlertsList;
	private Location lastKnownLocation;
	private double heading = -1;
	private IncidentProximityCallback requestCallback;

	/**
	 * Represents the object used for response about incidents calculation.
	 * 
	 */
	public interface IncidentProximityCallback {
		void onPossibleAlerts(List<IncidentObject> list);
	}

	/**
	 * Initializes a new instance of IncidentsRadiusManager
	 * 
	 * @param i_incidentRequestCallback - the callback that will receive results
	 *        of incident calculation
	 */
	public AlertsIncidentManager(IncidentProximityCallback i_incidentRequestCallback) {
		requestCallback = i_incidentRequestCallback;
	}

	/**
	 * Tries to load incidents data from server
	 * 
	 * @param latitude
	 * @param longitude
	 * @param pRadius - in miles
	 */
	public void requestIncidentsRadius(double latitude, double longitude, float pRadius) {
		// With no alert kinds enabled the query is empty and no request is sent. Hazard alerts
		// alone also give an empty query.
		String type = buildAlertQuery();
		if (!TextUtils.isEmpty(type)) {
			requestIncidentsRadius(latitude, longitude, type, pRadius);
		}
	}

	/**
	 * Sends two requests together: one for the given incident types and one for community
	 * incidents of every type, both with the same center and radius.
	 */
	public void requestIncidentsRadius(double latitude, double longitude, String pAgiType, float pRadius) {

		int cityId = (int) (1E06 * longitude);

		CsRequest agiIncidentRequest = new CsRequest(CsRequest.Type.IncidentsRadius, cityId);
		if (CsDataStore.isEurope(cityId)) {
			agiIncidentRequest.setParameter("incidentsource", "inrixmobile");
		} else {
			agiIncidentRequest.setParameter("incidentsource", "default");
		}

		agiIncidentRequest.setParameter("incidenttype", pAgiType)
				.setParameter("center", new double[] { latitude, longitude })
				.setParameter("radius", pRadius);

		CsRequest ugiIncidentRequest = new CsRequest(CsRequest.Type.IncidentsRadius, cityId)
				.setParameter("incidentsource", "community")
				.setParameter("incidenttype", "all")
				.setParameter("center", new double[] { latitude, longitude })
				.setParameter("radius", pRadius);

		// two types of request: the first one for getting AGI incidents,
		// the second one for UGI incidents

		// if there are some pending request stop it and begin new one;
		CsOperationUtils.forceCancelOperation(sIncidentOperation);

		sIncidentOperation = new MultipleIncidentOperation(this);
		sIncidentOperation.doExecute(agiIncidentRequest, ugiIncidentRequest);

	}

	@Override
	public void onComplete(boolean success, CsStatus.CsReason erorrCode, List<IncidentObject> incidentObj) {
		if (success) {
			if (incidentObj != null) {
				if (!incidentObj.isEmpty()) {
					currentAlertsList = incidentObj;
					sortIncidents(currentAlertsList);
					calculateAproximateAlerts(lastKnownLocation, heading);
				}
			} else // if the call back of requestIncidentsRadius is null and
			// the error is (CsEvent.Status.Success)
			{
				JalterenDebug.LogE("requestIncidentsRadius" + " - CsEvent.obj is null for CsEvent.Status.Success");
			}
		}
	}

	/**
	 * Process incident data, to see which one is within the alert radius ahead
	 * and notify user
	 * 
	 * @param currentLocation
	 * @param lastBearing
	 */
	public void calculateAproximateAlerts(Location currentLocation, double lastBearing) {
		// Location and heading are stored even when returning early, so a later onComplete can run
		// the check with them. A heading below 0 (initially -1) means no bearing is known yet.
		lastKnownLocation = currentLocation;
		heading = lastBearing;
		if (currentAlertsList == null || lastKnownLocation == null || heading < 0) {
			// if there are no incidents or the location or heading is not valid
			return;
		}

		double alertRadiusInMiles = UserPreferences.getAlertRadius();
		List<IncidentObject> returnCollection = new ArrayList<IncidentObject>();
		// Entries are removed from currentAlertsList itself: those already shown, those expired,
		// and those alerted now. The list therefore shrinks and each incident alerts once.
		Iterator<IncidentObject> i = currentAlertsList.iterator();

		while (i.hasNext()) {
			IncidentObject currentEvent = i.next();
			double distance = currentEvent.getDistanceTo(currentLocation);
			double bearingAngle = currentEvent.getBearingAngle(currentLocation, lastBearing);
			int key = shownAlertsList.indexOfKey(currentEvent.id);

			if (key >= 0 || currentEvent.isExpired()) {
				i.remove();
				continue;
			}

			// An angle below 90 counts as ahead. Example: with a 5-mile radius, an incident 3
			// miles away at 40 degrees alerts, while one at 120 degrees stays in the list for
			// later.
			if (distance <= alertRadiusInMiles && bearingAngle < 90) {
				JalterenDebug.LogD("alerted incident: lat " + currentEvent.latitude + " lon " + currentEvent.longitude + " id " + currentEvent.id
						+ " heading " + heading + " angle " + bearingAngle + " distance " + distance);
				returnCollection.add(currentEvent);
				shownAlertsList.put(currentEvent.id, currentEvent);
				i.remove();
			}
		}

		if (requestCallback != null) {
			// The callback receives the list even when it is empty.
			requestCallback.onPossibleAlerts(returnCollection);
		}

		// Runs after alerting, so incidents shown just now are checked too.
		clearExistingAlerts(heading, alertRadiusInMiles);
	}

	/**
	 * Builds query string based on user preferences
	 * 
	 * @return alert-query string
	 */
	private String buildAlertQuery() {
		// Example: accident and congestion enabled gives "incidents,flow"; police only gives
		// "incidents"; none enabled gives "".
		StringBuilder sb = new StringBuilder();
		if (UserPreferences.getUseAccidentAlerts() || UserPreferences.getUsePoliceAlerts()) {
			sb.append("incidents");
		}

		if (UserPreferences.getUseCongestionAlerts()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append("flow");
		}

		return sb.toString();
	}

	/**
	 * Keeps track of already generated and sent notifications. It looks for
	 * shown incidents which are outside the alert radius from current location
	 * and behind the heading direction. Such incidents are removed from
	 * notification tray and from shownList.
	 * 
	 * @param azimuth
	 * @param alertRadiusInMiles
	 */
	private void clearExistingAlerts(double azimuth, double alertRadiusInMiles) {
		for (int i = shownAlertsList.size() - 1; i >= 0; i--) {
			int key = shownAlertsList.keyAt(i);

			IncidentObject currentEvent = shownAlertsList.get(key);
			double distance = currentEvent.getDistanceTo(lastKnownLocation);
			double bearingAngle = currentEvent.getBearingAngle(lastKnownLocation, azimuth);

			// A shown alert is cleared only when it is both beyond the radius and more than 90
			// degrees off the heading. Meeting only one of the two conditions keeps it.
			if (distance > alertRadiusInMiles && bearingAngle > 90) {
				AlertsNotifcationManager.removeAlert(JalterenApplication.getAppContext(), currentEvent.id);
				shownAlertsList.remove(key);
			}
		}
	}

	/**
	 * Filters the list in place, and any type not listed is dropped. Congestion and accident also
	 * need an expectedDelay of at least 5 minutes: a 4-minute delay is dropped, a 5-minute delay
	 * is kept. Police and hazard depend only on the preference.
	 */
	private void sortIncidents(List<IncidentObject> incidentList) {
		Iterator<IncidentObject> i = incidentList.iterator();
		while (i.hasNext()) {
			IncidentObject current = i.next();
			switch (current.type) {

				// incident types that never produce alerts
				case 1:
				case 2:
				case 7:
					i.remove();
					break;

				// congestion
				case 3:
					if (!UserPreferences.getUseCongestionAlerts() || current.expectedDelay < DELAY_THRESHOLD_IN_MINUTES) {
						i.remove();
					}
					break;

				// accident
				case 4:
					if (!UserPreferences.getUseAccidentAlerts() || current.expectedDelay < DELAY_THRESHOLD_IN_MINUTES) {
						i.remove();
					}
					break;

				// police
				case 6:
					if (!UserPreferences.getUsePoliceAlerts()) {
						i.remove();
					}
					break;

				// hazard
				case 8:
					if (!UserPreferences.getUseHazardAlerts()) {
						i.remove();
					}
					break;

				default:
					i.remove();
					break;

			}
		}
	}
}
