/*
 * SAX content and error handler that keeps a stack of open element names and buffers character
 * data. It turns parser callbacks into four overridable hooks for start, text, end and end of
 * document, each given the element's dotted path. doParse builds a reader, registers this object
 * for both content and errors, and parses. Recoverable problems are recorded in m_errors, while
 * exceptions become an extreme status value. The first Jalteren element's statusId and statusText
 * are captured before any hook runs.
 */
package com.jalteren.lib.xml;

import com.jalteren.lib.debug.JalterenDebug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *         Generic XML parser
 */
public class BaseXmlParser extends DefaultHandler {
    public final String TAG = "BaseXmlParser";

    /**
     * Stack of open element names. Its dotted join is the full name, e.g. open elements Jalteren and
     * Item give "Jalteren.Item".
     */
    protected final List<String> m_elements = new ArrayList<String>();
    /**
     * Holds text gathered by characters since the last flush. pushData hands it to processData at
     * the next start or end tag and then clears it.
     */
    protected final StringBuffer m_data = new StringBuffer();
    protected String m_name;

    protected InputSource m_inputSource;

    /**
     * One message per error, fatalError or warning callback, each with line and column.
     */
    protected final List<String> m_errors = new ArrayList<String>();

    /**
     * Status taken from the first Jalteren element. doParse(InputStream) overwrites it with MAX_VALUE
     * on SAX errors and MIN_VALUE on I/O or other failures.
     */
    public int mErrorStatusId;
    public String mStatusText;
    /**
     * Cleared after the first Jalteren element is read, and only the constructors set it. A second
     * parse on the same instance therefore does not read the status again.
     */
    private boolean mCheckErrorStatus;

    public BaseXmlParser(String name) {
        mCheckErrorStatus = true;
        mErrorStatusId = 0;
        mStatusText = "";
        m_name = name;
        m_inputSource = null;
    }

    public BaseXmlParser(String name, InputStream is) {
        mCheckErrorStatus = true;
        mErrorStatusId = 0;
        mStatusText = "";
        // Used by the no-argument doParse; doParse(InputStream) replaces it.
        m_inputSource = new InputSource(is);
        m_name = name;
    }

    /**
     * Returns the status, which stays 0 when parsing succeeds and no Jalteren element appears.
     */
    public int doParse(InputStream stream) {
        m_inputSource = new InputSource(stream);
        try {
            XMLReader parser = createXMLReader();
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            parser.parse(m_inputSource);
        } catch (SAXException saxex) {
            JalterenDebug.LogE(saxex.getMessage());
            mErrorStatusId = Integer.MAX_VALUE;
        } catch (IOException ioex) {
            JalterenDebug.LogE(ioex.getMessage());
            mErrorStatusId = Integer.MIN_VALUE;
        } catch (Exception ex) {
            // Other exceptions are also reported as MIN_VALUE, such as the NullPointerException
            // raised when createXMLReader returned null.
            JalterenDebug.LogE(ex.getMessage());
            mErrorStatusId = Integer.MIN_VALUE;
        }
        return mErrorStatusId;
    }

