/*
 * Defines the abstract traffic incident model: enums for integer-coded type and severity, an enum
 * of labelled directions, and abstract Parcelable holders for delay impact, structured
 * description, contributor and community data. Concrete subclasses supply every value through the
 * abstract getters. The final and overridden methods here are built only from those getters, so
 * location choice, the community check, equality, hashing and JSON output all follow whatever a
 * subclass returns. getLocation picks the first tail point for congestion and otherwise the
 * default location. equals and hashCode walk the same set of getters, so equal incidents hash
 * alike.
 */
package com.jalteren.sdk.model;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;

/**
 * This is top level class for incident representation
 *
 */
abstract public class Incident extends Bearing implements Parcelable {

    /**
     * Incident type
     */
    public enum IncidentType {
        /**
         * Declaration order is not code order (WEATHER, code 5, comes after HAZARD, code 8), so
         * ordinal(), compareTo() and values() follow this list and not the numeric codes; use
         * value for the code.
         */
        CONSTRUCTION(1),
        EVENT(2),
        CONGESTION(3),
        ACCIDENT(4),
        POLICE(6),
        ROAD_CLOSURE(7),
        LANE_CLOSURE(9),
        HAZARD(8),
        WEATHER(5),
        DANGEROUS_SLOWDOWN(999),
        UNKNOWN(-1);

        public final int value;

        IncidentType(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String) with a lookup by numeric code. Any code not
         * listed, for example 0 or 10, falls out of the switch and yields UNKNOWN, so this method
         * never returns null.
         */
        public static IncidentType valueOf(int value) {
            switch (value) {
                case 1:
                    return CONSTRUCTION;
                case 2:
                    return EVENT;
                case 3:
                    return CONGESTION;
                case 4:
                    return ACCIDENT;
                case 6:
                    return POLICE;
                case 7:
                    return ROAD_CLOSURE;
                case 9:
                    return LANE_CLOSURE;
                case 8:
                    return HAZARD;
                case 5:
                    return WEATHER;
                case 999:
                    return DANGEROUS_SLOWDOWN;
                case -1:
                    return UNKNOWN;
            }
            return UNKNOWN;
        }
    }

    /**
     * Incident severity type
     */
    public enum IncidentSeverity {
        /**
         * Codes run from 0 to 4 in declaration order, so here ordinal() equals value and enum
         * compareTo agrees with compare below.
         */
        MINIMAL_IMPACT(0),
        LOW_IMPACT(1),
        MODERATE_IMPACT(2),
        HIGH_IMPACT(3),
        SEVERE_IMPACT(4);

        public final int value;

        IncidentSeverity(int value) {
            this.value = value;
        }

        // compares two severities by their values
        public static int compare(IncidentSeverity v1, IncidentSeverity v2) {
            // Returns the difference of the codes, and its sign gives the order:
            // compare(HIGH_IMPACT, LOW_IMPACT) is 3 - 1 = 2, so positive means v1 has the higher
            // code. The codes are small, so the subtraction cannot overflow, but a null argument
            // throws NullPointerException.
            return v1.value - v2.value;
        }

