/*
 * Adapts XD incident responses to a plain incidents listener. Results are copied into a list of
 * the wider Incident type, and errors are forwarded unchanged.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
public class XDIncidentResponseAdapter implements IncidentsManager.IXDIncidentResponseListener {

    public final IncidentsManager.IIncidentsResponseListener listener;

    public XDIncidentResponseAdapter(final XDIncidentLoader xdIncidentLoader,
            final IncidentsManager.IIncidentsResponseListener incidentsListener) {
        this.listener = incidentsListener;
    }

    @Override
    public void onResult(final List<XDIncident> list) {
        // A List<XDIncident> cannot be passed where a List<Incident> is expected, so the elements
        // are copied into a new list of the wider type.
        this.listener.onResult(new ArrayList<Incident>(list));
    }

    @Override
    public void onError(Error error) {
        listener.onError(error);
    }

}
