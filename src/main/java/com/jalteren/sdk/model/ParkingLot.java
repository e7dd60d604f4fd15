/*
 * Holds one parking lot as read from JSON through Gson's @SerializedName mappings, with nested
 * value types for its addresses, location point, occupancy, rates, reservations, reviews, photos,
 * phones, amenities and entry/exit points, all of which can travel between Android components as
 * Parcelables. Each type writes its fields to a Parcel in a fixed sequence and is rebuilt through
 * its CREATOR and Parcel constructor, which must read in exactly that sequence. ParkingLot adds
 * lazily computed, cached views (a formatted address, a GeoPoint, an occupancy percentage and a
 * parking-available flag) kept in transient fields, which Gson skips and the parcel code never
 * writes. Every type defines a field-by-field equals with a matching hashCode.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The Class ParkingLot.
 */
public class ParkingLot implements Parcelable {

    /**
     * The Constant CREATOR.
     */
    public static final Parcelable.Creator<ParkingLot> CREATOR = new Parcelable.Creator<ParkingLot>() {
        // Entry point the Android framework uses to rebuild a ParkingLot from a Parcel; it only
        // delegates to the Parcel constructor, so the read order is kept in one place.
        @Override
        public ParkingLot createFromParcel(final Parcel source) {
            return new ParkingLot(source);
        }

        // Allocates an array of the requested size with every slot null; Parcel uses it when it
        // restores arrays of this type.
        @Override
        public ParkingLot[] newArray(final int size) {
            return new ParkingLot[size];
        }
    };
    /**
     * The address string.
     */
    public transient String addressString;

    /**
     * The geo point.
     */
    public transient GeoPoint geoPoint;

    /**
     * The id.
     */
    @SerializedName("id")
    public int lotId;

    /**
     * The amenities.
     */
    @SerializedName("amenities")
    public List<Amenity> amenities;

    /**
     * The building address.
     */
    @SerializedName("buildingAddress")
    public Address buildingAddress;

    /**
     * The calculated rates.
     */
    @SerializedName("calculatedRates")
    public List<CalculatedRate> calculatedRates;

    /**
     * The cost index.
     */
    @SerializedName("costIndex")
    public Integer costIndex;

    /**
     * The currency.
     */
    @SerializedName("currency")
    public String currency;

    /**
     * The currency iso.
     */
    @SerializedName("currencyIso")
    public String currencyIso;

    /**
     * The entry exit points.
     */
    @SerializedName("peps")
    public List<EntryExitPoint> entryExitPoints;

    /**
     * The format.
     */
    @SerializedName("format")
    public String format;

    /**
     * The hours.
     */
    @SerializedName("hrs")
    public List<String> hours;

    /**
     * The name.
     */
    @SerializedName("name")
    public String name;

    /**
     * The navigation address.
     */
    @SerializedName("navigationAddress")
    public Address navigationAddress;

    /**
     * The note.
     */
    @SerializedName("note")
    public String note;

    /**
     * The occupancy.
     */
    @SerializedName("occupancy")
    public Occupancy occupancy;

    /**
     * The operator.
     */
    @SerializedName("operator")
    public String operator;

    /**
     * The payment types.
     */
    @SerializedName("pmtTypes")
    public List<String> paymentTypes;

    /**
     * The phone.
     */
    @SerializedName("phone")
    public String phone;

    /**
     * The phones.
     */
    @SerializedName("phones")
    public List<Phone> phones;

    /**
     * The photos.
     */
    @SerializedName("photos")
    public List<Photo> photos;

    /**
     * The <code>Point</code>.
     */
    @SerializedName("point")
    public Point point;

    /**
     * The polygon.
     */
    @SerializedName("polygon")
    public String polygon;

    /**
     * The rate card.
     */
    @SerializedName("rateCard")
    public List<String> rateCard;

    /**
     * The reservations.
     */
    @SerializedName("reservations")
    public List<Reservation> reservations;

    /**
     * The review count.
     */
    @SerializedName("reviewCount")
    public int reviewCount;

    /**
     * The reviews.
     */
    @SerializedName("reviews")
    public List<Review> reviews;

    /**
     * The review score.
     */
    @SerializedName("reviewScore")
    public int reviewScore;

    /**
     * The spaces total.
     */
    @SerializedName("spacesTotal")
    public int spacesTotal;

    /**
     * The structured rates.
     */
    @SerializedName("structured_rates")
    public List<StructuredRate> structuredRates;

    /**
     * The type.
     */
    @SerializedName("type")
    public String type;

    /**
     * The url.
     */
    @SerializedName("url")
    public String url;

    /**
     * The is open.
     */
    @SerializedName("isOpen")
    public Boolean open = Boolean.FALSE;

    /**
     * The occupancy percentage.
     */
    public transient Integer occupancyPercentage;

    /**
     * The parking availability flag.
     */
    public transient Boolean parkingAvailable;

    /**
     * Instantiates a new parking lot.
     */
    public ParkingLot() {
    }

    /**
     * Instantiates a new parking lot.
     *
     * @param in
     *            A <code>Parcel</code>
     */
    public ParkingLot(final Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Parcel data carries no
        // field names, so swapping, adding or removing a read here without the same change in
        // writeToParcel shifts every later value into the wrong field. The four transient caches
        // are not read and start out null, so each is recomputed on first use after unparceling.
        lotId = ParcelableUtils.readInteger(in);
        // Point, Address and Occupancy are read as single nested Parcelables with the class loader
        // of their own type, pairing with the writeParcelable calls that wrote them with the
        // caller's flags.
        point = (Point) ParcelableUtils.readParcelable(in, Point.class.getClassLoader());
        // Lists of nested types are rebuilt through each type's CREATOR, which runs that type's
        // own Parcel constructor, so every nested class has its own read/write order that must
        // also stay in step.
        reviews = ParcelableUtils.readTypedListIntoArrayList(in, Review.CREATOR);
        reviewScore = ParcelableUtils.readInteger(in);
        reviewCount = ParcelableUtils.readInteger(in);
        reservations = ParcelableUtils.readTypedListIntoArrayList(in, Reservation.CREATOR);
        navigationAddress = (Address) ParcelableUtils.readParcelable(in, Address.class.getClassLoader());
        buildingAddress = (Address) ParcelableUtils.readParcelable(in, Address.class.getClassLoader());
        // costIndex is a boxed Integer, unlike the int fields around it, and is written with the
        // same integer helper at the matching position.
        costIndex = ParcelableUtils.readInteger(in);
        currency = ParcelableUtils.readString(in);
        currencyIso = ParcelableUtils.readString(in);
        occupancy = (Occupancy) ParcelableUtils.readParcelable(in, Occupancy.class.getClassLoader());
        spacesTotal = ParcelableUtils.readInteger(in);
        operator = ParcelableUtils.readString(in);
        // The plain string lists (hours, rateCard, paymentTypes) go through the string-list
        // helpers rather than the typed-list ones, pairing with writeStringList in writeToParcel.
        hours = ParcelableUtils.readStringList(in);
        note = ParcelableUtils.readString(in);
        name = ParcelableUtils.readString(in);
        photos = ParcelableUtils.readTypedListIntoArrayList(in, Photo.CREATOR);
        amenities = ParcelableUtils.readTypedListIntoArrayList(in, Amenity.CREATOR);
        polygon = ParcelableUtils.readString(in);
        type = ParcelableUtils.readString(in);
        format = ParcelableUtils.readString(in);
        calculatedRates = ParcelableUtils.readTypedListIntoArrayList(in, CalculatedRate.CREATOR);
        structuredRates = ParcelableUtils.readTypedListIntoArrayList(in, StructuredRate.CREATOR);
        rateCard = ParcelableUtils.readStringList(in);
        phone = ParcelableUtils.readString(in);
        phones = ParcelableUtils.readTypedListIntoArrayList(in, Phone.CREATOR);
        paymentTypes = ParcelableUtils.readStringList(in);
        entryExitPoints = ParcelableUtils.readTypedListIntoArrayList(in, EntryExitPoint.CREATOR);
        url = ParcelableUtils.readString(in);
        // open is read last because writeToParcel writes it last; the FALSE from the field
        // initializer is overwritten here with whatever was written.
        open = ParcelableUtils.readBoolean(in);
    }

