/*
 * Feeds every element of the document into one NamedFields object. Its startElement, attribute,
 * text and endElement methods are called with the element's dotted path, so the object picks from
 * the path which field to fill.
 */
package com.jalteren.lib.xml;

import java.io.InputStream;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * Parses the structure and calls specific methods in the source objects
 */
public class NamedFieldsParser extends BaseXmlParser {
    protected NamedFields m_obj;
    protected String m_currentElementReference;

    public NamedFieldsParser(NamedFields obj, InputStream is) {
        super(obj.getClass().getName(), is);
        m_obj = obj;
    }

    public NamedFields getObject() {
        return m_obj;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        createElementName();
        // Text pending from before this tag was already delivered by super.startElement under the
        // previous path.
        m_obj.startElement(m_currentElementReference);
        //set xml attributes
        for (int iAttr = 0; iAttr < attributes.getLength(); iAttr++) {
            m_obj.setValueFromAttribute(m_currentElementReference, attributes.getLocalName(iAttr), attributes.getValue(iAttr));
        }
    }

    @Override
    protected void processData(String elementName, String fullName, String data) {
        m_obj.setValue(m_currentElementReference, data);
    }

    @Override
    protected void processEndElement(String elementName, String fullName) {
        // Uses the base class's path, which still includes the closing element, while text uses
        // the path of the last started element.
        m_obj.endElement(fullName);
    }

    protected void createElementName() {
        // Same dotted path as the base class, such as Root.Item, presized at about 16 characters
        // per element.
        StringBuffer sb = new StringBuffer(m_elements.size() * 16);
        if (m_elements.size() > 0) {
            Iterator<String> iter = m_elements.iterator();
            String s = iter.next();
            sb.append(s);
            while (iter.hasNext()) {
                sb.append('.');
                sb.append(iter.next());
            }
        }
        m_currentElementReference = sb.toString();
    }
}
