package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.LegacyIncident;

import java.util.ArrayList;
import java.util.List;

/**
 * Response holding a list of legacy incidents.
 */
public class LegacyIncidentsResponse extends JsonRestEntityBase<List<LegacyIncident>> {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<LegacyIncident> getResult() {
		// Stores an empty list on first access, so this never returns null.
		if (super.getResult() == null) {
			setResult(new ArrayList<LegacyIncident>());
		}
		
		return super.getResult();
	}
}
