/*
 * Models a saved trip: start and end points, waypoints, alert schedules, string properties, the
 * saved locations it refers to and a route preference. Gson maps the fields through their
 * @SerializedName keys, while writeToParcel and the Parcel constructor form a pair that must write
 * and read fields in exactly the same order. clone deep-copies the mutable sub-objects through
 * their own clone methods and passes them to the four-argument constructor. getDestination fills
 * in the end point's location from the locations list on first use, changing end in place. equals
 * and hashCode cover every field, including the transient contactInfo.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.JalterenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a saved trip.
 *
 *
 */
public final class SavedTrip extends Trip implements android.os.Parcelable, Cloneable {
    
    /**
     * Represents route computational preference
     * <p/>
     */
    public static enum RoutePreference {
        @SerializedName("0")
        FASTEST,
        @SerializedName("1")
        SHORTEST;
        
        /**
         * Cached copy of the constants, which the Parcel constructor indexes by the ordinal that
         * writeToParcel stored. Reordering or inserting constants therefore changes how parcels
         * written with the old order are read back.
         */
        public static final RoutePreference[] values = RoutePreference.values();
    }
    
    /**
     * Both constructors start with this value, and writeToParcel and getRoutePreference use it
     * whenever routePreference is null.
     */
    public static final RoutePreference DEFAULT_ROUTE_PREFERENCE = RoutePreference.FASTEST;

    /**
     * Represents an exception over field validation for the save trip 
     * <p/>
     */
    public static final class SavedTripException extends JalterenException {

        public static final long serialVersionUID = 1L;
        
        public SavedTripException(String message, int code) {
            super(message, code);
        }
        
        public SavedTripException(int code) {
            super(code);
        }
        
        static {
            // Runs once, when this nested class is first initialized, and adds the text for code
            // 25004 to the shared JalterenException.messages table.
            JalterenException.messages.append(25004, "Too many waypoints added to the saved trips.");
        }
    }

    @SerializedName("start")
    public TripPoint start;

    @SerializedName("end")
    public TripPoint end;

    @SerializedName("waypoints")
    public List<TripPoint> waypoints;

    @SerializedName("alert")
    public Schedule alert;

    @SerializedName("id")
    public String id;

    @SerializedName("userId")
    public String userId;

    @SerializedName("version")
    public long version;

    @SerializedName("todayAlert")
    public Schedule todayAlert;

    @SerializedName("properties")
    public Map<String, String> properties;

    @SerializedName("locations")
    public List<SavedLocation> locations;

    @SerializedName("routePreference")
    public RoutePreference routePreference;
    
    @SerializedName("routeCriteria")
    public int routeCriteria;
    
    /**
     * Gson skips transient fields by default, and writeToParcel does not write this one. A parcel
     * round trip or a clone therefore has a null contactInfo, while equals and hashCode still
     * compare it.
     */
    public transient ContactInfoCollection contactInfo;

    /**
     * Initializes a new instance of the {@link SavedTrip} class.
     * 
     * @param start
     *            starting point of the trip.
     * @param end
     *            the end point of the trip.
     * @param waypoints
     *            collection of trip waypoints.
     * @param alert
     *            schedule for the saved trip alert.
     */
    public SavedTrip(TripPoint start, TripPoint end, List<TripPoint> waypoints, Schedule alert) {
        this.id = null;
        this.start = start;
        this.end = end;
        this.userId = null;
        this.alert = alert;
        this.todayAlert = null;
        this.properties = new HashMap<String, String>();
        this.locations = new ArrayList<SavedLocation>();
        // A non-null list is stored by reference, so later changes the caller makes to it also
        // show up in this trip. A null list becomes a new empty list.
        if (waypoints != null) {
            this.waypoints = waypoints;
        } else {
            this.waypoints = new ArrayList<TripPoint>();
        }
        this.version = 0;
        routePreference = DEFAULT_ROUTE_PREFERENCE;
        routeCriteria = 0;
    }

    /**
     * Initializes a new instance of the {@link SavedTrip} class.
     */
    public SavedTrip() {
        this.id = null;
        this.start = null;
        this.end = null;
        this.userId = null;
        this.alert = null;
        this.todayAlert = null;
        this.properties = new HashMap<String, String>();
        this.locations = new ArrayList<SavedLocation>();
        this.waypoints = new ArrayList<TripPoint>();
        this.version = 0;
        routePreference = DEFAULT_ROUTE_PREFERENCE;
        routeCriteria = 0;
    }
    
