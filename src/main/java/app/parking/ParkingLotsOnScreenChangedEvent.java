/*
 * Field-less event class; subscribers can tell it apart only by its type.
 */
package app.parking;

public class ParkingLotsOnScreenChangedEvent {
}
