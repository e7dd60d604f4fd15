/*
 * Holds one incident record filled by Gson from JSON and carries it across Android Parcels,
 * implementing the read-side getters of Incident. Gson fills the raw annotated fields, such as the
 * type and severity codes and the start and end time strings. The getters turn these into richer
 * values on first call and keep the results in transient fields, which Gson skips. Each nested
 * type (descriptions, community with its contributor, delay impact, parameterized description) has
 * its own parcel format. writeToParcel and the Parcel constructor must walk the fields in the same
 * order so that each read picks up the value written at that position.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implementation of {@link Incident} that is filled from JSON and can be written to a {@link Parcel}.
 */
public class EnhancedIncident extends Incident {

    /**
     * No-arg constructor for instances built without a Parcel. Because it exists, Gson goes
     * through it, so field initializers such as incidentId = -1 run before the JSON values are
     * applied.
     */
    public EnhancedIncident() {
        super();
    }

    @Override
    public GeoPoint getDefaultLocation() {
        // Never returns null. A missing geometry yields the shared GeoPoint.NAN, whose coordinates
        // are NaN, so callers can test the result with GeoPoint.isValid instead of a null check.
        return this.geometry == null ? GeoPoint.NAN : this.geometry;
    }

    @Override
    public final Incident.Community getCommunity() {
        return this.community;
    }

    @Override
    public final Incident.DelayImpact getDelayImpact() {
        return this.delayImpact;
    }

    @Override
    public Date getEndTime() {
        // The parsed date is cached in the transient endDate. When endTimeString cannot be parsed,
        // the exception is swallowed and null is returned. Parsing is tried again on the next call
        // because the cache is still null.
        if (this.endDate == null) {
            try {
                this.endDate = JalterenDateUtils.getDateFromString(this.endTimeString);
            } catch (ParseException ignored) {

            }
        }
        return this.endDate;
    }

    @Override
    public final Integer getEventCode() {
        return this.eventCode;
    }

    @Override
    public final String getFullDescription() {
        // Only the first long description is used. The result is null when descriptions is absent,
        // when its list is empty, or when the first entry is null.
        return this.descriptions != null ? this.descriptions.getLongDescription() : null;
    }

    @Override
    public final GeoPoint getHead() {
        return this.head;
    }

    @Override
    public final long getId() {
        return this.incidentId;
    }

    @Override
    public final List<GeoPoint> getLastDetourPoints() {
        // Returns a read-only view over the stored list, so callers cannot add or remove points.
        // It still reflects later changes made to the field's own list, and is null when there are
        // no detour points.
        return this.lastDetourPoints == null ? null : Collections.unmodifiableList(this.lastDetourPoints);
    }

    @Override
    public final Incident.ParameterizedDescription getParameterizedDescription() {
        return this.parameterizedDescription;
    }

    @Override
    public final IncidentSeverity getSeverity() {
        // Converts severityCode once and caches the result in the transient severity field.
        // writeToParcel carries this cache, so a copy made after a first call keeps the converted
        // value without calling valueOf again.
        if (this.severity != null)
            return this.severity;
        return this.severity = IncidentSeverity.valueOf(this.severityCode);
    }

    @Override
    public final String getShortDescription() {
        return this.descriptions != null ? this.descriptions.getShortDescription() : null;
    }

    @Override
    public final String getSource() {
        return this.source;
    }

    @Override
    public Date getStartTime() {
        // Same lazy parse-and-cache as getEndTime, reading startTimeString into startDate; a
        // failed parse leaves null and is retried on the next call.
        if (this.startDate == null) {
            try {
                this.startDate = JalterenDateUtils.getDateFromString(this.startTimeString);
            } catch (ParseException ignored) {

            }
        }
        return this.startDate;
    }

    @Override
    public final List<GeoPoint> getTails() {
        // Read-only view of tails, or null when the field is null.
        return this.tails == null ? null : Collections.unmodifiableList(this.tails);
    }

    @Override
    public final IncidentType getType() {
        // Same convert-once-and-cache pattern as getSeverity, reading typeCode into incidentType.
        if (this.incidentType != null)
            return this.incidentType;
        return this.incidentType = IncidentType.valueOf(this.typeCode);
    }

