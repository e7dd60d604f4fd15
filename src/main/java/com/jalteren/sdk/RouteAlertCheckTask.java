/*
 * Timer task that checks the route alert's incidents, then, when the alert has a parking alert,
 * passes it the alert's current location as route progress.
 */
package com.jalteren.sdk;

import java.util.TimerTask;

public class RouteAlertCheckTask extends TimerTask {
    public final RouteAlert alert;

    public RouteAlertCheckTask(RouteAlert alert) {
        this.alert = alert;
    }

    @Override
    public void run() {
        alert.checkIncidents();
        ParkingAlert parkingAlert = alert.parkingAlert;
        if (parkingAlert != null) {
            parkingAlert.onRouteProgress(alert, alert.currentLocation);
        }
    }
}
