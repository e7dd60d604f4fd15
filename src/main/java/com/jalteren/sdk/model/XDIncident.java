/*
 * Models one traffic incident in the XD schema and exposes it through the base Incident API. Gson
 * fills the annotated fields straight from JSON, while the transient fields are caches that
 * getters derive lazily from those raw fields: enums from integer codes, texts from the typed
 * description list, and dates from the schedule strings. A copy constructor turns any Incident
 * into this form, copying an XD source's wire objects and building them from the generic getters
 * otherwise. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * Nested value classes carry messages, coordinates, geometry, schedule, descriptions and location,
 * each with its own parcel, equality and copy support.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Incident object supporting {@code XD} schema.
 */
public class XDIncident extends Incident implements Parcelable {

    /**
     * Identifier as sent under the JSON key "id"; getId returns it, and equals and hashCode fold
     * it in through that getter.
     */
    @SerializedName("id")
    public long incidentId;

    @SerializedName("version")
    public int version;

    /**
     * Raw integer code from JSON. getType turns it into an IncidentType the first time it is asked
     * and caches the result in incidentType.
     */
    @SerializedName("type")
    public int type;

    /**
     * Transient cache for getType, so Gson neither reads nor writes it. Once it is set, getType no
     * longer looks at the integer field, so setType must be used to change both together.
     */
    public transient IncidentType incidentType;

    /**
     * Raw integer severity from JSON. getSeverity converts it through IncidentSeverity.valueOf
     * only while severityEnum is still null.
     */
    @SerializedName("severity")
    public int severity;

    /**
     * Transient cache for getSeverity; when it is set, it takes precedence over the integer field.
     */
    public transient IncidentSeverity severityEnum;

    @SerializedName("geometry")
    public XDCoordinate geometry;

    /**
     * Flag string; isImpacting treats only "Y" (in either case) as true. The copy constructor
     * writes "Y" or "N".
     */
    @SerializedName("impacting")
    public String impacting;

    /**
     * Free-form status string; getStatus maps it to the Status enum on every call without caching.
     */
    @SerializedName("status")
    public String status;

    @SerializedName("parameterizedDescription")
    public EnhancedIncident.ParameterizedDescription parameterizedDescription;

    /**
     * Optional single head point; getHead returns null when it is absent.
     */
    @SerializedName("head")
    public XDGeometry head;

    /**
     * Ordered tail points; getTails converts them to GeoPoints on each call.
     */
    @SerializedName("tail")
    public List<XDGeometry> tail;

    @SerializedName("lastDetourPoints")
    public List<XDGeometry> lastDetourPoints;

    @SerializedName("delayImpact")
    public EnhancedIncident.DelayImpact delayImpact;

    /**
     * Typed texts. The description getters scan this list for entries typed "long", "short" or
     * "text-to-speech".
     */
    @SerializedName("descriptions")
    public List<XDDescription> descriptions;

    @SerializedName("location")
    public XDLocation location;

    /**
     * Schedule whose time strings feed getStartTime and getEndTime when the cached dates are
     * unset.
     */
    @SerializedName("schedule")
    public XDSchedule schedule;

    /**
     * Transient parsed start time. It is set directly by the copy constructor and the Parcel
     * constructor, or filled lazily by getStartTime from the schedule.
     */
    public transient Date startTime;

    /**
     * Transient parsed end time, filled the same way as startTime but from the schedule's end-time
     * strings.
     */
    public transient Date endTime;

    @SerializedName("messages")
    public XDMessages messages;

    @SerializedName("source")
    public String source;

    @SerializedName("community")
    public EnhancedIncident.Community community;

    /**
     * Transient caches for the description getters. A value is reused only while it is non-empty,
     * so an empty text is looked up again on the next call.
     */
    public transient String shortDescription;

    public transient String fullDescription;

    /**
     * Transient list of message codes built once by getJalterenEventCodes and then returned as the
     * same instance.
     */
    public transient List<Integer> jalterenEventCodes;

    public transient String ttsDescription;

    /**
     * Leaves every field at its default. The lazy getters then derive enums, texts and times from
     * whatever raw fields are filled in afterwards.
     */
    public XDIncident() {
    }

