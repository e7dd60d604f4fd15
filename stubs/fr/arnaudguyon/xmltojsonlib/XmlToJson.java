// Stand-in for XmlToJson (fr.arnaudguyon.xmltojsonlib:xmltojsonlib, not served): converts an
// XML document to JSON. An element becomes a key; attributes and child elements become members
// of its object (repeated children a JSON array), its text "content" (or the plain value when it
// has neither attributes nor children). forceList(x) turns the elements whose path
// ("/root/child") or name is x into arrays even when single.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlToJson {

    private static final String CONTENT = "content";

    private final String xml;
    private final Set<String> forceList;

    private XmlToJson(Builder builder) {
        this.xml = builder.xml;
        this.forceList = builder.forceList;
    }

    /** The JSON form of the document, or null when the XML cannot be parsed. */
    public JSONObject toJson() {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            Element root = document.getDocumentElement();
            JSONObject json = new JSONObject();
            String path = "/" + root.getTagName();
            Object value = convert(root, path);
            json.put(root.getTagName(), isForced(root.getTagName(), path) ? new JSONArray().put(value) : value);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        return json != null ? json.toString() : null;
    }

    private Object convert(Element element, String path) throws JSONException {
        JSONObject json = new JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            json.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String name = ((Element) child).getTagName();
                String childPath = path + "/" + name;
                Object value = convert((Element) child, childPath);
                Object existing = json.opt(name);
                if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(value);
                } else if (existing != null) {
                    json.put(name, new JSONArray().put(existing).put(value));
                } else if (isForced(name, childPath)) {
                    json.put(name, new JSONArray().put(value));
                } else {
                    json.put(name, value);
                }
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String content = text.toString().trim();
        if (json.length() == 0) {
            return content;
        }
        if (!content.isEmpty()) {
            json.put(CONTENT, content);
        }
        return json;
    }

    private boolean isForced(String name, String path) {
        return forceList.contains(path) || forceList.contains(name);
    }

    public static class Builder {
        private final String xml;
        private final Set<String> forceList = new HashSet<String>();

        public Builder(String xml) {
            this.xml = xml;
        }

        public Builder forceList(String path) {
            forceList.add(path);
            return this;
        }

        public XmlToJson build() {
            return new XmlToJson(this);
        }
    }
}
