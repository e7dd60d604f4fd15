package com.jalteren.sdk.transport;

import com.google.gson.Gson;
import com.jalteren.sdk.model.IEntity;

public final class GsonResponseParser<T extends IEntity> extends BaseResponseParser<T> {

    /**
     * Passed to the xml reader. It is null when no forceListXml was set on the builder.
     */
    public final String elementName;
    public final Gson gson;

    /**
     * Creates new Gson response parser.
     *
     * @param entityClass The entity class.
     * @param elementName The element name.
     */
    public GsonResponseParser(Class<T> entityClass, String elementName) {
        super(entityClass);
        this.gson = new Gson();
        this.elementName = elementName;
    }

    /**
     * The concrete parser implementation
     *
     * @param content text to parse. This may be json or xml
     * @return The Entity deserialized from the content parameter
     * @throws com.android.volley.ParseError if the content could not be parsed
     */
    @Override
    public T parseBody(String content) throws com.android.volley.ParseError {
        // Let's see what's in there.
        final StringBuilder builder = new StringBuilder();
        // A top-level array of objects is wrapped so the entity can receive it as "result". For
        // example, [{"a":1}] becomes {"result" :[{"a":1}]}. Content must be non-null, and leading
        // whitespace or an empty array is not detected.
        if (content.startsWith("[{")) {
            builder.append("{\"result\" :")
                    .append(content)
                    .append("}");
        } else if (content.startsWith("<")) {
            // Xml content is converted before deserializing
            final fr.arnaudguyon.xmltojsonlib.XmlToJson.Builder reader = new fr.arnaudguyon.xmltojsonlib.XmlToJson.Builder(content);
            // Elements with this name are read as a list when converting the xml.
            reader.forceList(elementName);
            builder.append(reader.build().toJson().toString());
        } else {
            builder.append(content);
        }

        // Anything not matched above is handed to Gson unchanged.
        return gson.fromJson(builder.toString(), entityClass);
    }
}
