/*
 * Parses an XML response with a SAX handler and reports whether that handler produced a non-empty
 * string, along with a status taken from the handler. Callers either pass their own
 * DefaultJalterenXmlParser or give an element name. In the second case a handler is built that
 * captures either an attribute of that element or its text. The handler's toString carries the
 * captured value, so processInputStream relies on it returning the extracted string.
 */
package com.jalteren.lib.connectedservices;

import android.util.Pair;

import com.jalteren.lib.debug.JalterenDebug;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CsCustomOperation extends CsQuickOperation    {

	/**
	 * Use mDefaultHandler to process the return XML
	 */
	protected final DefaultJalterenXmlParser mDefaultHandler;

	public CsCustomOperation(CsQuickOpHandler handler,	DefaultJalterenXmlParser defaultHandler) {
		super(handler);
		this.mDefaultHandler = defaultHandler;
	}

	public CsCustomOperation(CsEvent.EventHandler eventHandler, DefaultJalterenXmlParser defaultHandler) {
		super(eventHandler);
		this.mDefaultHandler = defaultHandler;
	}

	/**
	 * Same as above, but also sets the inherited isTokenAttached flag from attachToken.
	 */
	public CsCustomOperation(CsEvent.EventHandler eventHandler, DefaultJalterenXmlParser defaultHandler, boolean attachToken) {
		super(eventHandler);
		this.isTokenAttached = attachToken;
		this.mDefaultHandler = defaultHandler;
	}
	
	public CsCustomOperation(CsQuickOpHandler handler, final String xmlElem, final String attributeName)	{
		super(handler);
        // For each start tag whose local name equals xmlElem, ignoring case, this stores that
        // tag's attributeName value, so the last matching element wins.
        this.mDefaultHandler = new DefaultJalterenXmlParser()	 {
			
			/**
			 *  ID string read from the attribute
			 */
			private String mIdString;
			private final String ELEM = xmlElem;
			private final String ATTR = attributeName;
			
			@Override
            public void startElement(final String uri, final String localName, final String name, Attributes attributes) throws SAXException { 
				super.startElement(uri, localName, name, attributes);
				
				if (localName.equalsIgnoreCase(ELEM)) { 
					// Elements with no attributes leave the earlier value untouched; getValue
					// yields null when only this attribute is absent.
					if (attributes.getLength() > 0) {
						mIdString = attributes.getValue(ATTR);
					}
				} 
			}
			
			public String toString()
			{
				return mIdString;
			}
        };
	}
	
	
	/*
	 * Generic custom operation that returns an id value as a string from an XML response
	 * Example:
	 * <throttlelayerresponse>
	 * 	<status>
	 * 		<statusid>0</statusid>
	 * 		<statustext/>
	 * 	</status>
	 * 	<throttlelayer>
	 * 		<appfamilyid>0</appfamilyid>
	 * 		<appkeyid>0</appkeyid>
	 * 		<clientid>203.0.113.10</clientid>
	 * 		<optvalue>100/0</optvalue>
	 * 	</throttlelayer>
	 * 		...
	 * </throttlelayerresponse>
	 * 
	 */
	
	public CsCustomOperation(CsQuickOpHandler handler, final String xmlElem)	{
		super(handler);
        // Captures the text of the element named xmlElem, matched by local name ignoring case, and
        // returns it through toString.
        this.mDefaultHandler = new DefaultJalterenXmlParser()	 {
			
			/**
			 *  ID string read from the element text
			 */
			private String mIdString;
			private final String ELEM = xmlElem;
			private boolean readElementValue = false;
			
			@Override
            public void startElement(final String uri, final String localName, final String name, Attributes attributes) throws SAXException { 
				super.startElement(uri, localName, name, attributes);
				
				if (localName.equalsIgnoreCase(ELEM)) { 
					readElementValue = true;
				} 
			}
			
			/**
			 * Overridden to get text value from the xml element 
			 * @param ch
			 * @param start
			 * @param length
			 * @throws SAXException
			 */
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// The flag is cleared after one call, so only the first chunk of character data
				// after a matching start tag is kept.
				if (readElementValue) { 
					mIdString = new String(ch, start, length); 
					readElementValue = false;
				}
			}
			
			public String toString()
			{
				return mIdString;
			}
        };
	}
	
	public CsCustomOperation(CsQuickOpHandler handler, final String xmlElem, boolean attachToken)	{
		this(handler, xmlElem);
		this.isTokenAttached = attachToken;
	}
	

	/**
	 * Parses the whole stream with mDefaultHandler; the result is true only if the handler's
	 * toString is non-empty afterwards. Example: with xmlElem optvalue and the sample above, the
	 * text handler yields 100/0, so the result is true.
	 */
	@Override
	protected Pair<Boolean, CsStatus> processInputStream(final InputStream instream, String contentType) {
		Boolean result = false;
		CsStatus status = CsStatus.Uknown;
		
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    // The element parsers read localName, which a parser fills only when namespace-aware (Android's is by default).
	    factory.setNamespaceAware(true);
	    SAXParser parser;

		try {
			// do not resolve external entities from the server response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			parser = factory.newSAXParser();

			parser.parse(instream, mDefaultHandler);

			mResponseString = mDefaultHandler.toString();
			
			if ((mResponseString != null) && (mResponseString.length() > 0))  { 
				result = true;
			}
			
			// Status is built even when nothing was captured, so a parsed reply with an empty
			// value still carries the handler's status id and text.
			status = new CsStatus(mDefaultHandler.getCsStatusId(), mDefaultHandler.getCsStatusText());
		} catch (SAXException e) {
			JalterenDebug.LogE("SAXException: " + e.getMessage());
		} catch (IOException e)			{
			// Only a read failure maps to NetworkError; SAX and parser-setup failures keep status
			// Uknown and a false result.
			status = CsStatus.NetworkError;
			JalterenDebug.LogE("IOException: " + e.getMessage());
		} catch (ParserConfigurationException e) {
			JalterenDebug.LogE("ParserConfigurationException: " + e.getMessage());
		}

		return new Pair<Boolean, CsStatus>(result, status);
	}
}
