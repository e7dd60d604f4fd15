package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.LegacyIncident;
import com.jalteren.sdk.model.XmlJsonEntityBase;
import com.jalteren.sdk.model.XmlRestError;

/**
 * Abstraction for single incident query
 */
public class LegacyIncidentResponse extends XmlJsonEntityBase<LegacyIncidentResponse.IncidentsXML> {
	public class IncidentsXML extends XmlRestError {
		@SerializedName("Incidents")
		public IncidentXML incidentXML;
	
		public IncidentXML getIncidentsXML(){
			return incidentXML;
		}		
	}
	
	public class IncidentXML {
		@SerializedName("Incident")
		public LegacyIncident incident;

		public LegacyIncident getIncident() {
			return incident;
		}
	}
	
	/**
	 * No null checks: the result and its Incidents element must be present, though the returned
	 * incident itself may be null.
	 */
	public LegacyIncident getIncident() {
		return getResult().getIncidentsXML().getIncident();
	}
}