    /**
     * Compares every serialized field except open, and none of the transient caches, so two lots
     * that differ only in opening state or in cached values are equal. The int fields are compared
     * first, then each reference field null-safely; the first difference ends the check.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // instanceof also returns false for null, so no separate null check is needed; it accepts
        // subclasses of ParkingLot as well, since the class is not final.
        if (!(o instanceof ParkingLot)) {
            return false;
        }

        final ParkingLot lot = (ParkingLot) o;

        if (this.lotId != lot.lotId) {
            return false;
        }

        if (this.reviewScore != lot.reviewScore) {
            return false;
        }

        if (this.reviewCount != lot.reviewCount) {
            return false;
        }

        if (this.spacesTotal != lot.spacesTotal) {
            return false;
        }

        // Each reference check reads: if this side is non-null, delegate to its equals; otherwise
        // require the other side to be null too. For example null against null passes, while null
        // against an empty list fails.
        if (this.point != null ? !this.point.equals(lot.point) : lot.point != null) {
            return false;
        }

        // List fields rely on List.equals, which compares element by element in order, so the
        // nested types' own equals decide the outcome and the same elements in a different order
        // make the lots unequal.
        if (this.reviews != null ? !this.reviews.equals(lot.reviews) : lot.reviews != null) {
            return false;
        }

        if (this.reservations != null ? !this.reservations.equals(lot.reservations) : lot.reservations != null) {
            return false;
        }

        if (this.navigationAddress != null ? !this.navigationAddress.equals(lot.navigationAddress) : lot.navigationAddress != null) {
            return false;
        }

        if (this.buildingAddress != null ? !this.buildingAddress.equals(lot.buildingAddress) : lot.buildingAddress != null) {
            return false;
        }

        if (this.costIndex != null ? !this.costIndex.equals(lot.costIndex) : lot.costIndex != null) {
            return false;
        }

        if (this.currency != null ? !this.currency.equals(lot.currency) : lot.currency != null) {
            return false;
        }

        if (this.currencyIso != null ? !this.currencyIso.equals(lot.currencyIso) : lot.currencyIso != null) {
            return false;
        }

        if (this.occupancy != null ? !this.occupancy.equals(lot.occupancy) : lot.occupancy != null) {
            return false;
        }

        if (this.operator != null ? !this.operator.equals(lot.operator) : lot.operator != null) {
            return false;
        }

        if (this.hours != null ? !this.hours.equals(lot.hours) : lot.hours != null) {
            return false;
        }

        if (this.note != null ? !this.note.equals(lot.note) : lot.note != null) {
            return false;
        }

        if (this.name != null ? !this.name.equals(lot.name) : lot.name != null) {
            return false;
        }

        if (this.photos != null ? !this.photos.equals(lot.photos) : lot.photos != null) {
            return false;
        }

        if (this.amenities != null ? !this.amenities.equals(lot.amenities) : lot.amenities != null) {
            return false;
        }

        if (this.polygon != null ? !this.polygon.equals(lot.polygon) : lot.polygon != null) {
            return false;
        }

        if (this.type != null ? !this.type.equals(lot.type) : lot.type != null) {
            return false;
        }

        if (this.format != null ? !this.format.equals(lot.format) : lot.format != null) {
            return false;
        }

        if (this.calculatedRates != null ? !this.calculatedRates.equals(lot.calculatedRates) : lot.calculatedRates != null) {
            return false;
        }

        if (this.structuredRates != null ? !this.structuredRates.equals(lot.structuredRates) : lot.structuredRates != null) {
            return false;
        }

        if (this.rateCard != null ? !this.rateCard.equals(lot.rateCard) : lot.rateCard != null) {
            return false;
        }

        if (this.phone != null ? !this.phone.equals(lot.phone) : lot.phone != null) {
            return false;
        }

        if (this.phones != null ? !this.phones.equals(lot.phones) : lot.phones != null) {
            return false;
        }

        if (this.paymentTypes != null ? !this.paymentTypes.equals(lot.paymentTypes) : lot.paymentTypes != null) {
            return false;
        }

        if (this.entryExitPoints != null ? !this.entryExitPoints.equals(lot.entryExitPoints) : lot.entryExitPoints != null) {
            return false;
        }

        // The last field's result is returned directly instead of through another if; url null on
        // both sides yields true.
        return this.url != null ? this.url.equals(lot.url) : lot.url == null;

    }

    /**
     * Gets the address string object.
     *
     * @return the address as string
     */
    public String getAddressAsString() {
        // Builds the formatted address once and caches it in addressString, including the empty
        // string when no address exists; later changes to the address fields are not reflected
        // until addressString is set back to null.
        if (addressString == null) {
            // Prefers navigationAddress and falls back to buildingAddress only when
            // navigationAddress is null; a non-null navigationAddress with blank parts still wins
            // over a complete buildingAddress.
            final Address address =
                    getNavigationAddress() != null ? getNavigationAddress() : getBuildingAddress();

            if (address == null) {
                // Caching an empty string rather than leaving null keeps the check at the top from
                // rebuilding the result on every call for a lot with no address.
                addressString = "";
            } else {
                final StringBuilder stringBuilder = new StringBuilder();

                // The street is always the first piece and is appended without an emptiness check;
                // each later part is added only when non-empty, preceded by a comma and a space.
                stringBuilder.append(address.getStreet());

                // TextUtils.isEmpty treats null and the empty string alike, so absent parts leave
                // no stray separators; for example street Pier Road, city Harbor, empty state,
                // postal 12345 and null country produce "Pier Road, Harbor, 12345".
                if (!TextUtils.isEmpty(address.getCity())) {
                    stringBuilder.append(", ").append(address.getCity());
                }

                if (!TextUtils.isEmpty(address.getState())) {
                    stringBuilder.append(", ").append(address.getState());
                }

                if (!TextUtils.isEmpty(address.getPostal())) {
                    stringBuilder.append(", ").append(address.getPostal());
                }

                if (!TextUtils.isEmpty(address.getCountry())) {
                    stringBuilder.append(", ").append(address.getCountry());
                }

                addressString = stringBuilder.toString();
            }
        }

        return addressString;
    }

