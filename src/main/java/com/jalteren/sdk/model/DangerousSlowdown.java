/*
 * Models a dangerous slowdown event that Gson fills from JSON through the @SerializedName fields
 * and that Android passes between components as a Parcelable. The top-level object holds the id,
 * version, severity code and speeds, and nests location (with segment), schedule and description
 * objects, which all define value-based equals, hashCode and toString. Raw values (the severity
 * code, the direction code and the start time text) are kept as received, and their typed forms
 * (enums, Date) are computed on first access and cached in transient fields. Every writeToParcel
 * writes its fields in the exact order its Parcel constructor reads them, so the two must change
 * together.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

/**
 * Detail information about Dangerous Slowdown event.
 */
public class DangerousSlowdown extends Bearing  implements Parcelable {
    /**
     * Describe severity of Dangerous Slowdown event.
     */
    public enum Severity {
        /**
         * Unknown severity.
         */
        UNKNOWN(-1),

        /**
         * Severity 1
         */
        SEVERITY_1(1),

        /**
         * Severity 2
         */
        SEVERITY_2(2),

        /**
         * Severity 3
         */
        SEVERITY_3(3),

        /**
         * Severity 4
         */
        SEVERITY_4(4),

        /**
         * Severity 5
         */
        SEVERITY_5(5);

        /**
         * Numeric code that fromInt matches against the JSON "severity" value; UNKNOWN uses -1,
         * outside the 1 to 5 range of real levels.
         */
        public final int value;
        Severity(int value) {
            this.value = value;
        }

        /**
         * Convert integer to Severity type.
         *
         * @param value the integer value.
         *
         * @return The Severity value.
         */
        public static Severity fromInt(int value) {
           // Linear scan over the six constants in declaration order; the codes are distinct, so
           // at most one matches. Example: 3 returns SEVERITY_3.
           for (Severity s : values()) {
               if (s.value == value) {
                   return s;
               }
           }

            // Any code with no match, such as 0 or 7, falls back to UNKNOWN rather than throwing,
            // so callers never receive null.
            return UNKNOWN;
        }

    }

    /**
     * Describe direction of Dangerous Slowdown event.
     */
    public enum Direction{
        /**
         * Unknown Direction value.
         */
        UNKNOWN(0),

        /**
         * Northbound direction.
         */
        NORTHBOUND(1),

        /**
         * Southbound direction.
         */
        SOUTHBOUND(2),

        /**
         * Eastbound direction.
         */
        EASTBOUND(3),

        /**
         * Westbound direction.
         */
        WESTBOUND(4),

        /**
         * Clockwise direction.
         */
        CLOCKWISE(5),

        /**
         * Counter clockwise direction.
         */
        COUNTERCLOCKWISE(6);

        /**
         * Code carried in the JSON "direction" field and in parcels; 0 stands for UNKNOWN.
         */
        public final int value;

        Direction(int value) {
            this.value = value;
        }

        /**
         * Convert integer to Direction type.
         *
         * @param value the integer value.
         *
         * @return The Direction value.
         */
        public static Direction fromInt(int value) {
            // Same lookup as Severity.fromInt: returns the constant whose code equals the
            // argument, so 4 gives WESTBOUND.
            for (Direction d : values()) {
                if (d.value == value) {
                    return d;
                }
            }

            // Codes outside 0 to 6 map to UNKNOWN, the same constant code 0 maps to, so the two
            // cases can't be told apart afterwards.
            return UNKNOWN;

        }
    }

    /**
     * Composite id; getIdNum expects at least two parts separated by '|'.
     */
    @SerializedName("id")
    public String slowdownId;
    @SerializedName("version")
    public int version;
    /**
     * Raw severity code as sent in JSON; the enum is derived from it on demand.
     */
    @SerializedName("severity") public int severityCode;
    /**
     * Transient, so Gson neither reads nor writes it, and writeToParcel leaves it out; getSeverity
     * fills it lazily from severityCode.
     */
    public transient Severity cachedSeverity;

    @SerializedName("speedBefore")
    public int speedBefore;
    @SerializedName("speedAt")
    public int speedAt;
    /**
     * Stored as received; nothing here computes it from speedBefore and speedAt.
     */
    @SerializedName("speedDelta")
    public int speedDelta;
    @SerializedName("location")
    public LocationInformation location;
    @SerializedName("schedule")
    public ScheduleInformation schedule;
    @SerializedName("description")
    public DescriptionInformation description;

