package com.jalteren.lib.connectedservices;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Connected Services responses. It reads the service status from the statusId
 * and statusText attributes of the first Jalteren element; subclasses call super.startElement
 * and read their own elements.
 */
public class DefaultJalterenXmlParser extends DefaultHandler {

    private static final String ELEM_JALTEREN = "Jalteren";
    private static final String ATTR_STATUS_ID = "statusId";
    private static final String ATTR_STATUS_TEXT = "statusText";

    /** Unknown until the Jalteren element is read. */
    private int csStatusId = CsStatus.getStatusIdByReason(CsStatus.CsReason.Unknown);
    private String csStatusText = "";
    private boolean statusRead = false;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        String elementName = localName == null || localName.length() == 0 ? name : localName;
        if (!statusRead && ELEM_JALTEREN.equalsIgnoreCase(elementName)) {
            statusRead = true;
            String statusId = attributes.getValue(ATTR_STATUS_ID);
            try {
                csStatusId = Integer.parseInt(statusId);
            } catch (NumberFormatException e) {
                csStatusId = CsStatus.getStatusIdByReason(CsStatus.CsReason.Unknown);
            }
            String statusText = attributes.getValue(ATTR_STATUS_TEXT);
            csStatusText = statusText == null ? "" : statusText;
        }
    }

    public int getCsStatusId() {
        return csStatusId;
    }

    public String getCsStatusText() {
        return csStatusText;
    }
}