    /**
     * @see android.os.Parcelable#describeContents
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel
     */
    @Override
    public void writeToParcel(Parcel out, int cpmFlags) {
        // The Parcel constructor reads these values back in this exact order, so any field added
        // here must be read at the same position there.
        out.writeString(this.id);
        out.writeParcelable(this.start, cpmFlags);
        out.writeParcelable(this.end, cpmFlags);
        out.writeString(this.userId);
        out.writeParcelable(this.alert, cpmFlags);
        out.writeParcelable(this.todayAlert, cpmFlags);
        // The entry count comes before the pairs so the reader knows how many to read. For
        // example, two entries are written as 2, key1, value1, key2, value2.
        out.writeInt(this.properties.size());
        for (Map.Entry<String, String> propertyPair : this.properties.entrySet()) {
            out.writeString(propertyPair.getKey());
            out.writeString(propertyPair.getValue());
        }
        // writeTypedList writes the list size and then each element through its own writeToParcel.
        // readTypedList with the matching CREATOR undoes this.
        out.writeTypedList(waypoints);
        out.writeLong(this.version);
        out.writeTypedList(this.locations);
        // A null preference is written as FASTEST's ordinal, 0, so the reader always finds a valid
        // index.
        RoutePreference preference = this.routePreference != null ? this.routePreference : DEFAULT_ROUTE_PREFERENCE;
        out.writeInt(preference.ordinal());
        out.writeInt(this.routeCriteria);
    }

    /**
     * Called by the {@link #CREATOR Parcelable.Creator} to reconstitute a new
     * {@link SavedTrip} class instance stored in the specified {@link Parcel}.
     */
    public SavedTrip(Parcel in) {
        // Mirrors writeToParcel field by field. Every read here consumes the next value in the
        // parcel, so the two methods must stay in step.
        this.id = in.readString();
        this.start = (TripPoint) in.readParcelable(TripPoint.class.getClassLoader());
        this.end = (TripPoint) in.readParcelable(TripPoint.class.getClassLoader());
        this.userId = in.readString();
        this.alert = (Schedule) in.readParcelable(Schedule.class.getClassLoader());
        this.todayAlert = (Schedule) in.readParcelable(Schedule.class.getClassLoader());

        // New containers are always created here, so a parceled trip never has null properties,
        // waypoints or locations, even if the writer's were empty.
        this.properties = new HashMap<String, String>();
        int pairNumber = in.readInt();
        for (int i = 0; i < pairNumber; i++) {
            String key = in.readString();
            String value = in.readString();
            this.properties.put(key, value);
        }

        this.waypoints = new ArrayList<TripPoint>();
        in.readTypedList(waypoints, TripPoint.CREATOR);
        this.version = in.readLong();

        this.locations = new ArrayList<SavedLocation>();
        in.readTypedList(this.locations, SavedLocation.CREATOR);
        
        int preferenceOrdinal = in.readInt();
        // The stored ordinal indexes the cached array, so 0 gives FASTEST and 1 gives SHORTEST.
        // Any other value throws ArrayIndexOutOfBoundsException.
        this.routePreference = RoutePreference.values[preferenceOrdinal];
        this.routeCriteria = in.readInt();
    }

    /**
     * Gets the saved trip's destination.
     * 
     * @return {@link TripPoint} object representing the destination of the saved
     *         trip.
     * 
     */
    public TripPoint getDestination() {
        // Looks up the location only when end names a location id but has no location object yet.
        // It compares ids without regard to case, the first match wins, and the match is set on
        // end, so later calls skip the search. If nothing matches, end is returned unchanged.
        if (end != null && end.getLocationId() != null && end.getLocation() == null) {
            // find appropriate saved location and reassign it
            if (locations != null) {
                for (SavedLocation location : locations) {
                    if (location.getId().equalsIgnoreCase(end.getLocationId())) {
                        end.setLocation(location);
                        break;
                    }
                }
            }
        }
        return end;
    }
    
    /**
     * Gets route preference.
     */
    public RoutePreference getRoutePreference() {
        // Treats a null field as the default, so callers never get null. The raw field can still
        // be null after Gson parsing or a direct assignment.
        return routePreference != null ? routePreference : DEFAULT_ROUTE_PREFERENCE;
    }
    
    /**
     * Gets route criteria.
     */
    public int getRouteCriteria() {
        return routeCriteria;
    }

