/*
 * Tests points against the device's last known location from LocationSource. A point within 0.2 km
 * counts as near, and fixed kilometre limits mark a destination as far away. filterOutNearby uses
 * the near test to drop list entries that are close to the user.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils {
    static {
        LocationSource.LocationPriority priority = LocationSource.LocationPriority.HIGH_ACCURACY;
    }

    public static double getNearbyRadius() {
        UserPreferences.Unit distanceUnit = UserPreferences.getSettingUnits();
        // 402.336 equals 250 × 1.609344, the same limit that isOver250MilesAway uses. It is
        // returned when the unit is meters; any other unit gets 250.0.
        return distanceUnit == UserPreferences.Unit.METERS ? 402.336 : 250.0;
    }

    public static <T extends Location> List<T> filterOutNearby(List<T> locations) {
        if (locations == null || locations.isEmpty()) {
            // Null or empty input is returned as it is. Otherwise a new list is built and the
            // input is left unchanged.
            return locations;
        }

        final List<T> dataItems = new ArrayList<T>();
        for (final T item : locations) {
            // Items with a null point are kept, because the near test is false for them.
            if (!isNearLastLocation(item.getGeoPoint())) {
                dataItems.add(item);
            }
        }
        return dataItems;
    }

    public static boolean isNearLastLocation(GeoPoint geoPoint) {
        return geoPoint != null && isNearLastLocation(geoPoint.getLatitude(), geoPoint.getLongitude());
    }


    public static boolean isNearLastLocation(LatLng position) {
        return position != null && isNearLastLocation(position.latitude, position.longitude);
    }

    public static boolean isNearLastLocation(double latitude, double longitude) {
        boolean retVal = false;
        final android.location.Location lastLocation = LocationSource.getLastLocation(true);
        // With no last location nothing counts as near, so filterOutNearby then keeps every item.
        if (lastLocation != null) {
            final double distance = GeoUtils.distanceKM(latitude, longitude, lastLocation.getLatitude(), lastLocation.getLongitude());
            // Within 0.2 km of the last known location
            if (distance <= 0.2) {
                retVal = true;
            }
        }

        return retVal;
    }

    public static boolean isValidLocation(LatLng location) {
        return location != null && GeoPoint.isValid(com.jalteren.sdk.ui.util.GeoUtils.latLngToGeoPoint(location));
    }

    public static boolean isOver250MilesAway(LatLng location) {
        return isOver250MilesAway(com.jalteren.sdk.ui.util.GeoUtils.latLngToGeoPoint(location));
    }

    public static boolean isOver250MilesAway(GeoPoint dest) {
        if (dest == null) {
            return false;
        }
        final GeoPoint myLocation = GeoPoint.fromLocation(LocationSource.getLastLocation(true));
        double distance = GeoUtils.distanceKM(dest, myLocation);
        // 402.336 km is 250 miles and 160.9344 below is 100 miles, each at 1.609344 km per mile. A
        // distance exactly on the limit counts as away.
        return distance >= 402.336;
    }

    public static boolean isOver100MilesAway(GeoPoint dest) {
        if (dest == null) {
            return false;
        }
        final GeoPoint myLocation = GeoPoint.fromLocation(LocationSource.getLastLocation(true));
        double distance = GeoUtils.distanceKM(dest, myLocation);
        return distance >= 160.9344;
    }
}
