/*
 * Holds one user interaction: an event id, a free-text label, an optional Location and the
 * creation time in milliseconds from TimeVariant. The SerializeWith annotation ties the class to
 * its nested Serializer under the group "UserInteraction", and that serializer turns an event into
 * one pipe-separated line.
 */
package com.jalteren.sdk.tools.edust;

import android.location.Location;

import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.TimeVariant;

@SerializeWith(
    serializer = UserInteractionEvent.Serializer.class,
    group = "UserInteraction")
public final class UserInteractionEvent implements IClientEvent {
  public enum EventType {
    UNKNOWN, STARTED_ROUTING, STOPPED_ROUTING, START_TRIPS_COLLECTION, STOP_TRIPS_COLLECTION
  }

  public final long timestamp;
  public final String label;
  public final long eventId;
  public final Location location;

  public UserInteractionEvent(long eventId, String label, Location location){
    this.location = location;
    // The time is taken at construction, so two events built with the same id and label a
    // millisecond apart are not equal.
    this.timestamp = TimeVariant.get().getCurrentTimeMillis();
    this.eventId = eventId;
    this.label = label;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof UserInteractionEvent)) {
      return false;
    }

    UserInteractionEvent that = (UserInteractionEvent) o;

    if (eventId != that.eventId) {
      return false;
    }
    // A null label makes any comparison with another instance false, so such an event equals only
    // itself; the location never takes part in equality.
    if (label == null || !label.equals(that.label)) {
      return false;
    }
    return timestamp == that.timestamp;
  }

  @Override public int hashCode() {
    int result = (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + (int) (eventId ^ (eventId >>> 32));
    result = 31 * result + (label != null ? label.hashCode() : 0);
    return result;
  }

  public final static class Serializer implements IClientEventSerializer {

    @Override public String serialize(IClientEvent event) {
      if (!(event instanceof UserInteractionEvent)){
        return null;
      }

      UserInteractionEvent theEvent = (UserInteractionEvent)event;

      StringBuilder ret = new StringBuilder();
      // Fields are joined as time|eventId|label, for example time|7|tap; a null label is appended
      // as the text null.
      ret.append(JalterenDateUtils.getCSTimeFormatFromMS(theEvent.timestamp))
          .append("|").append(theEvent.eventId).append("|").append(theEvent.label);

      // Latitude and longitude are added as two more fields only when a location is present.
      if (theEvent.location != null) {
        ret.append("|").append(theEvent.location.getLatitude()).append("|").append(theEvent.location.getLongitude());
      }

      return ret.toString();
    }

    public IClientEvent deserialize(String string) {
      return null;
    }
  }
}
