package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.ParkingLot;

import java.util.ArrayList;
import java.util.List;

/**
 * The response object for the parking <em>lots</em> request.
 */
public class ParkingLotsResponse extends JsonRestEntityBase<List<ParkingLot>> {
	@Override
	public List<ParkingLot> getResult() {
		if (super.getResult() == null) {
			setResult(new ArrayList<ParkingLot>());
		}

		return super.getResult();
	}
}
