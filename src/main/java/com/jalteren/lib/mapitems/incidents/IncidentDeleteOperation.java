/*
 * Sends an incident cancel request for a given incident id and version and returns the operation
 * it started.
 */
package com.jalteren.lib.mapitems.incidents;

import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;

public final class IncidentDeleteOperation extends CsQuickOperation {

	public IncidentDeleteOperation(CsQuickOperation.CsQuickOpHandler handler) {
		super(handler);
	}

	public static final IncidentDeleteOperation initiateNew(int incidentId, String incidentVersion) {
		CsRequest request = new CsRequest(CsRequest.Type.IncidentCancel);
		request.setParameter("incidentid", incidentId);
		request.setParameter("incidentversion", incidentVersion);
        // Created without a handler and executed straight away, so the caller receives an
        // operation that has already been executed.
        IncidentDeleteOperation op = new IncidentDeleteOperation(null);
        op.execute(request);

        return op;
	}
}
