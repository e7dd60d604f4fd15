/*
 * Holds one place result that Gson parses from JSON with place_id, display_name, a nested address
 * object and separate lat and lon values, and exposes it through the LocationMatch getters. The
 * nested Address keeps the individual address parts, and getCountryCode reads its country code.
 * The display name serves as both the formatted address and the location name, with empty strings
 * in place of null. The class also satisfies IEntity with fixed status values, and a match counts
 * as valid once it has a non-empty place id. Parcel writing and reading use the same field order
 * in the outer class and in Address.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationMatchNominatim extends LocationMatch implements IEntity {

    public static class Address implements Parcelable{

        public Address() {
        }
        /**
         * House number
         */
        @SerializedName("house_number")
        public String houseNumber;

        @SerializedName("town")
        public String town;

        @SerializedName("city")
        public String city;

        @SerializedName("village")
        public String village;

        @SerializedName("country")
        public String country;

        @SerializedName("state")
        public String state;

        @SerializedName("road")
        public String road;

        @SerializedName("country_code")
        public String countryCode;

        @SerializedName("postcode")
        public String postcode;

        /**
         * Static accessor that the outer getCountryCode calls only after checking the address for
         * null.
         */
        public static String getCountryCode(Address address) {
            return address.countryCode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Address address = (Address) o;

            // Compares house number, town, city, village, country, country code and postcode with
            // null-aware checks, where two nulls count as equal.
            if (houseNumber != null ? !houseNumber.equals(address.houseNumber) : address.houseNumber != null) {
                return false;
            }
            if (town != null ? !town.equals(address.town) : address.town != null) {
                return false;
            }
            if (city != null ? !city.equals(address.city) : address.city != null) {
                return false;
            }
            if (village != null ? !village.equals(address.village) : address.village != null) {
                return false;
            }
            if (country != null ? !country.equals(address.country) : address.country != null) {
                return false;
            }
            if (countryCode != null ? !countryCode.equals(address.countryCode) : address.countryCode != null) {
                return false;
            }
            return postcode != null ? postcode.equals(address.postcode) : address.postcode == null;

        }

        @Override
        public int hashCode() {
            // Hashes only house number, country and postcode. equals compares all three, so equal
            // addresses still get equal hashes.
            int result = houseNumber != null ? houseNumber.hashCode() : 0;
            result *= 31;
            result += country != null ? country.hashCode() : 0;
            result *= 31;
            result += postcode != null ? postcode.hashCode() : 0;
            return result;
        }

        @Override
        public String toString() {
            return "{" +
                    "city='" + city + '\'' +
                    ", country='" + country + '\'' +
                    ", postcode='" + postcode + '\'' +
                    '}';
        }

        //region <--Parcelable implementation-->

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nine strings go out in a fixed order and the Parcel constructor reads the same nine
            // in that order, so adding a field means changing both sides.
            dest.writeString(this.houseNumber);
            dest.writeString(this.town);
            dest.writeString(this.city);
            dest.writeString(this.village);
            dest.writeString(this.country);
            dest.writeString(this.state);
            dest.writeString(this.road);
            dest.writeString(this.countryCode);
            dest.writeString(this.postcode);
        }

        public Address(Parcel in) {
            this.houseNumber = in.readString();
            this.town = in.readString();
            this.city = in.readString();
            this.village = in.readString();
            this.country = in.readString();
            this.state = in.readString();
            this.road = in.readString();
            this.countryCode = in.readString();
            this.postcode = in.readString();
        }

        public static final Creator<Address> CREATOR = new Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel in) {
                return new Address(in);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        //endregion
    }


    /**
     * Parcelable creator
     */
    public static final Creator<LocationMatchNominatim> CREATOR = new Creator<LocationMatchNominatim>() {
        @Override
        public LocationMatchNominatim createFromParcel(Parcel in) {
            return new LocationMatchNominatim(in);
        }

        @Override
        public LocationMatchNominatim[] newArray(int size) {
            return new LocationMatchNominatim[size];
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
    @SerializedName("display_name")
    public String displayName;


    /**
     * Address details
     */
    @SerializedName("address")
    public Address address;

    /**
     * Latitude
     */
    @SerializedName("lat")
    public Float lat;

    /**
     * Longitude
     */
    @SerializedName("lon")
    public Float lon;

    public LocationMatchNominatim() {
    }

    public List<LocationMatchNominatim> asList(){
        // Wraps this match in a new one-element mutable list, built as an anonymous ArrayList
        // subclass whose initializer adds the outer instance.
        return new ArrayList<LocationMatchNominatim>(){{ add(LocationMatchNominatim.this); }};
    }

    public String getDisplayName(){
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationMatchNominatim that = (LocationMatchNominatim) o;

        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) {
            return false;
        }
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) {
            return false;
        }
        // Coordinates take no part in equality, so two matches with the same id, display name and
        // address compare equal wherever they lie.
        return address != null ? address.equals(that.address) : that.address == null;

    }
    @Override
    public String getCountryCode() {
        // Returns null when no address was parsed; otherwise the country code comes from the nested address.
        return address == null ? null : Address.getCountryCode(address);
    }

    @Override
    public String getFormattedAddress() {
            // Returns the display name, or an empty string when it is null.
            if (displayName == null) {
                return "";
            }
            return displayName;
    }


    @Override
    public GeoPoint getLocation() {
        // Builds a new GeoPoint from the boxed Float coordinates on every call.
        return new GeoPoint(lat, lon);
    }

    @Override
    public String getLocationName() {
        String result;
        // A non-empty display name is used directly. Otherwise getFormattedAddress gives back the
        // same display name or an empty string, so the result is always the display name or empty.
        if (getDisplayName() != null && !getDisplayName().isEmpty()) {
            result = getDisplayName();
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
        // Combines id, display name and the address hash with factor 31, the same three fields
        // that equals compares.
        int result = placeId != null ? placeId.hashCode() : 0;
        result *= 31;
        result += displayName != null ? displayName.hashCode() : 0;
        result *= 31;
        result += address != null ? address.hashCode() : 0;
        return result;
    }

    @Override
    public boolean isValid(){
        // A match is valid only when its place id is non-empty; a missing id makes the match
        // invalid.
        return placeId != null && !placeId.isEmpty();
    }

    @Override
    public String toString() {
        return LocationMatchNominatim.class.getSimpleName() + "= {" +
                "placeId='" + placeId + '\'' +
                ", formattedAddress='" + displayName+ '\'' +
                ", point=" + lat + "," + lon +
                ", address=" + address +
                '}';
    }

    //region <--Parcelable implementation-->

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.placeId);
        dest.writeString(this.displayName);
        // Coordinates are written as primitive floats between the two strings and the address, and
        // the Parcel constructor reads them back in the same position.
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lon);
        ParcelableUtils.writeParcelable(dest, flags, this.address);
    }

    public LocationMatchNominatim(Parcel in) {
        this.placeId = in.readString();
        this.displayName = in.readString();
        this.lat = in.readFloat();
        this.lon = in.readFloat();
        // The address comes last, read through the helper with the Address class loader.
        this.address = ParcelableUtils.readParcelable(in, Address.class.getClassLoader());

    }


    //endregion

    @Override
    public void postParse() {

    }

    @Override
    public int getStatusId() {
        // Fixed IEntity values: status id 0 and, below, an empty status text.
        return 0;
    }

    @Override
    public String getStatusText() {
        return "";
    }

}