    @Override
    public final int getVersion() {
        return this.version;
    }

    @Override
    public final boolean isImpacting() {
        return this.impacting;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order of these writes is the parcel format. The Parcel constructor reads the same
        // fields in the same sequence, so adding, removing or reordering a field must be done in
        // both places, or every later read picks up the wrong value.
        dest.writeLong(this.incidentId);
        dest.writeInt(this.version);
        dest.writeInt(this.typeCode);
        // The cached enums are written next to their codes. A cache that is still null is written
        // as null and read back as null, so the getters compute it later.
        dest.writeSerializable(this.incidentType);
        dest.writeInt(this.severityCode);
        dest.writeSerializable(this.severity);
        // Nullable members go through ParcelableUtils. The matching ParcelableUtils read call must
        // sit at the same position in the Parcel constructor.
        ParcelableUtils.writeParcelable(dest, flags, this.geometry);
        dest.writeInt(this.eventCode);
        ParcelableUtils.writeBoolean(dest, this.impacting);
        ParcelableUtils.writeString(dest, this.startTimeString);
        ParcelableUtils.writeString(dest, this.endTimeString);
        ParcelableUtils.writeString(dest, this.source);
        ParcelableUtils.writeParcelable(dest, flags, this.descriptions);
        ParcelableUtils.writeParcelable(dest, flags, this.delayImpact);
        ParcelableUtils.writeParcelable(dest, flags, this.community);
        ParcelableUtils.writeParcelable(dest, flags, this.head);
        ParcelableUtils.writeTypedList(dest, this.tails);
        ParcelableUtils.writeTypedList(dest, this.lastDetourPoints);
        ParcelableUtils.writeParcelable(dest, flags, this.parameterizedDescription);
    }

    /**
     * Android uses this creator to rebuild an EnhancedIncident from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<EnhancedIncident> CREATOR = new Parcelable.Creator<EnhancedIncident>() {
        @Override
        public EnhancedIncident createFromParcel(final Parcel source) {
            return new EnhancedIncident(source);
        }

        @Override
        public EnhancedIncident[] newArray(final int size) {
            return new EnhancedIncident[size];
        }
    };

    /**
     * Restores an instance in exactly the order writeToParcel wrote it. startDate and endDate are
     * not carried, so they are parsed again from the time strings on first use.
     */
    public EnhancedIncident(final Parcel source) {
        this.incidentId = source.readLong();
        this.version = source.readInt();
        this.typeCode = source.readInt();
        this.incidentType = (Incident.IncidentType) source.readSerializable();
        this.severityCode = source.readInt();
        this.severity = (IncidentSeverity) source.readSerializable();
        this.geometry = (GeoPoint) ParcelableUtils.readParcelable(source, GeoPoint.class.getClassLoader());
        this.eventCode = source.readInt();
        this.impacting = ParcelableUtils.readBoolean(source);
        this.startTimeString = ParcelableUtils.readString(source);
        this.endTimeString = ParcelableUtils.readString(source);
        this.source = ParcelableUtils.readString(source);
        this.descriptions = (FullDescription) ParcelableUtils.readParcelable(source, FullDescription.class.getClassLoader());
        this.delayImpact = (EnhancedIncident.DelayImpact) ParcelableUtils.readParcelable(source, EnhancedIncident.DelayImpact.class.getClassLoader());
        this.community = (EnhancedIncident.Community) ParcelableUtils.readParcelable(source, EnhancedIncident.Community.class.getClassLoader());
        this.head = (GeoPoint) ParcelableUtils.readParcelable(source, GeoPoint.class.getClassLoader());
        this.tails = ParcelableUtils.readTypedListIntoArrayList(source, GeoPoint.CREATOR);
        this.lastDetourPoints = ParcelableUtils.readTypedListIntoArrayList(source, GeoPoint.CREATOR);
        this.parameterizedDescription = (EnhancedIncident.ParameterizedDescription) ParcelableUtils.readParcelable(source, EnhancedIncident.ParameterizedDescription.class.getClassLoader());
    }

