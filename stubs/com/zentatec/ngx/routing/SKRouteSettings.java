// Stand-in for the Zentatec map engine's SKRouteSettings (engine API not served): what a route request asks for.
package com.zentatec.ngx.routing;

import com.zentatec.ngx.SKCoordinate;

import java.util.List;

public class SKRouteSettings {

    public SKCoordinate startCoordinate;
    public SKCoordinate destinationCoordinate;
    public SKRouteMode routeMode = SKRouteMode.EFFICIENT;
    public boolean routeExposed;
    public boolean requestAdvices;
    public List<SKViaPoint> viaPoints;

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    public void setRequestAdvices(boolean requestAdvices) {
        this.requestAdvices = requestAdvices;
    }

    public void setViaPoints(List<SKViaPoint> viaPoints) {
        this.viaPoints = viaPoints;
    }

    /**
     * Route modes, by int id.
     */
    public enum SKRouteMode {
        EFFICIENT(0);

        public int value;

        SKRouteMode(int value) {
            this.value = value;
        }

        public static SKRouteMode forInt(int value) {
            for (SKRouteMode currentValue : SKRouteMode.values()) {
                if (currentValue.value == value) {
                    return currentValue;
                }
            }
            throw new IllegalArgumentException("Invalid SKRouteMode id : " + value);
        }

        public final int getValue() {
            return value;
        }
    }
}
