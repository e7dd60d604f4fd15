package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.text.TextUtils;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.DisplayUtils;
import com.jalteren.sdk.ui.maps.R;

import androidx.core.content.ContextCompat;

/**
 * Provides utility methods for displaying incident data
 */
public class IncidentDisplayUtils extends DisplayUtils {
    /**
     * Gets the appropriate color of the incident according to its type
     *
     * @param type the incident
     * @return the color for the incident type
     */
    public static int getColor(final Context context, final Incident type) {
        // EVENT uses the construction color. ROAD_CLOSURE, LANE_CLOSURE and every type without a
        // case, such as CONGESTION, HAZARD or WEATHER, fall back to the accident color.
        switch (type.getType()) {
            case ACCIDENT:
                return ContextCompat.getColor(context, R.color.incident_accident_color);
            case CONSTRUCTION:
                return ContextCompat.getColor(context, R.color.incident_construction_color);
            case EVENT:
                return ContextCompat.getColor(context, R.color.incident_construction_color);
            case POLICE:
                return ContextCompat.getColor(context, R.color.incident_police_color);
            case ROAD_CLOSURE:
            case LANE_CLOSURE:
                return ContextCompat.getColor(context, R.color.incident_accident_color);
            default:
                return ContextCompat.getColor(context, R.color.incident_accident_color);
        }
    }

    /**
     * Gets the incident description by looking at multiple fields of an incident
     *
     * @param incident the incident
     * @return the description of the incident
     */
    public static String getDescription(final Context context, Incident incident) {
        // Null and empty descriptions count the same. The full description is tried first, then
        // the short description, then the type title.
        String description = incident.getFullDescription() != null ? incident.getFullDescription() : "";
        if (TextUtils.isEmpty(description)) {
            description = incident.getShortDescription() != null ? incident.getShortDescription() : "";
        }

        if (TextUtils.isEmpty(description)) {
            // This can still give an empty string, because getTitle returns "" for types it has no
            // case for, such as WEATHER.
            description = getTitle(context, incident);
        }

        return description;
    }

    public static double getIncidentDelayTime(final Incident incident) {
        // -1 means there is no delay impact. Callers must check for it before treating the value
        // as minutes.
        double impactTime = -1d;
        if (incident.getDelayImpact() != null) {
            impactTime = incident.getDelayImpact().getTypicalMinutes();
        }
        return impactTime;
    }

    /**
     * Gets the full title of the incident based on its type
     *
     * @param incident the incident
     * @return the title of the incident
     */
    public static String getTitle(final Context context, Incident incident) {
        // WEATHER has no case here, so it gets an empty title.
        switch (incident.getType()) {
            case ACCIDENT:
                return context.getResources().getString(R.string.jalteren_incident_type_accident);
            case CONGESTION:
                return context.getResources().getString(R.string.jalteren_incident_type_congestion);
            case CONSTRUCTION:
                return context.getResources().getString(R.string.jalteren_incident_type_construction);
            case EVENT:
                return context.getResources().getString(R.string.jalteren_incident_type_event);
            case HAZARD:
                return context.getResources().getString(R.string.jalteren_incident_type_hazard);
            case POLICE:
                return context.getResources().getString(R.string.jalteren_incident_type_police);
            case ROAD_CLOSURE:
                return context.getResources().getString(R.string.jalteren_incident_type_road_closure);
            case LANE_CLOSURE:
                return context.getResources().getString(R.string.jalteren_incident_type_lane_closure);
            default:
                return "";
        }
    }
}
