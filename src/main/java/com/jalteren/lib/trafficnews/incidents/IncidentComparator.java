package com.jalteren.lib.trafficnews.incidents;

import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItemsUtils;

import java.util.Comparator;

/**
 * Comparator for sorting incidents by distance, moving road construction that is not
 * a road closure to the bottom of the list.
 */
public class IncidentComparator implements Comparator<IncidentObject> {
    @Override
    public int compare(IncidentObject o1, IncidentObject o2) {
        boolean o1RoadCls = MapItemsUtils.isRoadClosure(o1.eventCodeInt);
        boolean o2RoadCls = MapItemsUtils.isRoadClosure(o2.eventCodeInt);
        // Only construction that is not also a road closure is pushed down; closures sort with the
        // other incidents.
        boolean o1RoadCon = (!o1RoadCls && o1.getTypeCode() == 1);
        boolean o2RoadCon = (!o2RoadCls && o2.getTypeCode() == 1);

        if (o1RoadCon != o2RoadCon) {
            return o1RoadCon ? 1 : -1;
        } else {
            int res = Double.compare(o1.distance, o2.distance);
            if (res == 0) {
                // For equal distance, higher severity sorts first: severities 4 and 2 give 2 - 4 =
                // -2, so o1 comes first.
                res = o2.severity - o1.severity;
            }
            return res;
        }
    }
}