    /**
     * Gets the building address.
     *
     * @return the building address
     */
    public Address getBuildingAddress() {
        return buildingAddress;
    }

    /**
     * Gets the calculated rates.
     *
     * @return the calculated rates
     */
    public List<CalculatedRate> getCalculatedRates() {
        // Passes the field through CollectionUtils.asReadOnlyList before returning it instead of
        // handing out the field itself; the public field is still reachable directly.
        return CollectionUtils.asReadOnlyList(calculatedRates);
    }

    /**
     * Get the <code>GeoPoint</code> of the parking lot.
     *
     * @return A <code>GeoPoint</code> object with the latitude and longitude properties of the
     * parking lot or <code>null</code> if this object is unable to provide the requested data.
     */
    public GeoPoint getGeoPoint() {
        // Derives the GeoPoint from point on first use and caches it. If point is null or its
        // array has fewer than two values nothing is cached, so the next call tries again.
        if (geoPoint == null && point != null) {
            final double[] coordinates = point.getCoordinates();
            if (coordinates != null && coordinates.length >= 2) {
                // The first coordinate is taken as longitude and the second as latitude, and they
                // are passed to GeoPoint latitude first; for example coordinates [-122.4, 37.8]
                // give latitude 37.8 and longitude -122.4. Values past index 1 are ignored.
                final double lon = coordinates[0];
                final double lat = coordinates[1];
                geoPoint = new GeoPoint(lat, lon);
            }
        }

        // Returns null when no point with at least two coordinates is available.
        return geoPoint;
    }

