/*
 * Collects the fields of one route maneuver as named parse events arrive. Attribute callbacks fill
 * sequence, distance, position, heading, action and road class, but only for elements whose name
 * ends with "Maneuvers.Maneuver". Text callbacks fill origin, destination and instruction text
 * based on the name's suffix. Each callback returns whether it used the value, and getters expose
 * the collected fields.
 */
package com.jalteren.lib.connectedservices.entities;

import com.jalteren.lib.xml.NamedFields;

public class ManeuverObject extends NamedFields {

    private String sequence;

    private double distance;

    private double latitude;

    private double longitude;

    private String compassHeading;

    private String action;

    private String maneuverPrimaryOrigin;

    private String maneuverPrimaryDestination;

    private String maneuverText;

    private String roadClass;

    @Override
    public boolean setValueFromAttribute(String name, String attribute, String value) {
        boolean result = false;

        // Names are matched by suffix, so an element reached by any longer path such as
        // "Route.Maneuvers.Maneuver" qualifies. Other attribute names are ignored and return
        // false.
        if (name.endsWith("Maneuvers.Maneuver")) {
            if (attribute.equals("sequence")) {
                sequence = value;
                result = true;
            } else if (attribute.equals("distance")) {
                // Double.parseDouble throws NumberFormatException for text that is not a number,
                // so a bad value ends this call instead of returning false.
                distance = Double.parseDouble(value);
                result = true;
            } else if (attribute.equals("latitude")) {
                latitude = Double.parseDouble(value);
                result = true;
            } else if (attribute.equals("longitude")) {
                longitude = Double.parseDouble(value);
                result = true;
            } else if (attribute.equals("compassHeading")) {
                compassHeading = value;
                result = true;
            } else if (attribute.equals("action")) {
                action = value;
                result = true;
            } else if (attribute.equals("roadClass")) {
                roadClass = value;
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean setValue(String name, String value) {
        // Starts true and is reset only when no suffix matches. For example, a name ending with
        // "Maneuver.Destination.Primary" stores the value as the destination.
        boolean result = true;
        if (name.endsWith("Maneuver.Origin.Primary")) {
            maneuverPrimaryOrigin = value;
        } else if (name.endsWith("Maneuver.Destination.Primary")) {
            maneuverPrimaryDestination = value;
        } else if (name.endsWith("Maneuver.text")) {
            maneuverText = value;
        } else {
            result = false;
        }
        return result;
    }

    public String getSequence() {
        return sequence;
    }

    public double getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCompassHeading() {
        return compassHeading;
    }

    public String getAction() {
        return action;
    }

    public String getManeuverPrimaryOrigin() {
        return maneuverPrimaryOrigin;
    }

    public String getManeuverPrimaryDestination() {
        return maneuverPrimaryDestination;
    }

    public String getRoadClass() {
        return roadClass;
    }

    public String getManeuverText() {
        return maneuverText;
    }
}
