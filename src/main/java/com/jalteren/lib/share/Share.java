package com.jalteren.lib.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.text.TextUtils;

import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.Utility;

/**
 * Shares an incident as text by SMS, e-mail or Twitter, through the apps on the device.
 */
public final class Share {

    private static final String TWITTER_URL = "https://twitter.com/intent/tweet?text=";

    private Share() {
    }

    public static void ShareOnSMS(Context context, IncidentObject incident) {
        sendSms(context, getIncidentText(context, incident));
    }

    public static void ShareOnSMS(Context context, int incidentType, int severity, Address address, long reportedTime) {
        sendSms(context, getReportText(context, incidentType, severity, address, reportedTime));
    }

    public static void ShareOnEmail(Context context, IncidentObject incident) {
        sendEmail(context, incident.getTitle(context.getResources()), getIncidentText(context, incident));
    }

    public static void ShareOnEmail(Context context, int incidentType, int severity, Address address, long reportedTime) {
        IncidentObject incident = createReportedIncident(incidentType, severity);
        sendEmail(context, incident.getTitle(context.getResources()),
                getReportText(context, incidentType, severity, address, reportedTime));
    }

    public static void ShareOnTwitter(Context context, IncidentObject incident) {
        sendTweet(context, getIncidentText(context, incident));
    }

    public static void ShareOnTwitter(Context context, int incidentType, int severity, Address address, long reportedTime) {
        sendTweet(context, getReportText(context, incidentType, severity, address, reportedTime));
    }

    /** Title and description of an incident, e.g. "Accident - Left lane blocked". */
    static String getIncidentText(Context context, IncidentObject incident) {
        String title = incident.getTitle(context.getResources());
        String description = incident.getFullDescription(context.getResources());
        return TextUtils.isEmpty(description) ? title : title + " - " + description;
    }

    /** Text of an incident the user has just reported: type, address and the time of the report. */
    static String getReportText(Context context, int incidentType, int severity, Address address, long reportedTime) {
        StringBuilder text = new StringBuilder(
                createReportedIncident(incidentType, severity).getIncidentType(context.getResources()));
        if (address != null) {
            String where = Utility.buildReadableAddress(address).trim();
            if (!TextUtils.isEmpty(where)) {
                text.append(" - ").append(where);
            }
        }
        if (reportedTime > 0) {
            text.append(" (").append(Utility.getFormattedTimeForDisplay(reportedTime, context)).append(')');
        }
        return text.toString();
    }

    private static IncidentObject createReportedIncident(int incidentType, int severity) {
        IncidentObject incident = new IncidentObject();
        incident.type = incidentType;
        incident.severity = severity;
        return incident;
    }

    private static void sendSms(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        start(context, intent);
    }

    private static void sendEmail(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, subject));
    }

    private static void sendTweet(Context context, String text) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL + Uri.encode(text))));
    }

    /** Starts the share screen; false when no app on the device takes it. */
    static boolean start(Context context, Intent intent) {
        // The context may be the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            JalterenDebug.LogW("No application to share with: " + intent);
            return false;
        }
    }
}
