/*
 * Holds one place as an Android Parcelable value: internal and external ids, coordinates in
 * degrees, address, name, place type and optional favorite info. Parcel writing and reading go
 * through writeToParcel and the Parcel constructor, which must handle fields in the same order.
 * create and set copy every field from another entity. Distance checks compare the stored
 * coordinates with the current position held in Globals. getGeoPoint and setGeoPoint convert
 * between degrees and the integer microdegrees that GeoPoint uses.
 */
package com.jalteren.lib.connectedservices.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.Constants;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;

public class LocationEntity implements Parcelable {

    /**
     * Starts as INVALID_ID until an id is assigned; equals and hashCode both use it.
     */
    private int locationId = INVALID_ID;

    /**
     * Also starts at -1 and takes part in equals and hashCode.
     */
    private int externalId = -1;

    private double latitude;

    private double longitude;

    private String address;

    private String locationName;

    /**
     * Written to the parcel by ordinal, so it must be non-null when the entity is parceled.
     */
    private Enums.PlaceType placeType;

    /**
     * Optional; null means no favorite info, and it travels through a parcel as its serialized
     * string.
     */
    private LocationFavoriteInfo favoriteInfo;

    public static final int INVALID_ID = -1;

    /**
     * Creates new empty instance of the {@link LocationEntity}
     */
    public LocationEntity() {

    }

    /**
     * Parcelable support
     */
    public LocationEntity(Parcel in) {

        // Reads in exactly the order writeToParcel writes: two ints, two doubles, two strings, the
        // place type ordinal, then the favorite string. Any change to one side must be made on the
        // other.
        this.locationId = in.readInt();
        this.externalId = in.readInt();

        this.latitude = in.readDouble();
        this.longitude = in.readDouble();

        this.address = in.readString();
        this.locationName = in.readString();

        // Maps the stored ordinal back to the enum, so reordering PlaceType constants would
        // restore the wrong type from an existing parcel.
        this.placeType = Enums.PlaceType.values()[in.readInt()];

        // try to restore fav info
        String favInfo = in.readString();
        // Treats both a null string and an empty string as having no favorite info, which leaves
        // favoriteInfo null.
        if (!TextUtils.isEmpty(favInfo)) {
            this.favoriteInfo = new LocationFavoriteInfo(favInfo);
        }
    }

    /**
     * Creates a copy of the specified {@link LocationEntity}
     */
    public static LocationEntity create(LocationEntity locationEntity) {
        // Builds a new entity and copies the fields through set; the favorite info object is
        // shared by reference, not duplicated.
        LocationEntity le = new LocationEntity();
        le.set(locationEntity);
        return le;
    }

    /**
     * LocationId
     */

    public final int getLocationId() {
        return this.locationId;
    }

    public final void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    /**
     * ExternalId
     */

    public final int getExternalId() {
        return externalId;
    }

    public final void setExternalId(int externalId) {
        this.externalId = externalId;
    }

    /**
     * Latitude
     */

    public double getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Longitude
     */

    public double getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Address
     */

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    /**
     * LocationName
     */

    public final String getLocationName() {
        return this.locationName;
    }

    public final void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * PlaceType
     */

    public final Enums.PlaceType getPlaceType() {
        return this.placeType;
    }

    public final void setPlaceType(Enums.PlaceType placeType) {
        this.placeType = placeType;
    }

    /**
     * Favorites
     */
    public final LocationFavoriteInfo getFavoriteInfo() {
        return favoriteInfo;
    }

    public final void setFavoriteInfo(LocationFavoriteInfo favoriteInfo) {
        this.favoriteInfo = favoriteInfo;
    }

    /**
     * Compares this entity's coordinates with the current position, using the rule in
     * isLocationHere.
     */
    public final boolean isHere() {
        return isLocationHere(this);
    }

    /**
     * Uses the rule in isTooFar with this entity.
     */
    public final boolean isFar() {
        return LocationEntity.isTooFar(this);
    }

    /**
     * Scales degrees to microdegrees; for example, a latitude of 52.5 becomes 52500000. The int
     * cast truncates toward zero instead of rounding.
     */
    public GeoPoint getGeoPoint() {
        int pointLat = (int) (this.latitude * 1E06);
        int pointLon = (int) (this.longitude * 1E06);
        return new GeoPoint(pointLat, pointLon);
    }

