package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.SavedLocation;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds one item per input location, in input order, in a single "locations" list.
 */
final class NissanLocationsResponse {
	
	// MEMBERS ///////////////////////////
	private List<NissanLocationsResponseItem> locations;
	
	// METHODS ///////////////////////////
	
	/**
	 * Default constructor.
	 */
	public NissanLocationsResponse() {
		
		this.locations = new LinkedList<NissanLocationsResponseItem>();
	}
	
	/**
	 * Creates a new instance using the given parameters.
	 * @param initData Data used to populate the response.
	 */
	public NissanLocationsResponse(List<SavedLocation> initData) {
		
		this();
		
		for (SavedLocation r : initData) {
			
			locations.add(new NissanLocationsResponseItem(r, locations.size()));
		}
	}
	  
}
