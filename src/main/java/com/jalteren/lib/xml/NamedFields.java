package com.jalteren.lib.xml;

/**
 * NamedFields allows passing parsed values directly in target objects, thus
 * "binding" source data (XML, JSON etc) to target fields.
 */
public class NamedFields {

    /**
     * Every default ignores its input and returns false. Subclasses override only the callbacks
     * they need.
     */
    public boolean setValueFromAttribute(String elementName, String attrName, String value) {
        return false;
    }

    public boolean setValue(String elementName, String value) {
        return false;
    }

    public boolean endElement(String elementName) {
        return false;
    }

    public boolean startElement(String elementName) {
        return false;
    }
}
