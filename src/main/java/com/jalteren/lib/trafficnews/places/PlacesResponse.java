/*
 * Holds a home place, a work place and an ordered list of premium places, and compares two such
 * sets field by field.
 */
package com.jalteren.lib.trafficnews.places;

import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PlacesResponse {
    public LocationEntity home;
    public LocationEntity work;
    public List<LocationEntity> premiumPlaces = new ArrayList<LocationEntity>();

    /**
     * Home and work are compared with Utility.safeEquals. The premium lists must have the same
     * size and equal elements at each index, so the same places in a different order are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (!(o instanceof PlacesResponse)) {
            result = false;
        } else if (Utility.safeEquals(home, ((PlacesResponse) o).home) && Utility.safeEquals(work, ((PlacesResponse) o).work)) {
            if (premiumPlaces.size() == ((PlacesResponse) o).premiumPlaces.size()) {
                for (int i = 0; i < premiumPlaces.size(); i++) {
                    if (!premiumPlaces.get(i).equals(((PlacesResponse) o).premiumPlaces.get(i))) {
                        return false;
                    }
                }
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }
}
