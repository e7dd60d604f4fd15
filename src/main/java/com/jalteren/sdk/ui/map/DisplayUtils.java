package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.jalteren.sdk.model.Bearing;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DisplayUtils {

    /**
     * Returns the distance of the bearing in miles or kilometers, depending on the user's unit setting.
     * @param bearing Bearing which contains Distance
     * @return Distance as double
     */
    public static double getDistanceAsDouble(Bearing bearing) {
        // Any unit setting other than MILES returns kilometers unchanged.
        double distanceInKm = bearing.getDistanceKM();

        UserPreferences.Unit units = UserPreferences.getSettingUnits();
        if (units == UserPreferences.Unit.MILES) {
            return GeoUtils.kmToMI(distanceInKm);
        } else {
            return distanceInKm;
        }
    }

    /**
     * distance is in kilometers and is converted only for the MILES setting. Always one decimal
     * place, e.g. 12.34 km with a km setting gives "12.3".
     */
    public static CharSequence formatDistance(Context context, double distance, String format, float unitScale) {
        String units;
        String distanceStr;

        UserPreferences.Unit unit = UserPreferences.getSettingUnits();

        if (unit == UserPreferences.Unit.MILES) {
            units = context.getString(R.string.jalteren_units_miles);
            distanceStr = new DecimalFormat("0.0").format(GeoUtils.kmToMI(distance));

        } else {
            units = context.getString(R.string.jalteren_units_km);
            distanceStr = new DecimalFormat("0.0").format(distance);
        }

        return getDistanceFormatted(distanceStr, format, unitScale, units);
    }

    /**
     * Returns formatted String like "5.0 miles" (units optional). Float precision is 1 decimal place.
     * @param context used to get String of units
     * @param format String format is passed directly to <code>String.format</code> method.
     * Example format: <code>"%s %s"</code>, first parameter is formatted distance value, second
     *      parameter is units
     * @param unitScale float value greater than <code>0</code> which determines units scale.
     * Decimal value below 1 means smaller units font.
     * @param bearing Bearing which contains Distance
     * @return String representation of Distance
     */
    public static CharSequence getDistanceFormatted(Context context, Bearing bearing, String format,
            float unitScale) {
        return formatDistance(context, bearing.getDistanceKM(), format, unitScale);
    }

    /**
     * Returns formatted String like "5.0 miles" (units optional).
     * @param distanceStr distance String
     * @param format format is passed directly to <code>String.format</code> method.
     * Example format: <code>"%s %s"</code>, first parameter is formatted distance value, second
     * parameter is units
     * @param units distance units String
     * @return String representation of Distance
     */
    public static CharSequence getDistanceFormatted(String distanceStr, String format,
            float unitScale, String units) {
        String formatted = String.format(format, distanceStr, units);
        // format must print the units argument. Otherwise indexOf returns -1 and setSpan rejects
        // the negative start. Only the first occurrence of the units text is scaled.
        int unitsStart = formatted.indexOf(units);
        int unitsEnd = unitsStart + units.length();
        Spannable spannable = new SpannableString(formatted);
        spannable.setSpan(new RelativeSizeSpan(unitScale), unitsStart, unitsEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Returns the number of minutes elapsed since the given date
     * @param updatedDate date when data were updated
     * @return minutes since the date, or <code>Long.MAX_VALUE</code> if the date is null
     */
    public static long getReportedTimeAsLong(Date updatedDate) {
        // Conversion truncates, so a date 90 seconds ago gives 1. A date in the future gives zero
        // or a negative value.
        if (updatedDate != null) {
            long time = System.currentTimeMillis() - updatedDate.getTime();
            return TimeUnit.MINUTES.convert(time, TimeUnit.MILLISECONDS);
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Checks if target point is farther than the given distance from the last known location.
     * @param target target bearing
     * @param maxDistance max distance to target
     * @return <code>true</code> if target is too far, <code>false</code> otherwise.
     */
    public static boolean isTooFar(Bearing target, double maxDistance) {
        Location lastLocation = LocationSource.getLastLocation(true);
        // An unknown last location, a null target or a NaN distance all count as not too far.
        if (lastLocation == null) {
            return false;
        }
        GeoPoint geoPoint = GeoPoint.fromLocation(lastLocation);
        if (target == null|| Double.isNaN(target.getDistance(geoPoint))) {
            return false;
        }
        double distance = target.getDistance(geoPoint);
        UserPreferences.Unit unit = UserPreferences.getSettingUnits();
        if (unit == UserPreferences.Unit.METERS) {
            distance = GeoUtils.kmToMI(distance / 1000);
        }
        return distance > maxDistance;
    }
}
