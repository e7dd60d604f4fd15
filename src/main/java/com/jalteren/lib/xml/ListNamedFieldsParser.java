/*
 * Fills a list with one object per occurrence of a given element path. The seed object from the
 * constructor becomes the first entry. Each later match asks the current object for a fresh
 * instance through create. Every attribute and text value goes to whichever object is current,
 * keyed by its dotted path.
 */
package com.jalteren.lib.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses a structure and fills in a list of custom objects based on their XML tag names
 */
public class ListNamedFieldsParser extends BaseXmlParser {
    protected CreateNew m_obj;
    protected String m_currentElementReference;
    protected ArrayList<CreateNew> m_listObj;
    protected boolean m_first;


    public ListNamedFieldsParser(CreateNew obj, InputStream is) {
        super(obj.getClass().getName(), is);
        m_obj = obj;
        m_first = true;
        m_listObj = new ArrayList<CreateNew>();
    }

    public ListNamedFieldsParser(CreateNew obj, int initialSize, InputStream is) {
        super(obj.getClass().getName(), is);
        m_obj = obj;
        m_first = true;
        m_listObj = new ArrayList<CreateNew>(initialSize);
    }

    /**
     * Builds the seed through its no-argument constructor and wraps failures in
     * IllegalArgumentException. No stream is set, so parse with doParse(InputStream).
     */
    public ListNamedFieldsParser(Class<? extends CreateNew> createNewClass) {
        super(createNewClass.getName());
        try {
            m_obj = createNewClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        m_first = true;
        m_listObj = new ArrayList<CreateNew>();
    }

    public List<CreateNew> getObjectList() {
        return m_listObj;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        // super.startElement runs first, so text pending from before this tag is delivered under
        // the previous path. Only after that is the path updated.
        createElementName();
        //If new object -- create another one
        if (m_currentElementReference.equals(m_obj.getXMLTag())) {
            if (!m_first) {
                m_obj = m_obj.create();
            }
            else {
                m_first = false;
            }
            m_listObj.add(m_obj);
        }
        //set xml attributes
        for (int iAttr = 0; iAttr < attributes.getLength(); iAttr++) {
            m_obj.setValueFromAttribute(m_currentElementReference, attributes.getLocalName(iAttr), attributes.getValue(iAttr));
        }
    }

    @Override
    protected void processData(String elementName, String fullName, String data) {
        // The path changes only in startElement, so text flushed at an end tag goes to the path of
        // the most recently started element.
        m_obj.setValue(m_currentElementReference, data);
    }

    protected void createElementName() {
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
