package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The response object for <em>getLearnedLocations</em> request.
 */
public class GetLearnedLocationsResponse extends JsonRestEntityBase<GetLearnedLocationsResponse.LearnedLocations> {
	public static class LearnedLocations {
		@SerializedName("terminals")
		public List<LearnedLocation> learnedLocations;
		
		public List<LearnedLocation> getLearnedLocations() {
			// A null terminals field is passed to CollectionUtils as is.
			return CollectionUtils.asReadOnlyList(learnedLocations);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public LearnedLocations getResult() {
		// The stored empty wrapper leaves its list null, so getLearnedLocations still passes null
		// through.
		if (super.getResult() == null) {
			setResult(new LearnedLocations());
		}
		
		return super.getResult();
	}
}
