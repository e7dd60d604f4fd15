/*
 * Holds the location matches read from the optional LocationMatch XML list, or null when that list
 * is absent.
 */
package com.jalteren.sdk.model;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class SearchResults {
    @ElementList(name="LocationMatch", required=false)
    private List<LocationMatch> locationMatches;

    public List<LocationMatch> getLocationMatches() {
        return locationMatches;
    }
}
