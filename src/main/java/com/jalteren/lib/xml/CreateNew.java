package com.jalteren.lib.xml;

/**
 * Factory base: ListNamedFieldsParser calls create() for each element matching getXMLTag().
 */
public abstract class CreateNew extends NamedFields {
    /**
     * Creates an instance of this class
     * @return instance of the concrete class
     */
    public abstract CreateNew create();

    /**
     * Gets xml element this class represents
     * @return the name of xml element
     */
    public abstract String getXMLTag();
}
