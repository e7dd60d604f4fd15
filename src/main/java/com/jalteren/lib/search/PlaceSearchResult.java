/*
 * Search result for a saved place, with weight 0 and the places icon. locationId stays -1 unless
 * set, and the five-argument constructor sets title, address, coordinates and id in one step.
 */
package com.jalteren.lib.search;

import com.jalteren.lib.R;

public class PlaceSearchResult extends SearchResult {
    
    private long locationId = -1L;
    
    public PlaceSearchResult() {
        super();
        setWeight(0);
        setIconResourceId(R.drawable.places_search_result);
    }
    
    public PlaceSearchResult(String title, String address) {
        super(title, address, R.drawable.places_search_result);
        setWeight(0);
    }
    
    public PlaceSearchResult(String title, String address, double latitude, double longitude, long id) {
        super(title, address, R.drawable.places_search_result);
        setWeight(0);
        setLatitude(latitude);
        setLongitude(longitude);
        setLocationId(id);
    }
    
    public long getLocationId() {
        return locationId;
    }
    
    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }
}