    /**
     * Gets the hours.
     *
     * @return the hours
     */
    public List<String> getHours() {
        // Like the other list getters, routes the field through CollectionUtils.asReadOnlyList
        // rather than returning it as is.
        return CollectionUtils.asReadOnlyList(hours);
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public int getId() {
        return lotId;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the navigation address.
     *
     * @return the navigation address
     */
    public Address getNavigationAddress() {
        return navigationAddress;
    }

    /**
     * Gets the note.
     *
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * Gets the occupancy object.
     *
     * @return the occupancy object, or <code>null</code> if this object has none
     */
    public Occupancy getOccupancy() {
        return occupancy;
    }

    /**
     * Gets the occupancy percentage.
     *
     * @return the occupancy percentage, or -1 if there is no occupancy data
     */
    public int getOccupancyPercentage() {
        // Computed once and cached; -1 marks a lot with no Occupancy object, and
        // isParkingAvailable treats any negative value as no data. An Occupancy whose JSON has no
        // pct yields 0 from the int default, not -1.
        if (occupancyPercentage == null) {
            final Occupancy occupancy = getOccupancy();
            // Once the value is cached, later changes to occupancy are not picked up until
            // occupancyPercentage is set back to null.
            occupancyPercentage = occupancy == null ? -1 : occupancy.getPercentage();
        }

        return occupancyPercentage;
    }

    /**
     * Gets the open.
     *
     * @return the open
     */
    public Boolean getOpen() {
        return open;
    }

    /**
     * Gets the payment types.
     *
     * @return the payment types
     */
    public List<String> getPaymentTypes() {
        return CollectionUtils.asReadOnlyList(paymentTypes);
    }

    /**
     * Gets the rate cards.
     *
     * @return the rate cards
     */
    public List<String> getRateCard() {
        // Returns the rate card strings through CollectionUtils.asReadOnlyList, the same path as
        // getHours and getPaymentTypes.
        return CollectionUtils.asReadOnlyList(rateCard);
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, in a fixed order, multiplying the running
        // result by 31 at each step and letting int overflow wrap; null references add 0. Leaving
        // out open and the caches, as equals does, keeps equal lots hashing alike.
        int result = lotId;
        result = 31 * result + (point != null ? point.hashCode() : 0);
        result = 31 * result + (reviews != null ? reviews.hashCode() : 0);
        result = 31 * result + reviewScore;
        result = 31 * result + reviewCount;
        result = 31 * result + (reservations != null ? reservations.hashCode() : 0);
        result = 31 * result + (navigationAddress != null ? navigationAddress.hashCode() : 0);
        result = 31 * result + (buildingAddress != null ? buildingAddress.hashCode() : 0);
        result = 31 * result + (costIndex != null ? costIndex.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (currencyIso != null ? currencyIso.hashCode() : 0);
        result = 31 * result + (occupancy != null ? occupancy.hashCode() : 0);
        result = 31 * result + spacesTotal;
        result = 31 * result + (operator != null ? operator.hashCode() : 0);
        result = 31 * result + (hours != null ? hours.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photos != null ? photos.hashCode() : 0);
        result = 31 * result + (amenities != null ? amenities.hashCode() : 0);
        result = 31 * result + (polygon != null ? polygon.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (format != null ? format.hashCode() : 0);
        result = 31 * result + (calculatedRates != null ? calculatedRates.hashCode() : 0);
        result = 31 * result + (structuredRates != null ? structuredRates.hashCode() : 0);
        result = 31 * result + (rateCard != null ? rateCard.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (phones != null ? phones.hashCode() : 0);
        result = 31 * result + (paymentTypes != null ? paymentTypes.hashCode() : 0);
        result = 31 * result + (entryExitPoints != null ? entryExitPoints.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    /**
     * Checks if parking is available.
     *
     * @return true, if parking is available or there is no occupancy data for this parking lot
     */
    public boolean isParkingAvailable() {
        // Decides once and caches the answer in parkingAvailable; the decision reads
        // getOccupancyPercentage, which also caches, so both stay fixed after the first call.
        if (parkingAvailable == null) {
            final Occupancy parkingOccupancy = getOccupancy();
            final int parkingSpacesOccupiedPercentage = getOccupancyPercentage();
            // No Occupancy object, or a negative percentage such as the -1 sentinel, counts as
            // parking available.
            if (parkingOccupancy == null || parkingSpacesOccupiedPercentage < 0) {
                parkingAvailable = Boolean.TRUE;
            } else if (parkingSpacesOccupiedPercentage > 95) {
                // Whatever bucket is mentioned, if the occupancy is more than 95% then there is
                // no parking available
                parkingAvailable = Boolean.FALSE;
            } else {
                // From 0 to 95 percent inclusive, the bucket alone decides: 2, 3 and 4 mean
                // available, any other value, including 0 from a bucket absent in the JSON, means
                // not. For example 95 percent with bucket 3 is available, 50 percent with bucket 1
                // is not, and 96 percent with bucket 3 is not because the branch above catches it
                // first.
                final int parkingBucket = parkingOccupancy.getBucket();
                parkingAvailable = parkingBucket == 2 || parkingBucket == 3 || parkingBucket == 4;
            }
        }

        return parkingAvailable;
    }

    /**
     * Returning 0 declares that the written data holds no file descriptors; the same holds for
     * every nested type below.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes fields in the single order the Parcel constructor reads them, passing flags on to
        // the nested writeParcelable calls. The four transient fields are never written, so the
        // receiving side rebuilds its caches from the parceled data.
        ParcelableUtils.writeInteger(dest, lotId);
        ParcelableUtils.writeParcelable(dest, flags, point);
        ParcelableUtils.writeTypedList(dest, reviews);
        ParcelableUtils.writeInteger(dest, reviewScore);
        ParcelableUtils.writeInteger(dest, reviewCount);
        ParcelableUtils.writeTypedList(dest, reservations);
        ParcelableUtils.writeParcelable(dest, flags, navigationAddress);
        ParcelableUtils.writeParcelable(dest, flags, buildingAddress);
        ParcelableUtils.writeInteger(dest, costIndex);
        ParcelableUtils.writeString(dest, currency);
        ParcelableUtils.writeString(dest, currencyIso);
        ParcelableUtils.writeParcelable(dest, flags, occupancy);
        ParcelableUtils.writeInteger(dest, spacesTotal);
        ParcelableUtils.writeString(dest, operator);
        // Plain string lists use writeStringList, while lists of nested types use writeTypedList,
        // whose counterpart reads need each type's CREATOR.
        ParcelableUtils.writeStringList(dest, hours);
        ParcelableUtils.writeString(dest, note);
        ParcelableUtils.writeString(dest, name);
        ParcelableUtils.writeTypedList(dest, photos);
        ParcelableUtils.writeTypedList(dest, amenities);
        ParcelableUtils.writeString(dest, polygon);
        ParcelableUtils.writeString(dest, type);
        ParcelableUtils.writeString(dest, format);
        ParcelableUtils.writeTypedList(dest, calculatedRates);
        ParcelableUtils.writeTypedList(dest, structuredRates);
        ParcelableUtils.writeStringList(dest, rateCard);
        ParcelableUtils.writeString(dest, phone);
        ParcelableUtils.writeTypedList(dest, phones);
        ParcelableUtils.writeStringList(dest, paymentTypes);
        ParcelableUtils.writeTypedList(dest, entryExitPoints);
        ParcelableUtils.writeString(dest, url);
        // open is a boxed Boolean written last; a new field must be added at the same position
        // here and in the Parcel constructor.
        ParcelableUtils.writeBoolean(dest, open);
    }

    /**
     * The Class Amenity.
     */
    public static final class Amenity implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Amenity> CREATOR = new Parcelable.Creator<Amenity>() {
            // Rebuilds an Amenity through its Parcel constructor; ParkingLot hands this CREATOR to
            // the typed-list read for amenities.
            @Override
            public Amenity createFromParcel(final Parcel source) {
                return new Amenity(source);
            }

            @Override
            public Amenity[] newArray(final int size) {
                return new Amenity[size];
            }
        };
        /**
         * The amenity id.
         */
        @SerializedName("id")
        public int amenityId;
        /**
         * The metric.
         */
        @SerializedName("metric")
        public Object metric;
        /**
         * The name.
         */
        @SerializedName("name")
        public String name;
        /**
         * The value.
         */
        @SerializedName("value")
        public Object value;

        /**
         * Instantiates a new amenity.
         */
        public Amenity() {
        }

        /**
         * Instantiates a new amenity.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Amenity(final Parcel in) {
            // Reads id, value, name and metric in the same order writeToParcel writes them.
            amenityId = ParcelableUtils.readInteger(in);
            // value and metric are declared as Object, so their runtime type is whatever Gson
            // picks for the JSON value (a Double for a JSON number), and they go through the
            // generic object helpers with Amenity's class loader for any class lookup.
            value = ParcelableUtils.readObject(in, Amenity.class.getClassLoader());
            name = ParcelableUtils.readString(in);
            metric = ParcelableUtils.readObject(in, Amenity.class.getClassLoader());
        }

        /**
         * Compares the id first, then value, name and metric null-safely; value and metric use the
         * equals of their runtime types, so for example a Double 2.0 and an Integer 2 make two
         * amenities unequal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Amenity)) {
                return false;
            }

            final Amenity amenity = (Amenity) o;

            if (this.amenityId != amenity.amenityId) {
                return false;
            }

            if (this.value != null ? !this.value.equals(amenity.value) : amenity.value != null) {
                return false;
            }

            if (this.name != null ? !this.name.equals(amenity.name) : amenity.name != null) {
                return false;
            }

            return this.metric != null ? this.metric.equals(amenity.metric) : amenity.metric == null;

        }

        @Override
        public int hashCode() {
            // Starts from the id and folds value, name and metric in the same order as equals; a
            // null field adds 0.
            int result = amenityId;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (metric != null ? metric.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order id, value, name, metric must mirror the Parcel constructor.
            ParcelableUtils.writeInteger(dest, amenityId);
            ParcelableUtils.writeObject(dest, value);
            ParcelableUtils.writeString(dest, name);
            ParcelableUtils.writeObject(dest, metric);
        }
    }

    /**
     * The Class Photo.
     */
    public static final class Photo implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
            // Rebuilds a Photo through its Parcel constructor for the typed-list read of
            // ParkingLot.photos.
            @Override
            public Photo createFromParcel(final Parcel source) {
                return new Photo(source);
            }

            @Override
            public Photo[] newArray(final int size) {
                return new Photo[size];
            }
        };
        /**
         * The asset types.
         */
        @SerializedName("assetTypes")
        public List<String> assetTypes;
        /**
         * The full sized link.
         */
        @SerializedName("full")
        public String full;
        /**
         * The link to the medium sized image.
         */
        @SerializedName("medium")
        public String medium;
        /**
         * The link to the thumbnail.
         */
        @SerializedName("thumbnail")
        public String thumbnail;

        /**
         * Instantiates a new photo.
         */
        public Photo() {
        }

        /**
         * Instantiates a new photo.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Photo(final Parcel in) {
            // assetTypes is read as an untyped list with Photo's class loader, pairing with
            // writeList below rather than with the string-list helpers ParkingLot uses for its own
            // string lists.
            assetTypes = ParcelableUtils.readListIntoArrayList(in, Photo.class.getClassLoader());
            thumbnail = ParcelableUtils.readString(in);
            medium = ParcelableUtils.readString(in);
            full = ParcelableUtils.readString(in);
        }

        /**
         * Compares assetTypes, thumbnail, medium and full in turn, each null-safely; two photos
         * with every field null are equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Photo)) {
                return false;
            }

            final Photo photo = (Photo) o;

            if (this.assetTypes != null ? !this.assetTypes.equals(photo.assetTypes) : photo.assetTypes != null) {
                return false;
            }

            if (this.thumbnail != null ? !this.thumbnail.equals(photo.thumbnail) : photo.thumbnail != null) {
                return false;
            }

            if (this.medium != null ? !this.medium.equals(photo.medium) : photo.medium != null) {
                return false;
            }

            return this.full != null ? this.full.equals(photo.full) : photo.full == null;

        }

        @Override
        public int hashCode() {
            // The hash starts from assetTypes, with 0 for null, then folds the three links in the
            // order equals checks them.
            int result = assetTypes != null ? assetTypes.hashCode() : 0;
            result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
            result = 31 * result + (medium != null ? medium.hashCode() : 0);
            result = 31 * result + (full != null ? full.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes assetTypes, thumbnail, medium, full, the order the Parcel constructor reads
            // back.
            ParcelableUtils.writeList(dest, assetTypes);
            ParcelableUtils.writeString(dest, thumbnail);
            ParcelableUtils.writeString(dest, medium);
            ParcelableUtils.writeString(dest, full);
        }
    }

    /**
     * The Class EntryExitPoint.
     */
    public static final class EntryExitPoint implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<EntryExitPoint> CREATOR = new Parcelable.Creator<EntryExitPoint>() {
            // Rebuilds an EntryExitPoint through its Parcel constructor for the typed-list read of
            // ParkingLot.entryExitPoints.
            @Override
            public EntryExitPoint createFromParcel(final Parcel source) {
                return new EntryExitPoint(source);
            }

            @Override
            public EntryExitPoint[] newArray(final int size) {
                return new EntryExitPoint[size];
            }
        };

        /**
         * The azimuth.
         */
        @SerializedName("pepAz")
        public int azimuth;

        /**
         * The primary.
         */
        @SerializedName("pepPrimary")
        public boolean primary;

        /**
         * The points.
         */
        @SerializedName("pepPt")
        public double[] points;

        /**
         * The type.
         */
        @SerializedName("pepType")
        public String type;

        /**
         * Instantiates a new entry exit point.
         */
        public EntryExitPoint() {
        }

        /**
         * Instantiates a new entry exit point.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public EntryExitPoint(final Parcel in) {
            // Reads type, primary, azimuth and points in the order writeToParcel writes them.
            type = ParcelableUtils.readString(in);
            primary = ParcelableUtils.readBoolean(in);
            azimuth = ParcelableUtils.readInteger(in);
            // points is a primitive double array and comes back through the double-array helper,
            // matching writeDoubleArray.
            points = ParcelableUtils.readDoubleArray(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof EntryExitPoint)) {
                return false;
            }

            final EntryExitPoint that = (EntryExitPoint) o;

            // The boolean and int fields are compared before the string and the array.
            if (this.primary != that.primary) {
                return false;
            }

            if (this.azimuth != that.azimuth) {
                return false;
            }

            if (this.type != null ? !this.type.equals(that.type) : that.type != null) {
                return false;
            }

            // Arrays.equals compares contents element by element, so two distinct arrays with the
            // same values are equal; two null arrays are equal, while a null and an empty array
            // are not.
            return Arrays.equals(this.points, that.points);

        }

        @Override
        public int hashCode() {
            int result = type != null ? type.hashCode() : 0;
            // primary adds 1 when true and 0 when false.
            result = 31 * result + (primary ? 1 : 0);
            result = 31 * result + azimuth;
            // Arrays.hashCode agrees with Arrays.equals: arrays with the same contents hash alike,
            // and a null array hashes to 0.
            result = 31 * result + Arrays.hashCode(points);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order type, primary, azimuth, points must mirror the Parcel constructor.
            ParcelableUtils.writeString(dest, type);
            ParcelableUtils.writeBoolean(dest, primary);
            ParcelableUtils.writeInteger(dest, azimuth);
            ParcelableUtils.writeDoubleArray(dest, points);
        }
    }

    /**
     * The Class Phone.
     */
    public static final class Phone implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
            // Rebuilds a Phone through its Parcel constructor for the typed-list read of
            // ParkingLot.phones.
            @Override
            public Phone createFromParcel(final Parcel source) {
                return new Phone(source);
            }

            @Override
            public Phone[] newArray(final int size) {
                return new Phone[size];
            }
        };
        /**
         * The number.
         */
        @SerializedName("number")
        public String number;
        /**
         * The type.
         */
        @SerializedName("type")
        public String type;

        /**
         * Instantiates a new phone.
         */
        public Phone() {
        }

        /**
         * Instantiates a new phone.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Phone(final Parcel in) {
            // Reads type before number, the order writeToParcel uses.
            type = ParcelableUtils.readString(in);
            number = ParcelableUtils.readString(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Phone)) {
                return false;
            }

            final Phone phone = (Phone) o;

            // Both fields are compared null-safely; a phone with both fields null equals another
            // such phone.
            if (this.type != null ? !this.type.equals(phone.type) : phone.type != null) {
                return false;
            }

            return this.number != null ? this.number.equals(phone.number) : phone.number == null;
        }

        @Override
        public int hashCode() {
            // Starts from type, with 0 for null, then folds number.
            int result = type != null ? type.hashCode() : 0;
            result = 31 * result + (number != null ? number.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes type then number, mirroring the Parcel constructor.
            ParcelableUtils.writeString(dest, type);
            ParcelableUtils.writeString(dest, number);
        }
    }

    /**
     * The Class Address.
     */
    public static final class Address implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
            // Rebuilds an Address through its Parcel constructor; ParkingLot reads its two
            // addresses with readParcelable and Address's class loader.
            @Override
            public Address createFromParcel(final Parcel source) {
                return new Address(source);
            }

            @Override
            public Address[] newArray(final int size) {
                return new Address[size];
            }
        };

        /**
         * The city.
         */
        @SerializedName("city")
        public String city;

        /**
         * The country.
         */
        @SerializedName("country")
        public String country;

        /**
         * The postal.
         */
        @SerializedName("postal")
        public String postal;

        /**
         * The state.
         */
        @SerializedName("state")
        public String state;

        /**
         * The street.
         */
        @SerializedName("street")
        public String street;

        /**
         * The type.
         */
        @SerializedName("type")
        public String type;

        /**
         * Instantiates a new address.
         */
        public Address() {
        }

        /**
         * Instantiates a new address.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Address(final Parcel in) {
            // Reads country first, which differs from the street-first order of
            // getAddressAsString; the parcel order only has to match writeToParcel, not the
            // display order.
            country = ParcelableUtils.readString(in);
            state = ParcelableUtils.readString(in);
            city = ParcelableUtils.readString(in);
            street = ParcelableUtils.readString(in);
            postal = ParcelableUtils.readString(in);
            type = ParcelableUtils.readString(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Address)) {
                return false;
            }

            final Address address = (Address) o;

            // Equality also covers type, which getAddressAsString never shows, so two addresses
            // that format to the same text can still be unequal.
            if (this.country != null ? !this.country.equals(address.country) : address.country != null) {
                return false;
            }

            if (this.state != null ? !this.state.equals(address.state) : address.state != null) {
                return false;
            }

            if (this.city != null ? !this.city.equals(address.city) : address.city != null) {
                return false;
            }

            if (this.street != null ? !this.street.equals(address.street) : address.street != null) {
                return false;
            }

            if (this.postal != null ? !this.postal.equals(address.postal) : address.postal != null) {
                return false;
            }

            return this.type != null ? this.type.equals(address.type) : address.type == null;

        }

        /**
         * This method gets city.
         *
         * @return the city
         */
        public String getCity() {
            // getAddressAsString appends the city only when this value is non-empty.
            return city;
        }

        /**
         * This method gets country.
         *
         * @return the country
         */
        public String getCountry() {
            return country;
        }

        /**
         * This method gets postal.
         *
         * @return the postal
         */
        public String getPostal() {
            return postal;
        }

        /**
         * This method gets state.
         *
         * @return the state
         */
        public String getState() {
            return state;
        }

        /**
         * This method gets street.
         *
         * @return the street
         */
        public String getStreet() {
            // ParkingLot.getAddressAsString appends the street first and unconditionally, before
            // any separator.
            return street;
        }

        @Override
        public int hashCode() {
            // Folds the six strings in the order equals compares them; a null string adds 0.
            int result = country != null ? country.hashCode() : 0;
            result = 31 * result + (state != null ? state.hashCode() : 0);
            result = 31 * result + (city != null ? city.hashCode() : 0);
            result = 31 * result + (street != null ? street.hashCode() : 0);
            result = 31 * result + (postal != null ? postal.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order country, state, city, street, postal, type must mirror the Parcel
            // constructor.
            ParcelableUtils.writeString(dest, country);
            ParcelableUtils.writeString(dest, state);
            ParcelableUtils.writeString(dest, city);
            ParcelableUtils.writeString(dest, street);
            ParcelableUtils.writeString(dest, postal);
            ParcelableUtils.writeString(dest, type);
        }
    }

    /**
     * The Class Point.
     */
    public static final class Point implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
            // Rebuilds a Point through its Parcel constructor; ParkingLot reads its point with
            // readParcelable and Point's class loader.
            @Override
            public Point createFromParcel(final Parcel source) {
                return new Point(source);
            }

            @Override
            public Point[] newArray(final int size) {
                return new Point[size];
            }
        };

        /**
         * The coordinates.
         */
        @SerializedName("coordinates")
        public double[] coordinates;

        /**
         * Instantiates a new point.
         */
        public Point() {
        }

        /**
         * Instantiates a new point.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Point(final Parcel in) {
            // The whole Point is the coordinate array, read through the double-array helper.
            coordinates = ParcelableUtils.readDoubleArray(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Point)) {
                return false;
            }

            final Point point = (Point) o;

            // Two points are equal exactly when their coordinate arrays hold the same values in
            // the same order, or both are null.
            return Arrays.equals(this.coordinates, point.coordinates);

        }

        /**
         * Gets the coordinates.
         *
         * @return the coordinates
         */
        public double[] getCoordinates() {
            // Returns the field itself, not a copy, so a caller that changes the array changes
            // this Point and its hash; ParkingLot.getGeoPoint reads index 0 as longitude and index
            // 1 as latitude.
            return coordinates;
        }

        @Override
        public int hashCode() {
            // Content-based hash of the array, consistent with the Arrays.equals check above; null
            // hashes to 0.
            return Arrays.hashCode(coordinates);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes only the coordinate array, which the Parcel constructor reads back.
            ParcelableUtils.writeDoubleArray(dest, coordinates);
        }
    }

    /**
     * The Class CalculatedRate.
     */
    public static final class CalculatedRate implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<CalculatedRate> CREATOR = new Parcelable.Creator<CalculatedRate>() {
            // Rebuilds a CalculatedRate through its Parcel constructor for the typed-list read of
            // ParkingLot.calculatedRates.
            @Override
            public CalculatedRate createFromParcel(final Parcel source) {
                return new CalculatedRate(source);
            }

            @Override
            public CalculatedRate[] newArray(final int size) {
                return new CalculatedRate[size];
            }
        };
        /**
         * The cost.
         */
        @SerializedName("rateCost")
        public float cost;
        /**
         * The quoted duration.
         */
        @SerializedName("quotedDuration")
        public String quotedDuration;
        /**
         * The rate type.
         */
        @SerializedName("rateType")
        public String type;

        /**
         * Instantiates a new calculated rate.
         */
        public CalculatedRate() {
        }

        /**
         * Instantiates a new calculated rate.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public CalculatedRate(final Parcel in) {
            // Reads cost, type and quotedDuration in the order writeToParcel writes them.
            cost = ParcelableUtils.readFloat(in);
            type = ParcelableUtils.readString(in);
            quotedDuration = ParcelableUtils.readString(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof CalculatedRate)) {
                return false;
            }

            final CalculatedRate that = (CalculatedRate) o;

            // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike
            // ==, so equals stays consistent with the bit-based hash below.
            if (Float.compare(that.cost, cost) != 0) {
                return false;
            }

            if (this.type != null ? !this.type.equals(that.type) : that.type != null) {
                return false;
            }

            return this.quotedDuration != null ? this.quotedDuration.equals(that.quotedDuration) : that.quotedDuration == null;

        }

        @Override
        public int hashCode() {
            // Gives 0 for +0.0f and also for -0.0f, since != sees them as equal, and otherwise
            // uses the float's bit pattern; for example cost 2.5f adds Float.floatToIntBits(2.5f).
            // 0.0f and -0.0f thus share a hash while equals keeps them apart, which the hash
            // contract allows.
            int result = cost != +0.0f ? Float.floatToIntBits(cost) : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (quotedDuration != null ? quotedDuration.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes cost, type, quotedDuration in the order the Parcel constructor reads them.
            ParcelableUtils.writeFloat(dest, cost);
            ParcelableUtils.writeString(dest, type);
            ParcelableUtils.writeString(dest, quotedDuration);
        }
    }

    /**
     * The Class Occupancy.
     */
    public static final class Occupancy implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Occupancy> CREATOR = new Parcelable.Creator<Occupancy>() {
            // Rebuilds an Occupancy through its Parcel constructor; ParkingLot reads its occupancy
            // with readParcelable and Occupancy's class loader.
            @Override
            public Occupancy createFromParcel(final Parcel source) {
                return new Occupancy(source);
            }

            @Override
            public Occupancy[] newArray(final int size) {
                return new Occupancy[size];
            }
        };
        /**
         * The available.
         */
        @SerializedName("available")
        public int available;
        /**
         * The bucket.
         */
        @SerializedName("bucket")
        public int bucket;
        /**
         * The occupancy value as a percent.
         */
        @SerializedName("pct")
        public int percentage;
        /**
         * The probability.
         */
        @SerializedName("probability")
        public int probability;
        /**
         * The rank.
         */
        @SerializedName("rank")
        public int rank;
        /**
         * The start time.
         */
        @SerializedName("start")
        public Date start;

        /**
         * Instantiates a new occupancy.
         */
        public Occupancy() {
        }

        /**
         * Instantiates a new occupancy.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Occupancy(final Parcel in) {
            // Reads the five ints and the start Date in the order writeToParcel writes them; start
            // uses the date helpers so it matches writeDate.
            available = ParcelableUtils.readInteger(in);
            start = ParcelableUtils.readDate(in);
            probability = ParcelableUtils.readInteger(in);
            percentage = ParcelableUtils.readInteger(in);
            bucket = ParcelableUtils.readInteger(in);
            rank = ParcelableUtils.readInteger(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Occupancy)) {
                return false;
            }

            final Occupancy occupancy = (Occupancy) o;

            // The five int fields are compared before start, which is compared null-safely.
            if (this.available != occupancy.available) {
                return false;
            }

            if (this.probability != occupancy.probability) {
                return false;
            }

            if (this.percentage != occupancy.percentage) {
                return false;
            }

            if (this.bucket != occupancy.bucket) {
                return false;
            }

            if (this.rank != occupancy.rank) {
                return false;
            }

            return this.start != null ? this.start.equals(occupancy.start) : occupancy.start == null;

        }

        /**
         * Gets the available.
         *
         * @return the available
         */
        public int getAvailable() {
            return available;
        }

        /**
         * Gets the bucket.
         *
         * @return the bucket
         */
        public int getBucket() {
            // Read by ParkingLot.isParkingAvailable, where 2, 3 and 4 count as available for
            // percentages from 0 to 95.
            return bucket;
        }

        /**
         * Gets the percentage.
         *
         * @return the percentage
         */
        public int getPercentage() {
            // Read once by ParkingLot.getOccupancyPercentage and cached there; it is 0 when the
            // JSON carries no pct.
            return percentage;
        }

        @Override
        public int hashCode() {
            // Starts from available, then folds start, with 0 for null, and the remaining ints in
            // the order they are written to the parcel.
            int result = available;
            result = 31 * result + (start != null ? start.hashCode() : 0);
            result = 31 * result + probability;
            result = 31 * result + percentage;
            result = 31 * result + bucket;
            result = 31 * result + rank;
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order available, start, probability, percentage, bucket, rank must mirror the
            // Parcel constructor.
            ParcelableUtils.writeInteger(dest, available);
            ParcelableUtils.writeDate(dest, start);
            ParcelableUtils.writeInteger(dest, probability);
            ParcelableUtils.writeInteger(dest, percentage);
            ParcelableUtils.writeInteger(dest, bucket);
            ParcelableUtils.writeInteger(dest, rank);
        }
    }

    /**
     * The Class Reservation.
     */
    public static final class Reservation implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {
            // Rebuilds a Reservation through its Parcel constructor for the typed-list read of
            // ParkingLot.reservations.
            @Override
            public Reservation createFromParcel(final Parcel source) {
                return new Reservation(source);
            }

            @Override
            public Reservation[] newArray(final int size) {
                return new Reservation[size];
            }
        };

        /**
         * The href.
         */
        @SerializedName("href")
        public String href;

        /**
         * The link.
         */
        @SerializedName("link")
        public String link;

        /**
         * The is monthly.
         */
        @SerializedName("monthly")
        public boolean monthly;

        /**
         * The rate card.
         */
        @SerializedName("rate_card")
        public String rateCard;

        /**
         * The source.
         */
        @SerializedName("source")
        public String source;

        /**
         * Instantiates a new reservation.
         */
        public Reservation() {
        }

        /**
         * Instantiates a new reservation.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Reservation(final Parcel in) {
            // Reads monthly first, then the four strings, in the order writeToParcel writes them.
            monthly = ParcelableUtils.readBoolean(in);
            source = ParcelableUtils.readString(in);
            link = ParcelableUtils.readString(in);
            href = ParcelableUtils.readString(in);
            rateCard = ParcelableUtils.readString(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Reservation)) {
                return false;
            }

            final Reservation that = (Reservation) o;

            // The boolean is compared first, then source, link, href and rateCard null-safely.
            if (this.monthly != that.monthly) {
                return false;
            }

            if (this.source != null ? !this.source.equals(that.source) : that.source != null) {
                return false;
            }

            if (this.link != null ? !this.link.equals(that.link) : that.link != null) {
                return false;
            }

            if (this.href != null ? !this.href.equals(that.href) : that.href != null) {
                return false;
            }

            return this.rateCard != null ? this.rateCard.equals(that.rateCard) : that.rateCard == null;

        }

        @Override
        public int hashCode() {
            // monthly seeds the hash with 1 or 0 before the strings are folded in.
            int result = monthly ? 1 : 0;
            result = 31 * result + (source != null ? source.hashCode() : 0);
            result = 31 * result + (link != null ? link.hashCode() : 0);
            result = 31 * result + (href != null ? href.hashCode() : 0);
            result = 31 * result + (rateCard != null ? rateCard.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order monthly, source, link, href, rateCard must mirror the Parcel
            // constructor.
            ParcelableUtils.writeBoolean(dest, monthly);
            ParcelableUtils.writeString(dest, source);
            ParcelableUtils.writeString(dest, link);
            ParcelableUtils.writeString(dest, href);
            ParcelableUtils.writeString(dest, rateCard);
        }
    }

    /**
     * The Class Review.
     */
    public static final class Review implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
            // Rebuilds a Review through its Parcel constructor for the typed-list read of
            // ParkingLot.reviews.
            @Override
            public Review createFromParcel(final Parcel source) {
                return new Review(source);
            }

            @Override
            public Review[] newArray(final int size) {
                return new Review[size];
            }
        };

