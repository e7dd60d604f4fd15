/*
 * Spherical-earth geometry and unit conversion for GeoPoint and Location values.
 * computeDistanceBetween chains angularDistance, centralAngle, haversineSum and haversineInverse
 * and scales by a radius in meters, while the two distanceKM overloads repeat the haversine
 * formula with a 6371 km radius. Other helpers derive an offset point, a great-circle midpoint,
 * bounding boxes, bearings and areas, and the last two conversions read the unit setting from
 * UserPreferences, so they need its preferences loaded first.
 */
package com.jalteren.sdk.utils;

import android.location.Location;

import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public final class GeoUtils {

    /**
     * Earth's mean radius in meters.
     *
     * <p>
     * is <code>6371009</code>
     */
    private static final double RADIUS = 6371009;

    /**
     * Distance in meters becomes an angle by dividing by RADIUS, and head is a bearing in degrees
     * clockwise from north. n7 is the sine of the new latitude and atan2(n8, n9) is the change in
     * longitude, so a head of 0 keeps the longitude and only moves north; the resulting longitude
     * is not wrapped into -180..180.
     */
    public static GeoPoint computeOffset(GeoPoint from, double distance, double head) {
        distance /= RADIUS;
        head = Math.toRadians(head);

        double n1 = Math.cos(distance);
        double n2 = Math.sin(distance);
        double n3 = Math.sin(Math.toRadians(from.getLatitude()));
        double n4 = Math.cos(Math.toRadians(from.getLatitude()));
        double n5 = Math.cos(head);
        double n6 = Math.sin(head);
        double n7 = (n1 * n3) + (n2 * n4 * n5);
        double lat = Math.asin(n7);
        double n8 = n2 * n4 * n6;
        double n9 = n1 - (n3 * n7);
        double lng = Math.toRadians(from.getLongitude()) + Math.atan2(n8, n9);

        return new GeoPoint(Math.toDegrees(lat), Math.toDegrees(lng));
    }

    /**
     * Great-circle distance in meters: the central angle in radians times RADIUS.
     */
    public static double computeDistanceBetween(GeoPoint from, GeoPoint to) {
        return angularDistance(from, to) * RADIUS;
    }

    public static double angularDistance(GeoPoint from, GeoPoint to) {
        return centralAngle(Math.toRadians(from.getLatitude()), Math.toRadians(from.getLongitude()),
                Math.toRadians(to.getLatitude()), Math.toRadians(to.getLongitude()));
    }

    public static double centralAngle(double latO, double lonO, double latD, double lonD) {
        // The order of the two longitudes does not matter, because sin squared gives the same
        // haversine for x and -x.
        return haversineInverse(haversineSum(latO, latD, lonO - lonD));
    }

    public static double haversineInverse(double value) {
        // Inverts hav(x) = sin²(x/2) as x = 2·asin(√h), so h = 1 gives π, the angle between
        // antipodal points.
        return 2 * Math.asin(Math.sqrt(value));
    }

    public static double haversineSum(double latO, double latD, double lonDiff) {
        return haversine(latO - latD) + (haversine(lonDiff) * Math.cos(latO) * Math.cos(latD));
    }

    public static double haversine(double val) {
        double sin = Math.sin(val * 0.5);
        return sin * sin;
    }

    public static List<Location> pointsToLocations(List<GeoPoint> points) {
        List<Location> locations = new ArrayList<>();
        for (GeoPoint pt : points) {
            locations.add(pt.toLocation("codec"));
        }
        return locations;
    }

    public static BoundingBox createBoxFromPoints(List<GeoPoint> points) {
        if (points == null)
            return null;

        // start from the opposite extremes
        double minLat = 90.0;
        // With no valid points the loop changes nothing, so the box comes back with its lower
        // corner at (90, 180) and its upper corner at (-90, -180).
        double minLon = 180.0;
        double maxLat = -90.0;
        double maxLon = -180.0;

        int nPoints = points.size();
        for (int i = 0; i < nPoints; i++) {
            GeoPoint geoPoint = points.get(i);

            //--- skip invalid coordinate points ---
            if (GeoPoint.isValid(geoPoint) == false)
                continue;

            minLat = Math.min(minLat, geoPoint.getLatitude());
            minLon = Math.min(minLon, geoPoint.getLongitude());
            maxLat = Math.max(maxLat, geoPoint.getLatitude());
            maxLon = Math.max(maxLon, geoPoint.getLongitude());
        }

        return new BoundingBox(new GeoPoint(minLat, minLon), new GeoPoint(maxLat, maxLon));
    }

    public static float getBearing(Location lastLocation, Location newLocation) {
        if (lastLocation == null || newLocation == null)
            return Float.NaN;

        // bearingTo returns degrees east of true north in -180..180; the loop below maps, for
        // example, -90 to 270.
        float bearing = lastLocation.bearingTo(newLocation);

        //--- negative bearing - convert it to 0-360 range ---
        while (bearing < 0) {
            bearing += 360;
        }

        //--- report zero as 360 ---
        if (Float.compare(bearing, 0.0f) == 0)
            bearing = 360;

        //--- flatten the bearing's floating value ---
        bearing = (float) Math.floor(bearing);
        return bearing;
    }

    public static GeoPoint getCenter(GeoPoint p1, GeoPoint p2) {
        // Midpoint along the great circle, built from the second point's position relative to the
        // first point's meridian; null if either point fails GeoPoint.isValid.
        if (GeoPoint.isValid(p1) == false || GeoPoint.isValid(p2) == false)
            return null;

        double lat1 = p1.getLatitude();
        double lat2 = p2.getLatitude();

        double lng1 = p1.getLongitude();

        double dLng = Math.toRadians(p2.getLongitude() - p1.getLongitude());
        double lat1rad = Math.toRadians(lat1);
        double lat2rad = Math.toRadians(lat2);
        double lng1rad = Math.toRadians(lng1);

        double bx = Math.cos(lat2rad) * Math.cos(dLng);
        double by = Math.cos(lat2rad) * Math.sin(dLng);
        double latMid = Math.atan2(Math.sin(lat1rad) + Math.sin(lat2rad), Math.sqrt((Math.cos(lat1rad) + bx) * (Math.cos(lat1rad) + bx) + by * by));
        // The first point's longitude plus an offset of up to ±π, not wrapped, so the result can
        // fall outside -180..180.
        double lngMid = lng1rad + Math.atan2(by, Math.cos(lat1rad) + bx);

        return new GeoPoint(Math.toDegrees(latMid), Math.toDegrees(lngMid));
    }

    //--- calculated based on the latitude only ---
    public static double[] getMetersPerDegree(GeoPoint gp) {
        // Set up "Constants"
        double m1 = 111132.92;		// latitude calculation term 1
        double m2 = -559.82;		// latitude calculation term 2
        double m3 = 1.175;			// latitude calculation term 3
        double m4 = -0.0023;		// latitude calculation term 4
        double p1 = 111412.84;		// longitude calculation term 1
        double p2 = -93.5;			// longitude calculation term 2
        double p3 = -0.118;			// longitude calculation term 3

        // Calculate the length of a degree of latitude and longitude in meters
        double latitude = GeoUtils.degreesToRadians(gp.getLatitude());

        // At the equator metersLatitude is 111132.92 - 559.82 + 1.175 - 0.0023 = 110574.2727 and
        // metersLongitude is 111412.84 - 93.5 - 0.118 = 111319.222; the array holds them in that
        // order.
        double metersLatitude = m1 + (m2 * Math.cos(2 * latitude)) + (m3 * Math.cos(4 * latitude)) +
                (m4 * Math.cos(6 * latitude));

        double metersLongitude = (p1 * Math.cos(latitude)) + (p2 * Math.cos(3 * latitude)) +
                (p3 * Math.cos(5 * latitude));

        return new double[]{metersLatitude, metersLongitude};
    }

    public static double distanceKM(GeoPoint lhs, GeoPoint rhs) {

        // Null points throw JalterenException with code 1004 instead of returning a value.
        if (lhs == null || rhs == null) {
            throw new JalterenException(1004);
        }

        double lat1 = lhs.getLatitude();
        double lon1 = lhs.getLongitude();
        double lat2 = rhs.getLatitude();
        double lon2 = rhs.getLongitude();

        int R = 6371; // radius of earth in Km
        double dLat = degreesToRadians((lat2 - lat1));
        double dLon = degreesToRadians((lon2 - lon1));
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(degreesToRadians(lat1)) * Math.cos(degreesToRadians(lat2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // atan2 form of the inverse haversine, giving the central angle in radians; one degree of
        // latitude apart yields about 111.19 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }

    public static double distanceKM(double lat1, double lon1, double lat2, double lon2) {
        int R = 6371; // radius of earth in Km
        double dLat = degreesToRadians((lat2 - lat1));
        double dLon = degreesToRadians((lon2 - lon1));
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(degreesToRadians(lat1)) * Math.cos(degreesToRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }

    public static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    public static double metersToMI(double meters) {
        // 1609.344 meters is 1.609344 km, which converts to exactly 1 mile.
        return kmToMI(meters / 1000);
    }

    public static double kmToMI(double km) {
        return km / 1.609344;
    }

    public static int miToMeters(float mi) {
        // The cast truncates toward zero, so 1 mile gives 1609.344 and returns 1609.
        return (int)(mi * 1.609344 * 1000);
    }

    public static double getAreaOfBox(GeoPoint pt1, GeoPoint pt2, UserPreferences.Unit preferredUnit) {
        // NaN when either point is invalid or the two share a latitude or a longitude, since such
        // a box has no area.
        if (!GeoPoint.isValid(pt1) || !GeoPoint.isValid(pt2) || pt1.getLatitude() == pt2.getLatitude() || pt1.getLongitude() == pt2.getLongitude())
            return Double.NaN;

        // Both sides are measured from pt1: one to pt2's latitude on pt1's meridian, the other to
        // pt2's longitude at pt1's latitude. The product is in square km unless the unit is MILES,
        // then square miles.
        double w = GeoUtils.distanceKM(pt1, new GeoPoint(pt2.getLatitude(), pt1.getLongitude()));
        double h = GeoUtils.distanceKM(pt1, new GeoPoint(pt1.getLatitude(), pt2.getLongitude()));

        if (preferredUnit == UserPreferences.Unit.MILES) {
            w = kmToMI(w);
            h = kmToMI(h);
        }

        return w * h;
    }

    public static double getAreaOfCircle(double radius) {
        if (Double.isNaN(radius))
            return Double.NaN;
        double area = Math.PI * radius * radius;
        // A radius too large for a finite square also yields NaN instead of infinity.
        return Double.isInfinite(area) ? Double.NaN : area;
    }

    public static double metersToUserUnit(double meters) {
        // The METERS setting yields kilometres, not meters; any other unit yields miles.
        return UserPreferences.getSettingUnits() == UserPreferences.Unit.METERS
                ? meters / 1000
                : metersToMI(meters);
    }

    public static double metersToUserPreference(double meters) {
      // Unlike metersToUserUnit, the METERS case returns the input unchanged.
      return UserPreferences.getSettingUnits() != UserPreferences.Unit.METERS
              ? metersToMI(meters)
              : meters;
    }
}
