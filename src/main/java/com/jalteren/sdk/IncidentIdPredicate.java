package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Matches incident ids that belong to an incident of the alert.
 * @hide
 */
public class IncidentIdPredicate implements CollectionUtils.IPredicate {

	public final IncidentAlert alert;

	public IncidentIdPredicate(final IncidentAlert alert) {
		this.alert = alert;
	}

	@Override
	public boolean apply(Object object) {
		// A non-Long object throws ClassCastException. Each call scans the alert's whole incident
		// list.
		Long item = (Long) object;
		for (Incident incident : IncidentAlert.getIncidents(alert)) {
			if (incident.getId() == item) {
				return true;
			}
		}
		return false;
	}

}