    /**
     * One description entry as it appears in the JSON: the text, an isLocal flag and a lang value.
     * Only the text is exposed, through getDescription.
     */
    public static class Description implements Parcelable {

        @SerializedName("value")
        public String text;

        @SerializedName("isLocal")
        public boolean local;

        @SerializedName("lang")
        public String language;

        public Description() {

        }

        public String getDescription() {
            return this.text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes text, then the flag as 1 or 0, then language. The Parcel constructor reads
            // these in the same order and treats only 1 as true.
            dest.writeString(this.text);
            dest.writeInt(this.local ? 1 : 0);
            dest.writeString(this.language);
        }

        public Description(final Parcel source) {
            this.text = source.readString();
            this.local = source.readInt() == 1;
            this.language = source.readString();
        }

        public static final Parcelable.Creator<Description> CREATOR = new Parcelable.Creator<Description>() {
            @Override
            public Description createFromParcel(final Parcel source) {
                return new Description(source);
            }

            @Override
            public Description[] newArray(final int size) {
                return new Description[size];
            }
        };
    }

    /**
     * Groups the long and short description lists from the JSON descriptions object.
     * EnhancedIncident only ever reads the first entry of each list.
     */
    public static class FullDescription implements Parcelable {

        @SerializedName("long")
        public List<Description> longDescriptions;

        @SerializedName("short")
        public List<Description> shortDescriptions;

        public FullDescription() {

        }

        /**
         * Example: with long = [A, B], this returns A's text. An empty list or a null first entry
         * gives null, and later entries are never tried.
         */
        public String getLongDescription() {
            if (this.longDescriptions != null && this.longDescriptions.size() > 0) {
                final Description description = this.longDescriptions.get(0);
                if (description != null)
                    return description.getDescription();
            }
            return null;
        }

        public String getShortDescription() {
            if (this.shortDescriptions != null && this.shortDescriptions.size() > 0) {
                final Description description = this.shortDescriptions.get(0);
                if (description != null)
                    return description.getDescription();
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Both lists are written with writeList and read back into fresh ArrayLists. After a
            // round trip neither field is null; the getters treat an empty list the same as a null
            // one.
            dest.writeList(this.longDescriptions);
            dest.writeList(this.shortDescriptions);
        }

        public FullDescription(final Parcel source) {
            // A new list is created before each readList because readList only appends to the list
            // it is given.
            this.longDescriptions = new ArrayList<Description>();
            source.readList(this.longDescriptions, Description.class.getClassLoader());
            this.shortDescriptions = new ArrayList<Description>();
            source.readList(this.shortDescriptions, Description.class.getClassLoader());
        }

        public static final Parcelable.Creator<FullDescription> CREATOR = new Parcelable.Creator<FullDescription>() {
            @Override
            public FullDescription createFromParcel(final Parcel source) {
                return new FullDescription(source);
            }

            @Override
            public FullDescription[] newArray(final int size) {
                return new FullDescription[size];
            }
        };
    }

    /**
     * Contributor details (display name, trust level, reporter flag) that can be copied from any
     * Incident.Contributor and written to a Parcel.
     */
    public static final class Contributor extends Incident.Contributor implements Parcelable, Cloneable {

        @SerializedName("displayName")
        public String name;

        @SerializedName("trustLevel")
        public String trustLevel;

        @SerializedName("isreporter")
        public boolean reporter;

        /**
         * Copies the three values through the source's getters, so a null argument throws
         * NullPointerException.
         */
        public Contributor(Incident.Contributor contributor) {
            this(contributor.getName(), contributor.getTrustLevel(), contributor.isReporter());
        }

        public Contributor(String name, String trustLevel, boolean isreporter) {
            this.name = name;
            this.trustLevel = trustLevel;
            this.reporter = isreporter;
        }