    /**
     * Return Id
     */
    public String getId() {
        return slowdownId;
    }

    /**
     * Dangerous Slowdown id converted to long.
     */
    public long getIdNum() {
        // The pattern escapes '|' because split takes a regex, in which a bare '|' would match the
        // empty string. Example: "123|456" splits into "123" and "456".
        String[] parts = slowdownId.split("\\|");
        // Joins the first two parts as text before parsing, so "123|456" yields 123456, and any
        // parts after the second are ignored. A null id, an id with no '|', or parts that are not
        // digits throw instead of returning a value.
        return Long.valueOf(parts[0] + parts[1]);
    }



    /**
     * Returns slowdown occurrence time in UTC time zone.
     *
     * @return The occurrence time in UTC time zone.
     */
    public Date getOccurrenceStartTimeUtc() {
        // Null when no schedule was supplied; otherwise the nested object parses the time text and
        // caches the result.
        return schedule == null ? null : schedule.getOccurrenceStartTimeUtc();
    }

    /**
     * Get the road name, where event occurred.
     *
     * @return The street name.
     */
    public String getRoadName() {
        // Reads the road name straight from the nested description; null when the description is
        // absent.
        return description == null ? null : description.getRoadName2();
    }

    /**
     * Returns the travel direction, where event occurred.
     *
     * @return The direction value.
     */
    public Direction getDirection() {
        // A missing description yields UNKNOWN, the same result an unmatched direction code gives.
        return description == null ? Direction.UNKNOWN : description.getDirection2();
    }

    /**
     * Get the event severity.
     *
     * @return The SEVERE value.
     */
    public Severity getSeverity() {
        // Computed once and then reused, so a change to severityCode after the first call is not
        // seen; set the code before reading the severity. toString also goes through this method.
        if (cachedSeverity == null) {
            cachedSeverity = Severity.fromInt(severityCode);
        }

        return cachedSeverity;
    }

    /**
     * Supplies the point for Bearing from the nested location's geometry, or null if the location
     * is absent.
     */
    @Override
    public GeoPoint getLocation() {
        return location == null ? null : location.getGeometry();
    }

    /**
     * Returns the target speed before slowdown occur.
     *
     * @return The speed before the slowdown.
     */
    public int getSpeedBefore() {
        return speedBefore;
    }

    /**
     * Returns current speed at slowdown epicenter.
     *
     * @return The current speed at the epicenter.
     */
    public int getSpeedAt() {
        return speedAt;
    }


    /**
     * Information for Dangerous Slowdown description.
     */
    public static final class DescriptionInformation implements Parcelable {
        @SerializedName("roadName")
        public String roadName;
        @SerializedName("direction")
        public int directionCode;
        /**
         * Transient enum form of directionCode; objects built from JSON have only the code set,
         * and getDirection2 derives the enum on first use.
         */
        public transient Direction direction;
        @SerializedName("mileMarker") public String mileMarker;

        /**
         * Keeps both direction forms in step; direction must be non-null, because its value is
         * read here.
         */
        public DescriptionInformation(String roadName, Direction direction, String mileMarker) {
            this.roadName = roadName;
            this.direction = direction;
            this.directionCode = direction.value;
            this.mileMarker = mileMarker;
        }

        /**
         * @return The enum direction value.
         */
        public Direction getDirection2() {
            if (direction == null) {
                direction = Direction.fromInt(directionCode);
            }
            return direction;
        }

        /**
         * Returns the mile marker.
         *
         * @return The mile marker.
         */
        public String getMileMarker() {
            return mileMarker;
        }

