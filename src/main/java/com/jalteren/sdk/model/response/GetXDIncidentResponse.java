package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.XDIncident;

import java.util.List;

public class GetXDIncidentResponse extends JsonRestEntityBase<GetXDIncidentResponse.XDIncidents> {
	public class XDIncidents {
		@SerializedName("XDIncidents")
		public List<XDIncident> xdIncidents;

		/**
		 * Null when the XDIncidents key is absent; no empty default is supplied here.
		 */
		public List<XDIncident> getXDIncidents() {
			return xdIncidents;
		}	
	}
}
