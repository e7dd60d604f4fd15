/*
 * Holds the incident report options given to the constructor and returns them unchanged from
 * getOptions.
 */
package app.incidents;

import com.jalteren.sdk.IncidentsManager;

public class IncidentReportRequest {

	public IncidentsManager.IncidentReportOptions options;

	public IncidentReportRequest(IncidentsManager.IncidentReportOptions options) {
		this.options = options;
	}

	public IncidentsManager.IncidentReportOptions getOptions() {
		return options;
	}
}