        public static IncidentSeverity valueOf(int val) {

            // Scans the five constants one by one. Unlike IncidentType.valueOf(int), an unmatched
            // code such as 5 or -1 returns null here, so callers must check the result before
            // using it.
            for (IncidentSeverity t : IncidentSeverity.values()) {
                if (t.value == val) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Incident direction
     */
    public enum IncidentDirection {
        /**
         * Each constant carries a display label, and toString returns that label ("both ways" for
         * BOTH_WAYS). The inherited name() and Enum.valueOf still use the constant identifier, so
         * a label cannot be passed back to valueOf.
         */
        NORTHBOUND("NorthBound"),
        SOUTHBOUND("SouthBound"),
        EASTBOUND("EastBound"),
        WESTBOUND("WestBound"),
        UNKNOWN("Unknown"),
        BOTH_WAYS("both ways"),
        NONE("None");

        /**
         * This field shares its spelling with Enum.name() but is a separate field: reading .name
         * gives "NorthBound", while calling name() gives "NORTHBOUND".
         */
        public String name;

        IncidentDirection(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Unique identifier
     */
    public abstract long getId();

    /**
     * Incident source
     */
    public abstract String getSource();

    /**
     * Incident type
     */
    public abstract IncidentType getType();

    /**
     * Incident severity
     */
    public abstract IncidentSeverity getSeverity();

    /**
     * Formatted user friendly short description
     */
    public abstract String getShortDescription();

    /**
     * Formatted user friendly full description
     */
    public abstract String getFullDescription();

    /**
     * Incident start time
     */
    public abstract Date getStartTime();

    /**
     * Incident end time
     */
    public abstract Date getEndTime();

    /**
     * getLocation uses element 0 of this list for congestion incidents, and equals compares the
     * whole list in order.
     */
    public abstract List<GeoPoint> getTails();

    public abstract GeoPoint getHead();

    /**
     * Last detour points
     */
    public abstract List<GeoPoint> getLastDetourPoints();

    /**
     * Is incident impacting
     */
    public abstract boolean isImpacting();

    public abstract DelayImpact getDelayImpact();

    /**
     * Community content
     */
    public abstract Community getCommunity();

    /**
     * Compared as a plain int in equals and added to the hash unchanged.
     */
    public abstract int getVersion();

    /**
     * composed text information
     */
    public abstract ParameterizedDescription getParameterizedDescription();

    /**
     * JALTEREN event code (if exists)
     */
    public abstract Integer getEventCode();

    /*
     * @return default {@link GeoPoint} associated with incident
     */
    public abstract GeoPoint getDefaultLocation();

    /**
     * Final and always 0, so no subclass parcel can report file-descriptor contents.
     */
    @Override
    public final int describeContents() {
        return 0;
    }


    @Override
    public final GeoPoint getLocation() {

        GeoPoint location = null;
        // getType() must not return null here, because switching on a null enum reference throws
        // NullPointerException.
        switch (getType()) {

            // Only CONGESTION takes a type-specific location: the first tail point, when the list
            // is non-null and non-empty. Every other type leaves location null and drops to the
            // fallback.
            case CONGESTION:
                List<GeoPoint> tails = getTails();
                if (tails != null && tails.size() > 0) {
                    location = tails.get(0);
                }
                break;
        }

        // The fallback covers non-congestion types, congestion without tails and a null first
        // tail. For example, a CONGESTION incident with an empty tail list returns
        // getDefaultLocation().
        if (location == null) {
            location = getDefaultLocation();
        }

        return location;
    }

    /**
     * Holds the delay figures as abstract getters. Subclasses supply the four values and the
     * parcel writing, while equality and hashing are fixed here over those values.
     */
    abstract public static class DelayImpact implements Parcelable {

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * Distance
         */
        abstract public double getDistance();

        /**
         * Unimpacted travel time in minutes
         */
        abstract public double getFreeFlowMinutes();

        /**
         * @return Typical travel time in minutes
         */
        abstract public double getTypicalMinutes();

        /**
         * Whether the delay is abnormal
         *
         */
        abstract public boolean isAbnormal();

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Uses getClass() rather than instanceof, so two different DelayImpact subclasses are
            // never equal, even with identical values.
            if (getClass() != obj.getClass()) {
                return false;
            }
            DelayImpact other = (DelayImpact) obj;
            if (isAbnormal() != other.isAbnormal()) {
                return false;
            }
            // Doubles are compared by bit pattern, as Double.equals does, so NaN equals NaN but
            // 0.0 and -0.0 differ.
            if (Double.doubleToLongBits(getDistance()) != Double.doubleToLongBits(other.getDistance())) {
                return false;
            }
            if (Double.doubleToLongBits(getFreeFlowMinutes()) != Double.doubleToLongBits(other.getFreeFlowMinutes())) {
                return false;
            }
            if (Double.doubleToLongBits(getTypicalMinutes()) != Double.doubleToLongBits(other.getTypicalMinutes())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false. Each double
            // is folded to an int by XOR of its high and low 32 bits, so the hash uses exactly the
            // fields equals compares.
            result = prime * result + (isAbnormal() ? 1231 : 1237);
            long temp;
            temp = Double.doubleToLongBits(getDistance());
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(getFreeFlowMinutes());
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(getTypicalMinutes());
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

    }

    /**
     * Holds the structured text pieces of an incident as abstract getters. Equality and hashing
     * here cover the eleven String getters plus getEventCode, but not getIncidentDirection, so
     * only the raw direction string counts.
     */
    abstract public static class ParameterizedDescription implements Parcelable {

        abstract public String getDirection();

        abstract public IncidentDirection getIncidentDirection();

        abstract public int getEventCode();

        abstract public String getEventText();

        abstract public String getFromLocation();

        abstract public String getPosition1();

        abstract public String getPosition2();

        abstract public String getRoadName();

        abstract public String getToLocation();

        abstract public String getCrossroad1Name();

        abstract public String getCrossroad1TmcCode();

        abstract public String getCrossroad2Name();

        abstract public String getCrossroad2TmcCode();

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ParameterizedDescription other = (ParameterizedDescription) obj;
            // Each String field uses the same null-safe pattern: two nulls match, null against
            // non-null fails, and otherwise String.equals decides, so an empty string and null are
            // different.
            if (getDirection() == null) {
                if (other.getDirection() != null) {
                    return false;
                }
            } else if (!getDirection().equals(other.getDirection())) {
                return false;
            }
            if (getEventCode() != other.getEventCode()) {
                return false;
            }
            if (getEventText() == null) {
                if (other.getEventText() != null) {
                    return false;
                }
            } else if (!getEventText().equals(other.getEventText())) {
                return false;
            }
            if (getFromLocation() == null) {
                if (other.getFromLocation() != null) {
                    return false;
                }
            } else if (!getFromLocation().equals(other.getFromLocation())) {
                return false;
            }
            if (getPosition1() == null) {
                if (other.getPosition1() != null) {
                    return false;
                }
            } else if (!getPosition1().equals(other.getPosition1())) {
                return false;
            }
            if (getPosition2() == null) {
                if (other.getPosition2() != null) {
                    return false;
                }
            } else if (!getPosition2().equals(other.getPosition2())) {
                return false;
            }
            if (getRoadName() == null) {
                if (other.getRoadName() != null) {
                    return false;
                }
            } else if (!getRoadName().equals(other.getRoadName())) {
                return false;
            }
            if (getToLocation() == null) {
                if (other.getToLocation() != null) {
                    return false;
                }
            } else if (!getToLocation().equals(other.getToLocation())) {
                return false;
            }
            if (getCrossroad1Name() == null) {
                if (other.getCrossroad1Name() != null) {
                    return false;
                }
            } else if (!getCrossroad1Name().equals(other.getCrossroad1Name())) {
                return false;
            }
            if (getCrossroad1TmcCode() == null) {
                if (other.getCrossroad1TmcCode() != null) {
                    return false;
                }
            } else if (!getCrossroad1TmcCode().equals(other.getCrossroad1TmcCode())) {
                return false;
            }
            if (getCrossroad2Name() == null) {
                if (other.getCrossroad2Name() != null) {
                    return false;
                }
            } else if (!getCrossroad2Name().equals(other.getCrossroad2Name())) {
                return false;
            }
            if (getCrossroad2TmcCode() == null) {
                if (other.getCrossroad2TmcCode() != null) {
                    return false;
                }
            } else if (!getCrossroad2TmcCode().equals(other.getCrossroad2TmcCode())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((getDirection() == null) ? 0 : getDirection().hashCode());
            // The int event code is added directly; the other terms use 0 for null, matching how
            // equals treats null.
            result = prime * result + getEventCode();
            result = prime * result + ((getEventText() == null) ? 0 : getEventText().hashCode());
            result = prime * result + ((getFromLocation() == null) ? 0 : getFromLocation().hashCode());
            result = prime * result + ((getPosition1() == null) ? 0 : getPosition1().hashCode());
            result = prime * result + ((getPosition2() == null) ? 0 : getPosition2().hashCode());
            result = prime * result + ((getRoadName() == null) ? 0 : getRoadName().hashCode());
            result = prime * result + ((getToLocation() == null) ? 0 : getToLocation().hashCode());
            result = prime * result + ((getCrossroad1Name() == null) ? 0 : getCrossroad1Name().hashCode());
            result = prime * result + ((getCrossroad1TmcCode() == null) ? 0 : getCrossroad1TmcCode().hashCode());
            result = prime * result + ((getCrossroad2Name() == null) ? 0 : getCrossroad2Name().hashCode());
            result = prime * result + ((getCrossroad2TmcCode() == null) ? 0 : getCrossroad2TmcCode().hashCode());
            return result;
        }
    }

    /**
     * Holds contributor details. clone is redeclared public and abstract with a covariant return,
     * so every concrete subclass must supply its own copy logic.
     */
    abstract public static class Contributor implements Parcelable, Cloneable {

        @Override
        abstract public Contributor clone();

        abstract public boolean isReporter();

        abstract public String getName();

        abstract public String getTrustLevel();

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            // A contributor is matched on the reporter flag, name and trust level; the same three
            // feed hashCode, with 1231/1237 for the flag.
            Contributor other = (Contributor) obj;
            if (isReporter() != other.isReporter()) {
                return false;
            }
            if (getName() == null) {
                if (other.getName() != null) {
                    return false;
                }
            } else if (!getName().equals(other.getName())) {
                return false;
            }
            if (getTrustLevel() == null) {
                if (other.getTrustLevel() != null) {
                    return false;
                }
            } else if (!getTrustLevel().equals(other.getTrustLevel())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (isReporter() ? 1231 : 1237);
            result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
            result = prime * result + ((getTrustLevel() == null) ? 0 : getTrustLevel().hashCode());
            return result;
        }
    }

    /**
     * Pairs an accuracy string with a Contributor, and like Contributor it must implement its own
     * public clone.
     */
    abstract public static class Community implements Parcelable, Cloneable {

        abstract public String getAccuracy();

        abstract public Contributor getContributor();

        @Override
        abstract public Community clone();

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Community other = (Community) obj;
            if (getAccuracy() == null) {
                if (other.getAccuracy() != null) {
                    return false;
                }
            } else if (!getAccuracy().equals(other.getAccuracy())) {
                return false;
            }
            // Contributor comparison delegates to Contributor.equals and so inherits its getClass
            // check: contributors of different subclasses make the communities unequal.
            if (getContributor() == null) {
                if (other.getContributor() != null) {
                    return false;
                }
            } else if (!getContributor().equals(other.getContributor())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((getAccuracy() == null) ? 0 : getAccuracy().hashCode());
            result = prime * result + ((getContributor() == null) ? 0 : getContributor().hashCode());
            return result;
        }

    }

    /*
     * @return if this incident was reported by UGI community volunteer
     */
    public final boolean isUgi() {

        // When the community or its contributor is missing, the result falls back to the source
        // string: true only when it is non-empty and equals "Community" ignoring case. For
        // example, "COMMUNITY" gives true and null gives false, since TextUtils.isEmpty covers
        // both null and "". getCommunity() is called several times, so this relies on it returning
        // the same object each time.
        if (getCommunity()==null || getCommunity().getContributor()==null) {

            return !TextUtils.isEmpty(getSource()) && getSource().equalsIgnoreCase("Community");
        }

        // When a contributor is present the source is ignored: the result is true exactly when the
        // contributor name is non-empty.
        return !TextUtils.isEmpty(getCommunity().getContributor().getName());
    }


    /**
     * The exact runtime class must match. After that, every abstract getter except
     * getDefaultLocation is compared, plus the inherited getLatitude and getLongitude, so the
     * fallback that getLocation may return plays no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }
        Incident other = (Incident) obj;
        if (getCommunity() == null) {
            if (other.getCommunity() != null){
                return false;
            }
        } else if (!getCommunity().equals(other.getCommunity())){
            return false;
        }
        if (getDelayImpact() == null) {
            if (other.getDelayImpact() != null){
                return false;
            }
        } else if (!getDelayImpact().equals(other.getDelayImpact())){
            return false;
        }
        if (getEndTime() == null) {
            if (other.getEndTime() != null){
                return false;
            }
        } else if (!getEndTime().equals(other.getEndTime())){
            return false;
        }
        // The event code is a nullable Integer, so Integer.equals is used instead of ==, which
        // would compare boxed references.
        if (getEventCode() == null) {
            if (other.getEventCode() != null){
                return false;
            }
        } else if (!getEventCode().equals(other.getEventCode())){
            return false;
        }
        if (getFullDescription() == null) {
            if (other.getFullDescription() != null){
                return false;
            }
        } else if (!getFullDescription().equals(other.getFullDescription())){
            return false;
        }
        if (getHead() == null) {
            if (other.getHead() != null){
                return false;
            }
        } else if (!getHead().equals(other.getHead())){
            return false;
        }
        if (getId() != other.getId()){
            return false;
        }
        if (isImpacting() != other.isImpacting()){
            return false;
        }
        // Point lists compare with List.equals: same size and equal element by element in order,
        // so the same points in another order make the incidents unequal.
        if (getLastDetourPoints() == null) {
            if (other.getLastDetourPoints() != null){
                return false;
            }
        } else if (!getLastDetourPoints().equals(other.getLastDetourPoints())){
            return false;
        }
        // Coordinates come from the inherited getters and are matched by bit pattern, so NaN
        // equals NaN and 0.0 differs from -0.0.
        if (Double.doubleToLongBits(getLatitude()) != Double.doubleToLongBits(other.getLatitude())){
            return false;
        }
        if (Double.doubleToLongBits(getLongitude()) != Double.doubleToLongBits(other.getLongitude())){
            return false;
        }
        if (getParameterizedDescription() == null) {
            if (other.getParameterizedDescription() != null){
                return false;
            }
        } else if (!getParameterizedDescription().equals(other.getParameterizedDescription())){
            return false;
        }
        // Enums compare by identity, and != also handles a null on either side without throwing.
        if (getSeverity() != other.getSeverity()){
            return false;
        }
        if (getShortDescription() == null) {
            if (other.getShortDescription() != null){
                return false;
            }
        } else if (!getShortDescription().equals(other.getShortDescription())){
            return false;
        }
        if (getSource() == null) {
            if (other.getSource() != null){
                return false;
            }
        } else if (!getSource().equals(other.getSource())){
            return false;
        }
        if (getStartTime() == null) {
            if (other.getStartTime() != null){
                return false;
            }
        } else if (!getStartTime().equals(other.getStartTime())){
            return false;
        }
        if (getTails() == null) {
            if (other.getTails() != null){
                return false;
            }
        } else if (!getTails().equals(other.getTails())){
            return false;
        }
        if (getType() != other.getType()) {
            return false;
        }
        if (getVersion() != other.getVersion()){
            return false;
        }
        return true;
    }

    /**
     * Combines, in a fixed order, the same nineteen values that equals compares, multiplying by 31
     * at each step. Null references contribute 0, the id is folded by XOR of its two halves and
     * the boolean uses 1231/1237.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getCommunity() == null) ? 0 : getCommunity().hashCode());
        result = prime * result + ((getDelayImpact() == null) ? 0 : getDelayImpact().hashCode());
        result = prime * result + ((getEndTime() == null) ? 0 : getEndTime().hashCode());
        result = prime * result + ((getEventCode() == null) ? 0 : getEventCode().hashCode());
        result = prime * result + ((getFullDescription() == null) ? 0 : getFullDescription().hashCode());
        result = prime * result + ((getHead() == null) ? 0 : getHead().hashCode());
        result = prime * result + (int) (getId() ^ (getId() >>> 32));
        result = prime * result + (isImpacting() ? 1231 : 1237);
        result = prime * result + ((getLastDetourPoints() == null) ? 0 : getLastDetourPoints().hashCode());
        long temp;
        temp = Double.doubleToLongBits(getLatitude());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getLongitude());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((getParameterizedDescription() == null) ? 0 : getParameterizedDescription().hashCode());
        result = prime * result + ((getSeverity() == null) ? 0 : getSeverity().hashCode());
        result = prime * result + ((getShortDescription() == null) ? 0 : getShortDescription().hashCode());
        result = prime * result + ((getSource() == null) ? 0 : getSource().hashCode());
        result = prime * result + ((getStartTime() == null) ? 0 : getStartTime().hashCode());
        result = prime * result + ((getTails() == null) ? 0 : getTails().hashCode());
        result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
        result = prime * result + getVersion();
        return result;
    }

    /**
     * Serializes this incident to JSON
     */
    @Override
    public String toString() {
        // Gson serializes the concrete subclass's fields by reflection.
        // serializeSpecialFloatingPointValues lets NaN or infinite doubles be written instead of
        // Gson throwing IllegalArgumentException. A new Gson is built on every call.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues()
                .create();
        return gson.toJson(this);
    }
}
