/*
 * Decides which incidents pass a filter: an incident must have a nonzero id, ACTIVE status, and
 * start and end times that span the current moment. Passing incidents are reclassified using the
 * configured road-closure, lane-closure and accident event codes. When not every type flag is set,
 * only types whose flag the options enable are kept. The code sets are read from the incidents
 * manager's configuration once, at construction.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.Flags;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implements filtering logic for incidents
 */
public class IncidentFilter implements CollectionUtils.IPredicate<XDIncident> {
    public final Flags flags;
    public final IncidentsManager incidentsManager;
    public final IncidentsManager.XDIncidentOptionsBase options;
    public final Set<Integer> roadClosureCodes;
    public final Set<Integer> laneClosureCodes;
    public final Set<Integer> accidentCodes;

    /**
     * Create IncidentFilter instance
     * @param imanager instance of incidents manager
     * @param options filter criteria options
     */
    public IncidentFilter(IncidentsManager imanager, IncidentsManager.XDIncidentOptionsBase options) {
        this.incidentsManager = imanager;
        this.options = options;
        this.roadClosureCodes = imanager.incidentsConfig.getRoadClosureCodes();
        this.laneClosureCodes = imanager.incidentsConfig.getLaneClosureCodes();
        this.accidentCodes = imanager.incidentsConfig.getAccidentCodes();

        // Built from the options' incident types; apply tests each incident type against one flag
        // value.
        flags = new Flags(IncidentsManager.XDIncidentOptionsBase.getIncidentTypes(options));
    }

    @Override
    public boolean apply(XDIncident incident) {
        // All type flags set means no filtering by type
        boolean filterByType = !flags.isOn(65535);

        Incident.IncidentType incidentType = incident.getType();
        List<Integer> eventCodes = incident.getJalterenEventCodes();

        // Each test is true when the incident's event codes share at least one code with the
        // configured set; an empty set gives false.
        boolean hasRoadClosure = !Collections.disjoint(roadClosureCodes, eventCodes);
        boolean hasLaneClosure = !Collections.disjoint(laneClosureCodes, eventCodes);
        boolean hasAccidentCodes = !Collections.disjoint(accidentCodes, eventCodes);

        // Filter out invalid incidents
        if (incident.getId() == 0) {
            return false;
        }

        // Every rejection returns before the reclassification below, so a rejected incident is
        // never modified.
        if (incident.getStatus() != XDIncident.Status.ACTIVE) {
            return false;
        }

        Date currentTime = new Date();
        // Only incidents active at the current time pass:
        // start_time <= *time* <= end_time
        if (incident.getStartTime() == null ||
                incident.getEndTime() == null ||
                incident.getStartTime().after(currentTime) ||
                incident.getEndTime().before(currentTime)) {
            return false;
        }

        // Reclassification changes the incident object itself. Road closure wins over lane
        // closure, e.g. an incident whose codes hit both sets becomes ROAD_CLOSURE. An ACCIDENT
        // that hits neither set stays ACCIDENT only if it has an accident code or isUgi is true;
        // otherwise it becomes HAZARD.
        if (hasRoadClosure) {
            incident.setType(Incident.IncidentType.ROAD_CLOSURE);
        } else if (hasLaneClosure)  {
            incident.setType(Incident.IncidentType.LANE_CLOSURE);
        } else if(incidentType == Incident.IncidentType.ACCIDENT) {
            // Update incident type to hazard if has accident incidents visual rep but no accident codes
            if(hasAccidentCodes || incident.isUgi()) {
                incident.setType(Incident.IncidentType.ACCIDENT);
            } else {
                incident.setType(Incident.IncidentType.HAZARD);
            }
        }

        if(filterByType)
        {
            // Re-read the type, because the reclassification above may have changed it from the
            // value read at the start.
            incidentType = incident.getType();

            // Only incidents whose type flag is set pass
            if (flags.isOn(128) && incidentType == Incident.IncidentType.ROAD_CLOSURE) {
                return true;
            } else if (flags.isOn(256) && incidentType == Incident.IncidentType.LANE_CLOSURE) {
                return true;
            } else if (flags.isOn(8) && incidentType == Incident.IncidentType.ACCIDENT) {
                return true;
            } else if (flags.isOn(4) && incidentType == Incident.IncidentType.CONGESTION) {
                return true;
            } else if (flags.isOn(1) && incidentType == Incident.IncidentType.CONSTRUCTION) {
                if (!(hasRoadClosure || hasLaneClosure)) {
                    return true;
                }
            } else if (flags.isOn(2) && incidentType == Incident.IncidentType.EVENT) {
                return true;
            } else if (flags.isOn(64) && incidentType == Incident.IncidentType.HAZARD) {
                return true;
            } else if (flags.isOn(32) && incidentType == Incident.IncidentType.POLICE) {
                return true;
            } else if (flags.isOn(16) && incidentType == Incident.IncidentType.WEATHER) {
                return true;
            }
            return false;
        }

        // With every type flag set, any incident that survived the validity checks passes, already
        // reclassified.
        return true;
    }
}
