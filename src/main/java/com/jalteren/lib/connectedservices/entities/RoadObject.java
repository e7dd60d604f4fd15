/*
 * Collects a road's class from an attribute and its name from element text, and reports whether
 * each callback used the value.
 */
package com.jalteren.lib.connectedservices.entities;

import com.jalteren.lib.xml.NamedFields;

public class RoadObject extends NamedFields {
    private String roadClass;
    private String roadName;

    @Override
    public boolean setValueFromAttribute(String name, String attribute, String value) {
        boolean result = false;
        // The element name is not checked, so a roadClass attribute on any element overwrites the
        // stored class.
        if (attribute.equals("roadClass")) {
            roadClass = value;
            result = true;
        }
        return result;
    }

    @Override
    public boolean setValue(String name, String value) {
        boolean result = false;
        // Accepts text only for names ending with "Summary.Road.Name"; other names return false.
        if (name.endsWith("Summary.Road.Name")) {
            roadName = value;
            result = true;
        }
        return result;
    }

    public String getRoadClass() {
        return roadClass;
    }

    public String getRoadName() {
        return roadName;
    }
}
