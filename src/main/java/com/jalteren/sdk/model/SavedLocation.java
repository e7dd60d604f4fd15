package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a saved frequent location.
 *
 */
public class SavedLocation extends Location implements android.os.Parcelable, Cloneable {

    /**
     * Represents the location type enumeration.
     * <p/>
     */
    public static enum LocationType {
        HOME(1),
        WORK(2),
        OTHER(0);

        public final int value;

        LocationType(int value) {
            this.value = value;
        }

        /**
         * Gets the location type value.
         *
         * @return an {@code int} value for the particular location type.
         */
        public final int getValue() {
            return value;
        }

        /**
         * Unknown numbers map to OTHER, so this never returns null. An unrecognised value read
         * from JSON is written back as 0.
         */
        public static LocationType parseByValue(int value) {
            for (LocationType type : LocationType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return OTHER; // default type
        }
    }
    
    /**
     * Enforces using a {@link Schedule} of type
     * {@link Schedule.ScheduleType#ARRIVAL}. Throws an exception if a schedule
     * with any other type is given.
     *
     * @param schedule
     *      {@code Schedule} parameter to validate
     */
    public static void validateSchedule(Schedule schedule) {
        // Both a null schedule and a schedule with null options are accepted. Only an explicit
        // non-ARRIVAL type throws, with code 1005.
        if (schedule != null && schedule.getScheduleOptions() != null
                && schedule.getScheduleOptions().getScheduleType() != Schedule.ScheduleType.ARRIVAL) {
            throw new JalterenException("Only schedule with type ScheduleType.ARRIVAL is allowed for SavedLocation.", 1005);
        }
    }

    public static final class LocationTypeAdapter extends TypeAdapter<LocationType> {

        @Override
        public LocationType read(JsonReader jr) throws IOException {
            return LocationType.parseByValue(jr.nextInt());
        }

        @Override
        public void write(JsonWriter jw, LocationType value) throws IOException {
            // A null type is written as OTHER's value, 0.
            if (value == null) {
                jw.value(LocationType.OTHER.getValue()); //convert NULL value to "Other" type
            } else {
                jw.value(value.getValue());
            }
        }
    }

    @SerializedName("locationId")
    public String locationId;

    @JsonAdapter(LocationTypeAdapter.class)
    @SerializedName("type")
    public LocationType type;

    @SerializedName("customData")
    public String customData;

    @SerializedName("properties")
    public Map<String, String> properties;

    @SerializedName("alert")
    public Schedule alert;

    /**
     * Initializes a new instance of the {@link SavedLocation} class.
     *
     * @param name
     *      the user specified name of the location.
     * @param type
     *      the type of this SavedLocation.
     * @param address
     *      the formatted address of the location.
     * @param center
     *      the geographic point of the location.
     */
    public SavedLocation(String name, LocationType type, String address, GeoPoint center) {
        this(name, type, address, center, null);
    }

    /**
     * Initializes a new instance of the {@link SavedLocation} class.
     *
     * @param name
     *            the user specified name of the location.
     * @param type
     *            the type of this SavedLocation.
     * @param address
     *            the formatted address of the location.
     * @param center
     *            the geographic point of the location.
     * @param alert
     *            the schedule object specifying the alert for this
     *            SavedLocation.
     */
    public SavedLocation(String name, LocationType type, String address, GeoPoint center,
            Schedule alert) {
        super(name, address, center);
        // The check runs after super() but before any field of this class is set. An invalid
        // schedule therefore aborts construction.
        validateSchedule(alert);
        this.type = type;
        this.alert = alert;
    }

    /**
     * Initializes a new instance of the {@link SavedLocation} class.
     */
    public SavedLocation() {
        this.locationId = null;
        // Starts with a non-null type and an empty, mutable properties map. The two-argument and
        // five-argument constructors leave properties null.
        this.type = LocationType.OTHER;
        this.customData = null;
        this.properties = new HashMap<String, String>();
    }

    @Override
    public String getId() {
        return this.locationId;
    }

    /**
     * Gets saved location type.
     * @return {@link LocationType} object
     */
    public LocationType getType() {
        // Never returns null. The raw field, which equals() compares, can still be null.
        if (this.type == null) {
            return LocationType.OTHER; //Assume "Other" as default
        }
        return this.type;
    }

