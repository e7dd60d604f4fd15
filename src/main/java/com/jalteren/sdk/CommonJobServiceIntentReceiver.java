package com.jalteren.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Hands broadcasts (e.g. from Play services pending intents) to a JobIntentService: the broadcast
 * made by {@link #createIntent} carries the service intent and job id, and on receipt the work is
 * enqueued with the received extras.
 */
public class CommonJobServiceIntentReceiver extends BroadcastReceiver {

    public static final String EXTRA_SERVICE_INTENT = "com.jalteren.sdk.extra.SERVICE_INTENT";
    public static final String EXTRA_JOB_ID = "com.jalteren.sdk.extra.JOB_ID";

    /** A broadcast intent for this receiver that delivers to the service of {@code serviceIntent}. */
    public static Intent createIntent(Context context, Intent serviceIntent, int jobId) {
        Intent intent = new Intent(context, CommonJobServiceIntentReceiver.class);
        intent.putExtra(EXTRA_SERVICE_INTENT, serviceIntent);
        intent.putExtra(EXTRA_JOB_ID, jobId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = intent.getParcelableExtra(EXTRA_SERVICE_INTENT);
        if (serviceIntent == null || serviceIntent.getComponent() == null) {
            return;
        }
        ComponentName component = serviceIntent.getComponent();
        Intent work = new Intent(intent);
        work.removeExtra(EXTRA_SERVICE_INTENT);
        work.removeExtra(EXTRA_JOB_ID);
        work.setComponent(component);
        JobIntentService.enqueueWork(context, component, intent.getIntExtra(EXTRA_JOB_ID, 0), work);
    }
}
