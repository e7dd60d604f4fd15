/*
 * Maps an XML POI match response, reading the optional Matches element into SearchResults, which
 * stays null when that element is absent. The non-strict root skips unknown elements, and toString
 * renders the object as JSON or returns a failure message.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POI (point of interest) match model.
 *
 */
@Root(strict = false)
public class PoiMatch extends XmlEntityBase {

    @Element(name = "Matches", required = false)
    private SearchResults searchResults;

    public SearchResults getSearchResults() {
        return searchResults;
    }

	@Override
	public final String toString() {
		try {
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		} catch (Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(),
					ex.toString());
		}
	}
}