    public Schedule getSchedule() {
        return alert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int cpmFlags) {
        super.writeToParcel(out, cpmFlags);

        // The write order must match SavedLocation(Parcel) exactly: id, type value, customData,
        // properties flag, count and pairs, then schedule. The base Location data comes first.
        ParcelableUtils.writeString(out, this.getId());
        // Goes through getType(), so a null type is parcelled as OTHER and reads back as OTHER.
        ParcelableUtils.writeInteger(out, this.getType().getValue());
        ParcelableUtils.writeString(out, this.customData);
        // The boolean flag keeps a null map distinct from an empty one across the parcel.
        if (this.properties == null) {
            ParcelableUtils.writeBoolean(out, false);
        } else {
            ParcelableUtils.writeBoolean(out, true);
            ParcelableUtils.writeInteger(out, this.properties.size());
            for (Map.Entry<String, String> propertyPair : this.properties.entrySet()) {
                ParcelableUtils.writeString(out, propertyPair.getKey());
                ParcelableUtils.writeString(out, propertyPair.getValue());
            }
        }
        ParcelableUtils.writeParcelable(out, cpmFlags, this.getSchedule());
    }

    /**
     * Called by the {@link #CREATOR Parcelable.Creator} to reconstitute a new
     * {@link SavedLocation} instance stored in the specified {@link Parcel}.
     */
    public SavedLocation(Parcel in) {
        super(in);
        this.locationId = ParcelableUtils.readString(in);
        this.type = LocationType.parseByValue(ParcelableUtils.readInteger(in));
        this.customData = ParcelableUtils.readString(in);

        // When the flag is false, properties stays null rather than becoming an empty map.
        if (ParcelableUtils.readBoolean(in)) {
            int nProperties = ParcelableUtils.readInteger(in);
            properties = new HashMap<String, String>();
            for (int i = 0; i < nProperties; i++) {
                String key = ParcelableUtils.readString(in);
                String value = ParcelableUtils.readString(in);
                this.properties.put(key, value);
            }
        }
        // Schedule's class loader is passed so the nested Parcelable can be found when
        // unparcelling.
        ClassLoader classLoader = Schedule.class.getClassLoader();
        this.alert = (Schedule) ParcelableUtils.readParcelable(in, classLoader);
    }

    /**
     * Creates a copy of the current saved location object.
     */
    @Override
    public Object clone() {
        // Deep copy by a parcel round trip. Only the data writeToParcel writes is copied. The
        // position must be reset to 0 before reading, and the parcel is recycled afterwards.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        SavedLocation savedLocation = SavedLocation.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        return savedLocation;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Uses an exact class match, so a subclass instance is never equal to a SavedLocation.
        if (object == null || SavedLocation.class != object.getClass()) {
            return false;
        }

        SavedLocation savedLocation = (SavedLocation) object;
        if (!super.equals(savedLocation)) {
            return false;
        }
        if (this.type != savedLocation.type) {
            return false;
        }
        if (this.locationId != null ? !this.locationId.equals(savedLocation.locationId)
                : savedLocation.locationId != null) {
            return false;
        }
        if (this.customData != null ? !this.customData.equals(savedLocation.customData)
                : savedLocation.customData != null) {
            return false;
        }
        if (this.properties != null ? !this.properties.equals(savedLocation.properties)
                : savedLocation.properties != null) {
            return false;
        }
        return (this.alert != null ? this.alert.equals(savedLocation.alert)
                : savedLocation.alert == null);
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals() compares, so equal objects hash alike.
        int result = super.hashCode();
        result = 31 * result + (this.locationId != null ? this.locationId.hashCode() : 0);
        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        result = 31 * result + (this.customData != null ? this.customData.hashCode() : 0);
        result = 31 * result + (this.properties != null ? this.properties.hashCode() : 0);
        result = 31 * result + (this.alert != null ? this.alert.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SavedLocation{");
        sb.append("locationId='").append(this.locationId).append('\'');
        sb.append(", locationType=").append(this.type);
        sb.append(", customData='").append(this.customData).append('\'');
        sb.append(", properties=").append(this.properties);
        sb.append('}');
        return sb.toString();
    }

    public static final Parcelable.Creator<SavedLocation> CREATOR = new Parcelable.Creator<SavedLocation>() {
        @Override
        public SavedLocation createFromParcel(Parcel in) {
            return new SavedLocation(in);
        }

        @Override
        public SavedLocation[] newArray(int size) {
            return new SavedLocation[size];
        }
    };

    public void setType(LocationType type) {
        this.type = type;
    }

    /**
     * Sets a schedule for the {@link SavedLocation}.
     *
     * @param schedule
     *      the schedule object.
     */
    public void setSchedule(Schedule schedule) {
        // Validation happens before assignment. A rejected schedule leaves the previous alert in
        // place.
        validateSchedule(schedule);
        alert = schedule;
    }
}
