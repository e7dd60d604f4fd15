/*
 * Empty marker type with no fields; only its type distinguishes it.
 */
package app.parking;

public class ParkingDetailsBackEvent {
}
