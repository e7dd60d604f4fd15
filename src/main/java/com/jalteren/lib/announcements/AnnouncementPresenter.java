package com.jalteren.lib.announcements;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.view.popupwindow.AnnouncementPopup;

import java.util.LinkedList;

/**
 * Shows announcements on a screen one after the other. The chosen action's address, if any, is
 * opened; an announcement acted on is not shown again.
 */
public class AnnouncementPresenter implements AnnouncementPopup.Callbacks {

    private final Activity activity;
    private final LinkedList<Announcement> queue = new LinkedList<Announcement>();
    private AnnouncementPopup currentPopup;

    public AnnouncementPresenter(Activity activity) {
        this.activity = activity;
    }

    public void displayAll(AnnouncementCollection announcements) {
        queue.addAll(announcements);
        if (currentPopup == null) {
            showNext();
        }
    }

    /** Closes the popup shown and drops the ones waiting; they are offered again next time. */
    public void cancel() {
        queue.clear();
        if (currentPopup != null) {
            currentPopup.dismiss();
            currentPopup = null;
        }
    }

    @Override
    public void onAction(Announcement announce, Action action) {
        currentPopup = null;
        AnnouncementManager.getInstance().setAnnouncementDisplayed(announce);
        if (action != null && !TextUtils.isEmpty(action.getUrl())) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl())));
            } catch (ActivityNotFoundException e) {
                JalterenDebug.LogW("No application for announcement action " + action.getUrl());
            }
        }
        showNext();
    }

    private void showNext() {
        while (!queue.isEmpty() && !activity.isFinishing()) {
            Announcement next = queue.removeFirst();
            // The popup needs a title and two actions.
            if (next.getPayload() != null && next.getPayload().getActions().size() >= 2) {
                currentPopup = new AnnouncementPopup(activity, next, this);
                currentPopup.display();
                return;
            }
        }
    }
}
