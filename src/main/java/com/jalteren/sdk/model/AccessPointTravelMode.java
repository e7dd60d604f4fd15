package com.jalteren.sdk.model;

import android.text.TextUtils;

import java.util.EnumSet;

/**
 * Access point travel modes.
 *
 */
public enum AccessPointTravelMode {

    /**
     * Access point is valid for unknown travel modes.
     */
    UNKNOWN(""),

    /**
     * Access point is valid for driving travel mode.
     */
    DRIVING("DRIVING");


    //region members
    public String value;
    //endregion


    //region constructor
    AccessPointTravelMode(String value) {
        this.value = value;
    }
    //endregion


    //region methods
    public static AccessPointTravelMode fromString(String value) {
        // Null or empty input gives UNKNOWN without scanning. Other input matches a value ignoring
        // case, and input matching none also gives UNKNOWN.
        if (TextUtils.isEmpty(value)) {
            return UNKNOWN;
        }

        for (AccessPointTravelMode item : EnumSet.allOf(AccessPointTravelMode.class)) {
            if (item.value.equalsIgnoreCase(value)) {
                return item;
            }
        }

        return UNKNOWN;
    }
    //endregion
}
