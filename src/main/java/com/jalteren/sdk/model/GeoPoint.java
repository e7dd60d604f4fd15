/*
 * Represents a latitude/longitude pair. It can be built from an Android Location, parsed from
 * delimited text, formatted for query strings and sent through Parcels. Unset coordinates are NaN,
 * as in the shared NAN point, and isValid rejects them along with out-of-range values. equals and
 * hashCode compare the exact bit patterns of both doubles, and text output uses a per-thread
 * US-locale format with at most five decimals.
 */
package com.jalteren.sdk.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ValueConverter;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This class represents a geographic point.
 *
 */
public final class GeoPoint implements Parcelable {

    /**
     * A geo point that represents non-assigned location.
     */
    public static final GeoPoint NAN = new GeoPoint();


    /**
     * Creates a point with non-assigned coordinates.
     */
    public GeoPoint() {
        this.latitude = Double.NaN;
        this.longitude = Double.NaN;
    }


    public static GeoPoint fromLocation(final Location location) {
        // Null in, null out, so callers can pass an absent fix without checking it first.
        if (location == null)
            return null;
        return new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    public static boolean isValid(final GeoPoint geoPoint) {
        // Bounds are inclusive: (90, -180) is valid, while (90.1, 0) is not. NaN in either
        // coordinate fails before the range checks.
        return geoPoint != null && !Double.isNaN(geoPoint.getLatitude()) && !Double.isNaN(geoPoint.getLongitude())
               && !(geoPoint.getLatitude() < -90d) && !(geoPoint.getLatitude() > 90d)
               && !(geoPoint.getLongitude() < -180d) && !(geoPoint.getLongitude() > 180d);
    }

    @SuppressWarnings("unused")
    public static GeoPoint parse(final String value) {
        return parse(value, ",");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || GeoPoint.class != o.getClass())
            return false;

        final GeoPoint geoPoint = (GeoPoint) o;

        // Double.compare treats NaN as equal to NaN, so NAN.equals(new GeoPoint()) is true, while
        // 0.0 and -0.0 count as different. hashCode uses the same bit patterns, so equal points
        // always hash alike.
        return Double.compare(geoPoint.latitude, this.latitude) == 0
               && Double.compare(geoPoint.longitude, this.longitude) == 0;

    }

    /**
     * Gets latitude.
     *
     * @return latitude.
     */
    @SuppressWarnings("WeakerAccess")
    public double getLatitude() {
        return this.latitude;
    }


    /**
     * Gets longitude.
     *
     * @return longitude.
     */
    @SuppressWarnings("WeakerAccess")
    public double getLongitude() {
        return this.longitude;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(this.latitude);
        // Folds each 64-bit pattern into 32 bits by XORing its two halves, then combines the two
        // results with the usual multiplier of 31.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Creates instance of {@link Location} from the current geo point.
     *
     * @param providerName the provider name to associate with an instance of {@link Location}.
     * @return Java representation of Android location.
     */
    public Location toLocation(final String providerName) {
        // Only latitude and longitude are set; every other Location value keeps its default.
        final Location location = new Location(providerName);
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }

    public String toQueryParam() {
        final DecimalFormat format = LOCAL_COORDINATE_FORMAT.get();
        // Example: (52.3702157, 4.8951679) gives "52.37022|4.89517". Trailing zeros are dropped,
        // so 1.5 prints as "1.5".
        return format.format(this.latitude) + "|" + format.format(this.longitude);
    }

    public String toQueryPlacesParam() {
        final DecimalFormat format = LOCAL_COORDINATE_FORMAT.get();
        return format.format(this.latitude) + "," + format.format(this.longitude);
    }

    @Override
    public String toString() {
        final DecimalFormat format = LOCAL_COORDINATE_FORMAT.get();
        return format.format(this.latitude) + "," + format.format(this.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes latitude then longitude, which the Parcel constructor reads back in that order.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(final Parcel source) {
            return new GeoPoint(source);
        }

        @Override
        public GeoPoint[] newArray(final int size) {
            return new GeoPoint[size];
        }
    };

    @SuppressWarnings("ConstantConditions")
    public static GeoPoint parse(final String value, final String splitCharacter) {
        // Rejects null and empty text. Every other failure in this method also throws
        // InvalidParameterException rather than returning null.
        if (TextUtils.isEmpty(value))
            throw new InvalidParameterException("Value can't be null.");

        final String delimiter = TextUtils.isEmpty(splitCharacter) ? "," : splitCharacter;
        // Escapes the delimiter's first character so that a regex metacharacter such as "|" or "."
        // splits literally. With the default, "52.1,4.3" gives ["52.1", "4.3"].
        final String[] coords = value.split("\\" + delimiter);
        // Parts after the second are ignored, so "1,2,3" parses as (1, 2). No range check is made
        // here, so isValid has to be called separately.
        if (coords.length < 2 || TextUtils.isEmpty(coords[0]) || TextUtils.isEmpty(coords[1]))
            throw new InvalidParameterException("Invalid geopoint string value.");
        final Double latitude = ValueConverter.tryParseDouble(coords[0]),
                longitude = ValueConverter.tryParseDouble(coords[1]);

        if (latitude == null || longitude == null)
            throw new InvalidParameterException("Invalid geopoint string value.");
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Creates a point with the given coordinates.
     *
     * @param latitude  latitude.
     * @param longitude longitude.
     */
    public GeoPoint(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @SuppressWarnings("deprecation")
    public GeoPoint(final Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    /**
     * The pattern "0.#####" keeps at least one integer digit and up to five fraction digits. The
     * US symbols force a dot as the decimal separator whatever the device locale.
     */
    public static final DecimalFormat coordinateFormat =
            new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Per-thread copy of the coordinate format, since DecimalFormat is not thread-safe.
     */
    private static final ThreadLocal<DecimalFormat> LOCAL_COORDINATE_FORMAT = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            // Gives each thread its own instance, with the same pattern and symbols as
            // coordinateFormat.
            return new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US));
        }
    };
}
