package com.jalteren.lib.incidents.view;

import com.jalteren.lib.mapitems.incidents.IncidentMapItem;

import java.util.Comparator;

/**
 * Order of the incidents of a coalesced map item: higher priority first, then the nearest.
 */
public class CoalescedIncidentComparator implements Comparator<IncidentMapItem> {

    @Override
    public int compare(IncidentMapItem lhs, IncidentMapItem rhs) {
        if (lhs.getPriority() != rhs.getPriority()) {
            return lhs.getPriority() > rhs.getPriority() ? -1 : 1;
        }
        return Double.compare(lhs.getDistanceToIncident(), rhs.getDistanceToIncident());
    }
}
