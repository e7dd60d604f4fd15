/*
 * Holds one place result that Gson parses from JSON with the keys place_id, formatted_address,
 * geometry and address_components, and exposes it through the LocationMatch getters. Three nested
 * Parcelable types mirror the nested JSON. Geometry wraps a GeoLocation holding two doubles, and
 * each AddressComponent carries a long name, a short name and its type tags. The route and the
 * country code are looked up on demand by scanning the component tags. The location name prefers
 * the route over the formatted address. Each class writes its fields to a Parcel and reads them
 * back in the same order through its Parcel constructor and CREATOR.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.Arrays;

/**
 * A {@link LocationMatch} backed by a Google places result
 */
public class LocationMatchGoogle extends LocationMatch {

    /**
     * Address component
     */
    public static class AddressComponent implements Parcelable {
        // default constructor
        public AddressComponent() {
        }

        /**
         * Long name of the component
         */
        @SerializedName("long_name")
        public String longName;

        /**
         * Short name of the component
         */
        @SerializedName("short_name")
        public String shortName;

        /**
         * Types of the component
         */
        @SerializedName("types")
        public String[] types;

        /**
         * Gets the types of a component
         *
         * @return array of {@link String}
         */
        public static String[] getTypes(AddressComponent component) {
            // Returns the tag array as stored, which may be null when the JSON had no types key;
            // getAddressComponent skips such components.
            return component.types;
        }

        /**
         * Gets a long name
         *
         * @return {@link String}
         */
        public String getLongName() {
            return longName;
        }

        /**
         * Gets a short name
         *
         * @return {@link String}
         */
        public String getShortName() {
            return shortName;
        }


        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AddressComponent that = (AddressComponent) o;

            // Each string field uses a null-aware check: two nulls match, while a null against a
            // value does not.
            if (longName != null ? !longName.equals(that.longName) : that.longName != null) {
                return false;
            }
            if (shortName != null ? !shortName.equals(that.shortName) : that.shortName != null) {
                return false;
            }
            // Array check in one expression: if either array is null they match only when both are
            // null; otherwise the lengths must be equal before the element loop runs. For example,
            // types [route] against [route, political] fails here on length 1 versus 2.
            if (types == null || that.types == null ? types != that.types : types.length != that.types.length) {
                return false;
            }
            // The types != null guard ends the loop at once when both arrays were null; the case
            // of only one null array never reaches here because the previous check already
            // returned.
            for (int i = 0; types != null && i < types.length; i++) {
                if (types[i] != null ? !types[i].equals(that.types[i]) : that.types[i] != null) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public final int hashCode() {
            // Combines the three fields with the factor 31 so it agrees with equals:
            // Arrays.hashCode hashes the tags element by element, matching the element-wise
            // comparison, and null fields contribute 0.
            int result = longName != null ? longName.hashCode() : 0;
            result *= 31;
            result += shortName != null ? shortName.hashCode() : 0;
            result *= 31;
            result += Arrays.hashCode(types);
            return result;
        }

        @Override
        public String toString() {
            return "{" +
                    "addressLine1='" + longName + '\'' +
                    ", addressLine2='" + shortName + '\'' +
                    ", city='" + types + '\'' +
                    '}';
        }

        //region <--Parcelable implementation-->

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // This write order is the read order in the Parcel constructor; changing either side
            // alone would shift every later value.
            dest.writeString(this.longName);
            dest.writeString(this.shortName);
            dest.writeStringArray(this.types);
        }

        public AddressComponent(Parcel in) {
            this.longName = in.readString();
            this.shortName = in.readString();
            this.types = in.createStringArray();
        }

        public static final Creator<AddressComponent> CREATOR =
                new Creator<AddressComponent>() {
                    public AddressComponent createFromParcel(Parcel source) {
                        return new AddressComponent(source);
                    }

                    public AddressComponent[] newArray(int size) {
                        return new AddressComponent[size];
                    }
                };

        //endregion
    }

    /**
     * Geo location class
     */
    public static class GeoLocation implements Parcelable {
        // default constructor
        public GeoLocation() {
        }

        /**
         * Latitude
         */
        @SerializedName("lat")
        public double lat;