    /**
     * Reverses getGeoPoint by dividing the microdegree values by one million, so 52500000 gives
     * back 52.5.
     */
    public void setGeoPoint(GeoPoint lastGeoPoint) {
        this.latitude = ((double) lastGeoPoint.getLatitudeE6()) / 1E06;
        this.longitude = ((double) lastGeoPoint.getLongitudeE6()) / 1E06;
    }

    public boolean isCurrentLocation() {
        return (this.getPlaceType() == Enums.PlaceType.Current);
    }

    /**
     * Copies each field by assignment; the strings and the favorite info are shared with
     * setLocation.
     */
    public void set(LocationEntity setLocation) {
        this.locationId = setLocation.locationId;
        this.externalId = setLocation.externalId;
        this.latitude = setLocation.latitude;
        this.longitude = setLocation.longitude;
        this.address = setLocation.address;
        this.locationName = setLocation.locationName;
        this.favoriteInfo = setLocation.favoriteInfo;
        this.placeType = setLocation.placeType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LocationEntity) {
            LocationEntity lhs = (LocationEntity) o;
            // Coordinates match when they round to the same whole degree, so 52.3 and 52.4 both
            // count as 52. Address and name are compared ignoring case, and a null address or name
            // on this entity makes the result false unless o is this same object. Favorite info
            // and place type are not compared.
            return (this.locationId == lhs.locationId) &&
                   (Math.round(this.latitude) == Math.round(lhs.latitude)) &&
                   (Math.round(this.longitude) == Math.round(lhs.longitude)) &&
                   (this.address != null && this.address.equalsIgnoreCase(lhs.address)) &&
                   (this.externalId == lhs.externalId) &&
                   (this.locationName != null && this.locationName.equalsIgnoreCase(lhs.locationName));
        }
        return false;
    }

    /**
     * Combines only fields that equals requires to match (ids and whole-degree coordinates), so
     * entities that are equal get the same hash.
     */
    @Override
    public int hashCode() {
        int result = this.locationId;
        result = 31 * result + this.externalId;
        result = 31 * result + Long.valueOf(Math.round(this.latitude)).hashCode();
        result = 31 * result + Long.valueOf(Math.round(this.longitude)).hashCode();
        return result;
    }

    /**
     * Required by the Parcelable contract to rebuild entities, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        public LocationEntity createFromParcel(Parcel source) {
            return new LocationEntity(source);
        }

        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here defines the parcel layout that the Parcel constructor reads back.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(this.locationId);
        out.writeInt(this.externalId);
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);

        out.writeString(this.address);
        out.writeString(this.locationName);

        out.writeInt(this.placeType.ordinal());

        if (this.favoriteInfo != null) {
            out.writeString(favoriteInfo.serialize());
        } else {
            // Writes a null string so the reader still finds a string in this slot and restores no
            // favorite info.
            out.writeString(null);
        }
    }

    /**
     * Checks if the specified {@link LocationEntity} is at least 160 km away from the current location
     */
    public static boolean isTooFar(LocationEntity model) {
        // A null model gives false; otherwise the distance in kilometers from the current position
        // is compared with YOU_ARE_FAR_THRESHOLD_KM, and the threshold itself counts as too far.
        if (model != null) {
            double distance = GeoUtils.distanceKM(Globals.getCurrentLatitude(), Globals.getCurrentLongitude(), model.getLatitude(), model.getLongitude());
            return (distance >= Constants.YOU_ARE_FAR_THRESHOLD_KM);
        } else {
            return false;
        }
    }

    /**
     * Checks if the specified {@link LocationEntity} belongs to the current location
     */
    public static boolean isLocationHere(LocationEntity model) {
        // model must be non-null. A distance at or below YOU_ARE_HERE_THRESHOLD counts as here.
        double distance = GeoUtils.distanceKM(Globals.getCurrentLatitude(), Globals.getCurrentLongitude(), model.getLatitude(), model.getLongitude());
        return (distance <= Constants.YOU_ARE_HERE_THRESHOLD);
    }

    /**
     * Determines icon resource id for the current entity's place type
     *
     * @return icon resource id
     */
    public int getIconResId() {
        // Stays -1 when the place type matches none of the four cases below.
        int iconResId = -1;

        switch (this.getPlaceType()) {
            case Current:
                iconResId = com.jalteren.lib.R.drawable.current_location;
                break;
            case Home:
                iconResId = com.jalteren.lib.R.drawable.home;
                break;
            case Work:
                iconResId = com.jalteren.lib.R.drawable.work;
                break;
            case Other:
                iconResId = com.jalteren.lib.R.drawable.place;
                break;
        }
        return iconResId;
    }
}
