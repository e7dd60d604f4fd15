/*
 * Holds one locally saved incident: its id, type, state, reported and expiration times,
 * coordinates and a description. Most setters return this, so calls can be chained when an item is
 * built.
 */
package com.jalteren.lib.mapitems.incidents.local;

import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.incidents.IncidentState;

public class LocalIncidentInfo {

  private int incidentId;
  /**
   * The description starts as an empty string rather than null, while type and state stay null
   * until they are set.
   */
  private String description = "";
  private MapItemType incidentType;
  private IncidentState incidentState;
  private long incidentReportedTime;
  /**
   * LocalIncidentsManager treats the expiration time as epoch milliseconds and treats 0 as not
   * set.
   */
  private long incidentExpirationTime;
  private double incidentLatitude;
  private double incidentLongitude;

  public final int getId() {
    return incidentId;
  }

  public final LocalIncidentInfo setId(int id) {
    incidentId = id;
    return this;
  }

  /**
   * Unlike the other setters this one returns void, so it cannot be placed in a chain.
   */
  public final void setDesription(String descr) {
    description = descr;
  }

  public final String getDescription() {
    return description;
  }

  public final MapItemType getIncidentType() {
    return incidentType;
  }

  public final LocalIncidentInfo setIncidentType(MapItemType type) {
    incidentType = type;
    return this;
  }

  public final IncidentState getState() {
    return incidentState;
  }

  public final LocalIncidentInfo setState(IncidentState state) {
    incidentState = state;
    return this;
  }

  public final long getReportedTime() {
    return incidentReportedTime;
  }

  public final LocalIncidentInfo setReportedTime(long reportedTime) {
    incidentReportedTime = reportedTime;
    return this;
  }

  public final long getExpirationTime() {
    return incidentExpirationTime;
  }

  public final LocalIncidentInfo setExpirationTime(long time) {
    incidentExpirationTime = time;
    return this;
  }

  public final double getLatitude() {
    return incidentLatitude;
  }

  public final LocalIncidentInfo setLatitude(double latitude) {
    incidentLatitude = latitude;
    return this;
  }

  public final double getLongitude() {
    return incidentLongitude;
  }

  public final LocalIncidentInfo setLongitude(double longitude) {
    incidentLongitude = longitude;
    return this;
  }

  @Override
  public String toString() {
    // The text lists every field except the description.
    return this.getClass().getSimpleName() + " - " +
        "[" +
        "Id = " + incidentId + ", " +
        "Type = " + incidentType + ", " +
        "State = " + incidentState + ", " +
        "ReportedTime = " + incidentReportedTime + ", " +
        "ExpirationTime = " + incidentExpirationTime + ", " +
        "Latitude = " + incidentLatitude + ", " +
        "Longitude = " + incidentLongitude +
        "]";
  }
}
