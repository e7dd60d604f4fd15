/*
 * Models one traffic incident and keeps it in step across the several ways it is built and
 * exported. Its fields are filled by the XML tag and attribute callbacks, by the Bundle
 * constructor (the counterpart of writeToIntent's extras), by the user-report constructor, or by
 * the Parcel constructor (the counterpart of writeToParcel). Display code then reads the title,
 * description, type label and pin icon through Resources, and location code measures distance and
 * bearing to the user. The Location, expiration date, report date and formatted times are each
 * built on first use and cached, so later edits to the coordinates or time strings are not
 * reflected.
 */
package com.jalteren.lib.connectedservices.entities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.xml.CreateNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class IncidentObject extends CreateNew implements Comparable<IncidentObject>, Parcelable {

    private static final String TAG = IncidentObject.class.getSimpleName();

    /**
     * Incident type codes stored in type; value 5 has no constant, so it falls to the default
     * branches of getIncidentType and getAlertIcon.
     */
    public static final int JALTERENIncidentTypeConstruction = 1;
    public static final int JALTERENIncidentTypeEvent = 2;
    public static final int JALTERENIncidentTypeCongestion = 3;
    public static final int JALTERENIncidentTypeAccidents = 4;
    public static final int JALTERENIncidentPoliceTrap = 6;
    public static final int JALTERENIncidentCameraTrap = 7;
    public static final int JALTERENIncidentHazard = 8;

    public String tmc;
    public boolean createdByUser = false;

    /**
     * TMC codes, filled one per TMC element by setValueFromAttribute or setTmcs; exported as a
     * String[] under "tmcs" by writeToIntent and as a list by writeToParcel.
     */
    public ArrayList<String> Tmcs = new ArrayList<String>();

    public String contributorName = "";
    public String contributorTrustLevel = "";

    public String confirmation = "";
    /**
     * Threshold for match, compared against the sum of the absolute latitude and longitude
     * differences in degrees, not a true distance.
     */
    private final double MATCH_PROXIMITY_ARCDEG = 0.0001; // Between the incidents same type
    private Date expirationDate;

    private Date reportDate;

    /**
     * Set by convertDates so the two formatted-time getters format startTime and endTime only
     * once.
     */
    private boolean areDatesConverted;

    public String roadName;
    public String shortDesc;
    public String fullDesc;
    public int type;
    public String startTime;
    public double expectedBackupMiles;
    public String endTime;
    public int id;
    public String eventText;
    public String eventCode;
    public Integer eventCodeInt;
    public int severity;
    public String version;
    /**
     * Meters to a reference point, set only by setDistance; compareTo sorts on it, so it must be
     * set on every instance before sorting.
     */
    public double distance;
    public String position1;
    public String position2;
    public String impacting;
    public String directions;
    public String crossroad1;
    public String crossroad2;
    public String accuracy;

    public IncidentObject() {
        roadName = "";
        shortDesc = "";
        fullDesc = "";
    }

    /**
     * Rebuilds an incident from the key names that writeToIntent uses; coordinates arrive as
     * integer microdegrees, so 52370216 becomes 52.370216.
     */
    public IncidentObject(Bundle b) {
        int lat = b.getInt("latitude");
        int lon = b.getInt("longitude");
        latitude = lat / 1E6;
        longitude = lon / 1E6;

        type = b.getInt("type");
        roadName = b.getString("roadname");
        startTime = b.getString("startTime");
        fullDesc = b.getString("fullDesc");
        expectedDelay = b.getDouble("expectedDelay");
        expectedBackupMiles = b.getDouble("expectedBackup");
        contributorName = b.getString("contributorName");
        contributorTrustLevel = b.getString("contributorTrustLevel");
        reportedTime = b.getString("reportedTime");
        endTime = b.getString("endTime");
        reportedTime = b.getString("reportedTime");
        id = b.getInt("id");
        shortDesc = b.getString("shortDesc");
        eventText = b.getString("eventText");
        eventCode = b.getString("eventCode");
        // getInt returns 0 for a missing key, so eventCodeInt is never null after this
        // constructor.
        eventCodeInt = b.getInt("eventCodeInt");
        severity = b.getInt("severity");
        version = b.getString("version");

        // The "tmcs" key is optional; without it Tmcs keeps its empty initial list rather than
        // becoming null.
        if (b.containsKey("tmcs")) {
            String[] array = b.getStringArray("tmcs");
            Tmcs = new ArrayList<String>(Arrays.asList(array));
        }
    }

    /**
     * Builds an incident reported from the device; the one Date fills both reportedTime and
     * startTime as the same ISO string, which lets getDescription show a reported-at line for
     * police traps and hazards.
     */
    public IncidentObject(int IncidentType, String shortDescription, String roadName,
                          String userGuid, String contributorReliability,
                          double latitude, double longitude, Date time) {
        this.latitude = latitude;
        this.longitude = longitude;
        fullDesc = shortDescription;
        this.type = IncidentType;
        this.roadName = roadName;
        contributorName = userGuid;
        contributorTrustLevel = contributorReliability;
        reportedTime = DateUtils.ISOStringFromDate(time);
        startTime = reportedTime;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them (ints, doubles, the boolean
     * array, the list, then strings); reordering either side shifts every following value.
     */
    public IncidentObject(final Parcel in) {
        type = in.readInt();
        severity = in.readInt();
        id = in.readInt();
        eventCodeInt = in.readInt();
        longitude = in.readDouble();
        latitude = in.readDouble();
        expectedBackupMiles = in.readDouble();
        expectedDelay = in.readDouble();
        distance = in.readDouble();
        // writeToParcel packs createdByUser into a one-element array, so the array read back must
        // also have length one.
        boolean[] myBooleanArray = new boolean[1];
        in.readBooleanArray(myBooleanArray);
        createdByUser = myBooleanArray[0];
        in.readList(Tmcs, null);

        version = in.readString();
        startTime = in.readString();
        shortDesc = in.readString();
        roadName = in.readString();
        reportedTime = in.readString();
        position1 = in.readString();
        position2 = in.readString();
        impacting = in.readString();
        fullDesc = in.readString();
        eventText = in.readString();
        eventCode = in.readString();
        endTime = in.readString();
        directions = in.readString();
        crossroad1 = in.readString();
        crossroad2 = in.readString();
        contributorTrustLevel = in.readString();
        contributorName = in.readString();
        confirmation = in.readString();
        accuracy = in.readString();
    }

    /**
     * Copies every public data field into a fresh instance and gives it its own Tmcs list; the
     * cached Location, parsed dates and formatted times are not copied, so the copy rebuilds them
     * on first use.
     */
    public IncidentObject clone() {
        IncidentObject retVal = new IncidentObject();
        retVal.accuracy = this.accuracy;
        retVal.confirmation = this.confirmation;
        retVal.contributorName = this.contributorName;
        retVal.contributorTrustLevel = this.contributorTrustLevel;
        retVal.createdByUser = this.createdByUser;
        retVal.crossroad1 = this.crossroad1;
        retVal.crossroad2 = this.crossroad2;
        retVal.directions = this.directions;
        retVal.distance = this.distance;
        retVal.endTime = this.endTime;
        retVal.eventCode = this.eventCode;
        retVal.eventCodeInt = this.eventCodeInt;
        retVal.eventText = this.eventText;
        retVal.expectedDelay = this.expectedDelay;
        retVal.expectedBackupMiles = this.expectedBackupMiles;
        retVal.fullDesc = this.fullDesc;
        retVal.id = this.id;
        retVal.impacting = this.impacting;
        retVal.latitude = this.latitude;
        retVal.longitude = this.longitude;
        retVal.position1 = this.position1;
        retVal.position2 = this.position2;
        retVal.reportedTime = this.reportedTime;
        retVal.roadName = this.roadName;
        retVal.severity = this.severity;
        retVal.shortDesc = this.shortDesc;
        retVal.startTime = this.startTime;
        retVal.Tmcs = (ArrayList<String>) this.Tmcs.clone();
        retVal.type = this.type;
        retVal.version = this.version;

        return retVal;
    }

    /**
     * Identity rests on id alone, consistent with hashCode; match is the looser test that also
     * accepts nearby incidents of the same type.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && (obj == this || (obj instanceof IncidentObject && this.id == ((IncidentObject) obj).id));
    }

    @Override
    public int hashCode() {
        return id;
    }

    public CreateNew create() {
        return new IncidentObject();
    }

    public String getXMLTag() {
        return "Jalteren.Incidents.Incident";
    }

    /**
     * Handles element text: each tag matches case-insensitively either as the full dotted path or
     * as its last segment, and false is returned when no branch claims the tag.
     */
    public boolean setValue(String tag, String strValue) {
        if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ShortDesc") || tag.equalsIgnoreCase("ShortDesc")) {
            shortDesc = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.FullDesc") || tag.equalsIgnoreCase("FullDesc")) {
            fullDesc = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ParameterizedDescription.EventText") || tag.equalsIgnoreCase("EventText")) {
            eventText = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ParameterizedDescription.RoadName") || tag.equalsIgnoreCase("RoadName")) {
            roadName = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ParameterizedDescription.Direction") || tag.equalsIgnoreCase("Direction")) {
            directions = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ParameterizedDescription.Crossroad1") || tag.equalsIgnoreCase("Crossroad1")) {
            crossroad1 = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ParameterizedDescription.Crossroad2") || tag.equalsIgnoreCase("Crossroad2")) {
            crossroad2 = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ParameterizedDescription.Position1") || tag.equalsIgnoreCase("Position1")) {
            position1 = strValue;
        } else if (tag.equalsIgnoreCase("Jalteren.Incidents.Incident.ParameterizedDescription.Position2") || tag.equalsIgnoreCase("Position2")) {
            position2 = strValue;
        } else
            return false;
        return true;
    }

    /**
     * Handles attributes, matched case-sensitively on element path and attribute name. For the
     * TMC, Community, Contributor and DelayImpact elements it returns true even when the attribute
     * is not one it stores.
     */
    public boolean setValueFromAttribute(String element, String attribute, String strValue) {
        int i = 0;

        if (element.equals("Jalteren.Incidents.Incident") || element.equals("Incident")) {
            if (attribute.equals("id")) {
                id = ParseUtils.parseIntSafe(strValue, i);
            } else if (attribute.equals("version")) {
                version = strValue;
            } else if (attribute.equals("type")) {
                type = ParseUtils.parseIntSafe(strValue, i);
            } else if (attribute.equals("severity")) {
                severity = ParseUtils.parseIntSafe(strValue, i);
            } else if (attribute.equals("eventCode")) {
                eventCode = strValue;
                // Integer.valueOf throws NumberFormatException on a non-numeric code, after
                // eventCode has already been assigned.
                eventCodeInt = Integer.valueOf(strValue);
            } else if (attribute.equals("latitude")) {
                latitude = Double.parseDouble(strValue);
            } else if (attribute.equals("longitude")) {
                longitude = Double.parseDouble(strValue);
            } else if (attribute.equals("impacting")) {
                impacting = strValue;
            } else if (attribute.equals("startTime")) {
                startTime = strValue;
            } else if (attribute.equals("endTime")) {
                endTime = strValue;
            } else
                return false;
        } else if (element.equals("Jalteren.Incidents.Incident.ParameterizedDescription")) {
            // Under ParameterizedDescription only the string eventCode is set; eventCodeInt keeps
            // whatever the Incident element gave it.
            if (attribute.equals("eventCode"))
                eventCode = strValue;
            else
                return false;
        } else if (element.equals("Jalteren.Incidents.Incident.TMCs.TMC")) {
            if (attribute.equals("code"))
                Tmcs.add(strValue);
        } else if (element.equals("Jalteren.Incidents.Incident.Community")) {
            if (attribute.equals("accuracy"))
                accuracy = strValue;
        } else if (element.equals("Jalteren.Incidents.Incident.Community.Contributor")) {
            if (attribute.equals("displayName"))
                contributorName = strValue;
            else if (attribute.equals("trustLevel"))
                contributorTrustLevel = strValue;
        } else if (element.equals("Jalteren.Incidents.Incident.DelayImpact")) {
            if (attribute.equals("fromTypicalMinutes")) {
                // DelayImpact's minutes become expectedDelay and its distance becomes
                // expectedBackupMiles.
                expectedDelay = Double.parseDouble(strValue);
            } else if (attribute.equals("distance")) {
                expectedBackupMiles = Double.parseDouble(strValue);
            }
        } else
            return false;
        return true;
    }


    public void setTmcs(String strValue) {
        Tmcs.add(strValue);
    }

    /**
     * Prefers the feed's eventText; police traps always use the localized type label instead, as
     * does any incident with empty eventText.
     */
    public String getTitle(Resources res) {
        String title = "";
        if (!TextUtils.isEmpty(eventText) && type != JALTERENIncidentPoliceTrap) {
            title = eventText;
        } else {
            title = getIncidentType(res);
        }
        return title;
    }

    /**
     * Defaults to shortDesc; police traps and hazards with a start time show a localized
     * reported-at text built by getReportedTime from startTime.
     */
    public String getDescription(Resources res) {
        String description = shortDesc;
        if ((type == IncidentObject.JALTERENIncidentPoliceTrap
                || type == IncidentObject.JALTERENIncidentHazard)
                && !TextUtils.isEmpty(startTime)
                ) {
            description =
                    res.getString(R.string.incident_reported_at_time, getReportedTime());
        }
        return description;
    }

    /**
     * Falls back to getDescription when fullDesc is null or empty.
     */
    public String getFullDescription(Resources res) {
        String description = "";
        if (!TextUtils.isEmpty(fullDesc)) {
            description = fullDesc;
        } else {
            description = getDescription(res);
        }
        return description;
    }

    public int getTypeCode() {
        return type;
    }

    /**
     * A road-closure event code takes precedence over type; otherwise type picks the label, and an
     * unknown type logs a warning and keeps the unknown label.
     */
    public String getIncidentType(Resources res) {
        String retVal = res.getString(R.string.incident_unknown);

        if (MapItemsUtils.isRoadClosure(eventCodeInt)) {
            retVal = res.getString(R.string.incident_road_closure);
        } else {
            switch (type) {
                case JALTERENIncidentTypeAccidents:
                    retVal = res.getString(R.string.incident_accident);
                    break;
                case JALTERENIncidentTypeCongestion:
                    retVal = res.getString(R.string.incident_congestion);
                    break;
                case JALTERENIncidentTypeEvent:
                    retVal = res.getString(R.string.incident_event);
                    break;
                case JALTERENIncidentTypeConstruction:
                    retVal = res.getString(R.string.incident_construction);
                    break;
                case JALTERENIncidentPoliceTrap:
                    retVal = res.getString(R.string.incident_police);
                    break;

                case JALTERENIncidentCameraTrap:
                    retVal = res.getString(R.string.incident_camera_redlight);
                    break;

                case JALTERENIncidentHazard:
                    retVal = res.getString(R.string.incident_hazard);
                    break;

                default:
                    JalterenDebug.LogW("Unknown incident type: " + type + " !!!");
                    break;
            }
        }
        return retVal;
    }

    /**
     * Unknown types keep the accident pin that retVal starts with.
     */
    public int getAlertIcon() {
        int retVal = R.drawable.map_icon_pin_accident;

        switch (type) {
            case JALTERENIncidentTypeAccidents:
                retVal = R.drawable.map_icon_pin_accident;
                break;
            case JALTERENIncidentTypeCongestion:
                retVal = R.drawable.map_icon_pin_congestion;
                break;
            case JALTERENIncidentTypeEvent:
                retVal = R.drawable.map_icon_pin_event;
                break;
            case JALTERENIncidentTypeConstruction:
                retVal = R.drawable.map_icon_pin_construction;
                break;
            case JALTERENIncidentPoliceTrap:
                retVal = R.drawable.map_icon_pin_police;
                break;

            case JALTERENIncidentCameraTrap:
                retVal = R.drawable.map_icon_pin_camera;
                break;

            case JALTERENIncidentHazard:
                retVal = R.drawable.map_icon_pin_hazard;
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Location.distanceBetween writes the distance in meters to res[0]; the other slots hold
     * bearings and are ignored.
     */
    public void setDistance(double latitude, double longitude) {
        float[] res = new float[3];
        Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, res);
        distance = res[0];
    }

    /**
     * Returns miles and, unlike setDistance, leaves the distance field unchanged.
     */
    public double getDistanceTo(Location userLocation) {
        float meters = userLocation.distanceTo(getLocation());
        return GeoUtils.metersToMi(meters);
    }

    /**
     * Difference between the user's heading and the compass direction to the incident. When the
     * two lie on opposite sides of north, the smaller one is raised by 360 first: a heading of 350
     * and an incident at 10 give |350 - 370| = 20 rather than 340.
     */
    public double getBearingAngle(final Location userLocation, final double directionInDegrees) {
        double incidentDirection = GeoUtils.compassDirectionFrom(userLocation, getLocation());
        double userDirection = directionInDegrees;

        if (userDirection > 270.0 && incidentDirection < 90.0) {
            incidentDirection += 360.0;
        } else if (incidentDirection > 270.0 && userDirection < 90.0) {
            userDirection += 360.0;
        }

        return Math.abs(userDirection - incidentDirection);
    }

    /**
     * Orders by distance only, so incidents with different ids but equal distance compare as 0.
     */
    @Override
    public int compareTo(IncidentObject it) {
        return (distance < it.distance) ? -1 : (distance > it.distance) ? 1 : 0;
    }

    /**
     * Degrees, set directly by the XML, Bundle, Parcel and user-report paths.
     */
    public double latitude;
    public double longitude;
    public GeoPoint getGeoPointLocation() {
        return GeoUtils.createGeoPoint(getLatitude(), getLongitude());
    }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude(){
        return longitude;
    }

    /**
     * Built once by getLocation; later changes to latitude or longitude do not update it.
     */
    private Location incidentLocation;
    public double expectedDelay;
    public String reportedTime;

    /**
     * eventCode serves as the Location's provider name; on first call the cached Location takes
     * the current coordinates.
     */
    public Location getLocation() {
        if (incidentLocation == null) {
            incidentLocation = new Location(eventCode);
            incidentLocation.setLatitude(latitude);
            incidentLocation.setLongitude(longitude);
        }
        return incidentLocation;
    }

    /**
     * Writes the extras that the Bundle constructor reads back. Coordinates are cast to integer
     * microdegrees, which truncates digits past the sixth decimal.
     */
    public void writeToIntent(Intent intent) {
        intent.putExtra("latitude", (int) (getLatitude() * 1E6));
        intent.putExtra("longitude", (int) (getLongitude() * 1E6));

        intent.putExtra("type", type);
        intent.putExtra("roadname", roadName);
        intent.putExtra("startTime", startTime);
        intent.putExtra("fullDesc", fullDesc);
        intent.putExtra("contributorName", contributorName);
        intent.putExtra("contributorTrustLevel", contributorTrustLevel);
        intent.putExtra("endTime", endTime);
        intent.putExtra("reportedTime", reportedTime);
        intent.putExtra("id", id);
        intent.putExtra("shortDesc", shortDesc);
        intent.putExtra("eventText", eventText);
        intent.putExtra("eventCode", eventCode);
        intent.putExtra("eventCodeInt", eventCodeInt);
        intent.putExtra("expectedDelay", expectedDelay);
        intent.putExtra("expectedBackup", expectedBackupMiles);
        intent.putExtra("severity", severity);
        intent.putExtra("version", version);

        if (Tmcs != null) {
            int size = Tmcs.size();
            String[] tmcs = new String[size];
            for(int i = 0; i < size;i++)
                tmcs[i] = Tmcs.get(i);

            intent.putExtra("tmcs", tmcs);
        }
    }

    /**
     * Returns null only when Tmcs is null; an empty list gives an empty array.
     */
    public String[] getTMCs(){
        String[] tmcs = null;
        if (Tmcs != null) {
            int size = Tmcs.size();
            tmcs = new String[size];
            for(int i = 0; i < size;i++)
                tmcs[i] = Tmcs.get(i);
        }
        return tmcs;
    }

    public boolean hasTMCs(){
        return Tmcs.size() > 0;
    }

    /**
     * Joins codes with commas and drops the trailing comma: ["A","B"] gives "A,B,", then "A,B"; an
     * empty list gives "".
     */
    public String getTmcsString() {
        StringBuilder builder = new StringBuilder();
        for (String tmc: Tmcs) {
            builder.append(tmc).append(',');
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * True for equal ids, or for same-type incidents whose summed coordinate differences are under
     * the threshold: 0.00006 + 0.00003 = 0.00009 matches, while 0.00007 + 0.00004 = 0.00011 does
     * not.
     */
    public boolean match(IncidentObject it) {
        boolean retVal = id == it.id ||
                (Math.abs(latitude - it.latitude) + Math.abs(longitude - it.longitude) < MATCH_PROXIMITY_ARCDEG &&
                        type == it.type);
        return retVal;
    }

    /**
     * Parses endTime once and caches the Date, so a later change to endTime has no effect here.
     */
    public boolean isExpired() {
        if (expirationDate == null) {
            expirationDate = DateUtils.DateFromISOString(endTime);
        }
        return System.currentTimeMillis() > expirationDate.getTime();
    }

    /**
     * A non-empty contributor name marks the incident as user reported.
     */
    public boolean isUgi(){
        return contributorName != null && contributorName.length() >= 1;
    }

    /**
     * An incident counts as valid when it carries either a numeric event code or a non-empty
     * string code.
     */
    public boolean isValid() {
        return eventCodeInt != null || !TextUtils.isEmpty(eventCode);
    }

    public String startTimeConverted;
    private String endTimeConverted;

    /**
     * Formats both times together on first call through convertDates, then returns the cached
     * text.
     */
    public String getStartTimeFormatted(Context context) {
        if (!areDatesConverted) {
            convertDates(context);
        }
        return startTimeConverted;
    }

    public String getEndTimeFormatted(Context context) {
        if (!areDatesConverted) {
            convertDates(context);
        }

        return endTimeConverted;
    }

    /**
     * Parses endTime again on every call rather than using the cached expiration date.
     */
    public double getEndTimeMs(Context context) {
        return DateUtils.DateFromISOString(endTime).getTime();
    }

    /**
     * Formats both dates and sets the flag, so the getters skip later calls; startTime or endTime
     * changed afterwards are not reformatted unless this is called again.
     */
    public void convertDates(Context context) {
        startTimeConverted = Utility.getFormattedDate(context, DateUtils.DateFromISOString(startTime));
        endTimeConverted = Utility.getFormattedDate(context, DateUtils.DateFromISOString(endTime));
        areDatesConverted = true;
    }

    /**
     * Parses startTime, not reportedTime, and caches the result in reportDate.
     */
    private String getReportedTime() {
        if (reportDate == null) {
            reportDate = DateUtils.DateFromISOString(startTime);
        }
        return DateUtils.formatDisplayTime(reportDate);
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(severity);
        dest.writeInt(id);
        // Parcel ints cannot hold null, so a missing code is written as 0 and comes back as 0, not
        // null.
        dest.writeInt(eventCodeInt != null ? eventCodeInt : 0);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(expectedBackupMiles);
        dest.writeDouble(expectedDelay);
        dest.writeDouble(distance);
        final boolean booleans[] = new boolean[]{
                createdByUser
        };
        dest.writeBooleanArray(booleans);
        // The list is written before the strings; the Parcel constructor reads it at this same
        // point.
        dest.writeList(Tmcs);

        dest.writeString(version);
        dest.writeString(startTime);
        dest.writeString(shortDesc);
        dest.writeString(roadName);
        dest.writeString(reportedTime);
        dest.writeString(position1);
        dest.writeString(position2);
        dest.writeString(impacting);
        dest.writeString(fullDesc);
        dest.writeString(eventText);
        dest.writeString(eventCode);
        dest.writeString(endTime);
        dest.writeString(directions);
        dest.writeString(crossroad1);
        dest.writeString(crossroad2);
        dest.writeString(contributorTrustLevel);
        dest.writeString(contributorName);
        dest.writeString(confirmation);
        dest.writeString(accuracy);
    }

    /**
     * The static CREATOR is what Android uses to rebuild instances and arrays from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<IncidentObject> CREATOR =
            new Creator<IncidentObject>() {

                @Override
                public IncidentObject createFromParcel(Parcel source) {
                    return new IncidentObject(source);
                }

                @Override
                public IncidentObject[] newArray(int size) {
                    return new IncidentObject[size];
                }


            };

}
