/*
 * Base class for service entities. Each instance carries a bag of extra values keyed by int and a
 * provider id, which is -1 until a subclass assigns it. Each subclass supplies its own
 * EntityXmlParser. The static build methods run a namespace-aware SAX parse of a stream or URI
 * through that parser, then ask the parser for the collected ResultArrayList, which also holds the
 * service status id and text. Any exception during parsing is printed, and the method returns null
 * instead of a list.
 */
package com.jalteren.lib.connectedservices.entities;

import android.util.SparseArray;

import com.jalteren.lib.connectedservices.DefaultJalterenXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public abstract class CsEntity {
	/**
	 * SparseArray keys are plain ints, so the Integer keys below are unboxed and a null key throws
	 * NullPointerException.
	 */
	private SparseArray<Object> extrasCollection = new SparseArray<Object>();

	public void setExtra(Integer key, Object value) {
		extrasCollection.put(key, value);
	}

	public boolean hasExtra(Integer key) {
		return extrasCollection.indexOfKey(key) >= 0;
	}

	public Object getExtra(Integer key) {
		return this.extrasCollection.get(key);
	}

	public Object removeExtra(Integer key) {
		// The value is read before the delete so it can be returned, and it is null when the key
		// was absent.
		Object res = extrasCollection.get(key);
		extrasCollection.delete(key);
		return res;
	}

	public void clearExtras() {
		extrasCollection.clear();
	}
	protected int mProviderId = -1;

	public int getProviderId() {
		return mProviderId;
	}

	public static class ResultArrayList extends ArrayList<CsEntity> {
		private static final long serialVersionUID = 1L;
		/**
		 * These defaults remain unless the parser records a status while reading the response.
		 */
		public int csStatusId = -1;
		public String csStatusText = "";
	}

	public static ResultArrayList build(InputStream inputStream,
			EntityXmlParser parser) {
		// Stays null if any exception is thrown, so callers must check for null before using the
		// result.
		ResultArrayList res = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The entity parsers read localName, which a parser fills only when namespace-aware (Android's is by default).
		factory.setNamespaceAware(true);
		try {
			SAXParser saxParser;
			saxParser = factory.newSAXParser();
			saxParser.parse(inputStream, parser);
			// Runs only after parse returns normally, so a failed parse never reads a partial
			// list.
			res = parser.getCsEntityList();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
	
	public static ResultArrayList build(String uri,
			EntityXmlParser parser) {
		ResultArrayList res = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The entity parsers read localName, which a parser fills only when namespace-aware (Android's is by default).
		factory.setNamespaceAware(true);
		try {
			SAXParser saxParser;
			saxParser = factory.newSAXParser();
			// Same as the stream version, but the parser opens the document from the URI itself.
			saxParser.parse(uri, parser);
			res = parser.getCsEntityList();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	abstract public static class EntityXmlParser extends DefaultJalterenXmlParser {
		/**
		 * Subclasses expose what their handler collected during the SAX callbacks.
		 */
		abstract public CsEntity getCsEntity();

		abstract public ResultArrayList getCsEntityList();


	}

	abstract public EntityXmlParser getXmlParser();

}