    /**
     * This constructor converts an {@code Incident} to an XDIncident.
     *
     * @param incident The source object of type {@code Incident}.
     */
    public XDIncident(Incident incident) {
        // Copies scalar values through the Incident getters, so any Incident subclass can be the
        // source.
        incidentId = incident.getId();
        version = incident.getVersion();
        // Stores only the raw code; incidentType stays null, so getType derives the enum again
        // from this code on first use.
        type = incident.getType().value;
        // Only the enum cache is filled here. getSeverity returns this cached value before ever
        // consulting the integer severity field.
        severityEnum = incident.getSeverity();
        // Encodes the boolean as "Y" or "N", which isImpacting reads back case-insensitively.
        impacting = incident.isImpacting() ? "Y" : "N";
        // Dates are taken as computed by the source; for an XD source this calls its getters,
        // which may parse its schedule strings first.
        startTime = incident.getStartTime();
        endTime = incident.getEndTime();
        setDistanceKM(incident.getDistanceKM());
        source = incident.getSource();

        if (incident.getCommunity() != null) {
            community = new EnhancedIncident.Community(incident.getCommunity());
        }

        // The description list is always created, so it is never null after this constructor, even
        // if the source has no texts.
        descriptions = new ArrayList<XDDescription>();

        // An XD source has its wire objects copied one by one; any other Incident is rebuilt from
        // its generic getters in the else branch.
        if (incident instanceof XDIncident) {
            XDIncident xdIncident = (XDIncident) incident;
            this.status = xdIncident.status;
            if (xdIncident.geometry != null) {
                // geometry and messages are cloned rather than shared, so later edits to either
                // incident's lists do not affect the other.
                geometry = xdIncident.geometry.clone();
            }

            if (xdIncident.messages != null) {
                messages = xdIncident.messages.clone();
            }

            if (xdIncident.descriptions != null) {
                for (XDDescription description : xdIncident.descriptions) {
                    // Each description is copied field by field through XDDescription's copy
                    // constructor.
                    descriptions.add(new XDDescription(description));
                }
            }

            // Ensures schedule is never null after this constructor: a missing schedule becomes an
            // empty one whose time strings are all null.
            schedule = xdIncident.schedule != null ? new XDSchedule(xdIncident.schedule) : new XDSchedule();
        } else {
            // A generic incident gives a single point from its latitude and longitude. Its two
            // texts are stored under the types "short" and "long" with language "en-US", which is
            // exactly what getShortDescription and getFullDescription search for.
            geometry = new XDCoordinate(incident.getLatitude(), incident.getLongitude());
            descriptions.add(new XDDescription("short", "en-US", incident.getShortDescription()));
            descriptions.add(new XDDescription("long", "en-US", incident.getFullDescription()));
            // Empty schedule: the start and end times already copied above are what getStartTime
            // and getEndTime will return.
            schedule = new XDSchedule();
        }

        if (incident.getParameterizedDescription() != null) {
            parameterizedDescription = new EnhancedIncident.ParameterizedDescription(incident.getParameterizedDescription());
        }

        if (incident.getHead() != null) {
            // Wraps the head GeoPoint as an XDGeometry around a two-element coordinate list in
            // latitude, longitude order.
            head = new XDGeometry(new XDCoordinate(incident.getHead().getLatitude(), incident.getHead().getLongitude()));
        }

        // tail and lastDetourPoints are always created as lists, even when the source returns
        // null, and keep the source's order.
        tail = new ArrayList<XDGeometry>();

        if (incident.getTails() != null) {
            for (GeoPoint point : incident.getTails()) {
                tail.add(new XDGeometry(new XDCoordinate(point.getLatitude(), point.getLongitude())));
            }
        }

        lastDetourPoints = new ArrayList<XDGeometry>();

        if (incident.getLastDetourPoints() != null) {
            for (GeoPoint point : incident.getLastDetourPoints()) {
                lastDetourPoints.add(new XDGeometry(new XDCoordinate(point.getLatitude(), point.getLongitude())));
            }
        }

        if (incident.getDelayImpact() != null) {
            delayImpact = new EnhancedIncident.DelayImpact(incident.getDelayImpact());
        }

        // Location is always a fresh default XDLocation; nothing from the source's location is
        // copied.
        location = new XDLocation();
    }