        /**
         * The name.
         */
        @SerializedName("name")
        public String name;

        /**
         * The review date.
         */
        @SerializedName("reviewDate")
        public Date reviewDate;

        /**
         * The stars.
         */
        @SerializedName("stars")
        public int stars;

        /**
         * The review text.
         */
        @SerializedName("review")
        public String text;

        /**
         * Instantiates a new review.
         */
        public Review() {
        }

        /**
         * Instantiates a new review.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public Review(final Parcel in) {
            // Reads stars, text, name and reviewDate in the order writeToParcel writes them.
            stars = ParcelableUtils.readInteger(in);
            text = ParcelableUtils.readString(in);
            name = ParcelableUtils.readString(in);
            reviewDate = ParcelableUtils.readDate(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Review)) {
                return false;
            }

            final Review review = (Review) o;

            if (this.stars != review.stars) {
                return false;
            }

            if (this.text != null ? !this.text.equals(review.text) : review.text != null) {
                return false;
            }

            if (this.name != null ? !this.name.equals(review.name) : review.name != null) {
                return false;
            }

            // Date.equals compares millisecond values, so two reviews on the same day but at
            // different times are unequal.
            return this.reviewDate != null ? this.reviewDate.equals(review.reviewDate) : review.reviewDate == null;

        }

        @Override
        public int hashCode() {
            // Starts from stars and folds text, name and reviewDate, each null-safe, in the order
            // equals checks them.
            int result = stars;
            result = 31 * result + (text != null ? text.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (reviewDate != null ? reviewDate.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order stars, text, name, reviewDate must mirror the Parcel constructor.
            ParcelableUtils.writeInteger(dest, stars);
            ParcelableUtils.writeString(dest, text);
            ParcelableUtils.writeString(dest, name);
            ParcelableUtils.writeDate(dest, reviewDate);
        }
    }

    /**
     * The Class StructuredRate.
     */
    public static final class StructuredRate implements Parcelable {

