package com.jalteren.lib.util;

import android.graphics.PointF;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.debug.JalterenDebug;

public class GeoUtils {
    public static String getFormattedPoint(double lat, double lon) {
        // %s uses Double.toString, so the decimal point never depends on locale, but tiny values
        // appear as 1.0E-4.
        return String.format("%s|%s", lat, lon);
    }
    public static String getFormattedPoint(double lat, double lon, String delimeter) {
        return String.format("%s%s%s", lat, delimeter, lon);
    }
    public static String getFormattedPoint(int latE6, int lonE6) {
        // Example: 47606209 becomes 47.606209.
        return getFormattedPoint(latE6 / 1e6, lonE6 / 1e6);
    }
    public static String getFormattedPoint(GeoPoint point) {
        return getFormattedPoint(point.getLatitudeE6(), point.getLongitudeE6());
    }
    public static String getFormattedPoint(Location point) {
        return getFormattedPoint(point.getLatitude(), point.getLongitude());
    }
    public static com.jalteren.sdk.model.GeoPoint getSdkPointfromGeoPoint(GeoPoint point) {
        return new com.jalteren.sdk.model.GeoPoint(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
    }
    public static GeoPoint createGeoPoint(double lat, double lon) {
        // The int cast truncates toward zero. Example: -122.3320708 gives -122332070, not
        // -122332071.
        return new GeoPoint((int)(lat * 1e6), (int)(lon * 1e6));
    }
    public static LatLng createLatLng(double lat, double lng) {
        return new LatLng(lat, lng);
    }
    /**
     * Returns null when either string cannot be parsed; a null string throws NullPointerException,
     * which is not caught here.
     */
    public static GeoPoint createGeoPoint(String lat, String lon) {
        GeoPoint point = null;
        try {
            double latDouble = Double.parseDouble(lat);
            double lonDouble = Double.parseDouble(lon);
            
            point = createGeoPoint(latDouble, lonDouble);
        } catch (NumberFormatException e) {
            JalterenDebug.LogE(e.getMessage());
        }
        
        return point;
    }
    /**
    * Converts numeric degrees to radians
    */
    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    public static double kmToMi(double km) {
        return km / 1.609344;
    }
    
    public static double metersToMi(double meters) {
    	return meters / 1609.344;
    }
    
    public static double miToKm(double mi) {
    	return mi * 1.609344;
    }
    
    /**
    * Uses the Haversine formula to calculate distance in kilometers
    */
    public static double distanceKM(double lat1, double lon1, double lat2, double lon2) {
        double R = 6371; //radius of the earth in kilometers
        double dLat = toRadians(lat2-lat1);
        double dLon = toRadians(lon2-lon1);
        // Haversine in atan2 form. One degree of latitude gives 6371 * pi / 180, about 111.19 km.
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) *
                Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c; // Distance in km
        return d;
    }
    /**
    * Computes the distance and returns it as kilometers
    */
    public static double distanceKM(GeoPoint p1, GeoPoint p2) {
        return distanceKM(p1.getLatitudeE6()/1e6, p1.getLongitudeE6()/1e6, p2.getLatitudeE6()/1e6, p2.getLongitudeE6()/1e6);
    }
    public static double distanceMeters(GeoPoint p1, GeoPoint p2) {
    	return 1000 * distanceKM(p1, p2);
    }
    /**
    * Hiding implicit public constructor
    */
    private GeoUtils() {
    }
    
    /**
    * Function determines if p lies in the closed range between a and b
    * @return p is between a and b
    */
    public static  boolean between(double a, double b, double p) {
        // Inclusive at both ends and works whatever the order of a and b.
        return ((p >= a) && (p <= b)) || ((p <= a) && (p >= b));
    }
    /**
    * Function determines if a point P lies within the longitude range or the
    * latitude range spanned by two GeoPoints A and B
    * @return P lies in either range of AB
    */
    public static  boolean betweenPoint(GeoPoint A, GeoPoint B, GeoPoint P) {
        double aX = A.getLongitudeE6();
        double aY = A.getLatitudeE6();
        double bX = B.getLongitudeE6();
        double bY = B.getLatitudeE6();
        double pX = P.getLongitudeE6();
        double pY = P.getLatitudeE6();
        // Either range is enough, so a point far away along one axis can still pass.
        return GeoUtils.between(aX, bX, pX) || GeoUtils.between(aY, bY, pY);
    }
    /**
    * Function to calculate the shortest distance between a line defined
    * by A and B and a point P.  The units are microdegrees (E6) lat/lon.
    * This function does not determine that P lies between A and B, only the
    * shortest distance between the line and a point
    * @return the minimum distance between the line and point P
    */
    public static double pointToLineDistance(GeoPoint A, GeoPoint B, GeoPoint P) {
        double aX = A.getLongitudeE6();
        double aY = A.getLatitudeE6();
        double bX = B.getLongitudeE6();
        double bY = B.getLatitudeE6();
        double pX = P.getLongitudeE6();
        double pY = P.getLatitudeE6();
        // Length of AB, which scales the cross product below into a perpendicular distance.
        double normalLength = Math.sqrt((bX - aX) * (bX - aX) + (bY - aY) * (bY - aY));
        // Treats microdegrees of longitude and latitude as one flat scale; A equal to B makes
        // normalLength zero, so the result is NaN. Example: A (0,0), B (1000000,0), P
        // (500000,300000) gives 300000.
        return Math.abs((pX - aX) * (bY - aY) - (pY - aY) * (bX - aX)) / normalLength;
    }

