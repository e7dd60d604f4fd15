/*
 * Event that pairs each incident reported by the route alert with its distance value and adds the
 * route's total length in meters. The length is read from the alert at the moment the event is
 * built. The getters return the stored map and number as they are.
 */
package app.route.alert;

import com.jalteren.sdk.model.Incident;

public final class IncidentWithDistance {

  public final androidx.collection.SimpleArrayMap<Incident, Double> incidentWithDistance;
  public final int totalRouteDistanceMeters;

  public IncidentWithDistance(androidx.collection.SimpleArrayMap<Incident, Double> incidentWithDistance,
                              final int totalRouteDistanceMeters) {
    this.incidentWithDistance = incidentWithDistance;
    this.totalRouteDistanceMeters = totalRouteDistanceMeters;
  }

  public androidx.collection.SimpleArrayMap<Incident, Double> getIncidentWithDistance() {
    return incidentWithDistance;
  }

  public int getTotalRouteDistanceMeters() {
    return totalRouteDistanceMeters;
  }
}
