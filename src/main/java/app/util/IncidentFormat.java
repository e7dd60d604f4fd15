/*
 * Builds the display strings for an incident: its description, delay, distance and time text,
 * using plural and string resources and the default locale. Delay and reported age are sorted into
 * days, hours or minutes by the same integer-division scheme. For construction and closure
 * incidents, the time text switches to an end date when one applies.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.incidents.LocalIncidentState;

import com.jalteren.android.app.incidents.LocalIncident;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.DisplayUtils;
import com.jalteren.sdk.ui.map.incidents.IncidentDisplayUtils;

import jalteren.android.ui.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public final class IncidentFormat extends IncidentDisplayUtils {
    public static String getDescriptionText(Context context, Incident incident) {
        String description = "";

        // The text falls through from the short description to the full description and then to
        // the title. A short description that is empty but not null also falls through.
        if (incident.getShortDescription() != null) {
            description = incident.getShortDescription();
        }

        if (TextUtils.isEmpty(description) && incident.getFullDescription() != null) {
            description = incident.getFullDescription();
        }

        if (TextUtils.isEmpty(description)) {
            description = IncidentDisplayUtils.getTitle(context, incident);
        }

        return description;
    }

    public static CharSequence getDelayText(final Context context, final Incident incident) {
        // Delay
        int delay = Double.valueOf(Math.ceil(IncidentDisplayUtils.getIncidentDelayTime(incident))).intValue();
        CharSequence incidentDelayText = "";
        if ((delay / 60) / 24 > 0) {
            int days = (delay / 60) / 24;
            String template = context.getResources().getQuantityString(R.plurals.incidents_delay_days, days);
            incidentDelayText = String.format(Locale.getDefault(), template, days);
        } else if (delay / 60 > 0) {
            int hours = (delay / 60);
            String template = context.getResources().getQuantityString(R.plurals.incidents_delay_hours, hours);
            incidentDelayText = String.format(Locale.getDefault(), template, hours);
        } else if (delay >= 3) {
            String template = context.getResources().getQuantityString(R.plurals.incidents_delay_minutes, delay);
            incidentDelayText = String.format(Locale.getDefault(), template, delay);

        }
        return incidentDelayText;
    }

    public static boolean isTooFar2(Incident incident) {
        return DisplayUtils.isTooFar(incident, 2.0);
    }

    public static String getDetailsText(Context context, String description) {
        return String.format(context.getString(R.string.incident_details_format), description);
    }

    public static CharSequence getDistanceText(Context context, Incident incident) {
        // distance
        CharSequence incidentDistanceText;
        double incidentDistance = DisplayUtils.getDistanceAsDouble(incident);
        // A negative distance marks an unknown value and gets the fixed unknown text.
        if (incidentDistance < 0) {
            incidentDistanceText = context.getString(R.string.incident_details_distance_format_unknown);
        } else {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

            // Under 10, one decimal is shown, so 3.46 shows as 3.5. From 10 up, the value is a
            // whole number.
            if (incidentDistance >= 0 && incidentDistance < 10) {
                numberFormat.setMaximumFractionDigits(1);
            } else {
                numberFormat.setMaximumFractionDigits(0);
            }

            // Values of 100 and above are formatted as 100 and paired with the far template, so
            // 250 and 1000 read the same. Below 100, the near template wraps the real value.
            CharSequence formattedDistance = com.jalteren.sdk.ui.util.DisplayUtils.getFormattedDistance(context, incidentDistance < 100 ? incidentDistance : 100, com.jalteren.sdk.ui.util.DisplayUtils.DistanceWidth.SHORT, numberFormat);
            String distanceWrapped;
            if (incidentDistance < 100) {
                distanceWrapped = context.getString(R.string.incident_details_distance_format_near);
            } else {
                distanceWrapped = context.getString(R.string.incident_details_distance_format_far);
            }
            incidentDistanceText = String.format(Locale.getDefault(), distanceWrapped, formattedDistance);
        }
        return incidentDistanceText;
    }

    public static String getIncidentTimeText(Context context, Incident incident) {
        CharSequence time;
        if (incident.getType() == Incident.IncidentType.CONSTRUCTION ||
                incident.getType() == Incident.IncidentType.ROAD_CLOSURE || incident.getType() == Incident.IncidentType.LANE_CLOSURE) {
            // Only a LocalIncident in the Pending state counts as unconfirmed; other Incident
            // types never do.
            boolean unconfirmed = incident instanceof LocalIncident &&
                    ((LocalIncident) incident).getStatus2() == LocalIncidentState.Pending;
            // The end date is shown only when isUgi() is false, the incident is not pending and an
            // end time exists. In every other case the reported age is shown.
            if (incident.isUgi() || unconfirmed || incident.getEndTime() == null) {
                time = getReportedTimeText(context, incident);
            } else {
                time = getEndTimeText(context, incident);
            }
        } else {
            time = getReportedTimeText(context, incident);
        }
        return time.toString();
    }

    public static CharSequence getEndTimeText(Context context, Incident incident) {
        Date endTime = incident.getEndTime();
        final Resources resources = context.getResources();
        // This uses the short date style in the default locale, and only the date is formatted,
        // not the time of day.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        final String formattedDate = dateFormat.format(endTime);
        return String.format(resources.getString(R.string.incident_time_ends), formattedDate);
    }

    public static CharSequence getReportedTimeText(Context context, Incident incident) {
        CharSequence reportedTimeText = "";

        // The long value is cast to int and then put through the same day, hour and minute steps
        // as the delay text. A value of 0 still shows as minutes, and a negative age leaves the
        // text empty.
        int reportedUpdateTime = Long.valueOf(DisplayUtils.getReportedTimeAsLong(incident.getStartTime())).intValue();
        if ((reportedUpdateTime / 60) / 24 > 0) {
            int days = (reportedUpdateTime / 60) / 24;
            String template = context.getResources().getQuantityString(R.plurals.incidents_reported_days, days);
            reportedTimeText = String.format(Locale.getDefault(), template, days);
        } else if (reportedUpdateTime / 60 > 0) {
            int hours = (reportedUpdateTime / 60);
            String template = context.getResources().getQuantityString(R.plurals.incidents_reported_hours, hours);
            reportedTimeText = String.format(Locale.getDefault(), template, hours);
        } else if (reportedUpdateTime >= 0) {
            String template = context.getResources().getQuantityString(R.plurals.incidents_reported_minutes, reportedUpdateTime);
            reportedTimeText = String.format(Locale.getDefault(), template, reportedUpdateTime);
        }

        return reportedTimeText;
    }
}