        /**
         * The Constant CREATOR.
         */
        public static final Parcelable.Creator<StructuredRate> CREATOR = new Parcelable.Creator<StructuredRate>() {
            // Rebuilds a StructuredRate through its Parcel constructor for the typed-list read of
            // ParkingLot.structuredRates.
            @Override
            public StructuredRate createFromParcel(final Parcel source) {
                return new StructuredRate(source);
            }

            @Override
            public StructuredRate[] newArray(final int size) {
                return new StructuredRate[size];
            }
        };
        /**
         * The additional.
         */
        @SerializedName("additional")
        public Integer additional;
        /**
         * The day of the week ends.
         */
        @SerializedName("dow_end")
        public Integer dowEnd;

        /**
         * The day of the week starts.
         */
        @SerializedName("dow_start")
        public Integer dowStart;

        /**
         * The increment.
         */
        @SerializedName("increment")
        public Integer increment;

        /**
         * The maximum.
         */
        @SerializedName("max")
        public Integer max;

        /**
         * The minimum.
         */
        @SerializedName("min")
        public Integer min;

        /**
         * The month ends.
         */
        @SerializedName("month_end")
        public Integer monthEnd;

        /**
         * The month start.
         */
        @SerializedName("month_start")
        public Integer monthStart;

        /**
         * The rate.
         */
        @SerializedName("rate")
        public Float rate;

