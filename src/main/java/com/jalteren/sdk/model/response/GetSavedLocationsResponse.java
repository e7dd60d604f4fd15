package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.SavedLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The response object for <em>getSavedLocations</em> request.
 */
public class GetSavedLocationsResponse extends JsonRestEntityBase<List<SavedLocation>> {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<SavedLocation> getResult() {
		// The empty list is stored, so every later call returns the same instance.
		if (super.getResult() == null) {
			setResult(new ArrayList<SavedLocation>());
		}
		
		return super.getResult();
	}
}