        /**
         * Longitude
         */
        @SerializedName("lng")
        public double lng;

        /**
         * Converts the raw JSON pair into the SDK GeoPoint, building a new object on each call.
         */
        public GeoPoint toGeoPoint() {
            return new GeoPoint(lat, lng);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GeoLocation that = (GeoLocation) o;

            // Coordinates are compared with exact double equality, so values that differ in any
            // digit count as different places.
            if (lat != that.lat) {
                return false;
            }
            if (lng != that.lng) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Mixes the two coordinates in floating point and truncates to int. For example, lat
            // 52.0 and lng 4.5 give 52.0 * 31 + 4.5 = 1616.5, which becomes 1616. Equal
            // coordinates always give the same value, as equals requires.
            double result = lat;
            result *= 31;
            result += lng;
            return new Double(result).intValue();
        }

        @Override
        public String toString() {
            return "{" +
                    "latitude='" + lat + '\'' +
                    ", longtitude='" + lng + '\'' +
                    '}';
        }

        //region <--Parcelable implementation-->

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Latitude is written first, then longitude, and the Parcel constructor reads them
            // back in that order.
            dest.writeDouble(this.lat);
            dest.writeDouble(this.lng);
        }

        public GeoLocation(Parcel in) {
            this.lat = in.readDouble();
            this.lng = in.readDouble();
        }

        public static final Creator<GeoLocation> CREATOR =
                new Creator<GeoLocation>() {
                    public GeoLocation createFromParcel(Parcel source) {
                        return new GeoLocation(source);
                    }

                    public GeoLocation[] newArray(int size) {
                        return new GeoLocation[size];
                    }
                };

