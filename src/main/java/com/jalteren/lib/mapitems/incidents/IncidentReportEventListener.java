/*
 * Callback with one method that receives an IncidentMapItem when an incident report event occurs.
 */
package com.jalteren.lib.mapitems.incidents;

public interface IncidentReportEventListener {
    void onIncidentReported(IncidentMapItem newItem);
}
