/*
 * Sends a fire-and-forget review of an incident. initiateNew puts the confirmed flag, the incident
 * id and its version into an IncidentReview request and executes it. The shared handler's
 * onCsEvent does nothing, so the outcome never reaches the caller.
 */
package com.jalteren.lib.mapitems.incidents;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;

public final class IncidentReviewOperation extends CsQuickOperation
{
    /**
     * A single static no-op handler serves every review operation.
     */
    private static final CsEvent.EventHandler operationHandler = new CsEvent.EventHandler()
    {
        @Override
        public void onCsEvent(CsEvent event)
        {

        }
    };

    public IncidentReviewOperation(CsEvent.EventHandler handler)
    {
        super(handler);
    }

    /**
     * Creates a IncidentReviewOperation and starts an async request.
     */
    public static final IncidentReviewOperation initiateNew(boolean isVerify, int incidentId, String incidentVersion)
    {
        CsRequest request = new CsRequest(CsRequest.Type.IncidentReview);
        request.setParameter("confirmed", isVerify);
        request.setParameter("incidentid", incidentId);
        request.setParameter("incidentversion", incidentVersion);

        IncidentReviewOperation operation = new IncidentReviewOperation(operationHandler);
        operation.execute(request);

        return operation;
    }
}
