package app.parking;

/**
 * Posted when the user dismisses the parking suggestion.
 */
public class ParkingIgnoredEvent {
}
