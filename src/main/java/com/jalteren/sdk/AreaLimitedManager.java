package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

/**
 * A manager whose box queries may not exceed an allowed area.
 */
public abstract class AreaLimitedManager {

    /** Largest query area, in square miles for MILES and in the other unit's square measure. */
    public abstract double getAllowedArea(UserPreferences.Unit units);

    /**
     * Whether the box of the two corners is within the allowed area, measured in the user's
     * units. A box that cannot be measured (invalid corners, zero width or height) is not.
     */
    public boolean isQueryAreaWithinLimits(GeoPoint corner1, GeoPoint corner2) {
        UserPreferences.Unit units = UserPreferences.getSettingUnits();
        double area = GeoUtils.getAreaOfBox(corner1, corner2, units);
        return !Double.isNaN(area) && area <= getAllowedArea(units);
    }
}