        /**
         * The is repeats.
         */
        @SerializedName("repeats")
        public Boolean repeats;

        /**
         * The time in.
         */
        @SerializedName("time_in")
        public String timeIn;

        /**
         * The time out.
         */
        @SerializedName("time_out")
        public String timeOut;

        /**
         * Instantiates a new structured rate.
         */
        public StructuredRate() {
        }

        /**
         * Instantiates a new structured rate.
         *
         * @param in
         *            A <code>Parcel</code>
         */
        public StructuredRate(final Parcel in) {
            // Every field here is a boxed type, so each is null after JSON parsing when its key is
            // absent. The reads follow writeToParcel's order, which differs from the field
            // declaration order.
            dowStart = ParcelableUtils.readInteger(in);
            dowEnd = ParcelableUtils.readInteger(in);
            // rate is read with the float helper and repeats with the boolean helper at the same
            // positions where writeToParcel uses the matching writers; each position's read helper
            // must agree with its write helper.
            rate = ParcelableUtils.readFloat(in);
            increment = ParcelableUtils.readInteger(in);
            timeIn = ParcelableUtils.readString(in);
            timeOut = ParcelableUtils.readString(in);
            repeats = ParcelableUtils.readBoolean(in);
            additional = ParcelableUtils.readInteger(in);
            min = ParcelableUtils.readInteger(in);
            max = ParcelableUtils.readInteger(in);
            monthStart = ParcelableUtils.readInteger(in);
            monthEnd = ParcelableUtils.readInteger(in);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof StructuredRate)) {
                return false;
            }

