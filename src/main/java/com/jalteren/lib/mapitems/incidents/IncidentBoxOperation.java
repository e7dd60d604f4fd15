/*
 * Fetches incidents without clustering: the background hook does nothing and onComplete passes the
 * fetched list and status on through the event.
 */
package com.jalteren.lib.mapitems.incidents;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.connectedservices.entities.IncidentObject;

import java.util.List;

public class IncidentBoxOperation extends IncidentOperation {

	public IncidentBoxOperation(CsEvent.EventHandler handler) {
		super(handler);
	}

	public IncidentBoxOperation(ICsHttpExecutor httpExecutor,
			CsEvent.EventHandler handler) {
		super(httpExecutor, handler);
	}

	@Override
	protected void processIncidentsInBackground(List<IncidentObject> incidents) {
		// Nothing to do, no clustering here
	}

	@Override
	protected CsEvent onComplete(Pair<List<IncidentObject>, CsStatus> result, CsEvent event, int incidentClusterDistance) {
		// A null result replaces the given event with a new Fail event; otherwise the passed event
		// is filled with the status and incident list and returned.
		if (result == null) {
			event = new CsEvent(CsEvent.Status.Fail);
		}
		else {
			event.csStatus = result.second;
			event.obj = result.first; 
		}

		return event;
	}
}