        //endregion
    }

    /**
     * Class representing Google Geometry object
     */
    public static class Geometry implements Parcelable {
        // default constructor
        public Geometry() {
        }

        /**
         * Location of the place
         */
        @SerializedName("location")
        public GeoLocation location;

        public GeoLocation getLocation() {
            return location;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Geometry geometry = (Geometry) o;

            // Delegates to GeoLocation.equals, so two geometries match when both locations are
            // null or both hold the same exact coordinates.
            if (location != null ? !location.equals(geometry.location) : geometry.location != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return location != null ? location.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "{" +
                    "location='" + location + '\'' +
                    '}';
        }

        //region <--Parcelable implementation-->

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The nested location goes through the ParcelableUtils helper. The constructor reads
            // it back with the matching helper, passing the GeoLocation class loader so the nested
            // type can be resolved.
            ParcelableUtils.writeParcelable(dest, flags, this.location);
        }

        public Geometry(Parcel in) {
            this.location = ParcelableUtils.readParcelable(in, GeoLocation.class.getClassLoader());
        }

        public static final Creator<Geometry> CREATOR =
                new Creator<Geometry>() {
                    public Geometry createFromParcel(Parcel source) {
                        return new Geometry(source);
                    }

                    public Geometry[] newArray(int size) {
                        return new Geometry[size];
                    }
                };

        //endregion
    }

    /**
     * Parcelable creator
     */
    public static final Creator<LocationMatchGoogle> CREATOR = new Creator<LocationMatchGoogle>() {
        @Override
        public LocationMatchGoogle createFromParcel(Parcel in) {
            return new LocationMatchGoogle(in);
        }

        @Override
        public LocationMatchGoogle[] newArray(int size) {
            return new LocationMatchGoogle[size];
        }
    };

    /**
     * Place Identifier
     */
    @SerializedName("place_id")
    public String placeId;

    /**
     * Something to display to user
     */
    @SerializedName("formatted_address")
    public String formattedAddress;

    /**
     * Location
     */
    @SerializedName("geometry")
    public Geometry geometry;

    /**
     * Address Components
     */
    @SerializedName("address_components")
    public AddressComponent[] addressComponents;

    public LocationMatchGoogle() {
    }

    /**
     * Long name of the first component tagged route, or an empty string when there is none;
     * getLocationName prefers it as the display name.
     */
    public String getRoute() {
        return getAddressComponent("route", true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationMatchGoogle that = (LocationMatchGoogle) o;

        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) {
            return false;
        }
        if (formattedAddress != null ? !formattedAddress.equals(that.formattedAddress) : that.formattedAddress != null) {
            return false;
        }
        if (geometry != null ? !geometry.equals(that.geometry) : that.geometry != null) {
            return false;
        }
        // Same null-aware array rule as AddressComponent.equals: null arrays match only each
        // other, and otherwise the lengths must agree before each component is compared through
        // AddressComponent.equals.
        if (addressComponents == null || that.addressComponents == null ? addressComponents != that.addressComponents : addressComponents.length != that.addressComponents.length) {
            return false;
        }
        for (int i = 0; addressComponents != null && i < addressComponents.length; i++) {
            if (addressComponents[i] != null ? !addressComponents[i].equals(that.addressComponents[i]) : that.addressComponents[i] != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scans the components in array order, and each one's tags in turn, and returns the long or
     * short name of the first component with a tag exactly equal to type (case-sensitive).
     * Components without tags are skipped. Example: components [{types [street_number]}, {types
     * [route], long_name Main Street, short_name Main St}] with type route and longName false give
     * Main St. With no match or a null array the result is an empty string.
     */
    public String getAddressComponent(String type, boolean longName) {
        if (addressComponents != null) {
            for (AddressComponent component : addressComponents) {
                final String[] types = AddressComponent.getTypes(component);
                if (types == null) {
                    continue;
                }
                for (String componentType : types) {
                    if (componentType.equals(type)) {
                        return longName ? component.getLongName() : component.getShortName();
                    }
                }
            }
        }

        return "";
    }

    @Override
    public String getCountryCode() {
        // Takes the short name rather than the long name of the component tagged country, or an
        // empty string when no such tag exists.
        return getAddressComponent("country", false);
    }

    @Override
    public String getFormattedAddress() {
        // A missing formatted address becomes an empty string, so this getter never returns null.
        if (formattedAddress == null) {
            return "";
        }

        return formattedAddress;
    }

    @Override
    public GeoPoint getLocation() {
        // Returns null unless both the geometry and its location were present; otherwise it
        // converts the stored coordinates.
        return geometry != null && geometry.getLocation() != null ? geometry.getLocation().toGeoPoint() : null;
    }

    @Override
    public String getLocationName() {
        String result;
        // A non-empty route name wins; when the route lookup gives null or empty, the formatted
        // address is used, and that getter never returns null.
        if (getRoute() != null && !getRoute().isEmpty()) {
            result = getRoute();
        } else {
            result = getFormattedAddress();
        }

        if (result == null) {
            result = "";
        }

        return result;
    }

    @Override
    public String getPlaceId() {
        return placeId;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-based mix as the nested types; Arrays.hashCode calls
        // AddressComponent.hashCode for each element, so the result agrees with the element-wise
        // equals.
        int result = placeId != null ? placeId.hashCode() : 0;
        result *= 31;
        result += formattedAddress != null ? formattedAddress.hashCode() : 0;
        result *= 31;
        result += geometry != null ? geometry.hashCode() : 0;
        result *= 31;
        result += Arrays.hashCode(addressComponents);
        return result;
    }

    @Override
    public String toString() {
        return LocationMatchGoogle.class.getSimpleName() + "= {" +
                "placeId='" + placeId + '\'' +
                ", formattedAddress='" + formattedAddress + '\'' +
                ", point=" + geometry +
                ", addressComponents=" + addressComponents +
                '}';
    }

    //region <--Parcelable implementation-->

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is placeId, formattedAddress, geometry, then components, and the Parcel
        // constructor reads in exactly this order.
        dest.writeString(this.placeId);
        dest.writeString(this.formattedAddress);
        ParcelableUtils.writeParcelable(dest, flags, geometry);
        ParcelableUtils.writeParcelableArray(dest, flags, this.addressComponents);
    }

    public LocationMatchGoogle(Parcel in) {
        this.placeId = in.readString();
        this.formattedAddress = in.readString();
        this.geometry = ParcelableUtils.readParcelable(in, Geometry.class.getClassLoader());
        // The component array is rebuilt through AddressComponent.CREATOR, whereas the geometry is
        // resolved through its class loader.
        this.addressComponents = ParcelableUtils.readParcelableArray(in, AddressComponent.CREATOR);
    }


    //endregion
}
