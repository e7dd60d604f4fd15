package com.jalteren.lib.share;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.jalteren.lib.connectedservices.entities.IncidentObject;

/**
 * Shares an incident as text with the Facebook app (or, without it, with any app that takes the
 * text). The optional listener is told whether the share screen opened.
 */
public class ShareOnFacebook {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Context context;
    private final Facebook.DialogListener listener;

    public ShareOnFacebook(Context context, Facebook.DialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void ShareIncident(IncidentObject incident) {
        share(Share.getIncidentText(context, incident));
    }

    public void ShareIncident(int incidentType, int severity, Address address, long reportedTime) {
        share(Share.getReportText(context, incidentType, severity, address, reportedTime));
    }

    private void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, null);
        }
        boolean started = Share.start(context, intent);
        if (listener != null) {
            if (started) {
                listener.onComplete(new Bundle());
            } else {
                listener.onCancel();
            }
        }
    }
}
