/*
 * Names the realtime-box action and its query parameter keys, and builds a default parameter map
 * for that action on top of the shared CsRequest defaults.
 */
package com.jalteren.lib.traffic.index;

import com.jalteren.lib.connectedservices.CsRequest;

import java.util.HashMap;

public class MobileTrafficRealtimeBox extends CsRequest.IncidentsBox {

    public static final String ACTION = "Mobile.Traffic.Realtime.Box";
    public static final String PARAM_COVERAGE = "coverage";
    public static final String PARAM_INCLUDE_SUMMARY = "includeSummary";
    public static final String PARAM_FRC_LEVEL = "frcLevel";
    public static final String PARAM_INCIDENT_TYPE = "incidentType";
    public static final String PARAM_OUTPUT_FIELDS = "outputfields";
    public static final String INCIDENT_TYPE_FLOW = "flow";
    public static final String OUTPUT_FIELDS_ID = "id";

    /**
     * These puts run after the shared defaults are fetched, so any same-named key from
     * CsRequest.Params is replaced here; every value is stored as a string, even numeric and
     * boolean ones.
     */
    public static HashMap<String, String> getDefaultParamHash() {
        HashMap<String, String> defaults = CsRequest.Params.getDefaultParamHash();

        defaults.put("action", ACTION);
        defaults.put(PARAM_COVERAGE, "8");
        defaults.put(PARAM_INCLUDE_SUMMARY, "true");
        defaults.put(PARAM_FRC_LEVEL, "1,2"); // Functional Road Class - comma-separated list
        defaults.put(PARAM_INCIDENT_TYPE, INCIDENT_TYPE_FLOW); // Type of data to include in results
        defaults.put(PARAM_OUTPUT_FIELDS, OUTPUT_FIELDS_ID);

        return defaults;
    }

}
