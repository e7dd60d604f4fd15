package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.ParkingBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * The response object for the parking <em>blocks</em> request.
 */
public class ParkingBlocksResponse extends JsonRestEntityBase<List<ParkingBlock>> {
	@Override
	public List<ParkingBlock> getResult() {
		if (super.getResult() == null) {
			setResult(new ArrayList<ParkingBlock>());
		}

		return super.getResult();
	}
}
