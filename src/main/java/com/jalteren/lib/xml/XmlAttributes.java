/*
 * Wraps one element's SAX attributes together with its dotted path, adding lookups with defaults
 * and integer parsing. The constructor is package-private, and BaseXmlParser creates one per start
 * tag.
 */
package com.jalteren.lib.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Wraps attributes with short name and default value management
 */
public class XmlAttributes {
    /**
     * SAX guarantees this object only during the startElement callback that produced it, so reads
     * belong inside processStartElement.
     */
    private final Attributes m_attributes;
    private final String m_element;

    XmlAttributes(Attributes attributes, String element) {
        m_attributes = attributes;
        m_element = element;
    }

    public boolean isEmpty() {
        return (m_attributes.getLength() == 0);
    }

    public String getValue(String name) {
        return m_attributes.getValue(name);
    }

    public String getValue(String name, String defaultValue) {
        String val = m_attributes.getValue(name);
        if (val == null) {
            val = defaultValue;
        }
        return val;
    }

    public int getValueAsInt(String name) {
        // Missing and non-numeric values both give -1, so a literal -1 cannot be told apart from
        // them. For example, 12 gives 12 and abc gives -1.
        int i = -1;
        String val = m_attributes.getValue(name);
        if (val != null) {
            try {
                i = Integer.parseInt(val);
            } catch (NumberFormatException e) {
            }
        }
        return i;
    }

    public int getValueAsInt(String name, int defaultValue) {
        String val = m_attributes.getValue(name);
        if (val != null) {
            try {
                // A parse failure leaves the default in place, as a missing attribute does.
                defaultValue = Integer.parseInt(val);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public List<String> getAttributesNames() {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < m_attributes.getLength(); i++) {
            result.add(m_attributes.getLocalName(i));
        }
        return result;
    }

    @Override
    public String toString() {
        // Produces, for example, [Root.Item]: attributes:(id=5)(name=x).
        StringBuffer sb = new StringBuffer("[" + m_element + "]: attributes:");
        for (int i = 0; i < m_attributes.getLength(); i++) {
            sb.append("(");
            sb.append(m_attributes.getLocalName(i));
            sb.append("=");
            sb.append(m_attributes.getValue(m_attributes.getLocalName(i)));
            sb.append(")");
        }
        return sb.toString();
    }
}
