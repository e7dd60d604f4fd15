/*
 * Gson-mapped location with a list of access point items. getDrivingAccessPoints returns, in list
 * order, the coordinates of the non-null items whose decoded travel modes include DRIVING. It
 * returns a new empty list when there are no items.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccessPoint {
    //region members
    @SerializedName("point")
    public GeoPoint point;

    @SerializedName("accessPoints")
    public List<AccessPointItem> items;
    //endregion


    //region getters
    public List<GeoPoint> getDrivingAccessPoints() {
        ArrayList<GeoPoint> result = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return result;
        }

        for (AccessPointItem item : items) {
            if (item == null) {
                continue;
            }

            if (!item.getTravelModes().contains(AccessPointTravelMode.DRIVING)) {
                continue;
            }

            result.add(item.getPoint());
        }

        return result;
    }
    //endregion
}
