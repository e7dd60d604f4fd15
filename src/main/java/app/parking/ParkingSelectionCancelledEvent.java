package app.parking;

/**
 * Posted when the user cancels choosing a parking.
 */
public class ParkingSelectionCancelledEvent {
}