            final StructuredRate that = (StructuredRate) o;

            // Each of the twelve boxed fields is compared null-safely in the parcel order; a null
            // and a zero value count as different.
            if (this.dowStart != null ? !this.dowStart.equals(that.dowStart) : that.dowStart != null) {
                return false;
            }

            if (this.dowEnd != null ? !this.dowEnd.equals(that.dowEnd) : that.dowEnd != null) {
                return false;
            }

            // Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f,
            // which agrees with the Float.hashCode used in hashCode.
            if (this.rate != null ? !this.rate.equals(that.rate) : that.rate != null) {
                return false;
            }

            if (this.increment != null ? !this.increment.equals(that.increment) : that.increment != null) {
                return false;
            }

            if (this.timeIn != null ? !this.timeIn.equals(that.timeIn) : that.timeIn != null) {
                return false;
            }

            if (this.timeOut != null ? !this.timeOut.equals(that.timeOut) : that.timeOut != null) {
                return false;
            }

            if (this.repeats != null ? !this.repeats.equals(that.repeats) : that.repeats != null) {
                return false;
            }

            if (this.additional != null ? !this.additional.equals(that.additional) : that.additional != null) {
                return false;
            }

            if (this.min != null ? !this.min.equals(that.min) : that.min != null) {
                return false;
            }

            if (this.max != null ? !this.max.equals(that.max) : that.max != null) {
                return false;
            }

            if (this.monthStart != null ? !this.monthStart.equals(that.monthStart)
                    : that.monthStart != null) {
                return false;
            }

            return this.monthEnd != null ? this.monthEnd.equals(that.monthEnd)
                    : that.monthEnd == null;

        }

        @Override
        public int hashCode() {
            // Folds the twelve fields in the same order as equals, with 0 for each null.
            int result = dowStart != null ? dowStart.hashCode() : 0;
            result = 31 * result + (dowEnd != null ? dowEnd.hashCode() : 0);
            result = 31 * result + (rate != null ? rate.hashCode() : 0);
            result = 31 * result + (increment != null ? increment.hashCode() : 0);
            result = 31 * result + (timeIn != null ? timeIn.hashCode() : 0);
            result = 31 * result + (timeOut != null ? timeOut.hashCode() : 0);
            result = 31 * result + (repeats != null ? repeats.hashCode() : 0);
            result = 31 * result + (additional != null ? additional.hashCode() : 0);
            result = 31 * result + (min != null ? min.hashCode() : 0);
            result = 31 * result + (max != null ? max.hashCode() : 0);
            result = 31 * result + (monthStart != null ? monthStart.hashCode() : 0);
            result = 31 * result + (monthEnd != null ? monthEnd.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order dowStart, dowEnd, rate, increment, timeIn, timeOut, repeats, additional,
            // min, max, monthStart, monthEnd must mirror the Parcel constructor exactly.
            ParcelableUtils.writeInteger(dest, dowStart);
            ParcelableUtils.writeInteger(dest, dowEnd);
            ParcelableUtils.writeFloat(dest, rate);
            ParcelableUtils.writeInteger(dest, increment);
            ParcelableUtils.writeString(dest, timeIn);
            ParcelableUtils.writeString(dest, timeOut);
            ParcelableUtils.writeBoolean(dest, repeats);
            ParcelableUtils.writeInteger(dest, additional);
            ParcelableUtils.writeInteger(dest, min);
            ParcelableUtils.writeInteger(dest, max);
            ParcelableUtils.writeInteger(dest, monthStart);
            ParcelableUtils.writeInteger(dest, monthEnd);
        }
    }
}