        @Override
        public Contributor clone() {
            return new Contributor(this);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getTrustLevel() {
            return trustLevel;
        }

        @Override
        public boolean isReporter() {
            return reporter;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The order name, trustLevel, reporter must match the reads in the Parcel constructor
            // below.
            ParcelableUtils.writeString(dest, this.name);
            ParcelableUtils.writeString(dest, this.trustLevel);
            ParcelableUtils.writeBoolean(dest, this.reporter);
        }

        public Contributor(final Parcel source) {
            this.name = ParcelableUtils.readString(source);
            this.trustLevel = ParcelableUtils.readString(source);
            this.reporter = ParcelableUtils.readBoolean(source);
        }

        public static final Parcelable.Creator<Contributor> CREATOR = new Parcelable.Creator<Contributor>() {
            @Override
            public Contributor createFromParcel(final Parcel source) {
                return new Contributor(source);
            }

            @Override
            public Contributor[] newArray(final int size) {
                return new Contributor[size];
            }
        };
    }

    /**
     * Holds an accuracy value and an optional Contributor. clone returns a copy whose contributor
     * is a separate object.
     */
    public static final class Community extends Incident.Community implements Parcelable, Cloneable {

        @SerializedName("accuracy")
        public String accuracy;

        @SerializedName("contributor")
        public Contributor contributor;

        public Community() {

        }

        public Community(Incident.Community community) {
            // Wraps the source's contributor in a new Contributor, so the copy does not share it;
            // a null contributor stays null, and the source must be non-null.
            this(community.getAccuracy(), community.getContributor() == null ? null : new Contributor(community.getContributor()));
        }

        public Community(String accuracy, Contributor contributor) {
            this.accuracy = accuracy;
            this.contributor = contributor;
        }

        @Override
        public Community clone() {
            return new Community(this);
        }

        @Override
        public String getAccuracy() {
            return accuracy;
        }

        @Override
        public Contributor getContributor() {
            return contributor;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            ParcelableUtils.writeString(dest, this.accuracy);
            // The contributor goes after accuracy and may be null. The Parcel constructor reads it
            // with Contributor's class loader so the cast to Contributor holds.
            ParcelableUtils.writeParcelable(dest, flags, this.contributor);
        }

        public Community(final Parcel source) {
            this.accuracy = ParcelableUtils.readString(source);
            this.contributor = (Contributor) ParcelableUtils.readParcelable(source, Contributor.class.getClassLoader());
        }

        public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>() {
            @Override
            public Community createFromParcel(final Parcel source) {
                return new Community(source);
            }

            @Override
            public Community[] newArray(final int size) {
                return new Community[size];
            }
        };
    }

    /**
     * Delay figures from the JSON: minutes compared with typical and with free-flow traffic, a
     * distance and an abnormal flag. The copy constructor can take them from any
     * Incident.DelayImpact.
     */
    public static final class DelayImpact extends Incident.DelayImpact {

        @SerializedName("fromTypicalMinutes")
        public double typicalMinutes;

        @SerializedName("fromFreeFlowMinutes")
        public double freeFlowMinutes;

        @SerializedName("distance")
        public double distance;

        @SerializedName("abnormal")
        public boolean abnormal;

        public DelayImpact() {

        }

        /**
         * Copies by value through the getters, so the source must be non-null.
         */
        public DelayImpact(Incident.DelayImpact delayImpact) {
            this.typicalMinutes = delayImpact.getTypicalMinutes();
            this.freeFlowMinutes = delayImpact.getFreeFlowMinutes();
            this.distance = delayImpact.getDistance();
            this.abnormal = delayImpact.isAbnormal();
        }

        @Override
        public double getDistance() {
            return distance;
        }

        @Override
        public double getFreeFlowMinutes() {
            return freeFlowMinutes;
        }

        @Override
        public double getTypicalMinutes() {
            return typicalMinutes;
        }

        @Override
        public boolean isAbnormal() {
            return abnormal;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes three doubles, then the flag as 1 or 0. The Parcel constructor reads them
            // back in this order and maps only 1 to true.
            dest.writeDouble(this.typicalMinutes);
            dest.writeDouble(this.freeFlowMinutes);
            dest.writeDouble(this.distance);
            dest.writeInt(abnormal ? 1 : 0);
        }

        public DelayImpact(final Parcel source) {
            this.typicalMinutes = source.readDouble();
            this.freeFlowMinutes = source.readDouble();
            this.distance = source.readDouble();
            this.abnormal = source.readInt() == 1;
        }

