/*
 * Timer task that asks its route alert for a route update when it runs.
 */
package com.jalteren.sdk;

import java.util.TimerTask;

public class RouteAlertTimeoutTask extends TimerTask {
    public final RouteAlert alert;

    public RouteAlertTimeoutTask(RouteAlert alert) {
        this.alert = alert;
    }

    @Override
    public void run() {
        alert.requestRouteUpdate();
    }
}
