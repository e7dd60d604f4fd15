package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.LocationMatchJalteren;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>This class acts as a wrapper for in-memory List of LocationMatchJalteren items. </p>
 * 
 * This class ensures that {@link #getResult()} function never returns null, it always returns a valid 
 * reference to List (empty if no data were received).
 */
public class SearchJalterenResponse extends JsonRestEntityBase<List<LocationMatchJalteren>> {
	@SerializedName("results")
	public List<LocationMatchJalteren> results;                  
	
	/**
	 * Writes the field Gson fills from "results", so getResult and isValid see what was set here.
	 */
	@Override
	public void setResult(List<LocationMatchJalteren> result) {
		this.results = result;
	}
	
	@Override
	public boolean isValid(){
		return ( results != null) && (results != null);
	}

	@Override
	public List<LocationMatchJalteren> getResult() {
		// Storing the empty list means that once this is called, isValid returns true even for an
		// empty response.
		if (results == null){
			setResult(new LinkedList<LocationMatchJalteren>());
		}
		return results;
	}
}
