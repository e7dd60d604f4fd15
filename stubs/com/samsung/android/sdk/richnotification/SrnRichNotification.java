// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// the content of one rich notification.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnSecondaryTemplate;

import java.util.ArrayList;
import java.util.List;

public class SrnRichNotification {

    public enum AlertType {
        SOUND_AND_VIBRATION,
    }

    String readout;
    String title;
    SrnPrimaryTemplate primaryTemplate;
    SrnSecondaryTemplate secondaryTemplate;
    final List<SrnAction> actions = new ArrayList<SrnAction>();
    AlertType alertType;
    SrnImageAsset icon;
    Integer associatedAndroidNotification;

    public SrnRichNotification(Context context) {
    }

    /** Text read out on arrival: the title, then the body when there is one. */
    public void setReadout(String title, String body) {
        this.readout = body != null ? title + " " + body : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrimaryTemplate(SrnPrimaryTemplate primaryTemplate) {
        this.primaryTemplate = primaryTemplate;
    }

    public void setSecondaryTemplate(SrnSecondaryTemplate secondaryTemplate) {
        this.secondaryTemplate = secondaryTemplate;
    }

    public void addActions(List<SrnAction> actions) {
        this.actions.addAll(actions);
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public void setAssociatedAndroidNotification(int notificationId) {
        this.associatedAndroidNotification = notificationId;
    }
}
