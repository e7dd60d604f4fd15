package com.jalteren.sdk.utils;

import android.location.Location;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class RouteCodec {

    /**
     * Example: 0 gives "?", -1 gives "@", and 17 gives "a@".
     */
    public final void appendEncodedValue(long delta, StringBuffer out) {
        // Shift this once so that the low bit is free for the sign.
        long value = (delta << 1);

        // Negative values are stored with all bits flipped.
        if (delta < 0) {
            value = ~value;
        }

        // Starting with the least significant digit.
        long delta2 = value;
        while (delta2 >= 0x20) {
            // This puts the delta into 5-bit chunks, outs that chunk into the string.
            // Sets the 6th bit to indicate there are more chunks, asciifies, and outs the delta.
            out.append(Character.toChars((int) ((0x1F & delta2) | 0x20) + 63));
            delta2 >>= 5;
        }
        out.append(Character.toChars((int)(delta2 + 63)));
    }

    /**
     * Values are multiplied by precision, so use 1e-6 to undo encode(..., 1e6, ...). hasAltitude
     * must match the encoder or the values misalign. A string that ends mid-value throws.
     */
    public List<Location> decode(String encoded, double precision, boolean hasAltitude) {
        ArrayList<Location> ret = new ArrayList<Location>();
        int idx = 0;
        int strLen = encoded.length();
        long lastLat = 0;
        long lastLng = 0;
        long lastElev = 0;

        while (idx < strLen) {
            long lat;
            long lng;
            long elev;
            int shift = 0;
            // Starting at 1 and subtracting 1 per chunk cancels each chunk's 0x20 flag. Example:
            // "a@" gives 33, then 34+0, so 17.
            long result = 1;

            //decode latitude
            while (true) {
                long chunk = encoded.charAt(idx++) - 63 - 1;
                result += chunk << shift;
                shift += 5;
                if (chunk < 0x1f) {  // a chunk below 0x1f is the last one of the value
                    break;
                }
            }
            if ((result & 1) != 0) {
                lat = ~(result >> 1); // extract sign and flip bits
            } else {
                lat = (result >> 1);
            }
            lat += lastLat;
            lastLat = lat;

            //decode longitude
            shift = 0;
            result = 1;
            while (true) {
                long chunk = encoded.charAt(idx++) - 63 - 1;
                result += chunk << shift;
                shift += 5;
                if (chunk < 0x1f) break;
            }
            if ((result & 1) != 0) {
                lng = ~(result >> 1); // extract sign and flip bits
            } else {
                lng = (result >> 1);
            }
            lng += lastLng;
            lastLng = lng;

            Location location = new Location("codec");

            double rawLat = lat;
            // Rounds to 6 decimal places, which matches the default 1e6 precision.
            Double scaledLat = BigDecimal.valueOf(rawLat * precision).setScale(6,BigDecimal.ROUND_HALF_UP).doubleValue();
            location.setLatitude(scaledLat);

            double rawLng = lng;
            Double scaledLng = BigDecimal.valueOf(rawLng * precision).setScale(6,BigDecimal.ROUND_HALF_UP).doubleValue();
            location.setLongitude(scaledLng);

            if (hasAltitude) {
                //decode timestamp
                shift = 0;
                result = 1;
                while (true) {
                    long chunk = encoded.charAt(idx++) - 63 - 1;
                    result += chunk << shift;
                    shift += 5;
                    if (chunk < 0x1f) break;
                }
                if ((result & 1) != 0) {
                    elev = ~(result >> 1); // extract sign and flip bits
                } else {
                    elev = (result >> 1);
                }
                elev += lastElev;
                lastElev = elev;

                // The third value is the point's time, delta-coded like the coordinates.
                location.setTime(elev);
            }

            ret.add(location);
        }

        return ret;
    }

    public String encode(List<Location> gpsLocationPoints) {
        return encode(gpsLocationPoints, 1e6, true);
    }

    public String encode(List<Location> gpsLocationPoints, double precision, boolean hasAltitude) {

        StringBuffer encoded = new StringBuffer();

        long lastLat = 0;
        long lastLng = 0;
        long lastElev = 0;

        for (Location gpsLocationPoint : gpsLocationPoints) {
            // Each value is stored as the difference from the previous point. The first point is
            // stored as a difference from zero.
            long lat = Math.round(gpsLocationPoint.getLatitude() * precision);
            long lng = Math.round(gpsLocationPoint.getLongitude() * precision);
            long elev = gpsLocationPoint.getTime();

            long deltaLat = lat - lastLat;
            long deltaLng = lng - lastLng;
            long deltaElev = elev - lastElev;

            appendEncodedValue(deltaLat,encoded);
            appendEncodedValue(deltaLng,encoded);
            if (hasAltitude) {
                appendEncodedValue(deltaElev, encoded);
            }

            lastLat = lat;
            lastLng = lng;
            lastElev = elev;
        }
        return encoded.toString();
    }

}
