package app.parking;

/**
 * Posted when the user removes the selected parking from the route.
 */
public class ParkingRemovedEvent {
}