        public static final Parcelable.Creator<DelayImpact> CREATOR = new Parcelable.Creator<DelayImpact>() {
            @Override
            public DelayImpact createFromParcel(final Parcel source) {
                return new DelayImpact(source);
            }

            @Override
            public DelayImpact[] newArray(final int size) {
                return new DelayImpact[size];
            }
        };
    }

    /**
     * The structured parts of a description: event code and text, road, direction, from and to
     * locations, two crossroads with their codes, and two positions. Its eventCode is separate
     * from EnhancedIncident's own top-level eventCode field.
     */
    public static final class ParameterizedDescription extends Incident.ParameterizedDescription {

        @SerializedName("eventCode")
        public int eventCode;

        @SerializedName("eventText")
        public String eventText;

        @SerializedName("roadName")
        public String roadName;

        @SerializedName("direction")
        public String direction;

        @SerializedName("fromLocation")
        public String fromLocation;

        @SerializedName("toLocation")
        public String toLocation;

        @SerializedName("crossroad1")
        public String crossroad1Name;

        @SerializedName("crossRoad1TmcCode")
        public String crossroad1TmcCode;

        @SerializedName("crossroad2")
        public String crossroad2Name;

        @SerializedName("crossRoad2TmcCode")
        public String crossroad2TmcCode;

        @SerializedName("position1")
        public String position1;

        @SerializedName("position2")
        public String position2;

        @SuppressWarnings("UnusedDeclaration")
        public ParameterizedDescription() {

        }

        /**
         * Copies field by field from another implementation. A new field must be added here as
         * well as to both parcel methods.
         */
        public ParameterizedDescription(Incident.ParameterizedDescription description) {
            eventCode = description.getEventCode();
            eventText = description.getEventText();
            roadName = description.getRoadName();
            direction = description.getDirection();
            fromLocation = description.getFromLocation();
            toLocation = description.getToLocation();
            crossroad1Name = description.getCrossroad1Name();
            crossroad1TmcCode = description.getCrossroad1TmcCode();
            crossroad2Name = description.getCrossroad2Name();
            crossroad2TmcCode = description.getCrossroad2TmcCode();
            position1 = description.getPosition1();
            position2 = description.getPosition2();
        }

        @Override
        public String getCrossroad1Name() {
            return crossroad1Name;
        }

        @Override
        public String getCrossroad1TmcCode() {
            return crossroad1TmcCode;
        }

        @Override
        public String getCrossroad2Name() {
            return crossroad2Name;
        }

        @Override
        public String getCrossroad2TmcCode() {
            return crossroad2TmcCode;
        }

        @Override
        public String getDirection() {
            return direction;
        }

        @Override
        public int getEventCode() {
            return eventCode;
        }

        @Override
        public String getEventText() {
            return eventText;
        }

        @Override
        public String getFromLocation() {
            return fromLocation;
        }

        @Override
        public IncidentDirection getIncidentDirection() {
            // Maps the free-text direction to the enum by comparing it, ignoring case, with each
            // listed constant's toString(). A null direction, or text that matches none of them,
            // gives NONE. For example, if NORTHBOUND.toString() is "NORTHBOUND", a direction of
            // "northbound" yields NORTHBOUND.
            if (direction == null)
                return IncidentDirection.NONE;
            else if (direction.equalsIgnoreCase(IncidentDirection.NORTHBOUND.toString()))
                return IncidentDirection.NORTHBOUND;
            else if (direction.equalsIgnoreCase(IncidentDirection.SOUTHBOUND.toString()))
                return IncidentDirection.SOUTHBOUND;
            else if (direction.equalsIgnoreCase(IncidentDirection.EASTBOUND.toString()))
                return IncidentDirection.EASTBOUND;
            else if (direction.equalsIgnoreCase(IncidentDirection.WESTBOUND.toString()))
                return IncidentDirection.WESTBOUND;
            else if (direction.equalsIgnoreCase(IncidentDirection.BOTH_WAYS.toString()))
                return IncidentDirection.BOTH_WAYS;
            else
                return IncidentDirection.NONE;
        }

