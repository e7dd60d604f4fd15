/*
 * Event carrying parking information, posted only while parking alerts are enabled on the
 * controller.
 */
package app.route.alert;

import com.jalteren.sdk.model.ParkingInfo;

public class ParkingAlertEvent {

  public final ParkingInfo parkingInfo;

  public ParkingAlertEvent(ParkingInfo parkingInfo) {
    this.parkingInfo = parkingInfo;
  }

  public ParkingInfo getParkingInfo() {
    return parkingInfo;
  }
}
