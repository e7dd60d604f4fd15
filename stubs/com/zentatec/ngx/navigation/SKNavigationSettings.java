// Stand-in for the Zentatec map engine's SKNavigationSettings (engine API not served).
package com.zentatec.ngx.navigation;

import com.zentatec.ngx.util.SKDistanceUnitType;

public class SKNavigationSettings {

    public boolean showRealGPSPositions;
    public SKDistanceUnitType distanceUnit = SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS;

    public void setShowRealGPSPositions(boolean showRealGPSPositions) {
        this.showRealGPSPositions = showRealGPSPositions;
    }

    public void setDistanceUnit(SKDistanceUnitType distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
