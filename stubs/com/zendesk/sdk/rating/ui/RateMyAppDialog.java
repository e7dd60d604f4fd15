// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// the rate-my-app dialog, shown as a plain AlertDialog. "Rate" opens the app's store page,
// "Send feedback" hands subject and additional info to a mail app (no Zendesk server here),
// "Don't remind me" stops show() from showing it again (showAlways still shows it).
package com.zendesk.sdk.rating.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RateMyAppDialog {

    private static final String PREFS = "zendesk_rate_my_app";
    private static final String KEY_DONT_REMIND = "dont_remind_me";

    private final List<String> labels;
    private final List<Runnable> actions;

    private RateMyAppDialog(List<String> labels, List<Runnable> actions) {
        this.labels = labels;
        this.actions = actions;
    }

    public void show(FragmentActivity activity) {
        if (!prefs(activity).getBoolean(KEY_DONT_REMIND, false)) {
            showAlways(activity);
        }
    }

    public void showAlways(FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> actions.get(which).run())
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("RateMyAppDialog", "no app for " + intent, e);
        }
    }

    public static class Builder {
        private final FragmentActivity activity;
        private final List<String> labels = new ArrayList<String>();
        private final List<Runnable> actions = new ArrayList<Runnable>();

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder withAndroidStoreRatingButton() {
            labels.add("Rate this app");
            actions.add(() -> start(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName()))));
            return this;
        }

        public Builder withSendFeedbackButton() {
            return withSendFeedbackButton(null);
        }

        public Builder withSendFeedbackButton(final BaseZendeskFeedbackConfiguration configuration) {
            labels.add("Send feedback");
            actions.add(() -> {
                Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
                if (configuration != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, configuration.getRequestSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, configuration.getAdditionalInfo());
                }
                start(activity, Intent.createChooser(intent, "Send feedback"));
            });
            return this;
        }

        public Builder withDontRemindMeAgainButton() {
            labels.add("Don't remind me again");
            actions.add(() -> prefs(activity).edit().putBoolean(KEY_DONT_REMIND, true).apply());
            return this;
        }

        public RateMyAppDialog build() {
            return new RateMyAppDialog(labels, actions);
        }
    }
}
