/*
 * Pairs an incident with its new local state in final fields;
 * LocalIncidentsManager.broadcastChange posts instances on the event bus.
 */
package app.incidents;

import com.jalteren.sdk.model.Incident;

public final class IncidentStateChange {

	public final Incident incident;
	public final LocalIncidentState state;

	public IncidentStateChange(Incident incident, LocalIncidentState state) {
		this.incident = incident;
		this.state = state;
	}

	public final Incident getIncident() {
		return incident;
	}

	public final LocalIncidentState getState() {
		return state;
	}
}