        @Override
        public String getPosition1() {
            return position1;
        }

        @Override
        public String getPosition2() {
            return position2;
        }

        @Override
        public String getRoadName() {
            return roadName;
        }

        @Override
        public String getToLocation() {
            return toLocation;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes twelve values in a fixed order: eventCode, then eleven strings. The Parcel
            // constructor must read them in the same sequence.
            dest.writeInt(this.eventCode);
            dest.writeString(this.eventText);
            dest.writeString(this.roadName);
            dest.writeString(this.direction);
            dest.writeString(this.fromLocation);
            dest.writeString(this.toLocation);
            dest.writeString(this.crossroad1Name);
            dest.writeString(this.crossroad1TmcCode);
            dest.writeString(this.crossroad2Name);
            dest.writeString(this.crossroad2TmcCode);
            dest.writeString(this.position1);
            dest.writeString(this.position2);
        }

        public ParameterizedDescription(final Parcel source) {
            this.eventCode = source.readInt();
            this.eventText = source.readString();
            this.roadName = source.readString();
            this.direction = source.readString();
            this.fromLocation = source.readString();
            this.toLocation = source.readString();
            this.crossroad1Name = source.readString();
            this.crossroad1TmcCode = source.readString();
            this.crossroad2Name = source.readString();
            this.crossroad2TmcCode = source.readString();
            this.position1 = source.readString();
            this.position2 = source.readString();
        }

        public static final Parcelable.Creator<ParameterizedDescription> CREATOR = new Parcelable.Creator<ParameterizedDescription>() {
            @Override
            public ParameterizedDescription createFromParcel(final Parcel source) {
                return new ParameterizedDescription(source);
            }

            @Override
            public ParameterizedDescription[] newArray(final int size) {
                return new ParameterizedDescription[size];
            }
        };
    }

    /**
     * Parsed forms of startTimeString and endTimeString. Being transient, they are ignored by
     * Gson, and they are not parceled either, so they start null and are filled on the first
     * getter call.
     */
    public transient Date startDate;
    public transient Date endDate;

    /**
     * Defaults to -1, which remains when the JSON has no "id".
     */
    @SerializedName("id")
    public long incidentId = -1;

    @SerializedName("version")
    public int version;

    @SerializedName("type")
    public int typeCode;
    /**
     * Cache for getType, filled from typeCode on first call. Gson ignores it because it is
     * transient, but writeToParcel still carries it.
     */
    public transient IncidentType incidentType;

    @SerializedName("severity")
    public int severityCode;
    /**
     * Cache for getSeverity, handled like incidentType.
     */
    public transient IncidentSeverity severity;

    /**
     * Parsed by GeometryJsonAdapter instead of Gson's default field mapping. getDefaultLocation
     * substitutes GeoPoint.NAN when this is null.
     */
    @SerializedName("geometry")
    @JsonAdapter(GeometryJsonAdapter.class)
    public GeoPoint geometry;

    /**
     * Top-level event code, separate from parameterizedDescription.eventCode. It stays 0 when the
     * JSON omits it.
     */
    @SerializedName("eventCode")
    public int eventCode;

    @SerializedName("impacting")
    public boolean impacting;

    /**
     * Kept as raw text. getStartTime and getEndTime parse these strings on demand through
     * JalterenDateUtils.
     */
    @SerializedName("startTime")
    public String startTimeString;

    @SerializedName("endTime")
    public String endTimeString;

    @SerializedName("source")
    public String source;

    @SerializedName("descriptions")
    public FullDescription descriptions;

    @SerializedName("delayImpact")
    public EnhancedIncident.DelayImpact delayImpact;


    @SerializedName("community")
    public EnhancedIncident.Community community;

    @SerializedName("head")
    public GeoPoint head;

    /**
     * Both point lists are exposed only as read-only views, through getTails and
     * getLastDetourPoints.
     */
    @SerializedName("tails")
    public List<GeoPoint> tails;

    @SerializedName("lastDetourPoints")
    public List<GeoPoint> lastDetourPoints;

    @SerializedName("parameterizedDescription")
    public EnhancedIncident.ParameterizedDescription parameterizedDescription;
}
