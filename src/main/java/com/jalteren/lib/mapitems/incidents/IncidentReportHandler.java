/*
 * Turns the server's reply to a user's incident report into saved local state and a map pin.
 * IncidentReportOperation builds one handler per report, giving it the unsaved local record, the
 * incidents store and the caller's listener. onResponse reads the new incident id from the
 * payload, marks the record Pending and saves it. When a listener is present, it also builds a
 * matching IncidentMapItem from the record's data and hands it over.
 */
package com.jalteren.lib.mapitems.incidents;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentInfo;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.ParseUtils;

import java.util.Date;

public final class IncidentReportHandler extends CsQuickOperation.CsQuickOpHandler
{
    private final LocalIncidentsManager manager;
    private final LocalIncidentInfo localIncident;
    private final IncidentReportEventListener listener;

    /**
     * Every locally built pin starts at version "1" and event code -1. IncidentsController uses
     * the same values when it rebuilds pins for Pending records.
     */
    private final String DEFAULT_INCIDENT_VERSION = "1";
    private final Integer DEFAULT_EVENT_CODE = -1;

    public IncidentReportHandler(LocalIncidentsManager manager, LocalIncidentInfo localIncident, IncidentReportEventListener listener)
    {
        this.manager = manager;
        this.localIncident = localIncident;
        this.listener = listener;
    }

    @Override
    public void onResponse(CsEvent event, String payload)
    {
        // A reply without the new incident's id is not Success; nothing is saved or shown for it.
        if (event.csStatus != CsStatus.Success)
        {
            return;
        }
        // The payload carries the id as text, with 0 given as the fallback value; that id then
        // keys both the saved record and the pin.
        int incidentId = ParseUtils.parseIntSafe(payload, 0);
        localIncident.setId(incidentId);
        localIncident.setState(IncidentState.Pending);

        manager.save(localIncident);

        IncidentMapItem mapItem = null;
        if (listener != null)
        {
            IncidentObject item = new IncidentObject();
            item.id = incidentId;
            item.reportedTime = DateUtils.dateAsUtcString(new Date());
            item.latitude = localIncident.getLatitude();
            item.longitude = localIncident.getLongitude();
            item.createdByUser = true;
            item.contributorName = UserPreferences.getCommunityName();
            item.version = DEFAULT_INCIDENT_VERSION;
            item.eventCodeInt = DEFAULT_EVENT_CODE;
            item.shortDesc = localIncident.getDescription();
            item.fullDesc = localIncident.getDescription();

            // These type codes match those sent in the report request and read by
            // IncidentsController.createIncidentMapItem (Accident 4, Police 6, Construction 1,
            // Hazard 8). Any other incident type leaves mapItem null, and the listener is still
            // called with null.
            switch (localIncident.getIncidentType())
            {
                case Accident:
                    item.type = 4;
                    mapItem = new IncidentAccidentMapItem(item);
                    break;
                case Police:
                    item.type = 6;
                    mapItem = new IncidentPoliceMapItem(item);
                    break;
                case Construction:
                    item.type = 1;
                    mapItem = new IncidentConstructionMapItem(item);
                    break;
                case Hazard:
                    item.type = 8;
                    mapItem = new IncidentHazardMapItem(item);
                    break;
                default:
                    break;
            }

            listener.onIncidentReported(mapItem);
        }
    }
}
