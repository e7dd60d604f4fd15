/*
 * Empty event type with no fields; the type alone is the signal.
 */
package app.parking;

public class ParkingLotsAroundChangedEvent {
}
