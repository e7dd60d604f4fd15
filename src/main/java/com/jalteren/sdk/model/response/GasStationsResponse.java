package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class acts as a wrapper for List of GasStation values.</p>
 * 
 * You may access list of gas stations from {@link #getResult()}. Note, that - for convenience, {@link #getResult()} 
 * will contain an empty list, not null.
 */
public class GasStationsResponse extends JsonRestEntityBase<List<GasStation>> {
	@Override
	public List<GasStation> getResult() {
		// An empty list is stored, not just returned, so repeated calls share one list and changes
		// to it persist.
		if (super.getResult() == null) {
			setResult(new ArrayList<GasStation>());
		}
		
		return super.getResult();
	}
}
