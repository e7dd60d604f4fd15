/*
 * Timer task that runs one parking search on its alert; ParkingAlert schedules it to repeat
 * searches.
 */
package com.jalteren.sdk;

import java.util.TimerTask;

public class ParkingRefreshTask extends TimerTask {
    public final ParkingAlert parkingAlert;

    public ParkingRefreshTask(ParkingAlert parkingAlert) {
        this.parkingAlert = parkingAlert;
    }

    @Override
    public void run() {
        parkingAlert.searchParking();
    }
}
