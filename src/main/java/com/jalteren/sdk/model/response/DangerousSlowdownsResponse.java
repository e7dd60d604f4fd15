package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

public class DangerousSlowdownsResponse extends JsonRestEntityBase<DangerousSlowdownsResponse.DangerousSlowdownsWrapper> {
    public static final class DangerousSlowdownsWrapper {
		@SerializedName("dangerousSlowdowns")
		public List<DangerousSlowdown> dangerousSlowdowns = new LinkedList<DangerousSlowdown>();

		public List<DangerousSlowdown> getDangerousSlowdowns() {
			return dangerousSlowdowns;
		}
	}
    
	/**
     * Gets the result as a list.
     *
     * @return the result as a list
     */
    public List<DangerousSlowdown> getResultAsList() {
        final DangerousSlowdownsWrapper currentValue = getResult();
		// A missing result is passed to CollectionUtils as null rather than replaced with an empty
		// list.
		final List<DangerousSlowdown> list = currentValue == null ? null : currentValue.getDangerousSlowdowns();
        return CollectionUtils.asReadOnlyList(list);
    }
}