    @Override
    public long getId() {
        return this.incidentId;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public final IncidentType getType() {
        // Lazy cache. For example, type 3 is converted once through IncidentType.valueOf(3), and
        // every later call returns that stored enum.
        if (incidentType != null) return incidentType;
        incidentType = IncidentType.valueOf(type);
        return incidentType;
    }

    /**
     * Keeps the enum cache and the raw integer in step, which is what writeToParcel and toString
     * both rely on.
     */
    public void setType(IncidentType type) {
        this.incidentType = type;
        this.type = type.value;
    }

    @Override
    public final IncidentSeverity getSeverity() {
        // Same lazy caching as getType, but for severity: the integer field is converted only when
        // no enum is cached.
        if (severityEnum != null) return severityEnum;
        severityEnum = IncidentSeverity.valueOf(severity);
        return severityEnum;
    }

    @Override
    public boolean isImpacting() {
        // For example "Y" and "y" give true, while "N", "" or null give false.
        return impacting != null && impacting.equalsIgnoreCase("Y");
    }

    @Override
    public List<GeoPoint> getLastDetourPoints() {
        // Builds a new GeoPoint list on every call; it returns null when lastDetourPoints is null
        // and an empty list when that list is empty.
        return toGeoPoints(lastDetourPoints);
    }

    @Override
    public DelayImpact getDelayImpact() {
        return delayImpact;
    }

    @Override
    public ParameterizedDescription getParameterizedDescription() {
        return parameterizedDescription;
    }

    @Override
    public Community getCommunity() {
        return community;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getFullDescription() {
        // The cache is used only when non-empty. Otherwise the first description typed "long",
        // compared case-insensitively, supplies the text. For example, entries typed [short, LONG]
        // return the second entry's text. If no entry matches, the result is null.
        if (!TextUtils.isEmpty(fullDescription)) return fullDescription;
        if (descriptions == null) return null;
        for (XDDescription description : descriptions) {
            if (description.getDescriptionType().equalsIgnoreCase("long")) {
                fullDescription = description.getDescription();
                return fullDescription;
            }
        }
        return null;
    }

    @Override
    public String getShortDescription() {
        // Same lookup as getFullDescription, but for the first entry typed "short".
        if (!TextUtils.isEmpty(shortDescription)) return shortDescription;
        if (descriptions == null) return null;
        for (XDDescription description : descriptions) {
            if (description.getDescriptionType().equalsIgnoreCase("short")) {
                shortDescription = description.getDescription();
                return shortDescription;
            }
        }
        return null;
    }

    /**
     * Built once and then reused: later changes to messages do not reach a list that has already
     * been built.
     */
    public List<Integer> getJalterenEventCodes() {
        if (jalterenEventCodes != null) return jalterenEventCodes;
        jalterenEventCodes = new ArrayList<Integer>();
        // With no messages, an empty list is cached and returned rather than null.
        if (messages == null) return jalterenEventCodes;
        // Codes are collected in message order; duplicates are kept.
        for (XDMessages.JalterenMessage jalterenMessage : messages.getJalterenMessages()) {
            jalterenEventCodes.add(jalterenMessage.getCode());
        }
        return jalterenEventCodes;
    }

    @Override
    public Date getStartTime() {
        // A cached date wins. Otherwise the schedule's startTime string is preferred and
        // occurrenceStartTime is the fallback, each used only when non-empty. A parse failure
        // leaves the cache null, so the next call parses again.
        if (startTime != null) return startTime;
        String startTimeString = null;
        if (!TextUtils.isEmpty(schedule.getStartTime())) {
            startTimeString = schedule.getStartTime();
        } else if (!TextUtils.isEmpty(schedule.getOccurrenceStartTime())) {
            startTimeString = schedule.getOccurrenceStartTime();
        }
        try {
            startTime = JalterenDateUtils.getDateFromString(startTimeString);
        } catch (ParseException e) {
            // An unparsable time leaves the start time unset.
        }
        return startTime;
    }

    @Override
    public Date getEndTime() {
        // Mirrors getStartTime: the cached date first, then the schedule's endTime string, then
        // occurrenceEndTime.
        if (endTime != null) return endTime;
        String endTimeString = null;
        if (!TextUtils.isEmpty(schedule.getEndTime())) {
            endTimeString = schedule.getEndTime();
        } else if (!TextUtils.isEmpty(schedule.getOccurrenceEndTime())) {
            endTimeString = schedule.getOccurrenceEndTime();
        }
        try {
            endTime = JalterenDateUtils.getDateFromString(endTimeString);
        } catch (ParseException e) {
            // An unparsable time leaves the end time unset.
        }
        return endTime;
    }

    @Override
    public Integer getEventCode() {
        // Without messages the result is null, even when parameterizedDescription carries a code.
        if (messages == null)
            return null;
        Integer eventCode = null;
        // Priority order is the Alert-C entry marked primary, then the first Alert-C entry, then
        // the parameterized description's code. For example, levels [null, "Primary"] pick the
        // second entry's code.
        XDMessages.AlertCMessage alertCMessage = messages.getPrimaryAlertCMessageOrDefault();
        if (alertCMessage != null) {
            eventCode = alertCMessage.getEventCode();
        } else {
            if (parameterizedDescription != null)
                eventCode = parameterizedDescription.getEventCode();
        }
        return eventCode;
    }

    /**
     * Get the status of the incident, whether active, cleared, or inactive.
     *
     * @return The status of the incident as {@code Status}
     */
    public Status getStatus() {
        // Converted on every call; any string other than the three exact lowercase values maps to
        // UNKNOWN.
        return Status.fromString(status);
    }

    /**
     * Get the text-to-speech description of the incident.
     *
     * @return The TTS as {@code String}
     */
    public String getTTSDescription() {
        // Same cached lookup as the other description getters, matching type "text-to-speech"
        // case-insensitively.
        if (!TextUtils.isEmpty(ttsDescription)) return ttsDescription;
        if (descriptions == null) return null;
        for (XDDescription description : descriptions) {
            if (description.getDescriptionType().equalsIgnoreCase("text-to-speech")) {
                ttsDescription = description.getDescription();
                return ttsDescription;
            }
        }
        return null;
    }

    @Override
    public GeoPoint getDefaultLocation() {
        // Returns GeoPoint.NAN rather than null when geometry is missing or its coordinate list
        // does not hold exactly two values.
        if (geometry != null && geometry.getPoint() != null)
            return geometry.getPoint();
        return GeoPoint.NAN;
    }

    @Override
    public List<GeoPoint> getTails() {
        return toGeoPoints(this.tail);
    }

    @Override
    public GeoPoint getHead() {
        // Returns null when there is no head, unlike getDefaultLocation, which falls back to
        // GeoPoint.NAN.
        if (head == null)
            return null;
        return head.getPoint();
    }

    /**
     * Converts in order, one GeoPoint per entry. A null input gives null and an empty input gives
     * an empty list. An entry whose coordinate list is not exactly two values becomes a null
     * element, through XDCoordinate.getPoint.
     */
    public final List<GeoPoint> toGeoPoints(List<XDGeometry> points) {
        List<GeoPoint> returnValue = null;

        if (points != null) {
            returnValue = new ArrayList<GeoPoint>();
        }

        if (returnValue != null) {
            for (XDGeometry point : points) {
                returnValue.add(point.getPoint());
            }
        }

        return returnValue;
    }

    @Override
    public String toString() {
        // Calls getType and getSeverity, so printing the incident also fills the enum caches as a
        // side effect.
        return "XDIncident{" +
                "id=" + incidentId +
                ", version=" + version +
                ", type=" + type +
                ", incidentType=" + getType() +
                ", severity=" + getSeverity() +
                ", geometry=" + geometry +
                ", impacting='" + impacting + '\'' +
                ", status='" + status + '\'' +
                ", parameterizedDescription=" + parameterizedDescription +
                ", head=" + head +
                ", tail=" + tail +
                ", lastDetourPoints=" + lastDetourPoints +
                ", delayImpact=" + delayImpact +
                ", descriptions=" + descriptions +
                ", location=" + location +
                ", schedule=" + schedule +
                ", messages=" + messages +
                ", startTimeDate=" + startTime +
                ", endTimeDate=" + endTime +
                '}';
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<XDIncident> CREATOR = new Parcelable.Creator<XDIncident>() {
        @Override
        public XDIncident createFromParcel(Parcel source) {
            return new XDIncident(source);
        }

        @Override
        public XDIncident[] newArray(int size) {
            return new XDIncident[size];
        }
    };

    /**
     * Field order here must match the Parcel constructor exactly, since a Parcel has no field
     * names. Adding or moving a field means changing both places in the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.incidentId);
        dest.writeInt(this.version);
        dest.writeInt(this.type);
        // Both the raw codes and the enum caches are written, so a rebuilt incident keeps
        // whichever of the two was set.
        dest.writeSerializable(this.incidentType);
        dest.writeInt(this.severity);
        dest.writeSerializable(this.severityEnum);
        dest.writeParcelable(this.geometry, flags);
        dest.writeString(this.impacting);
        dest.writeString(this.status);
        dest.writeParcelable(this.parameterizedDescription, flags);
        dest.writeParcelable(this.head, flags);
        dest.writeTypedList(this.tail);
        dest.writeTypedList(this.lastDetourPoints);
        dest.writeParcelable(this.delayImpact, flags);
        dest.writeTypedList(this.descriptions);
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.schedule, flags);
        // Dates are written as epoch milliseconds, with -1 standing for null. The reader maps -1
        // back to null, so a date of exactly -1 ms also reads back as null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
        // Distance lives in the base class, so it is written through its getter and restored
        // through setDistanceKM.
        dest.writeDouble(getDistanceKM());
        dest.writeParcelable(this.messages, flags);
        dest.writeString(this.source);
        dest.writeParcelable(this.community, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; see that method before changing
     * either one.
     */
    public XDIncident(Parcel in) {
        this.incidentId = in.readLong();
        this.version = in.readInt();
        this.type = in.readInt();
        this.incidentType = (IncidentType) in.readSerializable();
        this.severity = in.readInt();
        this.severityEnum = (IncidentSeverity) in.readSerializable();
        this.geometry = in.readParcelable(XDCoordinate.class.getClassLoader());
        this.impacting = in.readString();
        this.status = in.readString();
        this.parameterizedDescription = in.readParcelable(EnhancedIncident.ParameterizedDescription.class.getClassLoader());
        this.head = in.readParcelable(XDGeometry.class.getClassLoader());
        // readTypedList fills an existing list, so each list is created just before it is read.
        this.tail = new ArrayList<XDGeometry>();
        in.readTypedList(this.tail, XDGeometry.CREATOR);
        this.lastDetourPoints = new ArrayList<XDGeometry>();
        in.readTypedList(this.lastDetourPoints, XDGeometry.CREATOR);
        this.delayImpact = in.readParcelable(EnhancedIncident.DelayImpact.class.getClassLoader());
        this.descriptions = new ArrayList<XDDescription>();
        in.readTypedList(this.descriptions, XDDescription.CREATOR);
        this.location = in.readParcelable(XDLocation.class.getClassLoader());
        this.schedule = in.readParcelable(XDSchedule.class.getClassLoader());
        long tmpStartTime = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        // Restores the base-class distance through its setter, at the same position where
        // writeToParcel wrote it.
        setDistanceKM(in.readDouble());
        this.messages = in.readParcelable(XDMessages.class.getClassLoader());
        this.source = in.readString();
        this.community = in.readParcelable(EnhancedIncident.Community.class.getClassLoader());
    }

    /**
     * Compares through the getters where they exist, so comparing two incidents also fills their
     * lazy type and severity caches. super.equals runs first and covers base-class state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XDIncident)) return false;
        if (!super.equals(o)) return false;

        XDIncident that = (XDIncident) o;

        if (getId() != that.getId()) return false;
        if (getVersion() != that.getVersion()) return false;
        // Enums are compared by identity, which is correct for enum constants.
        if (getType() != that.getType()) return false;
        if (getSeverity() != that.getSeverity()) return false;
        if (isImpacting() != that.isImpacting()) return false;
        if (geometry != null ? !geometry.equals(that.geometry) : that.geometry != null)
            return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (getParameterizedDescription() != null ? !getParameterizedDescription().equals(that.getParameterizedDescription()) : that.getParameterizedDescription() != null)
            return false;
        if (getHead() != null ? !getHead().equals(that.getHead()) : that.getHead() != null)
            return false;
        if (tail != null ? !tail.equals(that.tail) : that.tail != null) return false;
        if (getLastDetourPoints() != null ? !getLastDetourPoints().equals(that.getLastDetourPoints()) : that.getLastDetourPoints() != null)
            return false;
        if (getDelayImpact() != null ? !getDelayImpact().equals(that.getDelayImpact()) : that.getDelayImpact() != null)
            return false;
        if (descriptions != null ? !descriptions.equals(that.descriptions) : that.descriptions != null)
            return false;
        // Location comes from the getLocation method, which is not declared in this class.
        if (!getLocation().equals(that.getLocation())) return false;
        if (schedule != null ? !schedule.equals(that.schedule) : that.schedule != null)
            return false;
        if (messages != null ? !messages.equals(that.messages) : that.messages != null)
            return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (community != null ? !community.equals(that.community) : that.community != null)
            return false;
        // Cached dates take part in the comparison. Two incidents with the same schedule can
        // differ here if one has already parsed its times and the other has not.
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        return endTime != null ? endTime.equals(that.endTime) : that.endTime == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the base hash and the same fields that equals compares,
        // plus the distance.
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XOR-ing its high half into its low half, as
        // Long.hashCode does.
        result = 31 * result + (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + getVersion();
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getSeverity() != null ? getSeverity().hashCode() : 0);
        result = 31 * result + (geometry != null ? geometry.hashCode() : 0);
        result = 31 * result + (isImpacting() ? 1 : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (getParameterizedDescription() != null ? getParameterizedDescription().hashCode() : 0);
        result = 31 * result + (getHead() != null ? getHead().hashCode() : 0);
        result = 31 * result + (tail != null ? tail.hashCode() : 0);
        result = 31 * result + (getLastDetourPoints() != null ? getLastDetourPoints().hashCode() : 0);
        result = 31 * result + (getDelayImpact() != null ? getDelayImpact().hashCode() : 0);
        result = 31 * result + (descriptions != null ? descriptions.hashCode() : 0);
        result = 31 * result + getLocation().hashCode();
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        result = 31 * result + (messages != null ? messages.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (community != null ? community.hashCode() : 0);
        // Hashes the distance by its IEEE bit pattern, split into halves the same way as the id.
        long temp = Double.doubleToLongBits(getDistanceKM());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Status enum corresponding to the status of {@code XDIncident}
     */
    public enum Status {
        /**
         * Status active
         */
        ACTIVE,
        /**
         * Status inactive
         */
        INACTIVE,
        /**
         * Status cleared
         */
        CLEARED,
        /**
         * Incident status unknown.
         * <p/>
         * This may be used to indicate unrecognized/unsupported status values.
         */
        UNKNOWN;

        /**
         * @param status The status string
         * @return The enum corresponding to the result.
         */
        public static Status fromString(String status) {
            // Matching is exact and case-sensitive. For example "active" gives ACTIVE, while
            // "Active", "" or any other value give UNKNOWN, and null gives UNKNOWN before the
            // switch, which would otherwise throw on a null string.
            if (status == null) return UNKNOWN;
            switch (status) {
                case "active":
                    return ACTIVE;
                case "inactive":
                    return INACTIVE;
                case "cleared":
                    return CLEARED;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * The incident's Alert-C and JALTEREN messages, with their own cloning and parcel support.
     */
    public static final class XDMessages implements Parcelable, Cloneable {

        /**
         * Alert-C entries read from the JSON key "alertCMessageCodes"; getEventCode picks one of
         * them through getPrimaryAlertCMessageOrDefault.
         */
        @SerializedName("alertCMessageCodes")
        public List<AlertCMessage> alertCMessages;

        @SerializedName("jalterenMessage")
        public List<JalterenMessage> jalterenMessages;

        /**
         * Both lists are copied into new ArrayLists, so the caller's lists are not shared. A null
         * argument makes the ArrayList constructor throw a NullPointerException.
         */
        public XDMessages(List<AlertCMessage> messages, List<JalterenMessage> jalterenMessages) {
            this.alertCMessages = new ArrayList<AlertCMessage>(messages);
            this.jalterenMessages = new ArrayList<JalterenMessage>(jalterenMessages);
        }

        /**
         * Returns the first entry whose level is exactly "Primary". It returns null when no entry
         * matches or the list itself is null.
         */
        public AlertCMessage getPrimaryAlertCMessage() {
            AlertCMessage alertCMessage = null;
            if (alertCMessages == null) return alertCMessage;
            for (AlertCMessage message : alertCMessages) {
                if (message.isPrimary())
                    return message;
            }
            return alertCMessage;
        }

        /**
         * Falls back to the first entry when none is primary. For example, levels ["Secondary",
         * null] return index 0, and an empty or null list gives null.
         */
        public AlertCMessage getPrimaryAlertCMessageOrDefault() {
            AlertCMessage message = getPrimaryAlertCMessage();
            if (message == null)
                if (alertCMessages != null && alertCMessages.size() > 0)
                    message = alertCMessages.get(0);
            return message;
        }

        public List<JalterenMessage> getJalterenMessages() {
            // Returns a view through CollectionUtils.asReadOnlyList rather than the field itself.
            return CollectionUtils.asReadOnlyList(jalterenMessages);
        }

        @Override
        public XDMessages clone() {
            List<AlertCMessage> clonedMessages = new ArrayList<AlertCMessage>();
            if (alertCMessages != null && !alertCMessages.isEmpty()) {
                for (AlertCMessage alertCMessage : alertCMessages) {
                    AlertCMessage cloneMessage = alertCMessage.clone();
                    clonedMessages.add(cloneMessage);
                }
            }

            List<JalterenMessage> clonedJalterenMessages = new ArrayList<JalterenMessage>();
            if (jalterenMessages != null && !jalterenMessages.isEmpty()) {
                for (JalterenMessage jalterenMessage : jalterenMessages) {
                    JalterenMessage cloneJalterenMessage = jalterenMessage.clone();
                    clonedJalterenMessages.add(cloneJalterenMessage);
                }
            }

            return new XDMessages(clonedMessages, clonedJalterenMessages);
        }

        public static final Parcelable.Creator<XDMessages> CREATOR = new Parcelable.Creator<XDMessages>() {
            @Override
            public XDMessages createFromParcel(Parcel source) {
                return new XDMessages(source);
            }

            @Override
            public XDMessages[] newArray(int size) {
                return new XDMessages[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Alert-C list first, then the JALTEREN list; the Parcel constructor reads them in this
            // order.
            ParcelableUtils.writeTypedList(dest, this.alertCMessages);
            ParcelableUtils.writeTypedList(dest, this.jalterenMessages);
        }

        /**
         * Reads the Alert-C list, then the message list, mirroring writeToParcel.
         */
        public XDMessages(Parcel in) {
            this.alertCMessages = ParcelableUtils.readTypedListIntoArrayList(in, AlertCMessage.CREATOR);
            this.jalterenMessages = ParcelableUtils.readTypedListIntoArrayList(in, JalterenMessage.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            // The local variable shadows the class name inside this method only; field access on
            // it reads the other object.
            XDMessages XDMessages = (XDMessages) o;

            if (alertCMessages != null ? !alertCMessages.equals(XDMessages.alertCMessages) : XDMessages.alertCMessages != null)
                return false;
            return jalterenMessages != null ? jalterenMessages.equals(XDMessages.jalterenMessages) : XDMessages.jalterenMessages == null;
        }

        @Override
        public int hashCode() {
            // Combines the two list hashes with the usual 31 multiplier, matching the two fields
            // equals compares.
            int result = alertCMessages != null ? alertCMessages.hashCode() : 0;
            result = 31 * result + (jalterenMessages != null ? jalterenMessages.hashCode() : 0);
            return result;
        }

        /**
         * One Alert-C entry: an event code and a level string, where the level decides whether it
         * is primary.
         */
        public static final class AlertCMessage implements Parcelable, Cloneable {

            @SerializedName("eventCode")
            public Integer eventCode;

            @SerializedName("level")
            public String level;

            /**
             * Takes a primitive int, so a message built here always has a non-null event code.
             */
            public AlertCMessage(int code, String level) {
                eventCode = code;
                this.level = level;
            }

            @Override
            public AlertCMessage clone() {
                // New instance carrying the same code and level; the String level is immutable, so
                // sharing it is enough.
                return new AlertCMessage(eventCode.intValue(), level);
            }

            public Integer getEventCode() {
                return eventCode;
            }

            /**
             * Exact, case-sensitive match; "primary", null or an empty level count as not primary.
             */
            public boolean isPrimary() {
                return !TextUtils.isEmpty(level) && level.equals("Primary");
            }

            public static final Parcelable.Creator<AlertCMessage> CREATOR = new Parcelable.Creator<AlertCMessage>() {
                @Override
                public AlertCMessage createFromParcel(Parcel source) {
                    return new AlertCMessage(source);
                }

                @Override
                public AlertCMessage[] newArray(int size) {
                    return new AlertCMessage[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The code is written as a plain int and then the level; the Parcel constructor
                // reads them in this same order.
                dest.writeInt(this.eventCode);
                dest.writeString(this.level);
            }

            public AlertCMessage(Parcel in) {
                this.eventCode = in.readInt();
                this.level = in.readString();
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                AlertCMessage that = (AlertCMessage) o;

                if (eventCode != null ? !eventCode.equals(that.eventCode) : that.eventCode != null)
                    return false;
                return level != null ? level.equals(that.level) : that.level == null;
            }

            @Override
            public int hashCode() {
                int result = eventCode != null ? eventCode.hashCode() : 0;
                result = 31 * result + (level != null ? level.hashCode() : 0);
                return result;
            }
        }

        /**
         * One coded message with a type string; only its code is used by
         * XDIncident.getJalterenEventCodes.
         */
        public static final class JalterenMessage implements Parcelable, Cloneable {

            @SerializedName("jalterenCode")
            public int code;

            @SerializedName("type")
            public String type;

            /**
             * The raw type string is stored unchanged, whatever value it holds.
             */
            public JalterenMessage(int code, String type) {
                this.code = code;
                this.type = type;
                Type.fromValue(type);
            }

            @Override
            public JalterenMessage clone() {
                return new JalterenMessage(code, type);
            }

            public int getCode() {
                return code;
            }

            public static final Parcelable.Creator<JalterenMessage> CREATOR = new Parcelable.Creator<JalterenMessage>() {
                @Override
                public JalterenMessage createFromParcel(Parcel source) {
                    return new JalterenMessage(source);
                }

                @Override
                public JalterenMessage[] newArray(int size) {
                    return new JalterenMessage[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.code);
                dest.writeString(this.type);
            }

            public JalterenMessage(Parcel in) {
                this.code = in.readInt();
                this.type = in.readString();
                Type.fromValue(this.type);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                JalterenMessage that = (JalterenMessage) o;

                if (code != that.code) return false;
                return type != null ? type.equals(that.type) : that.type == null;
            }

            @Override
            public int hashCode() {
                int result = code;
                result = 31 * result + (type != null ? type.hashCode() : 0);
                return result;
            }

            /**
             * Known message types with their wire spellings; fromValue maps a string onto them.
             */
            public enum Type {
                CAUSE("Cause"),
                EFFECT("Effect"),
                INFORMATION("Information");

                public String value;
                /**
                 * Lazily filled copy of values(), which would otherwise allocate a new array on
                 * every call.
                 */
                public static Type[] values;

                private Type(String value) {
                    this.value = value;
                }

                /**
                 * Exact, case-sensitive match on the wire spelling. For example "Cause" gives
                 * CAUSE, while "cause", null or unknown text all fall back to INFORMATION.
                 */
                public static Type fromValue(String typeValue) {
                    if (values == null) {
                        values = values();
                    }
                    for (Type type : values) {
                        if (type.getValue().equals(typeValue))
                            return type;
                    }
                    return INFORMATION;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }

    /**
     * Point stored as a two-element list, the shape of the JSON "coordinates" array.
     */
    public static final class XDCoordinate implements Parcelable, Cloneable {

        /**
         * Entry 0 is the latitude and entry 1 the longitude; getPoint reads them back in that
         * order.
         */
        public XDCoordinate(double latitude, double longitude) {
            this.coordinates = new ArrayList<Double>(2);
            this.coordinates.add(latitude);
            this.coordinates.add(longitude);
        }

        @Override
        public XDCoordinate clone() {
            // Rebuilds from the first two entries, so this expects the list to hold at least two
            // values.
            return new XDCoordinate(coordinates.get(0), coordinates.get(1));
        }

        @SerializedName("coordinates")
        public List<Double> coordinates;

        /**
         * Returns null unless the list holds exactly two values. For example [52.1, 4.3] gives a
         * GeoPoint, while [52.1] or three values give null.
         */
        public GeoPoint getPoint() {
            if (coordinates != null && coordinates.size() == 2)
                return new GeoPoint(coordinates.get(0), coordinates.get(1));
            return null;
        }

        public static final Parcelable.Creator<XDCoordinate> CREATOR = new Parcelable.Creator<XDCoordinate>() {
            @Override
            public XDCoordinate createFromParcel(Parcel source) {
                return new XDCoordinate(source);
            }

            @Override
            public XDCoordinate[] newArray(int size) {
                return new XDCoordinate[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The list is written through the ParcelableUtils helper, and the Parcel constructor
            // reads it back with the matching helper.
            ParcelableUtils.writeList(dest, this.coordinates);
        }

        public XDCoordinate(Parcel in) {
            this.coordinates = ParcelableUtils.readListIntoArrayList(in, Double.class.getClassLoader());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDCoordinate that = (XDCoordinate) o;

            return coordinates != null ? coordinates.equals(that.coordinates) : that.coordinates == null;

        }

        @Override
        public int hashCode() {
            return coordinates != null ? coordinates.hashCode() : 0;
        }
    }

    /**
     * Wraps one coordinate under the JSON key "geometry"; head, tail and detour points all use
     * this shape.
     */
    public static final class XDGeometry implements Parcelable, Cloneable {

        public XDGeometry(XDCoordinate coordinate) {
            this.coordinate = coordinate;
        }

        @Override
        public XDGeometry clone() {
            // Deep copy through XDCoordinate.clone, so the coordinate list is not shared with the
            // original.
            return new XDGeometry(coordinate.clone());
        }

        @SerializedName("geometry")
        public XDCoordinate coordinate;

        public GeoPoint getPoint() {
            // Delegates to the wrapped coordinate, so a malformed coordinate list yields null here
            // too.
            return coordinate.getPoint();
        }

        public static final Parcelable.Creator<XDGeometry> CREATOR = new Parcelable.Creator<XDGeometry>() {
            @Override
            public XDGeometry createFromParcel(Parcel source) {
                return new XDGeometry(source);
            }

            @Override
            public XDGeometry[] newArray(int size) {
                return new XDGeometry[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.coordinate, flags);
        }

        public XDGeometry(Parcel in) {
            this.coordinate = in.readParcelable(XDCoordinate.class.getClassLoader());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDGeometry that = (XDGeometry) o;

            return coordinate != null ? coordinate.equals(that.coordinate) : that.coordinate == null;

        }

        @Override
        public int hashCode() {
            return coordinate != null ? coordinate.hashCode() : 0;
        }
    }

    /**
     * Schedule as sent in JSON. Times stay strings here and are parsed only by
     * XDIncident.getStartTime and getEndTime.
     */
    public static final class XDSchedule implements Parcelable, Cloneable {

        @SerializedName("planned")
        public boolean planned;

        @SerializedName("advanceWarning")
        public boolean advanceWarning;

        @SerializedName("reoccurring")
        public XDRecurrence recurrence;

        /**
         * The occurrence times are the fallback when startTime or endTime is empty.
         */
        @SerializedName("occurrenceStartTime")
        public String occurrenceStartTime;

        @SerializedName("occurrenceEndTime")
        public String occurrenceEndTime;

        @SerializedName("startTime")
        public String startTime;

        @SerializedName("endTime")
        public String endTime;

        @SerializedName("descriptions")
        public XDScheduleDescription scheduleDescriptions;

        public String getOccurrenceStartTime() {
            return occurrenceStartTime;
        }

        public String getOccurrenceEndTime() {
            return occurrenceEndTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Recurrence rule with day and time-range strings, kept as the raw text from JSON.
         */
        public static class XDRecurrence implements Parcelable, Cloneable {

            @SerializedName("daysOfWeek")
            public String daysOfWeek;

            @SerializedName("from")
            public String from;

            @SerializedName("until")
            public String until;

            /**
             * Strings are immutable, so copying the references gives an independent copy.
             */
            public XDRecurrence(XDRecurrence other) {
                this.daysOfWeek = other.daysOfWeek;
                this.from = other.from;
                this.until = other.until;
            }

            @Override
            public XDRecurrence clone() {
                return new XDRecurrence(this);
            }

            public static final Parcelable.Creator<XDRecurrence> CREATOR = new Parcelable.Creator<XDRecurrence>() {
                @Override
                public XDRecurrence createFromParcel(Parcel source) {
                    return new XDRecurrence(source);
                }

                @Override
                public XDRecurrence[] newArray(int size) {
                    return new XDRecurrence[size];
                }
            };

            @Override
            public final int describeContents() {
                return 0;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.daysOfWeek);
                dest.writeString(this.from);
                dest.writeString(this.until);
            }

            public XDRecurrence(Parcel in) {
                this.daysOfWeek = in.readString();
                this.from = in.readString();
                this.until = in.readString();
            }

            @SuppressWarnings("SimplifiableIfStatement")
            @Override
            public final boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                XDRecurrence that = (XDRecurrence) o;

                if (daysOfWeek != null ? !daysOfWeek.equals(that.daysOfWeek) : that.daysOfWeek != null)
                    return false;
                if (from != null ? !from.equals(that.from) : that.from != null) return false;
                return until != null ? until.equals(that.until) : that.until == null;

            }

            @Override
            public final int hashCode() {
                int result = daysOfWeek != null ? daysOfWeek.hashCode() : 0;
                result = 31 * result + (from != null ? from.hashCode() : 0);
                result = 31 * result + (until != null ? until.hashCode() : 0);
                return result;
            }
        }

        /**
         * Schedule text with a language tag. It is copied through its copy constructor and its
         * clone method.
         */
        public static class XDScheduleDescription implements Parcelable {

            @SerializedName("lang")
            public String language;

            @SerializedName("desc")
            public String description;

            /**
             * Copies both strings; used by XDSchedule's copy constructor and by clone.
             */
            public XDScheduleDescription(XDScheduleDescription description) {
                this.language = description.language;
                this.description = description.description;
            }

            @Override
            public XDScheduleDescription clone() {
                return new XDScheduleDescription(this);
            }

            public static final Parcelable.Creator<XDScheduleDescription> CREATOR = new Parcelable.Creator<XDScheduleDescription>() {
                @Override
                public XDScheduleDescription createFromParcel(Parcel source) {
                    return new XDScheduleDescription(source);
                }

                @Override
                public XDScheduleDescription[] newArray(int size) {
                    return new XDScheduleDescription[size];
                }
            };

            @Override
            public final int describeContents() {
                return 0;
            }

            @SuppressWarnings("SimplifiableIfStatement")
            @Override
            public final boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                XDScheduleDescription that = (XDScheduleDescription) o;

                if (language != null ? !language.equals(that.language) : that.language != null)
                    return false;
                return description != null ? description.equals(that.description) : that.description == null;

            }

            @Override
            public final int hashCode() {
                int result = language != null ? language.hashCode() : 0;
                result = 31 * result + (description != null ? description.hashCode() : 0);
                return result;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.language);
                dest.writeString(this.description);
            }

            public XDScheduleDescription(Parcel in) {
                this.language = in.readString();
                this.description = in.readString();
            }
        }

        /**
         * Empty schedule with every time string null; XDIncident's copy constructor uses it when
         * no schedule exists.
         */
        public XDSchedule() {
        }

        /**
         * Nested recurrence and description objects are copied; strings and booleans are copied by
         * value or by immutable reference.
         */
        public XDSchedule(XDSchedule schedule) {
            this.planned = schedule.planned;
            this.advanceWarning = schedule.advanceWarning;
            this.recurrence = schedule.recurrence == null ? null : new XDRecurrence(schedule.recurrence);
            this.occurrenceStartTime = schedule.occurrenceStartTime;
            this.occurrenceEndTime = schedule.occurrenceEndTime;
            this.startTime = schedule.startTime;
            this.endTime = schedule.endTime;
            this.scheduleDescriptions = schedule.scheduleDescriptions == null ? null : new XDScheduleDescription(schedule.scheduleDescriptions);
        }

        @Override
        public XDSchedule clone() {
            return new XDSchedule(this);
        }

        public static final Parcelable.Creator<XDSchedule> CREATOR = new Parcelable.Creator<XDSchedule>() {
            @Override
            public XDSchedule createFromParcel(Parcel source) {
                return new XDSchedule(source);
            }

            @Override
            public XDSchedule[] newArray(int size) {
                return new XDSchedule[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Uses ParcelableUtils helpers for every field, and the Parcel constructor reads them back
         * in exactly this order with the matching helpers.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeBoolean(dest, this.planned);
            ParcelableUtils.writeBoolean(dest, this.advanceWarning);
            ParcelableUtils.writeParcelable(dest, flags, this.recurrence);
            ParcelableUtils.writeString(dest, this.occurrenceStartTime);
            ParcelableUtils.writeString(dest, this.occurrenceEndTime);
            ParcelableUtils.writeString(dest, this.startTime);
            ParcelableUtils.writeString(dest, this.endTime);
            ParcelableUtils.writeParcelable(dest, flags, this.scheduleDescriptions);
        }

        /**
         * Must read in the order writeToParcel writes: the two booleans, then the recurrence, the
         * four time strings, and the descriptions.
         */
        public XDSchedule(Parcel in) {
            this.planned = ParcelableUtils.readBoolean(in);
            this.advanceWarning = ParcelableUtils.readBoolean(in);
            this.recurrence = ParcelableUtils.readParcelable(in, XDRecurrence.class.getClassLoader());
            this.occurrenceStartTime = ParcelableUtils.readString(in);
            this.occurrenceEndTime = ParcelableUtils.readString(in);
            this.startTime = ParcelableUtils.readString(in);
            this.endTime = ParcelableUtils.readString(in);
            this.scheduleDescriptions = ParcelableUtils.readParcelable(in, XDScheduleDescription.class.getClassLoader());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDSchedule schedule = (XDSchedule) o;

            // Compares every field, including the raw time strings, so equal text is required even
            // when two strings would parse to the same moment.
            if (planned != schedule.planned) return false;
            if (advanceWarning != schedule.advanceWarning) return false;
            if (recurrence != null ? !recurrence.equals(schedule.recurrence) : schedule.recurrence != null)
                return false;
            if (occurrenceStartTime != null ? !occurrenceStartTime.equals(schedule.occurrenceStartTime) : schedule.occurrenceStartTime != null)
                return false;
            if (occurrenceEndTime != null ? !occurrenceEndTime.equals(schedule.occurrenceEndTime) : schedule.occurrenceEndTime != null)
                return false;
            if (startTime != null ? !startTime.equals(schedule.startTime) : schedule.startTime != null)
                return false;
            if (endTime != null ? !endTime.equals(schedule.endTime) : schedule.endTime != null)
                return false;

            return scheduleDescriptions != null ? scheduleDescriptions.equals(schedule.scheduleDescriptions) : schedule.scheduleDescriptions == null;
        }

        @Override
        public int hashCode() {
            int result = (planned ? 1 : 0);
            result = 31 * result + (advanceWarning ? 1 : 0);
            result = 31 * result + (recurrence != null ? recurrence.hashCode() : 0);
            result = 31 * result + (occurrenceStartTime != null ? occurrenceStartTime.hashCode() : 0);
            result = 31 * result + (occurrenceEndTime != null ? occurrenceEndTime.hashCode() : 0);
            result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
            result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
            result = 31 * result + (scheduleDescriptions != null ? scheduleDescriptions.hashCode() : 0);
            return result;
        }
    }

    /**
     * One typed text. XDIncident's getters match its type against "short", "long" and
     * "text-to-speech", ignoring case.
     */
    public static final class XDDescription implements Parcelable, Cloneable {

        public XDDescription(XDDescription description) {
            // Copy constructor through the getters; all three fields are immutable strings, so the
            // copy is independent.
            this(description.getDescriptionType(), description.getLanguage(), description.getDescription());
        }

        @Override
        public XDDescription clone() {
            return new XDDescription(this);
        }

        public static final Parcelable.Creator<XDDescription> CREATOR = new Parcelable.Creator<XDDescription>() {
            @Override
            public XDDescription createFromParcel(Parcel source) {
                return new XDDescription(source);
            }

            @Override
            public XDDescription[] newArray(int size) {
                return new XDDescription[size];
            }
        };

        @SerializedName("type")
        public String descriptionType;

        @SerializedName("lang")
        public String language;

        @SerializedName("desc")
        public String description;

        /**
         * Stores the values as given; nothing here checks the type or language strings.
         */
        public XDDescription(String descriptionType, String language, String description) {
            this.descriptionType = descriptionType;
            this.language = language;
            this.description = description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.descriptionType);
            dest.writeString(this.language);
            dest.writeString(this.description);
        }

        public XDDescription(Parcel in) {
            this.descriptionType = in.readString();
            this.language = in.readString();
            this.description = in.readString();
        }

        public String getDescriptionType() {
            return descriptionType;
        }

        public String getLanguage() {
            return language;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDDescription that = (XDDescription) o;

            if (descriptionType != null ? !descriptionType.equals(that.descriptionType) : that.descriptionType != null)
                return false;
            if (language != null ? !language.equals(that.language) : that.language != null)
                return false;
            return description != null ? description.equals(that.description) : that.description == null;

        }

        @Override
        public int hashCode() {
            int result = descriptionType != null ? descriptionType.hashCode() : 0;
            result = 31 * result + (language != null ? language.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            return result;
        }
    }

    /**
     * Location block; XDIncident's copy constructor always creates a fresh default one.
     */
    public static final class XDLocation implements Parcelable {

        /**
         * Defaults: no country or direction, not bidirectional, and an empty segment list.
         */
        public XDLocation() {
            countryCode = null;
            direction = null;
            biDirectional = false;
            // Segments are untyped objects; after a Parcel round trip they sit in an ArrayList
            // instead of this LinkedList.
            segments = new LinkedList<Object>();
        }

        @SerializedName("countryCode")
        public String countryCode;

        @SerializedName("direction")
        public String direction;

        @SerializedName("biDirectional")
        public boolean biDirectional;

        @SerializedName("segments")
        public List<Object> segments;

        public static final Parcelable.Creator<XDLocation> CREATOR = new Parcelable.Creator<XDLocation>() {
            @Override
            public XDLocation createFromParcel(Parcel source) {
                return new XDLocation(source);
            }

            @Override
            public XDLocation[] newArray(int size) {
                return new XDLocation[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.countryCode);
            dest.writeString(this.direction);
            dest.writeByte(this.biDirectional ? (byte) 1 : (byte) 0);
            // Written with the generic writeList, so each segment must be a value type that Parcel
            // can write.
            dest.writeList(this.segments);
        }

        public XDLocation(Parcel in) {
            this.countryCode = in.readString();
            this.direction = in.readString();
            this.biDirectional = in.readByte() != 0;
            this.segments = new ArrayList<Object>();
            // A null class loader means only types Parcel resolves with the default loader can be
            // read back.
            in.readList(this.segments, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            XDLocation that = (XDLocation) o;

            if (biDirectional != that.biDirectional) return false;
            if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null)
                return false;
            if (direction != null ? !direction.equals(that.direction) : that.direction != null)
                return false;
            // List.equals compares elements in order regardless of the list class, so a LinkedList
            // and an ArrayList with the same segments are equal.
            return segments != null ? segments.equals(that.segments) : that.segments == null;

        }

        @Override
        public int hashCode() {
            int result = countryCode != null ? countryCode.hashCode() : 0;
            result = 31 * result + (direction != null ? direction.hashCode() : 0);
            result = 31 * result + (biDirectional ? 1 : 0);
            // List.hashCode depends only on the elements in order, which keeps it consistent with
            // equals across both list classes.
            result = 31 * result + (segments != null ? segments.hashCode() : 0);
            return result;
        }
    }
}
