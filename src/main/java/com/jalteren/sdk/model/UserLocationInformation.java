/*
 * Holds a user's last known position and the time it was recorded, in a form Gson maps to the
 * "location" and "dateTime" JSON keys and Android can pass across a Parcel. The constructor turns
 * a GeoPoint into the nested Coordinates pair and a Date into a UTC string, and getLocation and
 * getUpdateDate convert them back on demand, so only the two doubles and the string are stored.
 * Parcelling writes the coordinates and then the date string, and the Parcel constructor must read
 * them in that same order.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Date;

public class UserLocationInformation implements Parcelable {
    @SerializedName("location")
    public Coordinates coordinates;

    @SerializedName("dateTime")
    public String updateDateString;

    public UserLocationInformation(GeoPoint location, Date updateDate) {
        // A null location leaves coordinates null, which getLocation reports back as null and
        // which is parcelled as a null Parcelable.
        if (location != null) {
            this.coordinates = new Coordinates(location.getLatitude(), location.getLongitude());
        }

       // The date is kept only as its formatted text, so equals and hashCode compare that text
       // rather than the instant it stands for.
       this.updateDateString = JalterenDateUtils.getStringFromDateUtc(updateDate);
    }

    public UserLocationInformation(Parcel in) {
        // Reads in the order writeToParcel writes: coordinates first, then the date string.
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        updateDateString = in.readString();
    }

    public static final Creator<UserLocationInformation> CREATOR = new Creator<UserLocationInformation>() {
        @Override
        public UserLocationInformation createFromParcel(Parcel in) {
            return new UserLocationInformation(in);
        }

        @Override
        public UserLocationInformation[] newArray(int size) {
            return new UserLocationInformation[size];
        }
    };

    public GeoPoint getLocation() {
        if (coordinates == null) {
            return null;
        }
        // A new GeoPoint is built on each call, so changing the returned object never touches the
        // stored coordinates.
        return new GeoPoint(coordinates.latitude, coordinates.longitude);
    }

    public Date getUpdateDate() {
        // Empty or missing text and text the parser rejects both give null instead of an
        // exception, so callers must be ready for null.
        if (TextUtils.isEmpty(updateDateString)) {
            return null;
        }
        try {
            return JalterenDateUtils.getDateFromString(updateDateString);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserLocationInformation.class != o.getClass()) return false;

        final UserLocationInformation that = (UserLocationInformation) o;

        // Null-aware comparison: two null coordinates count as equal, one null and one set do not.
        if (coordinates != null ? !coordinates.equals(that.coordinates) : that.coordinates != null) return false;
        if (updateDateString != null ? !updateDateString.equals(that.updateDateString) : that.updateDateString != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = coordinates != null ? coordinates.hashCode() : 0;
        // Combines the two field hashes with the multiplier 31, a null field adding 0.
        result = 31 * result + (updateDateString != null ? updateDateString.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        return UserLocationInformation.class.getSimpleName() + " = {coordinates=" + coordinates + ", updateDateString='" + updateDateString + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(coordinates, flags);
        dest.writeString(updateDateString);
    }

    /**
     * Immutable latitude and longitude pair, serialized under the "location" key and parcelled as
     * two doubles.
     */
    public static class Coordinates implements Parcelable {
        @SerializedName("latitude")
        final public double latitude;

        @SerializedName("longitude")
        final public double longitude;

        public Coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public Coordinates(Parcel in) {
            // Latitude is read before longitude to match writeToParcel.
            latitude = in.readDouble();
            longitude = in.readDouble();
        }

        public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
            @Override
            public Coordinates createFromParcel(Parcel in) {
                return new Coordinates(in);
            }

            @Override
            public Coordinates[] newArray(int size) {
                return new Coordinates[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Coordinates.class != o.getClass()) return false;

            final Coordinates that = (Coordinates) o;

            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches the bit patterns hashCode uses.
            if (Double.compare(that.latitude, latitude) != 0) return false;
            if (Double.compare(that.longitude, longitude) != 0) return false;

            return true;
        }

        @Override
        public int hashCode() {
            long temp;
            int result = 0;
            temp = Double.doubleToLongBits(latitude);
            // Folds each 64-bit pattern into 32 bits by XORing its high and low halves, then
            // combines the two with 31; for example latitude 0.0 has all-zero bits and contributes
            // 0.
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));

            return result;
        }

        @Override
        public String toString() {
            return Coordinates.class.getSimpleName() + " = {latitude=" + latitude + ", longitude=" + longitude + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must stay in step with the Parcel constructor.
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }
    }
}