    public static double compassDirectionFrom(Location locationFrom, Location locationTo) {

        double lat1 = Math.toRadians(locationFrom.getLatitude());
        double lon1 = Math.toRadians(locationFrom.getLongitude());
        double lat2 = Math.toRadians(locationTo.getLatitude());
        double lon2 = Math.toRadians(locationTo.getLongitude());

        double y = Math.sin(lon2-lon1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) -
                Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        // atan2 returns (-pi, pi]; shifting negatives gives [0, 360) degrees, with 0 north and 90
        // east. Example: due east along the equator gives y = sin(dLon), x = 0, so 90.
        double bearing = Math.atan2(y, x);
        if (bearing < 0)
            bearing += 2 * Math.PI;
        bearing = Math.toDegrees(bearing);

        return bearing;
    }

    // Use the following equation to calculate directions approximations:
    // slope = delta(lat) / delta(lon)
    // if slope < -2.414, point is "South" if delta(lat) < 0 else "North"
    // if -2.414 < slope < -0.414, point is "Southeast" if delta(lat) < 0 else "Northwest"
    // if -0.414 < slope < 0.414, point is "East" if delta(lon) > 0 else "West"
    // if 0.414 < slope < 2.414, point is "Southwest" if delta(lat) < 0 else "Northeast"
    // if 2.414 < slope, point is "North" if delta(lat) > 0 else "South"
    public static String getBearingString(GeoPoint locationFrom, GeoPoint locationTo) {
        return getBearingString(locationFrom.getLatitudeE6() / 1e6, locationFrom.getLongitudeE6() / 1e6, locationTo.getLatitudeE6() / 1e6, locationTo.getLongitudeE6() / 1e6);
    }
    
    public static String getBearingString(double lat1, double lon1, double lat2, double lon2) {

        double deltaLat = lat2 - lat1;
        double deltaLon = lon2 - lon1;
        String direction;
        // Tested first so slope is never computed from a zero deltaLon; equal points land here and
        // give "North".
        if (deltaLon == 0) {
            if (deltaLat < 0) {
                direction = "South";
            } else {
                direction = "North";
            }
        } else {
            double slope = deltaLat / deltaLon;

            // 2.414 and 0.414 are the tangents of 67.5 and 22.5 degrees, the slope limits of eight
            // 45 degree sectors.
            if (slope < -2.414) {
                if (deltaLat < 0) {
                    direction = "South";
                } else {
                    direction = "North";
                }
            } else if (slope < -0.414) {
                if (deltaLat < 0) {
                    direction = "Southeast";
                } else {
                    direction = "Northwest";
                }
            } else if (slope < 0.414) {
                if (deltaLon > 0) {
                    direction = "East";
                } else {
                    direction = "West";
                }
            } else if (slope < 2.414) {
                if (deltaLat < 0) {
                    direction = "Southwest";
                } else {
                    direction = "Northeast";
                }
            } else {
                if (deltaLat > 0) {
                    direction = "North";
                } else {
                    direction = "South";
                }
            }
        }
        return direction;
    }

    /**
     * Equals 3600 / 1609.344, about 2.23694, rounded to four places.
     */
    private static final double metersPerSecondInMPH = 2.2369;
    /**
     * Input is a speed in meters per second, not a distance.
     */
    public static double metersPerSecondToMPH(double meters) {
    	return meters * metersPerSecondInMPH;
    }
    
    public static double mphToMetersPerSecond(double meters) {
    	return meters / metersPerSecondInMPH;
    }

    public static PointF geoPointToFloatPoint(GeoPoint geoPoint, PointF outP) {
        // Reuses outP when given, so callers can avoid allocating a new PointF.
        PointF pf = outP == null ? new PointF() : outP;
        // x holds latitude and y holds longitude.
        pf.x = (float) (geoPoint.getLatitudeE6() / 1e6);
        pf.y = (float) (geoPoint.getLongitudeE6() / 1e6);
        return pf;
    }

    public static LatLng geoPointToLatLng(GeoPoint geoPoint) {
        // A null input gives null, as in the three conversions below.
        return geoPoint == null ? null : new LatLng(geoPoint.getLatitudeE6() / 1e6, geoPoint.getLongitudeE6() / 1e6);
    }

    public static GeoPoint latLngToGeoPoint(LatLng latLng) {
        return latLng == null ? null : new GeoPoint((int)(latLng.latitude * 1e6), (int)(latLng.longitude * 1e6));
    }

    public static LatLng locationToLatLng(Location location) {
        return location == null ? null : createLatLng(location.getLatitude(), location.getLongitude());
    }

    public static GeoPoint locationToGeoPoint(Location location) {
        return location == null ? null : createGeoPoint(location.getLatitude(), location.getLongitude());
    }


}