        /**
         * Get the road name, where event occurred.
         *
         * @return The street name.
         */
        public String getRoadName2() {
            return roadName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DescriptionInformation that = (DescriptionInformation) o;

            // Compares the derived enums, not the raw codes, so codes 7 and 0 both become UNKNOWN
            // and count as equal.
            if (getDirection2() != that.getDirection2()) {
                return false;
            }

            if (getMileMarker() != null ? !getMileMarker().equals(that.getMileMarker()) : that.getMileMarker() != null) {
                return false;
            }

            if (getRoadName2() != null ? !getRoadName2().equals(that.getRoadName2()) : that.getRoadName2() != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals checks, using the usual multiplier of 31,
            // so equal objects hash alike.
            int result = getRoadName2() != null ? getRoadName2().hashCode() : 0;
            result = 31 * result + getDirection2().value;
            result = 31 * result + (getMileMarker() != null ? getMileMarker().hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "{" +
                    "roadName='" + getRoadName2() + '\'' +
                    ", direction=" + getDirection2() +
                    ", mileMarker='" + getMileMarker() + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order roadName, direction code, mileMarker must match the Parcel
            // constructor below.
            ParcelableUtils.writeString(dest, getRoadName2());
            dest.writeInt(getDirection2().value);
            ParcelableUtils.writeString(dest, getMileMarker());
        }

        public static final Creator<DescriptionInformation> CREATOR = new Creator<DescriptionInformation>() {
            @Override
            public DescriptionInformation createFromParcel(Parcel source) {
                return new DescriptionInformation(source);
            }

            @Override
            public DescriptionInformation[] newArray(int size) {
                return new DescriptionInformation[size];
            }
        };

        public DescriptionInformation(Parcel source) {
            // Java evaluates arguments left to right, so the three reads happen in the same order
            // they were written.
            this(ParcelableUtils.readString(source), Direction.fromInt(source.readInt()), ParcelableUtils.readString(source));
        }
    }

    /**
     * Scheduling details for Dangerous Slowdown event occurrence.
     */
    public static final class ScheduleInformation implements Parcelable {
        /**
         * Raw UTC start time text from JSON; the Date is parsed from it.
         */
        @SerializedName("occurrenceStartTimeUTC")
        public String occurrenceStartTimeUtcText;
        /**
         * Transient cache of the parsed text, filled by getOccurrenceStartTimeUtc.
         */
        public transient Date occurrenceStartTime;
        public ScheduleInformation(Parcel source) {
            this.occurrenceStartTimeUtcText = ParcelableUtils.readString(source);
            // parse the start time right away so it is cached
            getOccurrenceStartTimeUtc();
        }

        /**
         * Returns slowdown occurrence time in UTC time zone.
         *
         * @return The occurrence time in UTC time zone.
         */
        public Date getOccurrenceStartTimeUtc() {
            // Returns the cached Date when present; otherwise parses the text and stores the
            // result.
            if (occurrenceStartTime == null) {
                // Null or empty text returns null without any attempt to parse.
                if (TextUtils.isEmpty(occurrenceStartTimeUtcText)) {
                    return null;
                }
                try {
                    occurrenceStartTime = JalterenDateUtils.getDateFromString(occurrenceStartTimeUtcText, true);
                } catch (ParseException e) {
                    // A parse failure returns null and leaves the cache empty, so every later call
                    // parses the same text again.
                    return null;
                }
            }

            return occurrenceStartTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ScheduleInformation that = (ScheduleInformation) o;

            // Equality uses only the raw text, not the parsed Date, so two texts that name the
            // same instant in different formats are not equal.
            return occurrenceStartTimeUtcText != null ? occurrenceStartTimeUtcText.equals(that.occurrenceStartTimeUtcText) : that.occurrenceStartTimeUtcText == null;

        }

        @Override
        public int hashCode() {
            return occurrenceStartTimeUtcText != null ? occurrenceStartTimeUtcText.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Prints the parsed Date rather than the text, so it triggers parsing and prints null
            // for text that can't be parsed.
            return "{" +
                    "occurrenceStartTimeUTC=" + getOccurrenceStartTimeUtc() +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the text travels in the parcel; the receiving constructor parses it again.
            ParcelableUtils.writeString(dest, occurrenceStartTimeUtcText);
        }

        public static final Creator<ScheduleInformation> CREATOR = new Creator<ScheduleInformation>() {
            @Override
            public ScheduleInformation createFromParcel(Parcel source) {
                return new ScheduleInformation(source);
            }

            @Override
            public ScheduleInformation[] newArray(int size) {
                return new ScheduleInformation[size];
            }
        };
    }


    /**
     * Details of geometrical location of event
     */
    public static final class LocationInformation implements Parcelable {
        /**
         * @return point with latitude longitude.
         */
        public GeoPoint getGeometry() {
            return geometry;
        }

        /**
         * Geometry is read from JSON through GeometryJsonAdapter instead of Gson's default field
         * mapping.
         */
        @JsonAdapter(GeometryJsonAdapter.class)
        @SerializedName("geometry")
        public GeoPoint geometry;

        /**
         * @return Segment information, related to dangerous slowdown event.
         */
        public SegmentInformation getSegment() {
            return segment;
        }

        @SerializedName("segment")
        public SegmentInformation segment;
        @SerializedName("geoIds")
        public int[] geoIds;

        /**
         * @return The list of GeoIds related to Dangerous Slowdown event.
         */
        public int[] getGeoIds() {
            return geoIds;
        }

        public LocationInformation(Parcel source) {
            // Reads geometry, then segment, then the count, then the array, the same order
            // writeToParcel uses; readParcelable returns null where writeParcelable was given
            // null.
            this.geometry = source.readParcelable(GeoPoint.class.getClassLoader());
            this.segment = source.readParcelable(SegmentInformation.class.getClassLoader());

            int len = source.readInt();
            // A count of 0 leaves an empty array, so null and empty geoIds both arrive as an empty
            // array.
            this.geoIds = new int[len];

            if (len > 0) {
                // Parcel.readIntArray reads its own length prefix and requires it to match the
                // array size, which writeIntArray supplies after the explicit count.
                source.readIntArray(this.geoIds);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocationInformation that = (LocationInformation) o;

            if (getGeometry() != null ? !getGeometry().equals(that.getGeometry()) : that.getGeometry() != null) {
                return false;
            }

            // Arrays.equals compares contents element by element and treats null as equal only to
            // null.
            if (!Arrays.equals(getGeoIds(), that.getGeoIds())) {
                return false;
            }

            if (getSegment() != null ? !getSegment().equals(that.getSegment()) : that.getSegment() != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = getGeometry() != null ? getGeometry().hashCode() : 0;
            result = 31 * result + (getSegment() != null ? getSegment().hashCode() : 0);
            // Arrays.hashCode hashes the contents, which matches the Arrays.equals check above.
            result = 31 * result + Arrays.hashCode(getGeoIds());
            return result;
        }

        @Override
        public String toString() {
            return "{" +
                    "position=" + getGeometry() +
                    ", segmentInformation=" + getSegment() +
                    ", geoId=" + Arrays.toString(getGeoIds()) +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getGeometry(), flags);
            dest.writeParcelable(getSegment(), flags);
            // the reader skips the array for length 0, so an empty array is written like null
            if (getGeoIds() == null || getGeoIds().length == 0) {
                dest.writeInt(0);
            } else {
                // This explicit count comes before the length prefix that writeIntArray writes
                // itself; the constructor uses the count to size the array.
                dest.writeInt(geoIds.length);
                dest.writeIntArray(getGeoIds());
            }
        }

        public static final Creator<LocationInformation> CREATOR = new Creator<LocationInformation>() {
            @Override
            public LocationInformation createFromParcel(Parcel source) {
                return new LocationInformation(source);
            }

            @Override
            public LocationInformation[] newArray(int size) {
                return new LocationInformation[size];
            }
        };
    }

    /**
     * Details of Dangerous Slowdown event related segment information.
     */
    public static final class SegmentInformation  implements Parcelable {
        @SerializedName("type")
        public String type;

        @SerializedName("code")
        public String code;

        /**
         * A plain int with no null state, so equals compares it directly.
         */
        @SerializedName("offset")
        public int offset;

        /**
         * Instantiates a new Segment information.
         *
         * @param type      the type
         * @param code      the code
         * @param offset    the offset
         */
        public SegmentInformation(String type, String code, int offset) {
            this.type = type;
            this.code = code;
            this.offset = offset;
        }

        /**
         * Gets segment code.
         *
         * @return the segment code
         */
        public String getCode() {
            return code;
        }

        /**
         * Gets offset along the segment.
         *
         * @return the offset
         */
        public int getOffset() {
            return offset;
        }

        /**
         * Gets the Segment type.
         *
         * @return the segment type
         */
        public String getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SegmentInformation that = (SegmentInformation) o;

            // Compares offset, type and code, the same fields that hashCode combines.
            if (getOffset() != that.getOffset()) {
                return false;
            }

            if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
                return false;
            }

            if (getCode() != null ? !getCode().equals(that.getCode()) : that.getCode() != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = getType() != null ? getType().hashCode() : 0;
            result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
            result = 31 * result + getOffset();
            return result;
        }

        @Override
        public String toString() {
            return "{" +
                    "type='" + getType() + '\'' +
                    ", code='" + getCode() + '\'' +
                    ", offset=" + getOffset() +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order type, code, offset must match the Parcel constructor.
            ParcelableUtils.writeString(dest, getType());
            ParcelableUtils.writeString(dest, getCode());
            dest.writeInt(getOffset());
        }

        public SegmentInformation(Parcel source) {
            // Arguments are evaluated left to right, so type is read first, then code, then the
            // offset.
            this(ParcelableUtils.readString(source), ParcelableUtils.readString(source), source.readInt());
        }

        public static final Creator<SegmentInformation> CREATOR = new Creator<SegmentInformation>() {
            @Override
            public SegmentInformation createFromParcel(Parcel source) {
                return new SegmentInformation(source);
            }

            @Override
            public SegmentInformation[] newArray(int size) {
                return new SegmentInformation[size];
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Checks for the exact class, so an instance of a subclass is never equal to a
        // DangerousSlowdown.
        if (o == null || DangerousSlowdown.class != o.getClass()) return false;

        DangerousSlowdown that = (DangerousSlowdown) o;

        // slowdownId must be non-null here, since equals is called on it; cachedSeverity is
        // derived and left out of the comparison.
        if (!slowdownId.equals(that.slowdownId)) {
            return false;
        }

        if (version != that.version) {
            return false;
        }

        if (severityCode != that.severityCode) {
            return false;
        }

        if (speedBefore != that.speedBefore) {
            return false;
        }
        if (speedAt != that.speedAt) {
            return false;
        }
        if (speedDelta != that.speedDelta) {
            return false;
        }
        if (location != null ? !location.equals(that.location) : that.location != null) {
            return false;
        }
        if (schedule != null ? !schedule.equals(that.schedule) : that.schedule != null) {
            return false;
        }

        // Nested parts compare through their own equals, which for schedule means the raw time
        // text.
        return description != null ? description.equals(that.description) : that.description == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, in the same order, with a multiplier of 31;
        // it needs a non-null slowdownId.
        int result = slowdownId.hashCode();
        result = 31 * result + version;
        result = 31 * result + severityCode;
        result = 31 * result + speedBefore;
        result = 31 * result + speedAt;
        result = 31 * result + speedDelta;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return DangerousSlowdown.class.getSimpleName() + " = {" +
                "id=" + slowdownId +
                ", version=" + version +
                ", severity=" + getSeverity() +
                ", speedBefore=" + speedBefore +
                ", speedAt=" + speedAt +
                ", speedDelta=" + speedDelta +
                ", locationInformation=" + location +
                ", scheduleInformation=" + schedule +
                ", descriptionInformation=" + description +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, whereas equals and hashCode need an id.
        dest.writeString(this.slowdownId);
        dest.writeInt(this.version);
        // Only the raw code is written; the Severity cache is rebuilt lazily after reading.
        dest.writeInt(this.severityCode);
        dest.writeInt(this.speedBefore);
        dest.writeInt(this.speedAt);
        dest.writeInt(this.speedDelta);
        // writeParcelable records the class name and also handles null, so missing nested parts
        // come back as null.
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.schedule, flags);
        dest.writeParcelable(this.description, flags);
    }

    public static final Creator<DangerousSlowdown> CREATOR = new Creator<DangerousSlowdown>() {
        @Override
        public DangerousSlowdown createFromParcel(Parcel source) {
            return new DangerousSlowdown(source);
        }

        @Override
        public DangerousSlowdown[] newArray(int size) {
            return new DangerousSlowdown[size];
        }
    };

    public DangerousSlowdown(Parcel source) {
        // Reads the fields in exactly the order writeToParcel writes them; reordering either side
        // misaligns every field after the change.
        this.slowdownId = source.readString();
        this.version = source.readInt();
        this.severityCode = source.readInt();
        this.speedBefore = source.readInt();
        this.speedAt = source.readInt();
        this.speedDelta = source.readInt();
        // Each nested class's loader lets readParcelable find that class's CREATOR.
        this.location = source.readParcelable(LocationInformation.class.getClassLoader());
        this.schedule = source.readParcelable(ScheduleInformation.class.getClassLoader());
        this.description = source.readParcelable(DescriptionInformation.class.getClassLoader());
    }
}