    /**
     * Parses the stream given to the constructor. mErrorStatusId is set from the Jalteren element,
     * or to MAX_VALUE on SAX errors and MIN_VALUE on I/O failures as in doParse(InputStream).
     */
    public void doParse() {
        // Only SAX and I/O exceptions are caught here. Any other exception reaches the caller,
        // including the NullPointerException from a null reader.
        try {
            XMLReader parser = createXMLReader();
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            parser.parse(m_inputSource);
        } catch (SAXException e) {
            JalterenDebug.LogE(e.getMessage());
            mErrorStatusId = Integer.MAX_VALUE;
        } catch (IOException e) {
            JalterenDebug.LogE(e.getMessage());
            mErrorStatusId = Integer.MIN_VALUE;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // check for <Jalteren> element to check service status
        if (mCheckErrorStatus &&
                localName.equalsIgnoreCase("Jalteren")) {
            // Only the first Jalteren element sets the status. A missing or non-numeric statusId
            // throws NumberFormatException out of startElement.
            mErrorStatusId =
                Integer.parseInt(attributes.getValue("statusId"));
            mStatusText =
                attributes.getValue("statusText");
            mCheckErrorStatus = false;
        }

        // Text that comes before a child's start tag is flushed while the stack still ends at the
        // parent, so processData gets the child's name but the parent's path. For
        // <a>x<b>y</b>z</a> the calls are (b, a, x), (b, a.b, y) and (a, a, z).
        if (m_data.length() > 0) {
            pushData(localName);
        }
        // The element is pushed before the path is built, so fullName and the hook include the
        // element itself.
        m_elements.add(localName);
        String fullName = getFullName();
        // SAX guarantees the wrapped Attributes only for the duration of this callback, so
        // processStartElement must not keep the wrapper.
        XmlAttributes xattributes = new XmlAttributes(attributes, fullName);
        processStartElement(localName, fullName, xattributes);
    }

    protected void addError(String error) {
        m_errors.add(error);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        m_data.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The text is flushed before processEndElement, and the element is popped last, so both
        // calls still see the element in the path.
        if (m_data.length() > 0) {
            pushData(localName);
        }
        processEndElement(localName, getFullName());
        m_elements.remove(m_elements.size() - 1);
    }

    public void endDocument() throws SAXException {
        processEndDocument();
    }

    /**
     * Rebuilt on every call. For example, the stack Jalteren, List, Item gives Jalteren.List.Item.
     */
    private String getFullName() {
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> iter = m_elements.iterator(); iter.hasNext(); ) {
            String element = iter.next();
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(element);
        }
        return sb.toString();
    }

    private void pushData(String localName) {
        // Whitespace is trimmed after the length check, so whitespace between tags still produces
        // a processData call with an empty string.
        processData(localName, getFullName(), m_data.toString().trim());
        m_data.setLength(0);
    }

    protected void processStartElement(String elementName, String fullName, XmlAttributes attributes) {
    }

    protected void processData(String elementName, String fullName, String data) {
    }

    protected void processEndElement(String elementName, String fullName) {
    }

    protected void processEndDocument() {
    }

    @Override
    public void error(SAXParseException ex) throws SAXException {
        // Recording instead of throwing lets the parser continue past recoverable errors. These
        // messages never change mErrorStatusId.
        addError("Xml Error (" + ex.getMessage() + "): "
                + "line=" + ex.getLineNumber() + ", column="
                + ex.getColumnNumber());
    }

    @Override
    public void fatalError(SAXParseException ex) throws SAXException {
        addError("Xml FatalError (" + ex.getMessage() + "): "
                + "line=" + ex.getLineNumber() + ", column="
                + ex.getColumnNumber());
    }

    @Override
    public void warning(SAXParseException ex) throws SAXException {
        addError("Xml Warning (" + ex.getMessage() + "): "
                + "line=" + ex.getLineNumber() + ", column="
                + ex.getColumnNumber());
    }

    /**
     * Returns the value of param in a URL-style href, or null when it is absent. A match must
     * follow ? or & or sit at index 0. For id in a?xid=1&id=7, the id= inside xid is skipped and 7
     * is returned. The value runs to the next & or the end, with spaces turned into %20.
     */
    protected String getQueryParameter(String href, String param) {
        int pos = href.indexOf(param + "=");
        while (pos > 0 && href.charAt(pos - 1) != '&' && href.charAt(pos - 1) != '?') {
            pos = href.indexOf(param + "=", pos + 1);
        }
        if (pos < 0) {
            return null;
        }
        int end = href.indexOf("&", pos);
        String id;
        if (end > 0) {
            id = urlEncode(href.substring(pos + param.length() + 1, end));
        }
        else {
            id = urlEncode(href.substring(pos + param.length() + 1));
        }
        return id;
    }

    /**
     * Replaces only spaces, each with %20, and copies every other character unchanged, including %
     * and &.
     */
    private String urlEncode(String id) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (c == ' ') {
                sb.append("%20");
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Create XML reader for parsing
     *
     * @return {@link XMLReader}
     */
    protected XMLReader createXMLReader() {
        XMLReader xmlReader = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handlers read localName, which a SAX parser fills only when namespace aware.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            xmlReader = sp.getXMLReader();
            // do not resolve external entities
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when any step above throws; the stack trace is printed first.
        return xmlReader;
    }
}