    @Override
    public Object clone() {
        // sub-object deep copies. We need them because the source object could change them.
        TripPoint copyStart = null;
        TripPoint copyEnd = null;
        List<TripPoint> copyWaypoints = null;
        List<SavedLocation> copyLocations = null;
        Schedule copyAlert = null;
        Schedule copyTodayAlert = null;

        // Each sub-object is copied through its own clone, so changes to the copy's points,
        // locations or schedules leave this trip untouched.
        if (start != null) {
            copyStart = (TripPoint) start.clone();
        }
        if (end != null) {
            copyEnd = (TripPoint) end.clone();
        }
        if (waypoints != null) {
            copyWaypoints = new ArrayList<TripPoint>();
            for (TripPoint wp : waypoints) {
                copyWaypoints.add((TripPoint) wp.clone());
            }
        }
        if (locations != null) {
            copyLocations = new ArrayList<SavedLocation>();
            for (SavedLocation loc : locations) {
                copyLocations.add((SavedLocation) loc.clone());
            }
        }

        if (alert != null) {
            copyAlert = (Schedule) alert.clone();
        }
        if (todayAlert != null) {
            copyTodayAlert = (Schedule) todayAlert.clone();
        }

        // copy data with new references
        SavedTrip trip = new SavedTrip(copyStart, copyEnd, copyWaypoints, copyAlert);
        trip.id = this.id;
        trip.userId = this.userId;
        trip.version = this.version;
        trip.todayAlert = copyTodayAlert;
        // A new map holding the same key and value references. The strings themselves are shared,
        // since they cannot change.
        trip.properties = (this.properties != null) ? new HashMap<String, String>(this.properties) : null;
        trip.locations = copyLocations;
        trip.routePreference = this.routePreference;
        trip.routeCriteria = this.routeCriteria;

        return trip;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || SavedTrip.class != object.getClass()) {
            return false;
        }

        SavedTrip savedTrip = (SavedTrip) object;

        // The primitive fields are compared first, before the more costly object comparisons.
        if (this.version != savedTrip.version) {
            return false;
        }

        if (this.routeCriteria != savedTrip.routeCriteria) {
            return false;
        }
        
        if (alert != null ? !alert.equals(savedTrip.alert) : savedTrip.alert != null) {
            return false;
        }

        if (todayAlert != null ? !todayAlert.equals(savedTrip.todayAlert)
                : savedTrip.todayAlert != null) {
            return false;
        }

        if (properties != null ? !properties.equals(savedTrip.properties)
                : savedTrip.properties != null) {
            return false;
        }

        if (id != null ? !id.equals(savedTrip.id) : savedTrip.id != null) {
            return false;
        }

        if (start != null ? !start.equals(savedTrip.start) : savedTrip.start != null) {
            return false;
        }

        if (end != null ? !end.equals(savedTrip.end) : savedTrip.end != null) {
            return false;
        }
        
        if (waypoints != null ? !waypoints.equals(savedTrip.waypoints)
                : savedTrip.waypoints != null) {
            return false;
        }
        
        if (userId != null ? !userId.equals(savedTrip.userId) : savedTrip.userId != null) {
            return false;
        }

        if (locations != null ? !locations.equals(savedTrip.locations) : savedTrip.locations != null) {
            return false;
        }
        // Compares the raw fields by identity, so a null preference is not equal to FASTEST, even
        // though getRoutePreference treats the two the same.
        if (!(routePreference == savedTrip.routePreference)) {
            return false;
        }
        if (contactInfo != null ? !contactInfo.equals(savedTrip.contactInfo) : savedTrip.contactInfo != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = (alert != null ? alert.hashCode() : 0);
        result = 31 * result + (todayAlert != null ? todayAlert.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (waypoints != null ? waypoints.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        // Folds the 64-bit version into an int by XOR-ing its high and low 32-bit halves, the same
        // formula Long.hashCode uses.
        result = 31 * result + (int) (this.version ^ (this.version >>> 32));
        result = 31 * result + (locations != null ? locations.hashCode() : 0);
        result = 31 * result + (routePreference != null ? routePreference.hashCode() : 0);
        result = 31 * result + routeCriteria;
        result = 31 * result + (contactInfo != null ? contactInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        try {
            // A fresh Gson instance writes the fields under their serialized names and leaves out
            // the transient contactInfo. If serialization throws, a descriptive message is
            // returned instead of propagating the exception.
            return new GsonBuilder().create().toJson(this);
        } catch (Exception e) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", SavedTrip.class.getSimpleName(), e.toString());
        }
    }

    public static final Parcelable.Creator<SavedTrip> CREATOR = new Parcelable.Creator<SavedTrip>() {
        @Override
        public SavedTrip createFromParcel(Parcel source) {
            return new SavedTrip(source);
        }

        @Override
        public SavedTrip[] newArray(int size) {
            return new SavedTrip[size];
        }
    };
}
